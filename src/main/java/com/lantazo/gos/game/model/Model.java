/*
 * Keeps ObjectDef meshes in a map keyed by name and serialises that map as one object. getObjects
 * returns the live map, so changes made through it change the model. After discard the map is
 * null, so any later lookup throws NullPointerException.
 */
package com.lantazo.gos.game.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Model implements Externalizable {
	static final long serialVersionUID = 100L;
	
	Map<String,ObjectDef> objects = new HashMap<String, ObjectDef>();

	public Model() {
		
	}
	
	public Model(List<ObjectDef> list) {
		this();
		for (ObjectDef o : list) {
			// Keys keep the name's original case here, while addObject lowercases them. Lookups
			// use the key exactly as given, so an object added as "Ship" is found only under
			// "ship".
			objects.put(o.getName(), o);
		}
	}

	public void addObject(ObjectDef obj) {
		objects.put(obj.getName().toLowerCase(), obj);
	}
	
	public ObjectDef getObject(String name) {
		return getObject(name, false);
	}
	
	public ObjectDef getObject(String name, boolean forceCopy) {
		if (!forceCopy)
			return objects.get(name);
		ObjectDef def = objects.get(name);
		// The copy gets new arrays holding the same name and geometry, but its colours, buffers
		// and disabled flag start unset. An unknown name makes def null and throws
		// NullPointerException.
		ObjectDef copy = new ObjectDef();
		copy.name = def.name;
		copy.vertices = new float[def.vertices.length];
		copy.indices = new short[def.indices.length];
		System.arraycopy(def.vertices, 0, copy.vertices, 0, def.vertices.length);
		System.arraycopy(def.indices, 0, copy.indices, 0, def.indices.length);
		return copy;
	}
	
	public boolean hasObject(String name) {
		return objects.containsKey(name);
	}
	
	public Map<String, ObjectDef> getObjects() {
		return objects;
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(objects);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		objects = (Map<String, ObjectDef>) in.readObject();
	}
	
	public void discard() {
		if (objects != null) {
			for (ObjectDef o : objects.values()) {
				// Each mesh is only marked dirty; its buffers stay allocated until the object
				// itself is dropped.
				o.discard();
			}
			objects.clear();
		}
		objects = null;
	}

}

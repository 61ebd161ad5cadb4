/*
 * Stores one wireframe mesh as a float vertex array and a short index array and draws it with
 * OpenGL ES 1.x as indexed lines. draw gets both arrays through direct native-order buffers that
 * are allocated on first use and refilled from the arrays whenever a dirty flag is set.
 * setVertices, setIndices and discard set those flags. Only the name and the two arrays are
 * serialised.
 */
package com.lantazo.gos.game.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ObjectDef implements Externalizable {

	private static final long serialVersionUID = 7496067151206371904L;

	public String name;
	public float[] vertices;
	public short[] indices;
	
	/**
	 * These colours are transient and never set here, so lineColor, or disabledColor while
	 * disabled, must be assigned before draw.
	 */
	public transient GLColor lineColor;
	public transient GLColor pointColor;
	
	public transient GLColor disabledColor;
	
	transient FloatBuffer vertexBuffer;
	transient ShortBuffer facesBuffer;
	transient volatile boolean vertexBufferDirty = false;
	transient volatile boolean facesBufferDirty = false;
	transient boolean disabled = false;

	public ObjectDef() {}
	
	public ObjectDef(String name) {
		this.name = name;
	}
	
	public void draw(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// The vertex size is three floats with stride 0, so vertices holds x, y, z triples, and 8
		// corners need 24 floats.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, getVertexBuffer());

		if (disabled) {
			gl.glColor4f(disabledColor.red, disabledColor.green, disabledColor.blue, disabledColor.alpha);
	        // GL_LINES reads indices in pairs, so 24 indices draw 12 segments, each joining two
	        // vertices.
	        gl.glDrawElements(GL10.GL_LINES, getIndicesCount(), GL10.GL_UNSIGNED_SHORT, getFacesBuffer());
		}
		else {
			gl.glColor4f(lineColor.red, lineColor.green, lineColor.blue, lineColor.alpha);
	        gl.glDrawElements(GL10.GL_LINES, getIndicesCount(), GL10.GL_UNSIGNED_SHORT, getFacesBuffer());
	        GLColor pointColor = this.pointColor;
		}
		
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	FloatBuffer getVertexBuffer() {
		// The test outside the lock skips locking once the buffer exists, and the second test
		// inside it stops two threads from both allocating.
		if (vertexBuffer == null) {
			synchronized (this) {
				if (vertexBuffer == null)
					allocateVertexBuffer();
			}
		}
		return fillVertexBuffer();
	}	
	ShortBuffer getFacesBuffer() {
		if (facesBuffer == null) {
			synchronized (this) {
				if (facesBuffer == null)
					allocateFacesBuffer();
			}
		}		
		return fillFacesBuffer();
	}
	
	private ShortBuffer fillFacesBuffer() {
		if (facesBufferDirty) {
			facesBufferDirty = false;
			facesBuffer.clear();
			for (int i=0; i < indices.length; i++) {
				facesBuffer.put(indices[i]);
			}
		}
		// Rewinding is needed because after the puts the position sits at the end of the data, and
		// GL reads from the current position.
		facesBuffer.position(0);
		return facesBuffer;
	}
	
	private void allocateFacesBuffer() {
		// Each short index takes 2 bytes, so 24 indices need 48 bytes. Capacity is fixed from the
		// array length at this moment.
		ByteBuffer vbb = ByteBuffer.allocateDirect(getIndicesCount() * 2);
		vbb.order(ByteOrder.nativeOrder());
		facesBuffer = vbb.asShortBuffer();
		facesBufferDirty = true;		
	}
	
	private FloatBuffer fillVertexBuffer() {
		if (vertexBufferDirty) {
			vertexBufferDirty = false;
			vertexBuffer.clear();
			for (int i=0; i < vertices.length; i++) {
				vertexBuffer.put(vertices[i]);
			}
		}
		vertexBuffer.position(0);
		return vertexBuffer;
	}
	
	private void allocateVertexBuffer() {
		// Each float takes 4 bytes, so 24 floats need 96 bytes. The dirty flag makes the first
		// fill copy the array in.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		vertexBuffer = vbb.asFloatBuffer();
		vertexBufferDirty = true;		
	}

	public int getIndicesCount() {
		return indices.length;
	}
	
	public void setIndices(short[] indices) {
		this.indices = indices;
		facesBufferDirty = true;
	}

	public void setVertices(float[] vertices) {
		this.vertices = vertices;
		vertexBufferDirty = true;
	}

	public String getName() {
		return name;
	}
	
	public int getVertexCount() {
		return vertices.length;
	}
	
	/**
	 * The buffers are kept, but both are marked dirty so the next draw refills them from the
	 * arrays.
	 */
	public synchronized void discard() {
		vertexBufferDirty = true;
		facesBufferDirty = true;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeUTF(name);
		out.writeObject(vertices);
		out.writeObject(indices);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		name = in.readUTF();
		vertices = (float[])in.readObject();
		indices = (short[])in.readObject();
	}

	public void disable() {
		disabled = true;
	}

	public void enable() {
		disabled = false;
	}

}

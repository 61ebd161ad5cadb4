/*
 * Loads Model objects from raw Android resources with FST deserialization and keeps them in a
 * name-keyed cache of weak references, so a model is read again only after it has been collected
 * or discarded.
 */
package com.lantazo.gos.logic.service.game;

import android.content.Context;

import com.lantazo.gos.core.Ref;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.model.Model;
import com.lantazo.gos.game.model.ObjectDef;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.nustaq.serialization.FSTConfiguration;
import org.nustaq.serialization.FSTObjectInput;

public class ModelDao {

    /**
     * One shared configuration with Model and ObjectDef registered, used by every read.
     */
    static FSTConfiguration fstConfig = FSTConfiguration.createAndroidDefaultConfiguration();

    static {
        fstConfig.registerClass(Model.class);
        fstConfig.registerClass(ObjectDef.class);
    }

    WeakReference<Context> ctx;
    Map<String, WeakReference<Model>> cache;

    public ModelDao(WeakReference<Context> ctx) {
        this.ctx = ctx;
        this.cache = new HashMap<>();
    }

    public Model loadModel(String name) {
        WeakReference<Model> ref = cache.get(name);
        // A missing entry and a collected referent both give null and trigger a fresh load.
        Model model = ref == null ? null : ref.get();
        if (model == null) {
            model = load(name);
            cache.put(name, Ref.weak(model));
        }
        return model;
    }

    public void discard(String name) {
        cache.remove(name);
    }

    private Model load(String name) {
        FSTObjectInput oin = null;
        try {
            // Maps the name to a raw resource id; a failure here or while reading is printed and
            // rethrown unchecked, and the stream is closed in finally.
            Integer id = UI.getRawResourceId(name);
            oin = new FSTObjectInput(ctx().getResources().openRawResource(id),fstConfig);
            return (Model) oin.readObject(Model.class);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (oin!=null) {
                try {
                    oin.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Context ctx() {return this.ctx.get();}
}

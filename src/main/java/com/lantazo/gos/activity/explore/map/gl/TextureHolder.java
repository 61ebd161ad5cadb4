/*
 * Hands GL texture names to drawables. Resource images are decoded, uploaded at once and cached by
 * resource id. Map tiles are fetched in the background and shown meanwhile with the tx_tile
 * placeholder. A fetched tile bitmap is pushed on a stack; processTextures, run with the GL
 * context current, uploads it and marks it loaded, after which loadTileTexture returns the tile's
 * own name. reset empties both caches, so later requests load again.
 */
package com.lantazo.gos.activity.explore.map.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.Weak;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.logic.service.asset.TileBitmap;

import gnu.trove.TIntObjectHashMap;
import gnu.trove.TLongObjectHashMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

public class TextureHolder {

    Stack<Texture> stack;
    Weak<BaseActivity> ctx;
    TIntObjectHashMap rcache;
    TLongObjectHashMap tcache;

    public TextureHolder(Weak<BaseActivity> ctx) {
        stack = new Stack<>();
        this.ctx = ctx;
        rcache = new TIntObjectHashMap(64);
        tcache = new TLongObjectHashMap();
    }

    /**
     * The first request stores an unloaded Texture under the key and starts the fetch, so repeat
     * calls only return the placeholder until the upload. x must fit in 2 bits, y in 15 and
     * variant in 13, or the fields overlap; id 1, x 2, y 3, variant 4 gives 1610637316.
     */
    public synchronized int loadTileTexture(GL10 gl, int id, int x, int y, int variant) {
        // pack the tile coordinates into a single cache key
        long key = (((((long) id << 2) | x) << 15) | y) << 13 | variant;
        Texture tex = (Texture) tcache.get(key);
        if (tex == null) {
            loadTextureAsync(key, id, x, y, variant);
            return loadTextureFromResource(gl, R.drawable.tx_tile);
        }
        if (tex.loaded) {
            return tex.tx[0];
        } else {
            return loadTextureFromResource(gl, R.drawable.tx_tile);
        }
    }

    void loadTextureAsync(long key, int id, int x, int y, int variant) {
        synchronized (this) {
            tcache.put(key, new Texture());
        }
        Gos.sf().assetService().loadTile(key, id, x, y, variant) //
                .observeOn(Gos.io).subscribe(new SimpleSubscriber<TileBitmap>() {
            @Override public void onNext(TileBitmap data) {
                Texture tex;
                synchronized (TextureHolder.this) {
                    // The placeholder is found only when data.id equals the packed key; a result
                    // arriving after reset finds nothing and is dropped.
                    tex = (Texture) tcache.get(data.id);
                }
                if (tex != null && data.bitmap != null) {
                    tex.bitmap = data.bitmap;
                    stack.push(tex);
                }
            }
        });
    }

    public int loadTextureFromResource(GL10 gl, int res) {
        Texture t = (Texture) rcache.get(res);
        if (t == null) {
            Bitmap b = loadBitmap(res);
            if (b != null) {
                t = new Texture();
                rcache.put(res, t);
                genTexture(gl, b, t.tx);
            }
        }
        return t.tx[0];
    }

    Bitmap loadBitmap(int resource) {
        InputStream inputStream = ctx().getResources().openRawResource(resource);
        try {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The bitmap is recycled once uploaded, so it must not be reused. Any failure is printed and
     * swallowed, leaving id[0] with whatever it held when the error hit.
     */
    void genTexture(GL10 gl, Bitmap b, int[] id) {
        try {
            gl.glGenTextures(1, id, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, id[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
            b.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each popped Texture gets its GL name in its own tx array, so loadTileTexture switches that
     * tile from the placeholder on the next call.
     */
    public void processTextures(GL10 gl) {
        while (!stack.isEmpty()) {
            Texture rtx = stack.pop();
            genTexture(gl, rtx.bitmap, rtx.tx);
            rtx.loaded = true;
            rtx.bitmap = null;
        }
    }

    BaseActivity ctx() {
        return ctx.get();
    }

    public synchronized void reset() {
        tcache.clear();
        rcache.clear();
    }
}

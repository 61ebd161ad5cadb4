/*
 * Drives each GL frame for the map view: it resets the modelview matrix, clears to opaque black,
 * lets MarsMapView draw, then hands frameDelay to T.sleep. Surface creation sets the global state
 * the drawables rely on: 2D textures on, premultiplied-alpha blending, and no depth test, so draw
 * order decides what ends up on top.
 */
package com.lantazo.gos.activity.explore.map.gl;

import android.opengl.GLSurfaceView;

import com.lantazo.gos.core.util.T;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MarsMapRenderer implements GLSurfaceView.Renderer {

    MarsMapView glView;

    volatile long frameDelay = 0;

    public MarsMapRenderer(MarsMapView r) {
        this.glView = r;
    }

    @Override public void onDrawFrame(GL10 gl) {
        gl.glLoadIdentity();
        gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        gl.glClear(16384);
        glView.onDrawFrame(gl);

        T.sleep(frameDelay);
    }

    @Override public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glLineWidth(3.0F);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
    }

    /**
     * The view and its holders learn the new size before the viewport and matrices are set here.
     */
    @Override public void onSurfaceChanged(GL10 gl, int width, int height) {
        glView.onSurfaceChanged(gl, width, height);

        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(5889);
        gl.glLoadIdentity();
        gl.glOrthof(-1.0F, 1.0F, -1.0F, 1.0F, 0.0F, 0.0F);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glPushMatrix();
    }

    /**
     * frameDelay is volatile, so a value set from another thread is seen by the GL thread on its
     * next frame.
     */
    public void delay(long frameDelay) {
        this.frameDelay = frameDelay;
    }
}

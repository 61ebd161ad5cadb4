/*
 * Drives the GL thread for the single-mech view: each frame it clears, moves the scene 3.7 units
 * away and 1 unit down, spins it about the Y axis and has the view draw. Surface creation sets
 * flat-shaded, depth-tested, culled state with 2.2-pixel points and makes the view discard its
 * objects. Surface changes set the viewport and a perspective frustum matched to the aspect ratio.
 */
package com.lantazo.gos.activity.mechs.slot.gl;

import android.opengl.GLSurfaceView;

import com.lantazo.gos.core.Weak;
import com.lantazo.gos.core.util.T;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SingleMechViewRenderer implements GLSurfaceView.Renderer {

    private static volatile GLSurfaceView.Renderer instance = null;

    Weak<SingleMechView> view = null;
    /**
     * Degrees of spin, growing by 0.45 per frame, so one full turn takes 800 frames.
     */
    float angle = 0f;

    private SingleMechViewRenderer(Weak<SingleMechView> view) {
        this.view = view;
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        gl.glClear( GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // Sets the colour for the next clear; the clear above uses the colour set earlier, black
        // from onSurfaceCreated.
        gl.glClearColor(0f, 0f, 0f, 1.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glTranslatef(0f, -1f, -3.7f);
        gl.glRotatef(angle, 0f, 1f, 0f);
        gl.glTranslatef(0f, 0f, 0f);

        SingleMechView v = view();
        if (v != null)
            v.onDrawFrame(gl);

        angle += 0.45f;
        T.sleep(10);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        gl.glDisable(GL10.GL_DITHER);

        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_TEXTURE_2D);

        gl.glPointSize(2.2f);
        gl.glLineWidth(0.5f);

        gl.glClearColor(0f, 0f, 0f, 1f);


        // reset calls discard on each of the view's loaded objects after a new GL context is
        // created.
        if (view.get() != null)
            view.get().reset();

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glEnable(GL10.GL_NORMALIZE);

        float ratio = (float)width / height;

        gl.glMatrixMode(GL10.GL_PROJECTION);
        float fh = 0.1f * (float)Math.tan(0.2617801f);
        gl.glLoadIdentity();
        // With a 1000x500 surface the ratio is 2, so at the near plane 0.1 the frustum spans about
        // ±0.0268 wide and ±0.0134 high, with the far plane at 100.
        gl.glFrustumf(-fh, fh, -fh / ratio, fh / ratio, 0.1f, 100f);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    /**
     * Returns a fresh renderer on every call, bound to the given view.
     */
    public static synchronized GLSurfaceView.Renderer getInstance(Weak<SingleMechView> view) {
        return new SingleMechViewRenderer(view);
    }

    /**
     * Returns the referenced view or null; onDrawFrame checks for null before drawing.
     */
    SingleMechView view() {
        return view.get();
    }


}

/*
 * Callbacks for GL surface creation and size changes, with the same signatures as a GLSurfaceView
 * renderer.
 */
package com.lantazo.gos.core.ui.gl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface GLSurfaceAware
{
    public void onSurfaceChanged( GL10 gl, int width, int height );
    public void onSurfaceCreated( GL10 gl, EGLConfig config );
}

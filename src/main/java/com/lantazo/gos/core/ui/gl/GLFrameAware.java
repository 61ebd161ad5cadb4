/*
 * Callback that receives each frame's GL draw call.
 */
package com.lantazo.gos.core.ui.gl;

import javax.microedition.khronos.opengles.GL10;

public interface GLFrameAware
{
    public void onDrawFrame( GL10 gl );
}

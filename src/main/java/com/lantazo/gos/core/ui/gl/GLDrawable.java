/*
 * Something that renders itself with GL, getting textures from a TextureHolder.
 */
package com.lantazo.gos.core.ui.gl;

import com.lantazo.gos.activity.explore.map.gl.TextureHolder;

import javax.microedition.khronos.opengles.GL10;

public interface GLDrawable
{
    void draw( GL10 gl, TextureHolder th );
}

package com.lantazo.gos.core.ui.gl;

import com.lantazo.gos.game.model.GLColor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A single untextured segment in one colour. Both ends start at the origin, so nothing shows until
 * update is called.
 */
public class Line
{
    final GLColor color;

    final float[] vertices = new float[6];

    final FloatBuffer vertexBuffer;

    public Line( GLColor color )
    {
        this.color = color;

        // Direct buffer in native order, 4 bytes per float, as GL pointer calls need.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuf.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    /**
     * Called from event threads while the GL thread draws, hence synchronized with draw.
     */
    public synchronized void update( float x1, float y1, float z1, float x2, float y2, float z2 )
    {
        vertices[0] = x1;
        vertices[1] = y1;
        vertices[2] = z1;
        vertices[3] = x2;
        vertices[4] = y2;
        vertices[5] = z2;

        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    /**
     * Expects the map's state: vertex array on, texture coordinate array on and GL_TEXTURE_2D on.
     * Texturing is switched off for the segment and back on afterwards, and the colour is reset to
     * opaque white so the textured quads drawn next are not tinted.
     */
    public synchronized void draw( GL10 gl )
    {
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glColor4f(color.red, color.green, color.blue, color.alpha);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glDrawArrays(GL10.GL_LINES, 0, 2);

        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }
}

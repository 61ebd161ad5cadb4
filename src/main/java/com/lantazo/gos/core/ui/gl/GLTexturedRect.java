package com.lantazo.gos.core.ui.gl;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * A textured quad: geometry and GL buffers only. Subclasses fill vertices and the buffers and do
 * the drawing; (x, y) is the top-left corner and the quad spans tw right and th down.
 */
public abstract class GLTexturedRect
{
    protected float x;
    protected float y;
    protected float tw;
    protected float th;

    /**
     * Four xyz corners in the order bottom-left, bottom-right, top-right, top-left.
     */
    protected float[] vertices = new float[12];

    /**
     * UVs for the same corners. Android bitmaps are uploaded top row first, so the top edge is
     * v = 0 and the bottom edge v = 1.
     */
    protected float[] texture = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f
    };

    /**
     * Two counter-clockwise triangles, drawn as GL_UNSIGNED_BYTE.
     */
    protected byte[] indices = {
            0, 1, 2,
            0, 2, 3
    };

    protected FloatBuffer vertexBuffer;
    protected FloatBuffer textureBuffer;
    protected ByteBuffer indexBuffer;

    public GLTexturedRect()
    {
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public float getTw()
    {
        return tw;
    }

    public float getTh()
    {
        return th;
    }

    public float getCenterX()
    {
        return x + tw / 2.0f;
    }

    /**
     * y is the top edge and the quad grows downward, so the centre lies below it.
     */
    public float getCenterY()
    {
        return y - th / 2.0f;
    }
}

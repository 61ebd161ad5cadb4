/*
 * Builds vertex, texture-coordinate and index buffers for a rectangle once, at construction, and
 * draws it with a texture chosen through loadTexture, which subclasses override to pick animated
 * or tile textures. The geometry arrays and buffers are inherited from GLTexturedRect.
 */
package com.lantazo.gos.core.ui.gl;

import com.lantazo.gos.activity.explore.map.gl.TextureHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class StaticDrawable extends GLTexturedRect
{
    int tx;

    int resourceId;

    public StaticDrawable( Integer resourceId, float x, float y, float tw, float th )
    {
        this.resourceId = resourceId;
        this.x = x;
        this.y = y;
        this.tw = tw;
        this.th = th;

        // (x, y) is the top-left corner: the quad spans right by tw and down by th, with corners
        // listed bottom-left, bottom-right, top-right, top-left, all at z 0.
        vertices[0] = x;
        vertices[1] = y - th;
        vertices[2] = 0.0f;

        vertices[3] = x + tw;
        vertices[4] = y - th;
        vertices[5] = 0.0f;

        vertices[6] = x + tw;
        vertices[7] = y;
        vertices[8] = 0.0f;

        vertices[9] = x;
        vertices[10] = y;
        vertices[11] = 0.0f;

        // Four bytes per float in a direct, native-order buffer, the layout GL reads client arrays
        // from; position is reset so drawing starts at the first vertex.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuf.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

        byteBuf = ByteBuffer.allocateDirect(texture.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        textureBuffer = byteBuf.asFloatBuffer();
        textureBuffer.put(texture);
        textureBuffer.position(0);

        // Indices are single bytes, matching GL_UNSIGNED_BYTE in draw.
        indexBuffer = ByteBuffer.allocateDirect(indices.length);
        indexBuffer.put(indices);
        indexBuffer.position(0);
    }

    public void draw( GL10 gl, TextureHolder th )
    {
        // The texture is looked up on every draw, which lets subclasses change it per frame and
        // makes setResourceId take effect on the next draw.
        tx = loadTexture(gl, th);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, tx);

        // The caller must already have enabled vertex and texture-coordinate arrays, since this
        // method does not enable them.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);
    }

    protected int loadTexture( GL10 gl, TextureHolder th )
    {
        return th.loadTextureFromResource(gl, resourceId);
    }

    public void setResourceId( int resourceId )
    {
        this.resourceId = resourceId;
    }
}

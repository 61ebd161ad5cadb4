/*
 * Draws a textured rectangle whose texture cycles through AnimationFrame entries, each kept for
 * its own number of draw calls before moving to the next and wrapping to the first after the last.
 */
package com.lantazo.gos.core.ui.gl;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.explore.map.gl.TextureHolder;

import javax.microedition.khronos.opengles.GL10;

public class AnimationDrawable extends StaticDrawable
{
    AnimationFrame[] frames;
    protected int fidx;

    public AnimationDrawable( float x, float y, float tw, float th, AnimationFrame... cycle )
    {
        super(R.drawable.tx_box, x, y, tw, th);
        this.frames = cycle;
        // Starts at a random frame in 0..length-1 so that several instances don't animate in step;
        // the cast truncates toward zero, so small random values still give 0.
        fidx = (int) (Math.random() * cycle.length - 0.1);
    }

    @Override
    protected int loadTexture( GL10 gl, TextureHolder holder )
    {
        Integer resourceId = frames[fidx].nextFrame();

        if (resourceId == null)
        {
            //поточний фрейм відпрацював свою тривалість - переключаємося на наступний
            fidx++;
            if (fidx > frames.length - 1)
            {
                fidx = 0;
            }

            resourceId = frames[fidx].nextFrame();
        }

        return holder.loadTextureFromResource(gl, resourceId);
    }
}

/*
 * Holds one texture resource and how many consecutive nextFrame calls it lasts.
 */
package com.lantazo.gos.core.ui.gl;

public class AnimationFrame
{
    int fidx = 0;
    final Integer resourceId;
    final int duration;

    public AnimationFrame( Integer resourceId, int duration )
    {
        this.resourceId = resourceId;
        this.duration = duration;
        fidx = 0;
    }

    /**
     * Returns the resource for the first duration calls, then null once and resets; with duration
     * 2 the calls return id, id, null, id, id, null.
     */
    public Integer nextFrame()
    {
        fidx++;
        if (fidx > duration)
        {
            fidx = 0;
            return null;
        }
        return resourceId;
    }

    public static AnimationFrame frame( int resourceId, int duration )
    {
        return new AnimationFrame(resourceId, duration);
    }
}

/*
 * Turns flings into four-way swipe calls on a SwipeAware target. A fling counts when it travels
 * more than SWIPE_MIN_DISTANCE along one axis, strays less than SWIPE_MAX_OFF_PATH on the other,
 * and its velocity along the travel axis exceeds SWIPE_MIN_VELOCITY. The target's return value
 * becomes the fling's result.
 */
package com.lantazo.gos.core.ui.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeListener<T extends SwipeAware> extends GestureDetector.SimpleOnGestureListener
{
    /**
     * These thresholds are static and mutable, so changing one affects every instance; distances
     * compare raw MotionEvent coordinates.
     */
    static int SWIPE_MAX_OFF_PATH = 250;
    static int SWIPE_MIN_DISTANCE = 110;
    static int SWIPE_MIN_VELOCITY = 190;

    protected T target;

    public SwipeListener( T target )
    {
        this.target = target;
    }

    @Override
    public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
    {
        // Without both endpoints no distance can be measured, so the fling is reported as
        // unhandled.
        if (e1 == null || e2 == null)
        {
            return false;
        }

        // Horizontal swipes are tested first, so a fling that qualifies on both axes goes to left
        // or right. Example: from (300,400) to (150,420) the drift is 20 < 250 and the leftward
        // travel is 150 > 110, so with enough speed onSwipeLeft runs.
        if (Math.abs(e1.getY() - e2.getY()) < SWIPE_MAX_OFF_PATH)
        {
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE &&
                Math.abs(velocityX) > SWIPE_MIN_VELOCITY)
            {
                return target.onSwipeLeft();
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE &&
                       Math.abs(velocityX) > SWIPE_MIN_VELOCITY)
            {
                return target.onSwipeRight();
            }
        }

        if (Math.abs(e1.getX() - e2.getX()) < SWIPE_MAX_OFF_PATH)
        {
            if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE &&
                Math.abs(velocityY) > SWIPE_MIN_VELOCITY)
            {
                return target.onSwipeUp();
            } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE &&
                       Math.abs(velocityY) > SWIPE_MIN_VELOCITY)
            {
                return target.onSwipeDown();
            }
        }

        return false;
    }
}

/*
 * Combines swipe detection from SwipeListener with forwarding of confirmed single taps, double
 * taps and long presses, so one listener serves a target implementing all three callback
 * interfaces.
 */
package com.lantazo.gos.core.ui.gesture;

import android.view.MotionEvent;

public class TapSwipeListener extends SwipeListener<TapPressSwipeAware>
{
    public TapSwipeListener( TapPressSwipeAware target )
    {
        super(target);
    }

    @Override
    public boolean onSingleTapConfirmed( MotionEvent e )
    {
        return target.onTap(e);
    }

    @Override
    public boolean onDoubleTap( MotionEvent e )
    {
        return target.onDoubleTap(e);
    }

    /**
     * Has the same signature as the base listener's long-press callback, so it overrides it even
     * without an annotation.
     */
    public void onLongPress( MotionEvent e )
    {
        target.onLongPress(e);
    }
}

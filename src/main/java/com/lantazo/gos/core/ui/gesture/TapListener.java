/*
 * Forwards confirmed single taps and double taps from a GestureDetector to a TapAware target,
 * returning the target's answer as the detector's result.
 */
package com.lantazo.gos.core.ui.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class TapListener<T extends TapAware> extends GestureDetector.SimpleOnGestureListener
{
    protected T target;

    public TapListener( T target )
    {
        this.target = target;
    }

    /**
     * Fires only after the double-tap window passes without a second tap, so a double tap does not
     * also produce onTap.
     */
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
}

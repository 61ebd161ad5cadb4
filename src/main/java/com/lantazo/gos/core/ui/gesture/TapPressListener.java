/*
 * Extends TapListener so that long presses reach the target's onLongPress as well as taps and
 * double taps.
 */
package com.lantazo.gos.core.ui.gesture;

import android.view.MotionEvent;

public class TapPressListener extends TapListener<TapPressAware>
{
    public TapPressListener( TapPressAware target )
    {
        super(target);
    }

    @Override
    public void onLongPress( MotionEvent e )
    {
        target.onLongPress(e);
    }
}

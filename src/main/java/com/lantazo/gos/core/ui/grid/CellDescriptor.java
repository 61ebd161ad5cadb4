/*
 * Base for a grid cell that has a position and size from ElementXY and is tied to the View it is
 * measured against; taps and double taps are ignored unless a subclass overrides them.
 */
package com.lantazo.gos.core.ui.grid;

import android.view.MotionEvent;
import android.view.View;

import com.lantazo.gos.core.ui.ElementXY;
import com.lantazo.gos.core.ui.gesture.TapAware;

public abstract class CellDescriptor extends ElementXY implements TapAware {
    protected View container;


    @Override
    public boolean onTap(MotionEvent e) {
        return false;
    }


    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }
}

/*
 * Callbacks for single and double taps, each returning whether the event was consumed.
 */
package com.lantazo.gos.core.ui.gesture;

import android.view.MotionEvent;

public interface TapAware {
    boolean onTap(MotionEvent e);

    boolean onDoubleTap(MotionEvent e);
}

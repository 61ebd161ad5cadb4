/*
 * Callback for a target that reacts to a long press.
 */
package com.lantazo.gos.core.ui.gesture;

import android.view.MotionEvent;

public interface PressAware
{
    void onLongPress(MotionEvent e);
}

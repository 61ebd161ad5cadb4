/*
 * Lets an object receive forwarded motion events and report whether it consumed them.
 */
package com.lantazo.gos.core.ui;

import android.view.MotionEvent;

public interface TouchEventAware {
  boolean onTouchEvent(MotionEvent event);
}

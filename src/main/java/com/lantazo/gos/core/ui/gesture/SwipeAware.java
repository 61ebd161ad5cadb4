/*
 * Callbacks for four swipe directions, each returning whether it handled the swipe.
 */
package com.lantazo.gos.core.ui.gesture;

public interface SwipeAware
{
    boolean onSwipeLeft();

    boolean onSwipeRight();

    boolean onSwipeUp();

    boolean onSwipeDown();
}

/*
 * Combines tap, long-press and swipe callbacks into one target type for TapSwipeListener.
 */
package com.lantazo.gos.core.ui.gesture;

public interface TapPressSwipeAware extends TapAware, PressAware, SwipeAware
{

}

/*
 * Combines tap and long-press callbacks into one target type for TapPressListener.
 */
package com.lantazo.gos.core.ui.gesture;

public interface TapPressAware extends TapAware, PressAware
{

}

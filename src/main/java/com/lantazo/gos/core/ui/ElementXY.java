package com.lantazo.gos.core.ui;

import android.view.MotionEvent;
import android.view.View;

/** ElementXY implements basic methods for elements with height x width coordinates (x, y). */
public abstract class ElementXY {

  /**
   * Volatile. It turns true only after a measure that saw a positive width and height, so measure
   * keeps retrying until the view has been laid out.
   */
  protected volatile boolean measured = false;

  // x, y coordinates (int[0] = x, int[1] == y)
  public int[] xy;

  // Element's width
  public int width;

  // Element's height
  public int height;

  // Extra margin around the element accepted as a hit
  public int delta = 0;

  public ElementXY() {}

  /** Constructor with measure option */
  public ElementXY(View v, boolean onScreen) {
    measure(v, onScreen);
  }

  /** Constructor with measure */
  public ElementXY(View v, int delta, boolean onScreen) {
    this(v, onScreen);
    this.delta = delta;
  }

  /** Measures the view's location and size once it has a non-zero size */
  public void measure(View v, boolean onScreen) {
    // Once measured, later calls do nothing. A null view is ignored.
    if (measured || v == null) return;
    xy = new int[2];
    if (onScreen) v.getLocationInWindow(xy);
    else v.getLocationOnScreen(xy);
    width = v.getWidth();
    height = v.getHeight();
    if (width > 0 && height > 0) measured = true;
  }

  /** Check if define rectangle contains x,y point of event */
  public boolean isSelected(MotionEvent event) {
    return isSelected(event.getX(), event.getY(), 0);
  }

  /**
   * Bounds are inclusive and d widens every side. Example: xy (100, 200), width 50, d 10 accepts x
   * from 90 to 160.
   */
  protected boolean isSelected(final float x, final float y, final int d) {
    return ((int) x >= (xy[0] - d)
        && (int) x <= (xy[0] + width + d)
        && (int) y >= (xy[1] - d)
        && (int) y <= (xy[1] + height + d));
  }

  /** Middle point from rectangle */
  public int[] getCenter() {
    // Integer division rounds down, so a width of 51 adds 25.
    return new int[] {xy[0] + (width / 2), xy[1] + (height / 2)};
  }
}

/*
 * Wraps any view as a hit-testable rectangle, measured with screen coordinates at construction and
 * remeasurable later, and switches it between VISIBLE and INVISIBLE. Measuring succeeds only once
 * the view has a non-zero size; after that further calls are skipped.
 */
package com.lantazo.gos.core.ui;

import android.view.MotionEvent;
import android.view.View;

/** Wraps a view so it can be hit-tested, shown and hidden. */
public class SelectableView extends ElementXY {
  protected View container;

  public SelectableView(final View v) {
    super(v, false);
    container = v;
  }

  public void measure(boolean onScreen) {
    super.measure(container, onScreen);
  }

  public void show() {
    container.setVisibility(View.VISIBLE);
  }

  public void hide() {
    container.setVisibility(View.INVISIBLE);
  }

  public View container() {
    return container;
  }

  /**
   * Only a VISIBLE container can be hit, with delta widening the accepted area.
   */
  @Override
  public boolean isSelected(MotionEvent event) {
    return ((visible()) && super.isSelected(event.getX(), event.getY(), delta));
  }

  boolean visible() {
    return container.getVisibility() == View.VISIBLE;
  }
}

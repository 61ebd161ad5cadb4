/*
 * Explore menu button that adds bus notifications to the base listener behaviour. A click emits
 * ShowExploreView after the base click handling, and an unclick emits HideExploreView. ExploreView
 * turns these events into activation and deactivation.
 */
package com.lantazo.gos.activity.explore;

import android.view.View;
import android.widget.ViewFlipper;

import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.ui.menu.MainMenu;
import com.lantazo.gos.core.ui.menu.MenuButtonDescriptor;

public class MenuButtonListener extends com.lantazo.gos.core.ui.menu.MenuButtonListener {
  /**
   * A single instance of each event is shared by all listeners and reused on every emit.
   */
  static final Event showEvent = new ExploreView.ShowExploreView();
  static final Event hideEvent = new ExploreView.HideExploreView();

  public MenuButtonListener(ViewFlipper switcher, MainMenu menu, MenuButtonDescriptor descriptor) {
    super(switcher, menu, descriptor);
  }

  @Override
  public void onClick(View button) {
    super.onClick(button);
    ctx().emit(showEvent);
  }

  @Override
  public void unclick() {
    super.unclick();
    ctx().emit(hideEvent);
  }

  @Override
  protected BaseActivity ctx() {
    return super.ctx();
  }
}

/*
 * Extends the core menu button listener so the status button also drives the status view: after
 * the base click handling it emits a show event on the activity's bus, and after the base unclick
 * it emits a hide event.
 */
package com.lantazo.gos.activity.status;

import android.view.View;
import android.widget.ViewFlipper;

import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.ui.menu.MainMenu;
import com.lantazo.gos.core.ui.menu.MenuButtonDescriptor;

public class MenuButtonListener extends com.lantazo.gos.core.ui.menu.MenuButtonListener
{
  /**
   * A single instance of each event is shared by every listener and reused on every click.
   */
  static final Event showEvent = new StatusView.ShowStatusView();
  static final Event hideEvent = new StatusView.HideStatusView();

  public MenuButtonListener( ViewFlipper assigner, MainMenu menu, MenuButtonDescriptor menuBtnDescriptor )
  {
    super( assigner, menu, menuBtnDescriptor );
  }

  @Override
  public void onClick( View view )
  {
    super.onClick( view );
    ctx().emit( showEvent );
  }

  @Override
  public void unclick()
  {
    super.unclick();
    ctx().emit( hideEvent );
  }

  @Override
  protected BaseActivity ctx()
  {
    return super.ctx();
  }

}

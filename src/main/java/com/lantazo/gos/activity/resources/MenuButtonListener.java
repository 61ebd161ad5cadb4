/*
 * Resources-screen menu button that adds event emission to the base menu button behaviour: a click
 * emits a show-resources event after the base handling, and unclick emits a hide event after the
 * base unclick.
 */
package com.lantazo.gos.activity.resources;

import android.view.View;
import android.widget.ViewFlipper;

import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.ui.menu.MainMenu;
import com.lantazo.gos.core.ui.menu.MenuButtonDescriptor;

public class MenuButtonListener extends com.lantazo.gos.core.ui.menu.MenuButtonListener {
    /**
     * The same single instances are emitted on every click and unclick.
     */
    final static Event showEvent = new ResourcesView.ShowResourcesView();
    final static Event hideEvent = new ResourcesView.HideResourcesView();

    public MenuButtonListener(ViewFlipper flipper, MainMenu main, MenuButtonDescriptor button) {
        super(flipper, main, button);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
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

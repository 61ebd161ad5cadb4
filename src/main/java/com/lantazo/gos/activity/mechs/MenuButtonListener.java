/*
 * Menu button listener that runs the base click and unclick handling, then broadcasts
 * ShowMechsView on click and HideMechsView on unclick. MechsView turns these events into
 * activation and deactivation.
 */
package com.lantazo.gos.activity.mechs;

import android.view.View;
import android.widget.ViewFlipper;

import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.ui.menu.MainMenu;
import com.lantazo.gos.core.ui.menu.MenuButtonDescriptor;

public class MenuButtonListener extends com.lantazo.gos.core.ui.menu.MenuButtonListener {

    /**
     * Both events carry no data, so one shared instance of each is reused for every emit.
     */
    static final Event showEvent = new MechsView.ShowMechsView();
    static final Event hideEvent = new MechsView.HideMechsView();

    public MenuButtonListener(ViewFlipper flipper, MainMenu menu, MenuButtonDescriptor button) {
        super(flipper, menu, button);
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

/*
 * Tech menu button listener that keeps the base menu button behaviour and also broadcasts a show
 * event when clicked and a hide event when unclicked. TechView reacts to these events by
 * activating and deactivating itself.
 */
package com.lantazo.gos.activity.tech;

import android.view.View;
import android.widget.ViewFlipper;

import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.ui.menu.MainMenu;
import com.lantazo.gos.core.ui.menu.MenuButtonDescriptor;

public class MenuButtonListener extends com.lantazo.gos.core.ui.menu.MenuButtonListener {
	
	/**
	 * One shared instance of each event is reused for every click, since neither event carries a
	 * payload.
	 */
	static final Event showEvent = new TechView.ShowTechView();
	static final Event hideEvent = new TechView.HideTechView();

	public MenuButtonListener(ViewFlipper flipper, MainMenu menu, MenuButtonDescriptor descriptor) {
		super(flipper, menu, descriptor);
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
	
	@SuppressWarnings("unchecked")
	@Override
	protected BaseActivity ctx() {
		return super.ctx();
	}
}

package com.lantazo.gos.main;

import android.view.View;
import android.widget.ViewFlipper;

import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.menu.MainMenu;
import com.lantazo.gos.core.ui.menu.MenuButtonDescriptor;
import com.lantazo.gos.core.ui.nav.NavButtonListener;

public class DefaultButtonListener extends NavButtonListener {
	
	public DefaultButtonListener(ViewFlipper viewFlipper, MainMenu menu, MenuButtonDescriptor button) {
		super(viewFlipper, menu, button);
	}
	
	@Override
	public void onClick(View v) {
		// Locks only this listener, so listeners on other buttons do not block each other.
		synchronized(this) {
			super.onClick(v);
			// we selected last view we must activate index button 0 and deactivate this
			if(button.index == 1) {
				if (!menu.buttons.get(0).active) {
					menu.buttons.get(0).activate();
				}
				// Runs after super.onClick, so the displayed child is already the newly shown one.
				if (viewFlipper.getDisplayedChild() == viewFlipper.getChildCount() - 1) {
					button.deactivate(true);
				}
			}
			// we selected first view we must activate index button 1 and deactivate this
			if(button.index == 0){
				
				if(!menu.buttons.get(1).active){ menu.buttons.get(1).activate(); }
				// Child 0 is the first page, so the left button turns itself off there.
				if(viewFlipper.getDisplayedChild() == 0){ button.deactivate(true); }
			}
		}
	}
	
	@Override
	protected BaseActivity ctx() { return super.ctx(); }
}

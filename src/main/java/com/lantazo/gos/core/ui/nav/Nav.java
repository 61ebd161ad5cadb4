/*
 * Navigation menu over a ViewFlipper that turns swipe gestures into clicks on its two buttons: a
 * left swipe clicks the button at index 1 and a right swipe clicks the one at index 0, while
 * getPage reports the flipper's displayed child.
 */
package com.lantazo.gos.core.ui.nav;

import android.widget.ViewFlipper;

import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.menu.MainMenu;
import com.lantazo.gos.core.ui.menu.MenuButtonDescriptor;

import java.lang.ref.WeakReference;

public class Nav extends MainMenu {

	public Nav(WeakReference<? extends BaseActivity> ctx, ViewFlipper viewFlipper) {
		super(ctx, viewFlipper);
	}

	public Nav(WeakReference<? extends BaseActivity> ctx, ViewFlipper viewFlipper, boolean populateWithDefaultLayout) {
		super(ctx, viewFlipper, populateWithDefaultLayout);
	}
	
	public int getPage(){
		return viewFlipper.getDisplayedChild();
	}
	
	/**
	 * Always returns true, so the swipe counts as handled even when the lookup yields null and
	 * nothing is clicked.
	 */
	public boolean onSwipeLeft() {
		MenuButtonDescriptor right = buttons.get(1);
		if(right != null) click(right);
		return true;
	}
	public boolean onSwipeRight() {
		MenuButtonDescriptor left = buttons.get(0);
		if(left != null) click(left);
		return true;
	}
	
}

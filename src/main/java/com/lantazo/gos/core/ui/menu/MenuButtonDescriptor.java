/*
 * Holds one menu button's index, layout id and listener class, plus the views and listener that
 * MainMenu.init attaches to it. It also caches the button's screen rectangle. active decides
 * whether touches hit the button, and activate or deactivate change it with an optional shared
 * fade.
 */
package com.lantazo.gos.core.ui.menu;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuButtonDescriptor {

	public int index;
	public int id;
	public TextView text;
	public View container;
	public ImageView image;
	public boolean active = true;
	public boolean enabled = true;
	public Class<? extends View.OnClickListener> listener;
	public MenuButtonListener clickListener;
	/**
	 * Left, top, right, bottom; -1 until first measured.
	 */
	public int[] loc = new int[] { -1, -1, -1, -1 };

	static final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.1f);
	static final AlphaAnimation fadeIn  = new AlphaAnimation(0.1f, 1.0f);
	static {
		fadeOut.setDuration(200);
		fadeOut.setFillAfter(true);
		fadeIn.setDuration(200);
		fadeIn.setFillAfter(true);
	}

	public MenuButtonDescriptor(int index, int id, Class<? extends View.OnClickListener> listener) {
		this.index = index;
		this.id = id;
		this.listener = listener;
	}

	public int[] getScreenLocation() {
		// Measured again while unset or zero-width, for example before layout; once the width is
		// non-zero the rectangle is kept, so later moves are not picked up.
		if (loc[0] == -1 || loc[0] == loc[2]) {
			container.getLocationOnScreen(loc);
			loc[2] = loc[0] + container.getWidth();
			loc[3] = loc[1] + container.getHeight();
		}
		return loc;
	}

	public void deactivate() {
		deactivate(true);
	}

	public void deactivate(boolean animate) {
		active = false;
		if (animate) {
			container.startAnimation(fadeOut);
		}
	}

	public void activate() {
		activate(true);
	}

	public void activate(boolean animate) {
		active = true;
		if (animate) {
			container.startAnimation(fadeIn);
		}
	}

}

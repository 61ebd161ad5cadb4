/*
 * Menu button descriptor that adds a public NavButtonListener field, clickListener, and otherwise
 * passes the index, drawable and listener class to the base descriptor.
 */
package com.lantazo.gos.core.ui.nav;

import android.view.View;

import com.lantazo.gos.core.ui.menu.MenuButtonDescriptor;

public class NavButtonDescriptor extends MenuButtonDescriptor {

	public NavButtonListener clickListener;

	public NavButtonDescriptor(int index, int dImgDrawable, Class<? extends View.OnClickListener> onClickClass) {
		super(index, dImgDrawable, onClickClass);
	}

}

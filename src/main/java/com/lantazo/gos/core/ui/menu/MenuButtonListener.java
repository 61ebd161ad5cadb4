/*
 * Default click handler for a menu button: it makes its button active and, when there is a
 * flipper, slides by the index distance toward that button's page.
 */
package com.lantazo.gos.core.ui.menu;

import android.view.View;
import android.widget.ViewFlipper;

import com.lantazo.gos.core.BaseActivity;

public class MenuButtonListener implements View.OnClickListener {

	protected MainMenu menu;
	protected MenuButtonDescriptor button;
	protected ViewFlipper viewFlipper;

	public MenuButtonListener(ViewFlipper f, MainMenu menu, MenuButtonDescriptor button) {
		this.viewFlipper = f;
		this.menu   = menu;
		this.button = button;
	}

	@Override
	public void onClick(View view) {
		if (menu.activeButton != null) {
			int fromIndex = menu.activeButton.index;
			int toIndex = this.button.index;
			if (fromIndex != toIndex) {
				// For example, going from index 1 to 3 gives delta 2 and slides left two pages,
				// and going from 3 to 1 slides right two.
				int delta = Math.abs(fromIndex-toIndex);
				menu.unclick(fromIndex);
				menu.setActiveButton(this.button);
				if (viewFlipper != null) {
					if (fromIndex < toIndex) {
						menu.slideLeft(delta);
					} else {
						menu.slideRight(delta);
					}
				}
			}
		} else {
			this.menu.setActiveButton(this.button);
		}
	}

	public void unclick() {
		/* NOP placeholder */
	}

	protected BaseActivity ctx() {
		return menu.ctx();
	}

}

/*
 * Click handler for nav buttons. The button at index 0 slides the menu right unless the flipper
 * shows its first child, and any other index slides left unless the last child is shown. Nothing
 * happens without a flipper.
 */
package com.lantazo.gos.core.ui.nav;

import android.view.View;
import android.widget.ViewFlipper;

import com.lantazo.gos.core.ui.menu.MainMenu;
import com.lantazo.gos.core.ui.menu.MenuButtonDescriptor;
import com.lantazo.gos.core.ui.menu.MenuButtonListener;

/* Nav menu click listener */
public class NavButtonListener extends MenuButtonListener {
	public NavButtonListener(ViewFlipper viewFlipper, MainMenu menu, MenuButtonDescriptor btn) {
		super(viewFlipper, menu, btn);
	}

	public void onClick(View v) {
		if (viewFlipper != null){
			int kids = viewFlipper.getChildCount();
			int child = viewFlipper.getDisplayedChild();
			if(button.index == 0){
				if(child > 0) menu.slideRight();
			}
			else{
				// With 3 children and child 2 displayed, 2 is not below kids - 1, so no slide past
				// the end.
				if(child < (kids - 1)) menu.slideLeft();
			}
		}
	}
}

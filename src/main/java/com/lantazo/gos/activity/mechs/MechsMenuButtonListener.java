/*
 * Handles taps on the mech slot buttons. With no slots it only runs the base menu click. A button
 * whose index is among the existing slots also displays that slot. A button past the last slot
 * emits a request to unlock the next slot instead. Unclicking releases the active slot's progress
 * bar and ticker subscription.
 */
package com.lantazo.gos.activity.mechs;

import android.view.View;
import android.widget.ViewFlipper;

import com.lantazo.gos.activity.mechs.dialog.UnlockSlotDialog;
import com.lantazo.gos.activity.mechs.slot.Slot;
import com.lantazo.gos.activity.mechs.slot.SlotVector;
import com.lantazo.gos.core.ui.menu.MainMenu;
import com.lantazo.gos.core.ui.menu.MenuButtonDescriptor;

public class MechsMenuButtonListener extends com.lantazo.gos.core.ui.menu.MenuButtonListener {

    public MechsMenuButtonListener(ViewFlipper flipper, MainMenu menu, MenuButtonDescriptor button) {
        super(flipper, menu, button);
    }

	@Override
	public void onClick(View v) {
        SlotVector slotVector = ((MechsView) menu.getContextView()).getSlotVector();
        if (slotVector.size() == 0) {
			super.onClick(v);
        } else if (button.index < slotVector.size()) {
			super.onClick(v);
            slotVector.display(button.index);
		} else {
            // button past the existing slots: offer to unlock the next one
            ctx().emit(new UnlockSlotDialog.UnlockSlot(slotVector.size()));
		}
	}

	public void unclick() {
		super.unclick();
        SlotVector slotVector = ((MechsView) menu.getContextView()).getSlotVector();
        if (slotVector.size() != 0) {
			// detach all possible memory leaks
            Slot activeSlot = slotVector.activeSlot();
			if (activeSlot != null) {
				if (activeSlot.progressBar != null) {
					activeSlot.progressBar.detach();
				}
				if (activeSlot.tickerSub != null) {
					activeSlot.tickerSub.unsubscribe();
					// Nulling the field lets a later unclick skip this branch instead of
					// unsubscribing the same subscription again.
					activeSlot.tickerSub = null;
				}
			}
		}
    }

}

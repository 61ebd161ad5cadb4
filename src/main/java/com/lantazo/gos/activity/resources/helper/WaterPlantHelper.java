/*
 * Binds the water plant's upgrade button, body and value views for the shared resource logic,
 * which reaches them through the ID getters below. initHelper, getElementIds and each getter pick
 * the dialog_ prefixed views when dialog() is non-null, and the activity screen's views otherwise.
 * One helper thus serves both a dialog and the full resources screen. The one-argument constructor
 * passes only the activity to the base class; the two-argument one also passes a dialog.
 */
package com.lantazo.gos.activity.resources.helper;

import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.resources.ResourceHelper;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.SelectableView;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;

import java.lang.ref.WeakReference;

public class WaterPlantHelper extends ResourceHelper {
	
	/**
	 * Takes no dialog, so every view choice below rests on whether dialog() returns null.
	 */
	public WaterPlantHelper(WeakReference<? extends BaseActivity> activity) {
		super(activity);
	}

	public WaterPlantHelper(WeakReference<? extends BaseActivity> activity, WeakReference<AbstractDialog> dialog) {
		super(activity, dialog);
	}
	
	@Override
	protected Integer getResourceType() {
		return 2;
	}
	
	@Override
	public void initHelper() {
		// Without a dialog, views are looked up in the activity through ctx(). Both branches use
		// the same colors and drawables, so the button looks alike in either layout.
		if (dialog() != null) {
			this.upgrade = new ImageButton((ImageView) UI.find(dialog(), R.id.dialog_resources_water_button_upgrade_img), (TextView) UI.find(dialog(), R.id.dialog_resources_water_button_upgrade_txt), "#a0f619", "#7e7e7e", new int[] { R.drawable.mainmenu_button_green_bg_normal, R.drawable.mainmenu_button_green_bg_pressed, R.drawable.mainmenu_button_green_bg_disabled });
			this.body = new SelectableView(UI.find(dialog(), R.id.dialog_resources_water_body));
		} else {
			this.upgrade = new ImageButton((ImageView) UI.find(ctx(), R.id.resources_water_button_upgrade_img), (TextView) UI.find(ctx(), R.id.resources_water_button_upgrade_txt), "#a0f619", "#7e7e7e", new int[] { R.drawable.mainmenu_button_green_bg_normal, R.drawable.mainmenu_button_green_bg_pressed, R.drawable.mainmenu_button_green_bg_disabled });
			this.body = new SelectableView(UI.find(ctx(), R.id.resources_water_body));
		}
		// The button starts disabled whichever layout was chosen.
		this.upgrade.disable();
	}
	
	@Override
	public Integer[] getElementIds() {
		// Both arrays list eleven IDs in the same order, differing only by the dialog_ prefix, so
		// either layout exposes the same set of views.
		if (dialog() != null) {
			return new Integer[] {
				R.id.dialog_resources_water_name_label,
				R.id.dialog_resources_water_level_value,
				R.id.dialog_resources_water_level_prefix,
				R.id.dialog_resources_water_raw_value,
				R.id.dialog_resources_water_production_label,
				R.id.dialog_resources_water_production_suffix,
				R.id.dialog_resources_water_production_value,
				R.id.dialog_resources_water_energy_label,
				R.id.dialog_resources_water_energy_value,
				R.id.dialog_resources_water_button_upgrade_txt,
				R.id.dialog_resources_water_upgrade_progress_label
			};
		} else {
			return new Integer[] {
				R.id.resources_water_name_label,
				R.id.resources_water_level_value,
				R.id.resources_water_level_prefix,
				R.id.resources_water_raw_value,
				R.id.resources_water_production_label,
				R.id.resources_water_production_suffix,
				R.id.resources_water_production_value,
				R.id.resources_water_energy_label,
				R.id.resources_water_energy_value,
				R.id.resources_water_button_upgrade_txt,
				R.id.resources_water_upgrade_progress_label
			};
		}
	}
	
	@Override
	protected int getRawValueId() {
		// The dialog test is made on every call, so each getter follows whatever dialog() returns
		// at that moment.
		return dialog() != null ? R.id.dialog_resources_water_raw_value : R.id.resources_water_raw_value;
	}
	
	@Override
	protected int getLevelValueId() {
		return dialog() != null ? R.id.dialog_resources_water_level_value : R.id.resources_water_level_value;
	}
	
	@Override
	protected int getProductionValueId() {
		return dialog() != null ? R.id.dialog_resources_water_production_value : R.id.resources_water_production_value;
	}
	
	@Override
	protected int getEnergyValueId() {
		return dialog() != null ? R.id.dialog_resources_water_energy_value : R.id.resources_water_energy_value;
	}
	
	@Override
	protected int getProgressId() {
		return dialog() != null ? R.id.dialog_resources_water_upgrade_progress : R.id.resources_water_upgrade_progress;
	}
	
	@Override
	protected int getProgressBarId() {
		return dialog() != null ? R.id.dialog_resources_water_upgrade_progress_bar : R.id.resources_water_upgrade_progress_bar;
	}
}

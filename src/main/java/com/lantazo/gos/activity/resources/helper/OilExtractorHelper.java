/*
 * Connects the oil building's views to ResourceHelper, reading them from the dialog layout
 * (dialog_resources_oil_ ids) when dialog() returns a dialog and from the activity layout
 * (resources_oil_ ids) otherwise. initHelper builds the disabled upgrade button and the selectable
 * body, and getElementIds plus the id getters hand the base class the views it fills. Every getter
 * repeats the dialog() check, so all ids come from one layout.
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

/**
 * Displays resources information in specified dialog.
 */
public class OilExtractorHelper extends ResourceHelper {

    /**
     * Activity-only form; with no dialog reference, views are looked up in the activity.
     */
    public OilExtractorHelper(WeakReference<? extends BaseActivity> ctx) {
        super(ctx);
    }
    /**
     * Dialog form; a dialog from this reference redirects every lookup to the dialog's views.
     */
    public OilExtractorHelper(WeakReference<? extends BaseActivity> ctx, WeakReference<AbstractDialog> dialog) {
        super(ctx, dialog);
    }

    /**
     * Type code reported to the base class; the metal helper uses 0 and the power helper 3.
     */
    @Override
    protected Integer getResourceType() { return 1; }

    @Override
    public void initHelper() {
        // The two branches build identical buttons and bodies; only the view source changes,
        // dialog or activity.
        if (dialog() != null) {
            //noinspection WrongConstant
            upgrade = new ImageButton(
                (ImageView) UI.find(dialog(), R.id.dialog_resources_oil_button_upgrade_img),
                (TextView) UI.find(dialog(), R.id.dialog_resources_oil_button_upgrade_txt),
                "#a0f619", "#7e7e7e",
                new int[] { R.drawable.mainmenu_button_green_bg_normal, R.drawable.mainmenu_button_green_bg_pressed, R.drawable.mainmenu_button_green_bg_disabled }
            );
            body = new SelectableView(UI.find(dialog(), R.id.dialog_resources_oil_body));

        } else {
            //noinspection WrongConstant
            upgrade = new ImageButton(
                (ImageView) UI.find(ctx(), R.id.resources_oil_button_upgrade_img),
                (TextView) UI.find(ctx(), R.id.resources_oil_button_upgrade_txt),
                "#a0f619", "#7e7e7e",
                new int[] { R.drawable.mainmenu_button_green_bg_normal, R.drawable.mainmenu_button_green_bg_pressed, R.drawable.mainmenu_button_green_bg_disabled }
            );
            body = new SelectableView(UI.find(ctx(), R.id.resources_oil_body));
        }

        // Applies in both branches, so the button is always disabled right after initHelper.
        upgrade.disable();
    }

    @Override
    public Integer[] getElementIds() {
        // Eleven ids in the same order in both arrays, so an element sits at the same position
        // whichever layout is active.
        if (dialog() != null) {
            return new Integer[] {
                R.id.dialog_resources_oil_name_label,
                R.id.dialog_resources_oil_level_value,
                R.id.dialog_resources_oil_level_prefix,
                R.id.dialog_resources_oil_raw_value,
                R.id.dialog_resources_oil_production_label,
                R.id.dialog_resources_oil_production_suffix,
                R.id.dialog_resources_oil_production_value,
                R.id.dialog_resources_oil_energy_label,
                R.id.dialog_resources_oil_energy_value,
                R.id.dialog_resources_oil_button_upgrade_txt,
                R.id.dialog_resources_oil_upgrade_progress_label
            };
        } else {
            return new Integer[] {
                R.id.resources_oil_name_label,
                R.id.resources_oil_level_value,
                R.id.resources_oil_level_prefix,
                R.id.resources_oil_raw_value,
                R.id.resources_oil_production_label,
                R.id.resources_oil_production_suffix,
                R.id.resources_oil_production_value,
                R.id.resources_oil_energy_label,
                R.id.resources_oil_energy_value,
                R.id.resources_oil_button_upgrade_txt,
                R.id.resources_oil_upgrade_progress_label
            };
        }
    }

	@Override
	protected int getRawValueId() {
		// Like the other getters, picks the dialog view when dialog() is non-null and the activity
		// view otherwise.
		return (dialog() != null) ? R.id.dialog_resources_oil_raw_value : R.id.resources_oil_raw_value;
	}

	@Override
	protected int getLevelValueId() {
		return (dialog() != null) ? R.id.dialog_resources_oil_level_value : R.id.resources_oil_level_value;
	}

	@Override
	protected int getProductionValueId() {
		return (dialog() != null) ? R.id.dialog_resources_oil_production_value : R.id.resources_oil_production_value;
	}

	@Override
	protected int getEnergyValueId() {
		return (dialog() != null) ? R.id.dialog_resources_oil_energy_value : R.id.resources_oil_energy_value;
	}

	@Override
	protected int getProgressId() {
		return (dialog() != null) ? R.id.dialog_resources_oil_upgrade_progress : R.id.resources_oil_upgrade_progress;
	}

	@Override
	protected int getProgressBarId() {
		return (dialog() != null) ? R.id.dialog_resources_oil_upgrade_progress_bar : R.id.resources_oil_upgrade_progress_bar;
	}
}

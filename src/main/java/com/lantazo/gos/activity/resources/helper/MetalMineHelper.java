/*
 * Binds one resource building's views to the shared ResourceHelper logic, choosing between two
 * layouts: when dialog() returns a dialog, views come from the dialog_resources_metal_ ids,
 * otherwise from the resources_metal_ ids in the activity. initHelper builds the upgrade button
 * and selectable body from the chosen layout. The id getters give the base class the views for raw
 * value, level, production, energy and upgrade progress. Each getter checks dialog() again on
 * every call, so its answer matches the layout the helper was built for.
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
public class MetalMineHelper extends ResourceHelper {

    /**
     * Activity-only form; with no dialog reference every view lookup goes to the activity layout.
     */
    public MetalMineHelper(WeakReference<? extends BaseActivity> ctx) {
        super(ctx);
    }
    /**
     * Dialog form; when the dialog reference yields a dialog, lookups go to the dialog's views
     * instead of the activity's.
     */
    public MetalMineHelper(WeakReference<? extends BaseActivity> ctx, WeakReference<AbstractDialog> dialog) {
        super(ctx, dialog);
    }

    /**
     * Type code handed to the base class; the oil and power helpers return 1 and 3, so each helper
     * reports its own code.
     */
    @Override
    protected Integer getResourceType() { return 0; }

    @Override
    public void initHelper() {
        // Both branches build the same button, with two colour strings and the normal, pressed and
        // disabled drawables in that order, and differ only in where the views are found.
        if (dialog() != null) {
            //noinspection WrongConstant
            upgrade = new ImageButton(
                (ImageView) UI.find(dialog(), R.id.dialog_resources_metal_button_upgrade_img),
                (TextView) UI.find(dialog(), R.id.dialog_resources_metal_button_upgrade_txt),
                "#a0f619", "#7e7e7e",
                new int[] { R.drawable.mainmenu_button_green_bg_normal, R.drawable.mainmenu_button_green_bg_pressed, R.drawable.mainmenu_button_green_bg_disabled }
            );
            body = new SelectableView(UI.find(dialog(), R.id.dialog_resources_metal_body));

        } else {
            //noinspection WrongConstant
            upgrade = new ImageButton(
                (ImageView) UI.find(ctx(), R.id.resources_metal_button_upgrade_img),
                (TextView) UI.find(ctx(), R.id.resources_metal_button_upgrade_txt),
                "#a0f619", "#7e7e7e",
                new int[] { R.drawable.mainmenu_button_green_bg_normal, R.drawable.mainmenu_button_green_bg_pressed, R.drawable.mainmenu_button_green_bg_disabled }
            );
            body = new SelectableView(UI.find(ctx(), R.id.resources_metal_body));
        }

        // Runs after either branch, so the button starts disabled whichever layout was used.
        upgrade.disable();
    }

    @Override
    public Integer[] getElementIds() {
        // Both arrays hold the same eleven elements in the same order and differ only by the
        // dialog_ prefix, so a given position names the same element in either layout.
        if (dialog() != null) {
            return new Integer[] {
                R.id.dialog_resources_metal_name_label,
                R.id.dialog_resources_metal_level_value,
                R.id.dialog_resources_metal_level_prefix,
                R.id.dialog_resources_metal_raw_value,
                R.id.dialog_resources_metal_production_label,
                R.id.dialog_resources_metal_production_suffix,
                R.id.dialog_resources_metal_production_value,
                R.id.dialog_resources_metal_energy_label,
                R.id.dialog_resources_metal_energy_value,
                R.id.dialog_resources_metal_button_upgrade_txt,
                R.id.dialog_resources_metal_upgrade_progress_label
            };
        } else {
            return new Integer[] {
                R.id.resources_metal_name_label,
                R.id.resources_metal_level_value,
                R.id.resources_metal_level_prefix,
                R.id.resources_metal_raw_value,
                R.id.resources_metal_production_label,
                R.id.resources_metal_production_suffix,
                R.id.resources_metal_production_value,
                R.id.resources_metal_energy_label,
                R.id.resources_metal_energy_value,
                R.id.resources_metal_button_upgrade_txt,
                R.id.resources_metal_upgrade_progress_label
            };
        }
    }

	@Override
    protected int getRawValueId() {
        // With a dialog present this resolves to the dialog's raw value view, otherwise to the
        // activity's; the getters below follow the same pattern.
        return (dialog() != null) ? R.id.dialog_resources_metal_raw_value : R.id.resources_metal_raw_value;
    }

	@Override
	protected int getLevelValueId() {
		return (dialog() != null) ? R.id.dialog_resources_metal_level_value : R.id.resources_metal_level_value;
	}

	@Override
	protected int getProductionValueId() {
		return (dialog() != null) ? R.id.dialog_resources_metal_production_value : R.id.resources_metal_production_value;
	}

	@Override
	protected int getEnergyValueId() {
		return (dialog() != null) ? R.id.dialog_resources_metal_energy_value : R.id.resources_metal_energy_value;
	}

	@Override
	protected int getProgressId() {
		return (dialog() != null) ? R.id.dialog_resources_metal_upgrade_progress : R.id.resources_metal_upgrade_progress;
	}

	@Override
	protected int getProgressBarId() {
		return (dialog() != null) ? R.id.dialog_resources_metal_upgrade_progress_bar : R.id.resources_metal_upgrade_progress_bar;
	}
}

/*
 * Sets up the resource-helper behaviour for the tech lab panel by giving it resource type 4 and
 * the panel's view ids. initHelper builds the upgrade button and the selectable body from those
 * views, and the button starts out disabled.
 */
package com.lantazo.gos.activity.tech.helper;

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

public class LabHelper extends ResourceHelper {

	public LabHelper(WeakReference<? extends BaseActivity> ctx) {
		super(ctx);
	}

	public LabHelper(WeakReference<BaseActivity> ctx,
			WeakReference<AbstractDialog> dlg) {
		super(ctx, dlg);
	}

	@Override
	protected Integer getResourceType() {
		// Type 4 is the same number TechGrid uses when it loads the lab building.
		return 4;
	}

	@Override
	public void initHelper() {
		// Two text colours and three background drawables, for the normal, pressed and disabled
		// states, style the upgrade button.
		upgrade = new ImageButton(
				(ImageView) UI.find(ctx(), R.id.tech_lab_button_upgrade_img),
				(TextView) UI.find(ctx(), R.id.tech_lab_button_upgrade_txt),
				"#a0f619", "#7e7e7e", new int[] {
						R.drawable.mainmenu_button_green_bg_normal,
						R.drawable.mainmenu_button_green_bg_pressed,
						R.drawable.mainmenu_button_green_bg_disabled });

		body = new SelectableView(UI.find(ctx(), R.id.tech_lab_body));

		upgrade.disable();
	}

	@Override
	public Integer[] getElementIds() {
		// These are the text views of the lab panel, from the name and level through to the
		// upgrade progress label.
		return new Integer[] { R.id.tech_lab_name_label,
				R.id.tech_lab_level_value, R.id.tech_lab_level_prefix,
				R.id.tech_lab_energy_label, R.id.tech_lab_energy_value,
				R.id.tech_lab_button_upgrade_txt,
				R.id.tech_lab_upgrade_progress_label };
	}

	@Override
	protected int getEnergyValueId() {
		return R.id.tech_lab_energy_value;
	}

	@Override
	protected int getLevelValueId() {
		return R.id.tech_lab_level_value;
	}

	@Override
	protected int getProgressBarId() {
		return R.id.tech_lab_upgrade_progress_bar;
	}

	@Override
	protected int getProgressId() {
		return R.id.tech_lab_upgrade_progress;
	}

	@Override
	protected int getRawValueId() {
		return 0;
	}

}

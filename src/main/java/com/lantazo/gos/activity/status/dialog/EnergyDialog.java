/*
 * Binds ResourceDialog to the energy layout and to PowerPlantHelper.
 */
package com.lantazo.gos.activity.status.dialog;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.resources.helper.PowerPlantHelper;
import com.lantazo.gos.core.BaseActivity;

import java.lang.ref.WeakReference;

public class EnergyDialog extends ResourceDialog
{
	public EnergyDialog(WeakReference<? extends BaseActivity> ctx)
	{
		super(ctx, R.layout.main_status_dialog_energy, PowerPlantHelper.class);
	}


	@Override
	protected void updateButtonCoordinates()
	{
		// After the base targets are measured, the helper's bar is measured too. The cast holds
		// because the constructor passes PowerPlantHelper as the helper class.
		super.updateButtonCoordinates();

		((PowerPlantHelper)this.helper).bar.measure(true);
	}
}

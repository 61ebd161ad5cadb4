/*
 * Resource dialog for water, pairing the water layout with WaterPlantHelper; all behaviour comes
 * from ResourceDialog.
 */
package com.lantazo.gos.activity.status.dialog;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.resources.helper.WaterPlantHelper;
import com.lantazo.gos.core.BaseActivity;

import java.lang.ref.WeakReference;

public class WaterDialog extends ResourceDialog
{
    public WaterDialog(WeakReference<? extends BaseActivity> ctx)
    {
        super(ctx, R.layout.main_status_dialog_water, WaterPlantHelper.class);
    }
}

/*
 * Binds ResourceDialog to the crude oil layout and to OilExtractorHelper as its helper class;
 * everything else is inherited.
 */
package com.lantazo.gos.activity.status.dialog;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.resources.helper.OilExtractorHelper;
import com.lantazo.gos.core.BaseActivity;

import java.lang.ref.WeakReference;

public class CrudeOilDialog extends ResourceDialog
{
	public CrudeOilDialog(WeakReference<? extends BaseActivity> ctx)
	{
		super(ctx, R.layout.main_status_dialog_oil, OilExtractorHelper.class);
	}
}

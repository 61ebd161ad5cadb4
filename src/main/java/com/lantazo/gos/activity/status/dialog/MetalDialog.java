/*
 * Binds ResourceDialog to the metal layout and to MetalMineHelper as its helper class; everything
 * else is inherited.
 */
package com.lantazo.gos.activity.status.dialog;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.resources.helper.MetalMineHelper;
import com.lantazo.gos.core.BaseActivity;

import java.lang.ref.WeakReference;

public class MetalDialog extends ResourceDialog
{
	public MetalDialog(WeakReference<? extends BaseActivity> ctx)
	{
		super(ctx, R.layout.main_status_dialog_metal, MetalMineHelper.class);
	}
}

/*
 * Resource dialog for the shield, backed by ShieldHelper and the shield layout.
 */
package com.lantazo.gos.activity.status.dialog;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.resources.helper.ShieldHelper;
import com.lantazo.gos.core.BaseActivity;

import java.lang.ref.WeakReference;

public class ShieldDialog extends ResourceDialog
{
    public ShieldDialog(WeakReference<? extends BaseActivity> ctx)
    {
        super(ctx, R.layout.main_status_dialog_shield, ShieldHelper.class);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Redraws the helper's progress bar whenever window focus changes, if the helper has one.
        if (helper.progressBar != null)
            helper.progressBar.invalidate();
    }
}

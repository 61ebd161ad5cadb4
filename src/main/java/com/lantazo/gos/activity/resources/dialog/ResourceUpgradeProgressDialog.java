/*
 * Progress dialog for a resource upgrade, driven by UpgradeResourceProgress events that it hands
 * to AbstractProgressDialog.handleEvent.
 */
package com.lantazo.gos.activity.resources.dialog;

import android.util.Pair;

import com.lantazo.gos.activity.Main;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.dialog.AbstractProgressDialog;

import java.lang.ref.WeakReference;

public class ResourceUpgradeProgressDialog extends AbstractProgressDialog<ResourceUpgradeProgressDialog.UpgradeResourceProgress> {

    public ResourceUpgradeProgressDialog(WeakReference<? extends BaseActivity> activity) {
        super(activity);
    }

    public void onEventMainThread(UpgradeResourceProgress event) {
        super.handleEvent(event);
    }

    /**
     * Passes a duration in millis and a Long/Integer pair on to Main.ProgressEvent.
     */
    public static class UpgradeResourceProgress extends Main.ProgressEvent {
        public UpgradeResourceProgress(int millis, Pair<Long, Integer> payload) {
            super(millis, payload);
        }
    }
}

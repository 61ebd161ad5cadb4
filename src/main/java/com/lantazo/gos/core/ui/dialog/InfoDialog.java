/*
 * Alert variant using the info_dialog style and the dialog_info layout. Its message is found by
 * the same id as an alert's, so that layout has to contain dialog_alert_message.
 */
package com.lantazo.gos.core.ui.dialog;

import android.view.Window;

import com.lantazo.gos.R;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.UI;

import java.lang.ref.WeakReference;

public class InfoDialog extends AlertDialog {
    public InfoDialog(WeakReference<? extends BaseActivity> ctx) {
        // Uses the theme-only constructor so the alert layout isn't set before this one; the title
        // feature and content are set here.
        super(ctx, R.style.info_dialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info);
        setCancelable(false);
        UI.typeface(this, "neo",
            R.id.dialog_alert_message
        );
    }

    public InfoDialog(WeakReference<? extends BaseActivity> ctx, String message) {
        this(ctx);
        setMessage(message);
    }
}

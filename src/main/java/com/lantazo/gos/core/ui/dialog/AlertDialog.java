/*
 * Single-message popup built on the dialog_alert layout. Making it cancelable also makes a touch
 * outside cancel it. show records the time it was opened, and a back press more than 30 seconds
 * later cancels the popup. The touch hooks are overridden to do nothing.
 */
package com.lantazo.gos.core.ui.dialog;

import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.lantazo.gos.R;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.UI;

import java.lang.ref.WeakReference;

public class AlertDialog extends AbstractDialog {
    private long stamp;

    /**
     * Sets no layout or message view; the subclass must supply them.
     */
    public AlertDialog(WeakReference<? extends BaseActivity> ctx, int theme) {
        super(ctx, theme);
    }

    public AlertDialog(WeakReference<? extends BaseActivity> ctx) {
        super(ctx, R.style.alert_dialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        // Starts out not cancelable; callers such as AbstractDialog.alert change this afterwards.
        setCancelable(false);
        UI.typeface(this, "neo",
            R.id.dialog_alert_message
        );
    }

    public AlertDialog(WeakReference<? extends BaseActivity> ctx, String message) {
        this(ctx);
        setMessage(message);
    }

    @Override
    public void setCancelable(boolean value) {
        super.setCancelable(value);
        setCanceledOnTouchOutside(value);
    }

    @Override
    public void show() {
        // Records when the popup opened, for the back-press check.
        stamp = System.currentTimeMillis();
        super.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        long diff = System.currentTimeMillis() - stamp;

        // Example: a back press 31000 ms after show calls cancel, which runs any cancel listener,
        // whether or not the popup is cancelable.
        if (diff > 30000) {
            cancel();
        }
    }

    public void setMessage(String message) {
        // Needs a content view that contains dialog_alert_message; the constructors that set a
        // layout provide one.
        TextView message_alert = (TextView) findViewById(R.id.dialog_alert_message);
        message_alert.setText(message);
    }

    @Override
    protected void updateButtonCoordinates() { }

    @Override
    protected void handleScreenTouch(MotionEvent event) { }
}

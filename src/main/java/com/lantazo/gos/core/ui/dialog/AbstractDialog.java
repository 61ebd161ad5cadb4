/*
 * Base dialog for a BaseActivity, which it holds by weak reference. It provides pause and resume
 * hooks and shows one shared alert or info popup at a time through static fields. alert and info
 * first dismiss any popup already open, then show nothing unless this dialog is itself showing.
 * Touch events run the updateButtonCoordinates and handleScreenTouch hooks before the default
 * handling, and cancelling the dialog built from a layout runs the reset hook.
 */
package com.lantazo.gos.core.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.Pausable;
import com.lantazo.gos.core.ui.UI;

import java.lang.ref.WeakReference;

public abstract class AbstractDialog extends Dialog implements Pausable {
    /**
     * These are static, so they are shared by every dialog: a popup opened from any dialog
     * replaces the one opened before it.
     */
    protected static AlertDialog ad;
    protected static InfoDialog  id;

    protected WeakReference<? extends BaseActivity> ctx;

    protected AbstractDialog(WeakReference<? extends BaseActivity> ctx, int theme) {
        // The activity must still be reachable here, because Dialog needs a live context.
        super(ctx.get(), theme);
        this.ctx = ctx;
    }

    protected AbstractDialog(WeakReference<? extends BaseActivity> ctx, int theme, int layout) {
        this(ctx, theme);
        // On Android the window feature has to be requested before setContentView, so this order
        // is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                reset();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If a hook throws, the event still goes to the default handling.
        try {
            updateButtonCoordinates();
            handleScreenTouch(event);
            return super.onTouchEvent(event);
        } catch (Exception e) {
            return super.onTouchEvent(event);
        }
    }

    public void onDestroy() {
        // Removes this dialog from the activity's subscriptions.
        ctx().unsubscribe(this);
    }

    @Override
    public void onPause() {/* noop */}

    @Override
    public void onResume() {/* noop */}

    protected void updateLayout() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    public void alert(int res) {
        // Not cancelable, so no cancel listener is attached.
        alert(res, false);
    }

    public void alert(int res, OnCancelListener... l) {
        alert(res, true, l);
    }

    public void alert(int res, boolean cancelable, OnCancelListener... l) {
        alert(UI.getString(ctx(), res), cancelable, l);
    }

    public void alert(String message, boolean cancelable, OnCancelListener... l) {
        hideAlert();
        hideInfo();

        // When this dialog isn't showing, the old popups are still dismissed but no new one
        // appears.
        if (!isShowing()) {
            return;
        }

        ad = new AlertDialog(ctx, message);
        ad.setCancelable(cancelable);

        if (cancelable) {
            // Only a single listener is used. With none, or with several, the default one is used,
            // which also dismisses this dialog.
            if (l.length == 1) {
                ad.setOnCancelListener(l[0]);
            } else {
                defaultCancelListener(ad);
            }
        }

        ad.show();
    }

    public void info(int res) {
        info(res, false);
    }

    public void info(int res, OnCancelListener... l) {
        info(res, true, l);
    }

    public void info(int res, boolean cancelable, OnCancelListener... l) {
        info(UI.getString(ctx(), res), cancelable, l);
    }

    public void info(String message, boolean cancelable, OnCancelListener... l) {
        hideAlert();
        hideInfo();

        if (!isShowing()) {
            return;
        }

        id = new InfoDialog(ctx, message);
        id.setCancelable(cancelable);

        if (cancelable) {
            if (l.length == 1) {
                id.setOnCancelListener(l[0]);
            } else {
                defaultCancelListener(id);
            }
        }

        id.show();
    }

    public void hideAlert() {
        if (ad != null) {
            ad.dismiss();
        }
    }

    public void hideInfo() {
        if (id != null) {
            id.dismiss();
        }
    }

    // cancelling the given dialog dismisses this one
    void defaultCancelListener(AbstractDialog d) {
        d.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AbstractDialog.this.dismiss();
            }
        });
    }

    protected int getAction(MotionEvent event) {
        // Masking removes the pointer-index bits, so multi-touch events compare as plain action
        // codes.
        return event.getAction() & MotionEvent.ACTION_MASK;
    }

    protected void handleScreenTouch(MotionEvent event) {
        /* noop */
    }

    protected void updateButtonCoordinates() {
        /* noop */
    }

    protected void reset() {
        /* noop */
    }

    protected BaseActivity ctx() {
        return ctx.get();
    }

    /**
     * A listener that ignores cancel. Passing it as the single listener to alert or info stops the
     * default one from dismissing this dialog.
     */
    public static final DialogInterface.OnCancelListener noop_cancel_listener =
            new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface di) { /* noop */ }
    };
}

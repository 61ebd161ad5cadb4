/*
 * Dialog that keeps the latest event of type T. It subscribes itself to the activity while resumed
 * and unsubscribes on pause; save overwrites the stored event.
 */
package com.lantazo.gos.core.ui.dialog;

import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;

import java.lang.ref.WeakReference;

public class EventAwareDialog<T extends Event> extends AbstractDialog {
    protected volatile T event;

    protected EventAwareDialog(WeakReference<? extends BaseActivity> ctx, int theme) {
        super(ctx, theme);
    }

    protected EventAwareDialog(WeakReference<? extends BaseActivity> ctx, int theme, int resource) {
        super(ctx, theme, resource);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the subscribe in onResume, so events stop arriving while the dialog is
        // paused.
        ctx().unsubscribe(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ctx().subscribe(this);
    }

    public T getEvent() {
        return event;
    }

    public void save(T t) {
        this.event = t;
    }
}

/*
 * Event-aware dialog that, when created, subscribes to the colony service and stores each colony
 * it emits in home. home stays null until the first emission, and it is volatile, so a value
 * written on the subscriber's thread is seen by other threads.
 */
package com.lantazo.gos.core.ui.dialog;

import android.os.Bundle;

import com.lantazo.gos.Gos;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.game.domain.Colony;

import java.lang.ref.WeakReference;

public abstract class ColonyAwareDialog<T extends Event> extends EventAwareDialog<T> {
    protected volatile Colony home;

    protected ColonyAwareDialog(WeakReference<? extends BaseActivity> ctx, int theme, int resource) {
        super(ctx, theme, resource);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Gos.sf().colonyService().getColony().subscribe(new SimpleSubscriber<Colony>() {
            @Override
            public void onNext(Colony c) {
                home = c;
            }
        });
    }
}

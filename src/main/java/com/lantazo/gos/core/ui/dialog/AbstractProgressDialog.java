/*
 * Shows time left and percent done for a Main.ProgressEvent whose payload is a Pair of
 * milliseconds left and an integer percent. handleEvent stores the event, draws the starting
 * values, derives the total duration, and then starts an RxJava ticker. The ticker fires every 200
 * ms on Gos.ticker, is subscribed on Gos.io and is observed on Gos.main. Each tick recomputes the
 * time left from the wall clock. Cancelling runs reset, which unsubscribes the ticker and puts
 * dashes in both fields.
 */
package com.lantazo.gos.core.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.UI;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.internal.operators.OnSubscribeTimerPeriodically;

public abstract class AbstractProgressDialog<T extends Event> extends EventAwareDialog<T> {
    protected Subscription ticker;

    public AbstractProgressDialog(WeakReference<? extends BaseActivity> ctx) {
        this(ctx, R.layout.dialog_progress);
    }

    public AbstractProgressDialog(WeakReference<? extends BaseActivity> ctx, int resource) {
        super(ctx, R.style.dialog, resource);
        // Replaces the cancel listener set by the superclass constructor; both run reset.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                reset();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UI.typeface(this, "neo",
            R.id.progress_time_label,
            R.id.progress_time_value,
            R.id.progress_percent_label,
            R.id.progress_percent_value,
            R.id.progress_message);
    }

    @Override
    protected void reset() {
        // Relies on handleEvent having already set ticker.
        ticker.unsubscribe();
        UI.text(this, R.id.progress_time_value,    "-");
        UI.text(this, R.id.progress_percent_value, "-");
    }

    protected void handleEvent(Main.ProgressEvent e) {
        // Events are taken only while the dialog is hidden; one that arrives while it is showing
        // is ignored.
        if (isShowing()) {
            return;
        }
        save((T) e);
        invalidate(e);

        float markDelta                             = ((Integer) ((Pair) e.getPayload()).second)/100f;
        final long timeLeft                         = (Long) ((Pair) e.getPayload()).first;
        // Example: percent 75 gives markDelta 0.75, and with 30000 ms left timeTotal is 1/0.25 ×
        // 30000 = 120000.
        final long timeTotal                        = (long)(1f/(1f - markDelta) * timeLeft);
        final long start                            = System.currentTimeMillis();

        ticker = Observable.create(new OnSubscribeTimerPeriodically(0, 200, TimeUnit.MILLISECONDS, Gos.ticker))
                           .subscribeOn(Gos.io)
                           .observeOn(Gos.main)
                           .subscribe(new SimpleSubscriber<Long>() {
            @Override
            public void onNext(Long t) {
                // The time left comes from wall-clock time since handleEvent, not from counting
                // ticks.
                long left = timeLeft - (System.currentTimeMillis() - start);

                if (left <= 0) {
                    AbstractProgressDialog.this.invalidate(0, 100);
                    this.onCompleted();
                } else {
                    final long secondsLeft = left/1000;
                    long seconds = timeLeft/1000;

                    // Redraws only once the whole seconds left fall below the event's starting
                    // whole seconds. With 30000 ms at the start, left 29500 gives 29 < 30 and
                    // redraws.
                    if (secondsLeft < seconds) {
                        // Example: timeTotal 120000 and left 29000 give 91000/120000 = 0.758,
                        // which is shown as 75.
                        int p = (int)(100f * ((float)(timeTotal - left)/(float)timeTotal));

                        AbstractProgressDialog.this.invalidate(left, p);
                    }
                }
            }
        });

        show();
    }

    protected void invalidate(Main.ProgressEvent e) {
        UI.text(this, R.id.progress_message, e.messageId);
        invalidate((Long) ((Pair) e.getPayload()).first, (Integer) ((Pair) e.getPayload()).second);
    }

    void invalidate(long timeLeft, int percent) {
        // A zero time left shows 100% whatever percent was passed in.
        if (timeLeft == 0) {
            UI.text(this, R.id.progress_time_value,    UI.timeLeft(0));
            UI.text(this, R.id.progress_percent_value, "100%");
        } else {
            UI.text(this, R.id.progress_time_value,    UI.timeLeft(timeLeft));
            UI.text(this, R.id.progress_percent_value, percent + "%");
        }
    }
}

/*
 * Timed progress indicator. A BarTimer ticks every 2000 ms and calls updateProgress, which works
 * out progress from the starting mark and the elapsed fraction, then widens the bar image to that
 * share of the container's width. onFinish hides the bar if asked and fires the callback at most
 * once. Views are held weakly through attach and detach, and show and hide recheck the container
 * under the object's lock. The views must be attached before start if anything is to be drawn;
 * start shows the bar, redraws it, then runs the timer.
 */
package com.lantazo.gos.core.ui.bar;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.lantazo.gos.core.Ref;
import com.lantazo.gos.core.ui.ElementXY;
import com.lantazo.gos.core.ui.UI;

import java.lang.ref.WeakReference;

public class ProgressBar extends ElementXY {
    boolean forward = true;
    boolean hideOnFinish = true;
    /**
     * Starting fraction; when running backward it is stored as 1 minus the given mark.
     */
    volatile float mark = 0f;
    volatile float progress = 0f;
    volatile WeakReference<View> container;
    volatile WeakReference<ImageView> bar;
    volatile OnFinishedCallback    callback;
    volatile CountDownTimer        timer;

    long timeTotal;
    long timeLeft;
    long created;
    /**
     * Last elapsed fraction given to updateProgress; invalidate reuses it to redraw without a new
     * tick.
     */
    float lastUpdate;

    Object   context;

    /**
     * Sets up state and an unstarted timer but attaches no views, so nothing is drawn until attach
     * is called.
     */
    private ProgressBar(long timeTotal, long timeLeft, float mark, boolean forward, boolean hideOnFinish, Object context, OnFinishedCallback callback) {
        if (forward) {
            this.mark = mark;
        } else {
            this.mark = 1f - mark;
        }

        this.timeTotal      = timeTotal;
        this.timeLeft       = timeLeft;
        this.forward        = forward;
        this.hideOnFinish   = hideOnFinish;
        this.created        = System.currentTimeMillis();

        this.context  = context;
        this.callback = callback;

        this.timer = new BarTimer(this, 2000);
    }

    public ProgressBar(long timeTotal, long timeLeft, Object context, OnFinishedCallback callback) {
        this(timeTotal, timeLeft, 0f, true, true, context, callback);
    }

    public ProgressBar(View container, ImageView bar, long timeTotal, long timeLeft, Object context, OnFinishedCallback callback) {
        this(container, bar, timeTotal, timeLeft, 0f, true, true, context, callback);
    }

    public ProgressBar(View container, ImageView bar, long timeTotal, long timeLeft, float mark, boolean forward, boolean hideOnFinish, Object context, OnFinishedCallback callback) {
        this(timeTotal, timeLeft, mark, forward, hideOnFinish, context, callback);
        attach(container, bar);
    }

    /**
     * Cancels any running timer first, so two timers never drive the same bar; the new timer is
     * not started. lastUpdate is kept, so a later invalidate redraws with the previous fraction.
     */
    public void reset(long timeTotal, long timeLeft, float mark, boolean forward) {
        if (forward) {
            this.mark = mark;
        } else {
            this.mark = 1f - mark;
        }

        this.timeTotal  = timeTotal;
        this.timeLeft   = timeLeft;
        this.forward    = forward;
        this.created    = System.currentTimeMillis();

        if (this.timer != null) {
            this.timer.cancel();
        }

        this.timer = new BarTimer(this, 2000);
    }

    public void start() {
        show();
        invalidate();
        timer.start();
    }

    /**
     * After this the timer and both views are dropped; the bar draws nothing until attach is
     * called again.
     */
    public void cancel() {
        hide();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        container   = null;
        bar         = null;
    }

    public void measure(boolean force) {
        // Needs an attached container, because it calls get on the container reference.
        super.measure(container.get(), force);
    }

    public void hide() {
        if (container == null) {
            return;
        }

        // The second null check under the lock covers a detach that runs between the first check
        // and taking the lock.
        synchronized (this) {
            if (container == null) {
                return; // already hidden
            }

            UI.hide(container.get());
        }
    }

    public void show() {
        if (container == null) {
            return;
        }

        synchronized (this) {
            if (container == null) {
                return;
            }

            UI.show(container.get());
        }
    }

    public int getProgress() {
        // Truncates to a whole percent, so 0.599 reports 59.
        return (int)(progress * 100);
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public synchronized void attach(View container, ImageView bar) {
        this.container = Ref.weak(container);
        this.bar       = Ref.weak(bar);
        this.show();
    }

    public synchronized void detach() {
        hide();

        container   = null;
        bar         = null;
    }

    public long age() {
        return  System.currentTimeMillis() - created;
    }

    public void setForward(boolean f) {
        forward = f;
    }

    void updateProgress(long timeLeft, float markDelta) {
        this.timeLeft   = timeLeft;
        this.lastUpdate = markDelta;

        // Example: mark 0.2 and markDelta 0.5 give delta 0.4 and forward progress 0.6; going
        // backward, mark 0.2 is stored as 0.8, delta is 0.1 and progress is 1 - 0.8 - 0.1 = 0.1.
        float delta = (1f - mark) * markDelta;

        if (forward) {
            progress = mark + delta;
        } else {
            progress = 1f - mark - delta;
        }

        // The volatile fields are copied into locals, so a detach running at the same time can't
        // null them between the check and their use.
        WeakReference<View> containerRef = container;
        WeakReference<ImageView> barRef = bar;
        View containerView = (containerRef != null) ? containerRef.get() : null;
        ImageView barView = (barRef != null) ? barRef.get() : null;
        if ((containerView != null) && (barView != null)) {
            // The width is in the container's pixels; for example, progress 0.6 in a container 500
            // wide gives 300.
            UI.width(barView, (int)(progress * containerView.getWidth()));
        }
    }

    void onFinish() {
        if (hideOnFinish) {
            hide();
        }

        // The callback and timer are cleared after the call, so a repeated finish fires nothing.
        if (callback != null) {
            callback.call(context);
            timer = null;
            callback = null;
        }
    }

    public boolean isForward() {
        return forward;
    }

    public void invalidate() {
        updateProgress(timeLeft, lastUpdate);
    }
}

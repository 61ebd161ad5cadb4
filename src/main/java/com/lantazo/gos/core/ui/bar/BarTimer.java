/*
 * Counts down a ProgressBar's remaining time and passes the elapsed fraction to it on each tick,
 * then tells it when time runs out; the bar is held only weakly, so once it is collected, ticks
 * and finish do nothing.
 */
package com.lantazo.gos.core.ui.bar;

import android.os.CountDownTimer;

import com.lantazo.gos.core.Ref;

import java.lang.ref.WeakReference;

public class BarTimer extends CountDownTimer {
    WeakReference<ProgressBar> bar;

    public BarTimer(ProgressBar bar, long tickInterval) {
        // The countdown length is read from bar.timeLeft once, here, so later changes to timeLeft
        // don't alter this timer.
        super(bar.timeLeft, tickInterval);
        this.bar = Ref.weak(bar);
    }

    @Override
    public void onTick(long ms) {
        ProgressBar pbar = bar();

        if (pbar == null) {
            return;
        }

        try {
            // Example: timeTotal 10000 and ms 4000 give an elapsed fraction of 6000/10000 = 0.6.
            pbar.updateProgress(ms, (float) (pbar.timeTotal - ms) / pbar.timeTotal);
        }
        catch (Exception e) {}
    }

    @Override
    public void onFinish() {
        ProgressBar pbar = bar();

        if (pbar == null) {
            return;
        }

        pbar.onFinish();
    }

    ProgressBar bar() {
        return bar.get();
    }
}

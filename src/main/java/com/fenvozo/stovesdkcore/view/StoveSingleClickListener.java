package com.fenvozo.stovesdkcore.view;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops clicks arriving within MIN_CLICK_INTERVAL of the previous one, so a
 * double tap does not run an action twice.
 */
public abstract class StoveSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 600;

    /**
     * Starting one interval in the past lets the first click through even soon after boot, for
     * example now = 100 gives 100 + 600 = 700.
     */
    private long mLastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        // Only accepted clicks move the window, so a burst of dropped taps cannot keep blocking
        // clicks.
        mLastClickTime = now;
        onSingleClick(v);
    }
}

package com.dianping.movieheaven.listener;

import android.view.View;

/**
 * A click listener that lets one click through and ignores the clicks that follow it within half a
 * second. The time is kept for all its instances, since a caller may make a new one per click.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private static final long INTERVAL = 500;

    /**
     * Static, so one time is shared by every instance. A click on one button blocks a click on
     * another within 500 ms.
     */
    private static long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Clicks at 1000, 1400 and 1500 ms: the first passes, the second is dropped, the third
        // passes. Dropped clicks don't reset the time.
        if (now - lastClickTime < INTERVAL) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(v);
    }

    protected abstract void onDebouncedClick(View v);
}

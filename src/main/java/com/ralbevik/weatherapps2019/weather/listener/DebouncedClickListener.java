package com.ralbevik.weatherapps2019.weather.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops clicks coming within a second of the last one it passed on.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    /**
     * Starting at -1000 lets the first click through even when the clock reads under a second.
     */
    private long lastClickTime = -1000;

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View v) {
        // elapsedRealtime is not moved by changes to the wall clock. Dropped clicks do not restart
        // the one-second window.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 1000) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(v);
    }
}

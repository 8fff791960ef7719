package com.alrenor.alrenor.helper;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes the first click to onSingleClick and ignores any further click that
 * follows within MIN_CLICK_INTERVAL of the last one that passed, so a double tap acts once.
 */
public abstract class OnOneOffClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000; // milliseconds

    // No click has passed yet, so the first one always goes through, even while
    // elapsedRealtime is still near 0.
    private boolean clicked = false;
    private long lastClickTime = 0;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (clicked && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        clicked = true;
        lastClickTime = now;
        onSingleClick(v);
    }
}

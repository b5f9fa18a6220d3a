package com.zenbefen.android.community.constants;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming less than MIN_INTERVAL ms after the last one it
 * passed on, so a double tap opens a screen once.
 */
public abstract class OnClickEffectiveListener implements View.OnClickListener {
    public static final long MIN_INTERVAL = 500;

    /**
     * -1 means no click has passed yet, so the first click always goes through.
     */
    private long lastClickTime = -1;

    public abstract void onClickEffective(View v);

    @Override
    public void onClick(View v) {
        // uptimeMillis does not jump when the wall clock is changed.
        long now = SystemClock.uptimeMillis();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onClickEffective(v);
    }
}

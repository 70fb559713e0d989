/*
 * Click listener that passes a click to onSingleClick only when at least one second has passed
 * since the last accepted click; rejected clicks do not restart the window.
 */
package com.selrovex.frame.component;

import android.view.View;

/**
 * 防止快速重复点击的监听器
 * 距上一次被接受的点击不足MIN_CLICK_DELAY_TIME毫秒的点击被丢弃
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starts at 0, so the first click is accepted; the time is kept per listener instance.
     */
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Example: clicks at t, t+400 and t+1000 run onSingleClick for the first and third only.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}

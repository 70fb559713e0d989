/*
 * Calls onMultiClick when a click comes within 500 ms of the previous click. The timestamp is
 * static, so every instance shares it.
 */
package com.selrovex.frame.component;

import android.view.View;

/**
 * 快速连续点击监听器
 * onMultiClick为多次比较快速长短为MIN_CLICK_DELAY_TIME毫秒时间内多次点击事件
 */
public abstract class DoubleClickListener implements View.OnClickListener {

    private static long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 500;

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        // The bound is inclusive, so clicks exactly 500 ms apart still count.
        if ((currentTime - lastClickTime) <= MIN_CLICK_DELAY_TIME) {
            onMultiClick(view);
        }
        lastClickTime = currentTime;
    }

    public abstract void onMultiClick(View view);
}

/*
 * Turns a button into a 60-second countdown. startDown disables it and shows the remaining
 * seconds, the tick runnable counts down once a second, and reset restores the saved text and
 * enables it again. remain, counting and originalText are shared by these; counting marks whether
 * originalText holds the text from before the countdown.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 发送验证码按钮：点击后倒计时，倒计时期间不可点击
 */
public class WHawkTimerBtn extends Button {

    /**
     * 倒计时秒数
     */
    private static final int TOTAL_SECONDS = 60;

    private int remain;
    // 倒计时开始前的文字，reset时恢复
    private CharSequence originalText;
    private boolean counting;

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            remain--;
            if (remain <= 0) {
                // Starting from 60, the text shows 60 down to 1, and the 60th tick brings remain
                // to 0 and ends the countdown.
                reset();
            } else {
                setText(remain + "秒后重新获取");
                postDelayed(this, 1000);
            }
        }
    };

    public WHawkTimerBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始倒计时，按钮不可点击，每秒显示剩余秒数，结束后reset
     */
    public void startDown() {
        // A restart during a countdown keeps the text saved the first time instead of saving the
        // countdown text.
        if (!counting) {
            originalText = getText();
            counting = true;
        }
        // Drops any pending tick so a restart cannot run two tick chains at once.
        removeCallbacks(tick);
        setEnabled(false);
        remain = TOTAL_SECONDS;
        setText(remain + "秒后重新获取");
        postDelayed(tick, 1000);
    }

    /**
     * 停止倒计时，恢复原文字并可点击
     */
    public void reset() {
        removeCallbacks(tick);
        if (counting) {
            setText(originalText);
            counting = false;
        }
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops pending ticks once the view leaves the window.
        reset();
        super.onDetachedFromWindow();
    }
}

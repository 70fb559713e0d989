/*
 * Shows one row per adapter item inside a ViewFlipper, and when there are two or more rows it
 * flips to the next one on a fixed timer with an upward slide. setAdapter rebuilds every child
 * from the adapter on each call.
 */
package com.selrovex.frame.util.marqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.selrovex.frame.util.marqueeview.base.MultiItemTypeAdapter;

/**
 * 垂直滚动的消息轮播：每条数据一行，自下而上依次翻动
 */
public class MarqueeView extends ViewFlipper {

    // 翻动间隔
    private static final int FLIP_INTERVAL = 3000;
    // 动画时长
    private static final int ANIM_DURATION = 500;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(FLIP_INTERVAL);
        // The incoming row starts one full own height below and slides up into place.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(ANIM_DURATION);
        // The outgoing row slides up by one full height, so both rows move together.
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f);
        out.setDuration(ANIM_DURATION);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /**
     * 用适配器的数据重建所有行，多于一行时开始自动翻动
     */
    public void setAdapter(MultiItemTypeAdapter adapter) {
        // Clearing first makes a second call replace the rows instead of appending to them.
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            addView(adapter.getView(this, i));
        }
        // With zero or one row there is nothing to flip to, so the view stays still.
        if (getChildCount() > 1) {
            startFlipping();
        }
    }
}

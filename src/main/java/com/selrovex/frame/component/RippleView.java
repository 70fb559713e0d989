/*
 * Draws a colored circle around a screen point that grows until it covers the view or shrinks back
 * to nothing. startAnimator and stopAnimator both go through animate, which replaces any running
 * animation, makes the view visible, drives fraction from 0 to 1 or back over 400ms and
 * invalidates on every frame; at the end the view hides itself and calls the listener.
 */
package com.selrovex.frame.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

/**
 * 页面切换的水波纹动画：以一个点为圆心的色块扩散到铺满整个View，或从铺满收缩回该点
 */
public class RippleView extends View {

    private static final long DURATION = 400;

    private RippleViewListaner listaner;
    // 圆心，屏幕坐标
    private PointF point = new PointF();
    // 当前半径占铺满所需半径的比例
    private float fraction;
    /**
     * True only while an animation runs; onDraw draws nothing otherwise.
     */
    private boolean drawing;
    private ValueAnimator animator;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused buffer for the view's screen position.
     */
    private int[] location = new int[2];

    public RippleView(Context ctx) {
        super(ctx);
    }

    public void setListaner(RippleViewListaner l) {
        this.listaner = l;
    }

    /**
     * @param p 圆心，屏幕坐标
     */
    public void setPoint(PointF p) {
        point.set(p);
    }

    /**
     * 从圆心扩散到铺满，结束后回调end
     */
    public void startAnimator(int color) {
        animate(color, 0f, 1f);
    }

    /**
     * 从铺满收缩到圆心，结束后回调end
     */
    public void stopAnimator(int color) {
        animate(color, 1f, 0f);
    }

    private void animate(int color, float from, float to) {
        if (animator != null) {
            // Listeners are removed before cancelling so the replaced animation does not hide the
            // view or call end().
            animator.removeAllListeners();
            animator.cancel();
        }
        paint.setColor(color);
        fraction = from;
        drawing = true;
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 结束后不再绘制任何内容，否则色块会留在透明布局后面
                drawing = false;
                setVisibility(INVISIBLE);
                if (listaner != null) {
                    listaner.end();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!drawing) {
            return;
        }
        // Subtracting the view's screen position turns the screen-coordinate centre into view
        // coordinates.
        getLocationOnScreen(location);
        float cx = point.x - location[0];
        float cy = point.y - location[1];
        // 铺满所需半径：圆心到最远角的距离
        float dx = Math.max(cx, getWidth() - cx);
        float dy = Math.max(cy, getHeight() - cy);
        // Example: a 1080×1920 view at the screen origin with the centre at (1080,0) gives dx
        // 1080, dy 1920 and a full radius of about 2203.
        float max = (float) Math.sqrt(dx * dx + dy * dy);
        canvas.drawCircle(cx, cy, max * fraction, paint);
    }

    public interface RippleViewListaner {
        void end();
    }
}

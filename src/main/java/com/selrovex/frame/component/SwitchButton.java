/*
 * Draws a two-state toggle as a rounded track with a white circular knob, and flips the state on
 * each click. The boolean state is the only thing that drawing and callbacks read. setCurrentState
 * changes it without notifying anyone. performClick flips it, redraws, runs the normal click
 * handling and then tells the OnChangeListener.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮，点击切换开/关
 */
public class SwitchButton extends View {

    private static final int COLOR_ON = Color.parseColor("#1E88E5");
    private static final int COLOR_OFF = Color.parseColor("#DDDDDD");

    private boolean state;
    private OnChangeListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this flag a tap would not reach performClick, so the switch would never toggle
        // on touch.
        setClickable(true);
    }

    /**
     * 设置显示的状态，不回调监听
     */
    public void setCurrentState(boolean on) {
        state = on;
        invalidate();
    }

    public void setOnChangeListener(OnChangeListener l) {
        this.listener = l;
    }

    @Override
    public boolean performClick() {
        // 用户点击：切换状态后回调新状态
        state = !state;
        invalidate();
        // The state is flipped before this call, so any OnClickListener run here already sees the
        // new value.
        boolean handled = super.performClick();
        if (listener != null) {
            listener.onChange(this, state);
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50x30 dp, scaled by the screen density (density 2 gives 100x60 px); resolveSize
        // uses an exact parent size as is and caps the request at an at-most limit.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the inner height as the corner radius turns both ends of the track into full
        // semicircles.
        float r = h / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        paint.setColor(state ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, r, r, paint);
        // 圆形滑块：开在右，关在左
        paint.setColor(Color.WHITE);
        float cx = state ? rect.right - r : rect.left + r;
        // The knob's radius is 2 dp less than the track's end radius; with a 60 px inner height
        // and density 2 it is 30 - 4 = 26 px, and when on it is centred 30 px in from the right
        // edge.
        canvas.drawCircle(cx, rect.centerY(), r - 2 * getResources().getDisplayMetrics().density, paint);
    }

    public interface OnChangeListener {
        /**
         * 用户点击切换状态后回调
         *
         * @param state 新的状态
         */
        void onChange(SwitchButton sb, boolean state);
    }
}

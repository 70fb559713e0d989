/*
 * Makes a ViewPager whose paging can be switched on and off. When paging is on, it settles scroll
 * conflicts with its parent. The flag set by seCanScroll is read by all three touch overrides.
 * While the flag is false, touches never reach ViewPager, so swipes do not page. While it is true,
 * dispatchTouchEvent records the down point and, on each move, tells the parent whether it may
 * intercept before passing the event on.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * CustomCanScrollPager可锁定滑动的ViewPager；可滑动时，横向移动阻止父容器拦截触摸事件，纵向移动交给父容器处理。
 */
public class CustomCanScrollPager extends ViewPager {
    /**
     * Starts false, so a new pager ignores swipes until seCanScroll(true) is called.
     */
    private boolean canScroll = false;

    public CustomCanScrollPager(Context context) {
        super(context);
    }

    public CustomCanScrollPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float mDownX;
    private float mDownY;
    private static final String TAG = "CustomCanScrollPager";

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If ViewPager's touch handling throws either of these two exception types, the exception
        // is logged and the event is reported as not consumed.
        try {
            if (canScroll) {
                return super.onTouchEvent(ev);
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (canScroll) {
                return super.onInterceptTouchEvent(ev);
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (canScroll) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 记录按下时的坐标
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Horizontal wins only on a strictly larger offset. A down at (100,200) then a
                    // move to (130,210) gives 30 > 10, so the parent is blocked. Equal offsets
                    // leave the parent free to intercept.
                    if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
                        // x,X轴方向移动
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        // y,Y轴方向移动
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Frees the parent when the gesture ends, so the next gesture starts with the
                    // parent allowed to intercept.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    public void seCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}

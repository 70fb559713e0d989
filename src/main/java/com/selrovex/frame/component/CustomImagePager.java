/*
 * Makes an image-carousel ViewPager that keeps its parent from intercepting touches, except when a
 * swipe would run past the end page. On each down the parent is blocked. On each move, the
 * setDirection flag and the current item decide whether to release it. IllegalArgumentException
 * from ViewPager is logged and the event is reported as unconsumed.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * 图片轮播ViewPager，处理与父容器的滑动冲突
 */

public class CustomImagePager extends ViewPager{
    private  boolean isLeft=true;
    public CustomImagePager(Context context) {
        super(context);
    }

    public CustomImagePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static final String TAG = "CustomImagePager";
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    public void setDirection(boolean isLeft) {
        this.isLeft=isLeft;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With isLeft true, page 0 hands moves to the parent. With it false, the last
                    // page does, for example index 4 of 5 pages.
                    if ((isLeft&&getCurrentItem()==0 )|| (!isLeft&&getCurrentItem()==getAdapter().getCount()-1)  ){
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }else{
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
            }
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }
}

package com.selrovex.frame.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Measures its full content height so every row is laid out at once, letting the list sit inside a
 * scrolling parent instead of scrolling itself.
 */
public class NoScrollListView extends ListView{

    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // AT_MOST with Integer.MAX_VALUE >> 2 lets the list grow to the height of all its rows,
        // and the shift keeps the size within a MeasureSpec's 30 size bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
            MeasureSpec.AT_MOST));
    }
}

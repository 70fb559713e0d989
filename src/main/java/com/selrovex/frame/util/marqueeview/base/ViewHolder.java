/*
 * Wraps one inflated item view and caches child lookups by id in a SparseArray, so convert can ask
 * for the same child repeatedly while findViewById runs once per found id.
 */
package com.selrovex.frame.util.marqueeview.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 条目视图的持有者，缓存查找过的子控件
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    public ViewHolder(View itemView) {
        mConvertView = itemView;
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Passing the parent without attaching gives the view the parent's layout parameters;
        // adding the view is left to the caller.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * 通过viewId获取控件
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // An id that is not found stores null, so the search repeats on each later call.
            mViews.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong view type throws ClassCastException where
        // the result is used.
        return (V) view;
    }

    public View getConvertView() {
        return mConvertView;
    }
}

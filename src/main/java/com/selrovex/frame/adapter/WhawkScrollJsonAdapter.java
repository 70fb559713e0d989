package com.selrovex.frame.adapter;

import android.content.Context;

/**
 * 行数据为实体对象的列表适配器（用于SwipeMenuScrollJsonContainer等），数据通过addAll加入
 *
 * @param <T> 行数据类型
 */
public abstract class WhawkScrollJsonAdapter<T> extends QuickAdapter<T> {

    public WhawkScrollJsonAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

}

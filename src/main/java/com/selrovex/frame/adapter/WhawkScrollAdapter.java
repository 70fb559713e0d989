package com.selrovex.frame.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 行数据为Map的列表适配器（用于SwipeMenuScrollContainer等），直接操作调用方传入的列表
 */
public abstract class WhawkScrollAdapter extends QuickAdapter<Map<String, Object>> {

    public WhawkScrollAdapter(Context context, int layoutResId, List<Map<String, Object>> data) {
        super(context, layoutResId, data);
    }

    /**
     * 删除一行并刷新
     */
    public void remove(Map<String, Object> elem) {
        data.remove(elem);
        notifyDataSetChanged();
    }

}

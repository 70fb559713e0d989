package com.selrovex.frame.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的通用列表适配器，子类只需在convert中把一条数据绑定到行上
 *
 * @param <T> 行数据类型
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    protected final Context context;

    protected final int layoutResId;

    // 直接持有调用方传入的列表，不复制
    protected final List<T> data;

    public QuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId, position);
        convert(helper, getItem(position));
        return helper.getView();
    }

    /**
     * 追加数据并刷新，null不处理
     */
    public void addAll(List<T> elem) {
        if (elem == null) {
            return;
        }
        data.addAll(elem);
        notifyDataSetChanged();
    }

    /**
     * 清空数据并刷新
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * 把一条数据绑定到行上
     *
     * @param helper 行的helper，getPosition()为当前行号
     * @param item   当前行的数据
     */
    protected abstract void convert(BaseAdapterHelper helper, T item);

}

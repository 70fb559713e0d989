/*
 * Generic RecyclerView adapter in which every row inflates the same layout. onCreateViewHolder
 * inflates it, wraps it in a CustomViewHolderHelper and calls getNewView once per new holder for
 * one-time setup; onBindViewHolder hands each position and its item from the shared list to
 * displayContents.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView通用适配器，每一项使用同一个布局
 */
public abstract class CustomRecyclerAdapter<T> extends RecyclerView.Adapter<CustomViewHolderHelper> {

    protected Context mContext;
    protected int mLayoutResId;
    /**
     * The caller's list is kept by reference and read live, so the caller must notify the adapter
     * after changing it.
     */
    protected List<T> mData;

    public CustomRecyclerAdapter(Context ctx, int layoutResId, List<T> data) {
        this.mContext = ctx;
        this.mLayoutResId = layoutResId;
        this.mData = data;
    }

    @Override
    public CustomViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        // 带parent填充，根布局才有LayoutParams
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        CustomViewHolderHelper helper = new CustomViewHolderHelper(view);
        // Runs once per holder, before any bind, so setup placed here is not repeated for each
        // row.
        getNewView(helper);
        return helper;
    }

    @Override
    public void onBindViewHolder(CustomViewHolderHelper helper, int position) {
        // Throws if the list shrank without a notify, because positions come from the last
        // reported count.
        displayContents(helper, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * 绑定一项的数据
     */
    protected abstract void displayContents(CustomViewHolderHelper helper, int position, T item);

    /**
     * 每创建一个ViewHolder调用一次
     */
    public abstract void getNewView(CustomViewHolderHelper helper);
}

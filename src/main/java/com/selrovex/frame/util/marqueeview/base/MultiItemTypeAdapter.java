/*
 * Turns a data list into views on demand for MarqueeView. For a position, getView walks the
 * registered delegates in order, inflates the layout of the first one whose isForViewType accepts
 * the item, and lets that delegate bind the data. It then attaches a click handler that reports
 * the position to the optional listener.
 */
package com.selrovex.frame.util.marqueeview.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 多类型条目适配器：每条数据由第一个匹配的ItemViewDelegate生成视图
 */
public class MultiItemTypeAdapter<T> {
    protected Context mContext;
    protected List<T> mDatas;
    /**
     * Registration order matters, because getView uses the first delegate that matches.
     */
    private final List<ItemViewDelegate<T>> mDelegates = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        mDelegates.add(itemViewDelegate);
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public int getItemCount() {
        // mDatas is the list passed to the constructor, not a copy, so later changes to that list
        // show up here.
        return mDatas.size();
    }

    /**
     * 生成并绑定第position条的视图
     */
    public View getView(ViewGroup parent, final int position) {
        T item = mDatas.get(position);
        for (ItemViewDelegate<T> delegate : mDelegates) {
            if (delegate.isForViewType(item, position)) {
                // A new holder and view are inflated on every call; nothing is recycled.
                ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, delegate.getItemViewLayoutId());
                delegate.convert(holder, item, position);
                final View itemView = holder.getConvertView();
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so a listener set after the views
                        // were built still receives clicks.
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position, itemView);
                        }
                    }
                });
                return itemView;
            }
        }
        // Reached when no delegate matches, including when none were added.
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}

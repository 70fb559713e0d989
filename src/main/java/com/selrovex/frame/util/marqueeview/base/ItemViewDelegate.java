/*
 * One row type: its layout, which items it accepts, and how it fills a row.
 */
package com.selrovex.frame.util.marqueeview.base;

/**
 * 一种条目类型：布局、匹配规则和数据绑定
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);
}

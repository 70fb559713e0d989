package com.selrovex.frame.component;

/**
 * 列表下拉刷新、上拉加载更多的回调
 */
public interface OnWheelViewListener {
    /**
     * 下拉刷新
     */
    void onDTListRefresh();

    /**
     * 上拉加载更多
     */
    void onDTListLoadMore();
}

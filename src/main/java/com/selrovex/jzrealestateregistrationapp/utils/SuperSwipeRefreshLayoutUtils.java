/*
 * Wires a SuperSwipeRefreshLayout with an inflated header and footer and two listeners. Pulling
 * down drives the header text and progress bar and, on refresh, calls the given
 * OnWheelViewListener's onDTListRefresh; pushing up calls onDTListLoadMore. Each pull distance is
 * also passed to an optional OnPullRefreshingListener, which is read on every event and so may be
 * set before or after init.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrovex.frame.component.OnWheelViewListener;
import com.selrovex.frame.component.SuperSwipeRefreshLayout;
import com.selrovex.jzrealestateregistrationapp.R;

/**
 * 给首页的 SuperSwipeRefreshLayout 装上下拉头、上拉底部和监听：
 * 下拉刷新调用 onDTListRefresh，上拉加载调用 onDTListLoadMore，下拉距离交给 OnPullRefreshingListener。
 */
public class SuperSwipeRefreshLayoutUtils {

    /**
     * Optional; while null, pull distances are simply not forwarded.
     */
    private OnPullRefreshingListener onPullRefreshingListener;

    /**
     * Kept as fields so the pull callbacks can change the header text and progress after init
     * returns.
     */
    private TextView tv_headerText;
    private ProgressBar pb_headerProgress;

    /**
     * 下拉距离的监听：拉动中大于0，回到原位时为0
     */
    public interface OnPullRefreshingListener {
        void onPullDistance(int distance);
    }

    public void setOnPullRefreshingListener(OnPullRefreshingListener onPullRefreshingListener) {
        this.onPullRefreshingListener = onPullRefreshingListener;
    }

    public void init(Activity activity, SuperSwipeRefreshLayout superSwipeRefreshLayout, final OnWheelViewListener listener) {
        // attachToRoot is false, so the inflater takes layout params from the layout but does not
        // add the view itself; setHeaderView is what places it.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.layout_swipe_refresh_header, superSwipeRefreshLayout, false);
        tv_headerText = (TextView) headerView.findViewById(R.id.swipe_header_text);
        pb_headerProgress = (ProgressBar) headerView.findViewById(R.id.swipe_header_progress);
        View footerView = LayoutInflater.from(activity).inflate(R.layout.layout_swipe_refresh_footer, superSwipeRefreshLayout, false);
        superSwipeRefreshLayout.setHeaderView(headerView);
        superSwipeRefreshLayout.setFooterView(footerView);

        superSwipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // The header shows the refreshing text and progress before the listener's refresh
                // call is made.
                tv_headerText.setText(R.string.swipe_refresh_refreshing);
                pb_headerProgress.setVisibility(View.VISIBLE);
                listener.onDTListRefresh();
            }

            @Override
            public void onPullDistance(int distance) {
                if (distance == 0) {
                    // 回到原位，恢复初始状态
                    tv_headerText.setText(R.string.swipe_refresh_pull);
                    pb_headerProgress.setVisibility(View.GONE);
                }
                // Forwarded for every distance, including 0, after the header has been reset.
                if (onPullRefreshingListener != null) {
                    onPullRefreshingListener.onPullDistance(distance);
                }
            }

            @Override
            public void onPullEnable(boolean enable) {
                tv_headerText.setText(enable ? R.string.swipe_refresh_release : R.string.swipe_refresh_pull);
            }
        });

        superSwipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                listener.onDTListLoadMore();
            }

            // Push distance and enable state are ignored; the footer stays as inflated.
            @Override
            public void onPushDistance(int distance) {
            }

            @Override
            public void onPushEnable(boolean enable) {
            }
        });
    }
}

/*
 * Extends ListView with three gestures: pull the top down to refresh, pull the bottom up to load
 * more, and drag a row sideways to reveal a row of buttons. setAdapter wraps the caller's adapter
 * so every row becomes a SwipeMenuLayout holding the caller's view plus buttons built from a
 * SwipeMenu that the creator fills. dispatchTouchEvent records where each gesture starts and may
 * close an open menu; checkTouchState then fixes the gesture as horizontal or vertical, and
 * onInterceptTouchEvent and onTouchEvent route moves to the row offset, the header height or the
 * footer margin. On release, thresholds decide whether to refresh, load more or open a menu, and
 * the listener is told. The caller ends loading with stopRefresh, stopLoadMore or setNoMore.
 */
package com.selrovex.frame.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.selrovex.frame.R;

/**
 * 下拉刷新、上拉加载更多、行侧滑菜单的ListView
 * 刷新头部始终是列表的第一个（且只有这一个）自带header，禁用下拉刷新时只是不显示
 */
public class SwipeMenuListView extends ListView {

    // 手指移动距离与头部/底部拉伸距离之比
    private static final float OFFSET_RADIO = 1.8f;
    // 底部上拉超过该距离（dp）松手即加载更多
    private static final int PULL_LOAD_MORE_DELTA = 50;

    /**
     * Shared by the header and footer hints; the header has no text of its own for STATE_NO_MORE
     * and shows the normal hint for it.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_COMPLETE = 3;
    private static final int STATE_FAILED = 4;
    private static final int STATE_NO_MORE = 5;

    /**
     * Direction fixed for the current gesture by checkTouchState; reset to TOUCH_NONE on every
     * ACTION_DOWN.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_X = 1;
    private static final int TOUCH_Y = 2;

    /**
     * Receives onDTListRefresh and onDTListLoadMore; when null, gestures still change the header
     * and footer but nothing is notified.
     */
    private OnWheelViewListener mListViewListener;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * Defaults to false, so rows never slide until setSwipeMenuEnable(true) is called, even with a
     * creator set.
     */
    private boolean mSwipeMenuEnable;

    // 刷新头部：mHeaderView 是列表的header，mHeaderContainer 的高度即头部露出的高度
    private LinearLayout mHeaderView;
    private View mHeaderContainer;
    private TextView mHeaderHint;
    private ProgressBar mHeaderProgress;
    /**
     * Full header height, taken from the inflated layout's declared height; dragging past it arms
     * refresh, and while refreshing the header settles back to it.
     */
    private int mHeaderContentHeight;
    private boolean mEnablePullRefresh = true;
    /**
     * True from a release-to-refresh until stopRefresh; keeps the header open and blocks a second
     * refresh from starting.
     */
    private boolean mPullRefreshing;
    /**
     * Running collapse animation, if any; it is cancelled whenever the height is set directly so a
     * drag is not overwritten by its next frame.
     */
    private ValueAnimator mHeaderAnimator;

    // 加载更多底部：mFooterContent 的 bottomMargin 即上拉的距离
    private LinearLayout mFooterView;
    private View mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    /**
     * Guards addFooterView so calling setAdapter again does not add the footer a second time.
     */
    private boolean mFooterAdded;
    /**
     * Defaults to false: the footer stays hidden and pulling up does nothing until
     * setPullLoadEnable(true).
     */
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    /**
     * Set by setNoMore; stops further loads and bottom pulls until setPullLoadEnable(true) clears
     * it.
     */
    private boolean mNoMore;
    private int mPullLoadDelta;

    /**
     * -1 means no vertical tracking yet; onTouchEvent seeds it from the first event it sees and up
     * or cancel puts it back. Holds raw screen Y, unlike mDownX and mDownY, which are relative to
     * the view.
     */
    private float mLastY = -1;
    private float mDownX;
    private float mDownY;
    private int mTouchState;
    private int mTouchSlop;
    // 按下时所在行的侧滑布局及其初始偏移
    private SwipeMenuLayout mTouchLayout;
    /**
     * Row offset when the finger went down, so dragging an already open row continues from its
     * open position instead of jumping back.
     */
    private int mTouchStartOffset;
    // 当前打开菜单的行
    private SwipeMenuLayout mOpenLayout;
    // 按下时关闭了已打开的菜单，本次手势的其余事件都忽略
    private boolean mIgnoreGesture;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Builds the header and footer once; the header is added here as the first header, so headers
     * the caller adds later follow it, while the footer waits for setAdapter.
     */
    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Load threshold in pixels; for example 50 dp at density 2 gives 100 px.
        mPullLoadDelta = dp2px(PULL_LOAD_MORE_DELTA);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderView.setGravity(Gravity.BOTTOM);
        mHeaderContainer = LayoutInflater.from(context).inflate(R.layout.swipe_menu_list_view_header, mHeaderView, false);
        // Read before the container is added with fresh params of height 0, because that addView
        // replaces the params and the declared height would be lost.
        mHeaderContentHeight = mHeaderContainer.getLayoutParams().height;
        mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.swipe_menu_list_view_header_hint);
        mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.swipe_menu_list_view_header_progress);
        // 头部初始高度为0
        mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Added as a non-selectable header so it does not act as a clickable row.
        addHeaderView(mHeaderView, null, false);

        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.VERTICAL);
        mFooterContent = LayoutInflater.from(context).inflate(R.layout.swipe_menu_list_view_footer, mFooterView, false);
        mFooterHint = (TextView) mFooterContent.findViewById(R.id.swipe_menu_list_view_footer_hint);
        mFooterProgress = (ProgressBar) mFooterContent.findViewById(R.id.swipe_menu_list_view_footer_progress);
        mFooterView.addView(mFooterContent);
        // Hidden at first; setPullLoadEnable(true) shows it.
        mFooterContent.setVisibility(GONE);
        // A tap on the footer loads more too, under the same guards as a pull.
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 加载更多底部放在调用者自己的footer之后，只添加一次
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        // Because the refresh header is always present, ListView wraps this adapter again for
        // headers and footers, so positions that reach SwipeMenuAdapter.getView already exclude
        // headers.
        super.setAdapter(new SwipeMenuAdapter(adapter));
    }

    /**
     * 是否可以下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Disabling collapses the header at once and cancels any running collapse animation.
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    /**
     * 是否可以上拉加载更多；开启时清除“没有更多数据”状态
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Enabling clears the no-more and loading flags, so a new pull can start at once even if
        // an earlier load never reported back.
        if (enable) {
            mNoMore = false;
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
            mFooterContent.setVisibility(VISIBLE);
        } else {
            mFooterContent.setVisibility(GONE);
        }
    }

    public void setXListViewListener(OnWheelViewListener l) {
        mListViewListener = l;
    }

    /**
     * 结束刷新状态并收起头部
     */
    public void stopRefresh() {
        // Clearing the flag first makes resetHeaderHeight animate to 0 instead of holding the
        // header at full height.
        mPullRefreshing = false;
        resetHeaderHeight();
    }

    /**
     * 结束加载更多状态
     */
    public void stopLoadMore() {
        mPullLoading = false;
        // After setNoMore the no-more text stays; otherwise the hint returns to normal.
        if (!mNoMore) {
            setFooterState(STATE_NORMAL);
        }
    }

    /**
     * Changes only the hint text; the height and mPullRefreshing are untouched, so stopRefresh is
     * still needed to close the header.
     */
    public void setHeaderComplete() {
        setHeaderState(STATE_COMPLETE);
    }

    /**
     * Text only; a later stopLoadMore replaces it with the normal hint unless setNoMore was
     * called.
     */
    public void setFooterComplete() {
        setFooterState(STATE_COMPLETE);
    }

    public void setHeaderFailed() {
        setHeaderState(STATE_FAILED);
    }

    public void setFooterFailed() {
        setFooterState(STATE_FAILED);
    }

    /**
     * 底部显示“没有更多数据”，不再加载更多
     */
    public void setNoMore() {
        // Also ends any running load, so a stopLoadMore arriving afterwards keeps the no-more
        // text.
        mNoMore = true;
        mPullLoading = false;
        setFooterState(STATE_NO_MORE);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setSwipeMenuEnable(boolean enable) {
        mSwipeMenuEnable = enable;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
        mOnMenuItemClickListener = l;
    }

    private void startLoadMore() {
        // Refuses while disabled, after setNoMore or during a load, so repeated taps or pulls call
        // onDTListLoadMore once per load.
        if (!mEnablePullLoad || mNoMore || mPullLoading) {
            return;
        }
        // Flag and hint are set before the callback, so a listener that calls stopLoadMore or
        // setNoMore inside onDTListLoadMore leaves the state it chose.
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onDTListLoadMore();
        }
    }

    private void setHeaderState(int state) {
        // The spinner shows only while loading; every other state hides it.
        mHeaderProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        int text;
        switch (state) {
            case STATE_READY:
                text = R.string.swipe_menu_list_view_header_ready;
                break;
            case STATE_LOADING:
                text = R.string.swipe_menu_list_view_header_loading;
                break;
            case STATE_COMPLETE:
                text = R.string.swipe_menu_list_view_header_complete;
                break;
            case STATE_FAILED:
                text = R.string.swipe_menu_list_view_header_failed;
                break;
            // Also covers STATE_NO_MORE, which has no header text of its own.
            default:
                text = R.string.swipe_menu_list_view_header_normal;
        }
        mHeaderHint.setText(text);
    }

    private void setFooterState(int state) {
        mFooterProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        int text;
        switch (state) {
            case STATE_READY:
                text = R.string.swipe_menu_list_view_footer_ready;
                break;
            case STATE_LOADING:
                text = R.string.swipe_menu_list_view_footer_loading;
                break;
            case STATE_COMPLETE:
                text = R.string.swipe_menu_list_view_footer_complete;
                break;
            case STATE_FAILED:
                text = R.string.swipe_menu_list_view_footer_failed;
                break;
            case STATE_NO_MORE:
                text = R.string.swipe_menu_list_view_footer_no_more;
                break;
            default:
                text = R.string.swipe_menu_list_view_footer_normal;
        }
        mFooterHint.setText(text);
    }

    /**
     * The container's layout height is the visible part of the header; setHeaderHeight and the
     * collapse animator both write it.
     */
    private int getHeaderHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    /**
     * Direct changes cancel the collapse animation first; otherwise its next frame would overwrite
     * this height.
     */
    private void setHeaderHeight(int height) {
        if (mHeaderAnimator != null) {
            mHeaderAnimator.cancel();
            mHeaderAnimator = null;
        }
        applyHeaderHeight(height);
    }

    /**
     * Clamps at zero so a drag back up cannot give a negative height; the animator calls this
     * directly so it does not cancel itself.
     */
    private void applyHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderContainer.setLayoutParams(lp);
    }

    /**
     * Adds the drag step to the current height; the int cast drops fractions, so a step of 0.9
     * leaves the height unchanged, and setSelection(0) keeps the list on the header while it
     * grows.
     */
    private void updateHeaderHeight(float delta) {
        setHeaderHeight((int) delta + getHeaderHeight());
        if (!mPullRefreshing) {
            // Ready only when strictly taller than the full content height, e.g. 61 px against 60;
            // while refreshing, the loading hint is left alone.
            setHeaderState(getHeaderHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
        }
        setSelection(0);
    }

    /**
     * 头部回弹：刷新中停在完整显示的高度，否则收起
     */
    private void resetHeaderHeight() {
        int height = getHeaderHeight();
        // Example with a content height of 60: refreshing at 90 animates to 60, not refreshing at
        // 90 animates to 0, and refreshing at 40 returns early and stays at 40.
        int finalHeight = mPullRefreshing && height > mHeaderContentHeight ? mHeaderContentHeight : 0;
        if (mPullRefreshing && height <= mHeaderContentHeight) {
            return;
        }
        // Cancels any running animator before a new one starts, so only one collapse animation
        // runs at a time.
        setHeaderHeight(height);
        mHeaderAnimator = ValueAnimator.ofInt(height, finalHeight);
        mHeaderAnimator.setDuration(300);
        mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyHeaderHeight((int) animation.getAnimatedValue());
            }
        });
        mHeaderAnimator.start();
    }

    /**
     * The pull distance lives in the footer content's bottom margin, which pushes the content up
     * and makes the footer taller.
     */
    private int getFooterPull() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterPull(int pull) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        // Clamped at zero so dragging back down shrinks the pull to nothing but never below.
        lp.bottomMargin = Math.max(0, pull);
        mFooterContent.setLayoutParams(lp);
    }

    private void updateFooterHeight(float delta) {
        setFooterPull(getFooterPull() + (int) delta);
        if (!mPullLoading) {
            // With a 100 px threshold, a 101 px pull shows the ready hint and 100 px still shows
            // normal.
            setFooterState(getFooterPull() > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before interception and child dispatch, so the start point and target row of every
        // gesture are recorded here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mIgnoreGesture = false;
            mTouchState = TOUCH_NONE;
            mDownX = ev.getX();
            mDownY = ev.getY();
            // Seeds raw Y so the first move is measured from the finger-down point.
            mLastY = ev.getRawY();
            // Off any row pointToPosition gives -1 and getChildAt returns null for that index;
            // header and footer views are not SwipeMenuLayout either, so in all these cases
            // mTouchLayout is null.
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            View child = getChildAt(position - getFirstVisiblePosition());
            mTouchLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
            mTouchStartOffset = mTouchLayout == null ? 0 : mTouchLayout.offset;
            // 有打开的菜单时，按在菜单按钮以外的地方只关闭菜单
            if (mOpenLayout != null && mOpenLayout.offset > 0) {
                // Example: a 1080 px row with a 300 px menu open; a touch on that row at x 780 or
                // more reaches the buttons, while x below 780 or any other row only closes the
                // menu.
                if (mTouchLayout != mOpenLayout || ev.getX() < mOpenLayout.getWidth() - mOpenLayout.offset) {
                    mOpenLayout.smoothTo(0);
                    mOpenLayout = null;
                    mIgnoreGesture = true;
                    // Returns without calling super, so neither the list nor its rows see this
                    // down event.
                    return true;
                }
            }
        }
        // Swallows the rest of the closing gesture up to up or cancel, so it neither clicks a row
        // nor starts a drag.
        if (mIgnoreGesture) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mIgnoreGesture = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the events from the row once the gesture is judged horizontal, so children stop
        // getting them and onTouchEvent drives the slide.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && checkTouchState(ev) == TOUCH_X) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 根据首次明显的移动方向判断本次手势是侧滑还是上下拉
     */
    private int checkTouchState(MotionEvent ev) {
        // Decides once per gesture; after that the stored direction is returned until the next
        // down.
        if (mTouchState == TOUCH_NONE) {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            // Horizontal needs a move past the slop, larger than the vertical move, on a row that
            // can swipe; e.g. slop 16, dx 20, dy 10 gives TOUCH_X. A row that cannot swipe stays
            // undecided until dy passes the slop.
            if (dx > mTouchSlop && dx > dy && canSwipe(mTouchLayout)) {
                mTouchState = TOUCH_X;
                // 取消行的按下状态
                MotionEvent cancel = MotionEvent.obtain(ev);
                // Sending the cancel to super.onTouchEvent clears the row's pressed state and
                // pending click without running this class's own up and cancel handling.
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            } else if (dy > mTouchSlop) {
                mTouchState = TOUCH_Y;
            }
        }
        return mTouchState;
    }

    private boolean canSwipe(SwipeMenuLayout layout) {
        // menuWidth > 0 excludes rows whose menu has no width; isSwipeEnable receives the adapter
        // position stored by getView.
        return mSwipeMenuEnable && layout != null && layout.menuWidth > 0
                && (mMenuCreator == null || mMenuCreator.isSwipeEnable(layout.position));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds raw Y when no earlier event set it, e.g. after an up reset it to -1.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (checkTouchState(ev) == TOUCH_X) {
                    // Dragging left raises the offset: down at x 500 with a start offset of 0, now
                    // at 380, gives 120; setOffset clamps it to 0..menuWidth.
                    mTouchLayout.setOffset(mTouchStartOffset + (int) (mDownX - ev.getX()));
                    return true;
                }
                // Measured from the previous event, not from the down point, so each move adds
                // only its own step.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header takes the drag only at the top and, once open, keeps taking moves in
                // both directions so pushing back shrinks it; a 90 px finger move grows it by 50
                // px. getCount here includes header and footer, so the footer must be on screen
                // for a bottom pull.
                if (getFirstVisiblePosition() == 0 && mEnablePullRefresh
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (getLastVisiblePosition() == getCount() - 1 && mEnablePullLoad && !mNoMore
                        && (getFooterPull() > 0 || deltaY < 0)) {
                    // 在底部上拉
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset so the next gesture's first move starts from a fresh point.
                mLastY = -1;
                if (mTouchState == TOUCH_X) {
                    // 拉出超过一半则打开菜单，否则关闭
                    boolean open = ev.getAction() == MotionEvent.ACTION_UP
                            && mTouchLayout.offset > mTouchLayout.menuWidth / 2;
                    // A cancel always closes; an up opens only past half the menu, e.g. with a 300
                    // px menu an offset of 151 opens and 150 closes.
                    mTouchLayout.smoothTo(open ? mTouchLayout.menuWidth : 0);
                    // Any other open row was already closed at down, so one reference is enough.
                    mOpenLayout = open ? mTouchLayout : null;
                    // Returns without super so the list neither clicks nor flings on a horizontal
                    // release.
                    return true;
                }
                if (getHeaderHeight() > 0) {
                    // Refresh starts only on a real up with the header past full height; a cancel
                    // or a shorter pull just collapses it.
                    if (ev.getAction() == MotionEvent.ACTION_UP && mEnablePullRefresh && !mPullRefreshing
                            && getHeaderHeight() > mHeaderContentHeight) {
                        mPullRefreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (mListViewListener != null) {
                            mListViewListener.onDTListRefresh();
                        }
                    }
                    // Runs after mPullRefreshing is set, so a started refresh settles at full
                    // height instead of collapsing.
                    resetHeaderHeight();
                }
                if (getFooterPull() > 0) {
                    // On an up past the threshold, startLoadMore still applies its own guards;
                    // either way the footer snaps back without animation.
                    if (ev.getAction() == MotionEvent.ACTION_UP && getFooterPull() > mPullLoadDelta) {
                        startLoadMore();
                    }
                    setFooterPull(0);
                }
                break;
        }
        // Events not handled as horizontal still reach ListView for its own scrolling and row
        // clicks.
        return super.onTouchEvent(ev);
    }

    private int dp2px(float dp) {
        // The result is truncated to an int, e.g. 50 dp at density 1.5 gives 75 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public interface OnMenuItemClickListener {
        /**
         * @param position 适配器中的行号（不含列表头）
         * @param index    菜单项序号
         * @return false 点击后关闭菜单
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * 包装调用者的适配器，每行外面套一层可侧滑出菜单的布局
     */
    private class SwipeMenuAdapter implements WrapperListAdapter {

        private ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the menu built when it was created and only its content is
            // re-bound, so the creator runs once per created row, not per position.
            SwipeMenuLayout layout;
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                // The caller's adapter gets its own earlier view as convertView, so its usual
                // recycling still works.
                View content = mAdapter.getView(position, layout.content, parent);
                // Replaced only when the caller returned a different view.
                if (content != layout.content) {
                    layout.setContent(content);
                }
                // 复用到别的行时收起菜单
                if (layout.position != position) {
                    // setOffset also cancels any slide animation left running on this row.
                    layout.setOffset(0);
                    // Dropping the reference stops a later down from closing a row that now shows
                    // other data.
                    if (layout == mOpenLayout) {
                        mOpenLayout = null;
                    }
                }
            } else {
                // Only a newly created row asks the creator; with no creator the menu is empty and
                // menuWidth stays 0.
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(getContext(), menu);
                layout.setContent(mAdapter.getView(position, null, parent));
            }
            // Set on every call, so menu clicks and canSwipe see the row's current adapter
            // position.
            layout.position = position;
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        /**
         * These calls forward unchanged, observers included, so notifyDataSetChanged on the
         * caller's adapter reaches the list directly.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        /**
         * View types are forwarded too; ListView recycles per type, so a recycled SwipeMenuLayout
         * comes back only for the same type as the content it holds.
         */
        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    /**
     * 一行：内容在左，菜单在右，向左滑动offset像素露出菜单
     */
    private class SwipeMenuLayout extends ViewGroup {

        View content;
        LinearLayout menuView;
        SwipeMenu menu;
        /**
         * Sum of the item widths, computed in the constructor; also the upper bound for offset.
         */
        int menuWidth;
        /**
         * Pixels the content is shifted left: 0 is closed and menuWidth is fully open.
         */
        int offset;
        /**
         * Adapter position last bound by getView, read by menu clicks and canSwipe.
         */
        int position;
        private ValueAnimator animator;

        SwipeMenuLayout(Context context, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            // One TextView button per item, in item order, laid out left to right.
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setBackground(item.getBackground());
                tv.setText(item.getTitle());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                tv.setTextColor(item.getTitleColor());
                final int index = i;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position is read when the click happens, so a recycled row reports its
                        // current position.
                        boolean keepOpen = mOnMenuItemClickListener != null
                                && mOnMenuItemClickListener.onMenuItemClick(position, SwipeMenuLayout.this.menu, index);
                        // A missing listener counts as false, so the menu closes after every
                        // click.
                        if (!keepOpen) {
                            smoothTo(0);
                            if (mOpenLayout == SwipeMenuLayout.this) {
                                mOpenLayout = null;
                            }
                        }
                    }
                });
                menuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            // The menu is added first; setContent later inserts the content at index 0, ahead of
            // it.
            addView(menuView);
        }

        /**
         * Removes the old content first, so the row always holds exactly one content view plus the
         * menu.
         */
        void setContent(View view) {
            if (content != null) {
                removeView(content);
            }
            content = view;
            addView(content, 0);
        }

        /**
         * A direct set cancels any running slide so the next animation frame cannot move the row
         * back.
         */
        void setOffset(int value) {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            applyOffset(value);
        }

        private void applyOffset(int value) {
            // Example with menuWidth 300: 350 becomes 300 and -20 becomes 0.
            offset = Math.max(0, Math.min(menuWidth, value));
            // Only layout changes, since onLayout places both children from offset.
            requestLayout();
        }

        void smoothTo(int target) {
            // Setting the current value cancels the old animation without moving the row, so
            // slides never overlap.
            setOffset(offset);
            animator = ValueAnimator.ofInt(offset, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    applyOffset((int) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width comes from the spec's size, and the content is measured to exactly that width.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            // A positive fixed height in the content's params is used exactly; otherwise the
            // content picks its own height, which becomes the row height.
            int childHeightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
            int height = content.getMeasuredHeight();
            // The menu is forced to its total width and the row height, so each button fills the
            // row vertically.
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            // Example with width 1080 and offset 120: content spans -120..960 and the menu
            // 960..1260, showing 120 px of it.
            content.layout(-offset, 0, w - offset, h);
            menuView.layout(w - offset, 0, w - offset + menuWidth, h);
        }
    }
}

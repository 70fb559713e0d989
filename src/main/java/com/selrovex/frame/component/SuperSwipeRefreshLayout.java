/*
 * Container for a single content view that adds pull-to-refresh and push-to-load-more. The content
 * is laid out inside the padding, the header just above the top edge and the footer just below the
 * bottom; dragging moves all three through translationY. onInterceptTouchEvent claims a vertical
 * drag once it passes the touch slop while the content cannot scroll further that way, and
 * onTouchEvent turns half the finger travel into a pull or push distance and reports it. Releasing
 * past the header or footer height starts refreshing or loading and holds that height; until
 * setRefreshing(false) or setLoadMore(false), all touches are ignored.
 */
package com.selrovex.frame.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新、上拉加载更多的容器，只包含一个内容子View（如ListView）
 * 头部、底部View由使用者通过setHeaderView、setFooterView设置；
 * 下拉：OnPullRefreshListener（onPullDistance 拉动中大于0，回到原位时为0）；
 * 上拉：OnPushLoadMoreListener。所有回调都在主线程。
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

    // 手指移动距离与拉出距离之比
    private static final float DRAG_RATE = 0.5f;
    // 没有头部/底部View时的触发距离（dp）
    private static final int DEFAULT_TRIGGER = 64;
    private static final long ANIM_DURATION = 300;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_PULL = 1;
    private static final int DRAG_PUSH = 2;

    /**
     * Cached on first lookup as the first child that is neither header nor footer.
     */
    private View mTarget;
    private View mHeaderView;
    private View mFooterView;
    private OnPullRefreshListener mPullListener;
    private OnPushLoadMoreListener mPushListener;

    /**
     * While either flag is true both touch methods return false, so the held header or footer
     * cannot be dragged.
     */
    private boolean mRefreshing;
    private boolean mLoadMore;
    private boolean mPushLoadEnable = true;

    private int mTouchSlop;
    /**
     * Drag origin; startDragIfNeeded moves it by the touch slop when a drag begins.
     */
    private float mInitialY;
    /**
     * One of DRAG_NONE, DRAG_PULL or DRAG_PUSH; it is set at most once per gesture.
     */
    private int mDragMode = DRAG_NONE;
    // 当前下拉/上拉的距离
    private int mPullDistance;
    private int mPushDistance;
    // 拖动中是否已超过触发距离
    private boolean mPullEnable;
    private boolean mPushEnable;
    private ValueAnimator mPullAnimator;
    private ValueAnimator mPushAnimator;

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 设置下拉时露出的头部
     */
    public void setHeaderView(View view) {
        mHeaderView = view;
        // The view is added as a child; getTarget skips it when looking for the content.
        addView(view);
    }

    /**
     * 设置上拉时露出的底部
     */
    public void setFooterView(View view) {
        mFooterView = view;
        addView(view);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener l) {
        mPullListener = l;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener l) {
        mPushListener = l;
    }

    /**
     * true：停在头部高度显示刷新中；false：立即收起头部
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        // The trigger height uses the header's measured height, so before the first measure it
        // falls back to 64dp.
        animatePull(refreshing ? getPullTrigger() : 0);
    }

    /**
     * true：停在底部高度显示加载中；false：收起底部
     */
    public void setLoadMore(boolean loadMore) {
        mLoadMore = loadMore;
        animatePush(loadMore ? getPushTrigger() : 0);
    }

    /**
     * 是否可以上拉加载更多
     */
    public void setPushLoadEnable(boolean enable) {
        mPushLoadEnable = enable;
    }

    private View getTarget() {
        if (mTarget == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeaderView && child != mFooterView) {
                    mTarget = child;
                    break;
                }
            }
        }
        return mTarget;
    }

    private int getPullTrigger() {
        // Falls back to 64dp when there is no header or it measured at 0 height.
        return mHeaderView != null && mHeaderView.getMeasuredHeight() > 0
                ? mHeaderView.getMeasuredHeight() : dp2px(DEFAULT_TRIGGER);
    }

    private int getPushTrigger() {
        return mFooterView != null && mFooterView.getMeasuredHeight() > 0
                ? mFooterView.getMeasuredHeight() : dp2px(DEFAULT_TRIGGER);
    }

    private int dp2px(int dp) {
        // Rounds to the nearest pixel. Example: 64dp at density 2.75 gives 176.5, which truncates
        // to 176.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this layout's own size; the children are then measured by hand.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        View target = getTarget();
        if (target != null) {
            // The content gets exactly the padded size, whatever its own layout params say.
            target.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        measureEdgeView(mHeaderView, width);
        measureEdgeView(mFooterView, width);
    }

    /**
     * 头部/底部：宽度铺满，高度取其LayoutParams（wrap_content时按内容）
     */
    private void measureEdgeView(View view, int width) {
        if (view == null) {
            return;
        }
        LayoutParams lp = view.getLayoutParams();
        // Width always fills; the height spec comes from the view's height param under an
        // unbounded parent, so the edge view can be taller than the layout.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
                        lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        View target = getTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + target.getMeasuredWidth(), getPaddingTop() + target.getMeasuredHeight());
        }
        // 头部在顶部之上、底部在底边之下，拉动时随平移露出
        if (mHeaderView != null) {
            // Placed outside the visible area so that only translation reveals it.
            mHeaderView.layout(0, -mHeaderView.getMeasuredHeight(), width, 0);
        }
        if (mFooterView != null) {
            mFooterView.layout(0, height, width, height + mFooterView.getMeasuredHeight());
        }
        // Reapplies the current distances, which keeps a held header or footer in place after a
        // re-layout.
        applyOffsets();
    }

    private void applyOffsets() {
        View target = getTarget();
        if (target != null) {
            // Pull moves the content down and push moves it up; only one of the two is normally
            // nonzero.
            target.setTranslationY(mPullDistance - mPushDistance);
        }
        if (mHeaderView != null) {
            mHeaderView.setTranslationY(mPullDistance);
        }
        if (mFooterView != null) {
            mFooterView.setTranslationY(-mPushDistance);
        }
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        return target != null && target.canScrollVertically(-1);
    }

    private boolean canChildScrollDown() {
        View target = getTarget();
        return target != null && target.canScrollVertically(1);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // 内容是不支持嵌套滚动的ListView，忽略它的请求，以便在顶部/底部接管拖动
        View target = getTarget();
        if (target != null && !target.isNestedScrollingEnabled()) {
            // With nested scrolling enabled the request goes through as usual.
            return;
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing || mLoadMore) {
            // Not intercepting lets the content scroll normally while refreshing or loading.
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mDragMode = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragMode = DRAG_NONE;
                break;
        }
        // Once a drag mode is set, later events go to this layout's onTouchEvent.
        return mDragMode != DRAG_NONE;
    }

    private void startDragIfNeeded(float y) {
        if (mDragMode != DRAG_NONE) {
            return;
        }
        float dy = y - mInitialY;
        // A pull starts only when the content is at its top, and a push only when loading is
        // enabled and the content is at its bottom.
        if (dy > mTouchSlop && !canChildScrollUp()) {
            mDragMode = DRAG_PULL;
            // Shifting the origin by the slop makes the distance start from 0. Example: slop 24,
            // down at y 100, move to 130 gives origin 124 and a pull of (130 - 124) × 0.5 = 3.
            mInitialY += mTouchSlop;
        } else if (dy < -mTouchSlop && mPushLoadEnable && !canChildScrollDown()) {
            mDragMode = DRAG_PUSH;
            mInitialY -= mTouchSlop;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing || mLoadMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mDragMode = DRAG_NONE;
                // Returning true on DOWN keeps this layout receiving the gesture when no child
                // consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev.getY());
                if (mDragMode == DRAG_PULL) {
                    // A new drag stops any settle animation so the finger controls the distance.
                    cancelAnimators();
                    // Clamped at 0, so dragging back past the start does not turn a pull into a
                    // push.
                    setPullDistance((int) Math.max(0, (ev.getY() - mInitialY) * DRAG_RATE));
                    boolean enable = mPullDistance >= getPullTrigger();
                    // onPullEnable fires only when crossing the trigger in either direction, not
                    // on every move.
                    if (enable != mPullEnable) {
                        mPullEnable = enable;
                        if (mPullListener != null) {
                            mPullListener.onPullEnable(enable);
                        }
                    }
                } else if (mDragMode == DRAG_PUSH) {
                    cancelAnimators();
                    setPushDistance((int) Math.max(0, (mInitialY - ev.getY()) * DRAG_RATE));
                    boolean enable = mPushDistance >= getPushTrigger();
                    if (enable != mPushEnable) {
                        mPushEnable = enable;
                        if (mPushListener != null) {
                            mPushListener.onPushEnable(enable);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real UP can start a refresh or load; CANCEL always settles back to 0.
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (mDragMode == DRAG_PULL) {
                    if (up && mPullDistance >= getPullTrigger()) {
                        mRefreshing = true;
                        // The header settles at its own height and onRefresh runs at once, before
                        // the animation ends.
                        animatePull(getPullTrigger());
                        if (mPullListener != null) {
                            mPullListener.onRefresh();
                        }
                    } else {
                        animatePull(0);
                    }
                } else if (mDragMode == DRAG_PUSH) {
                    if (up && mPushDistance >= getPushTrigger()) {
                        mLoadMore = true;
                        animatePush(getPushTrigger());
                        if (mPushListener != null) {
                            mPushListener.onLoadMore();
                        }
                    } else {
                        animatePush(0);
                    }
                }
                // Reset for the next gesture so the enable callbacks fire again on the next
                // crossing.
                mDragMode = DRAG_NONE;
                mPullEnable = false;
                mPushEnable = false;
                return false;
        }
        return true;
    }

    private void cancelAnimators() {
        // Both animators stop, because a new drag may be in either direction.
        if (mPullAnimator != null) {
            mPullAnimator.cancel();
            mPullAnimator = null;
        }
        if (mPushAnimator != null) {
            mPushAnimator.cancel();
            mPushAnimator = null;
        }
    }

    private void setPullDistance(int distance) {
        mPullDistance = distance;
        // Moves the views first, then reports the distance, so the listener sees the header where
        // it is drawn.
        applyOffsets();
        if (mPullListener != null) {
            mPullListener.onPullDistance(distance);
        }
    }

    private void setPushDistance(int distance) {
        mPushDistance = distance;
        applyOffsets();
        if (mPushListener != null) {
            mPushListener.onPushDistance(distance);
        }
    }

    /**
     * Animates from the current distance, so a release or a setRefreshing call continues smoothly
     * from wherever the header is.
     */
    private void animatePull(int to) {
        if (mPullAnimator != null) {
            mPullAnimator.cancel();
        }
        mPullAnimator = ValueAnimator.ofInt(mPullDistance, to);
        mPullAnimator.setDuration(ANIM_DURATION);
        mPullAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setPullDistance, so the listener receives every value
                // down to the final one.
                setPullDistance((int) animation.getAnimatedValue());
            }
        });
        mPullAnimator.start();
    }

    private void animatePush(int to) {
        if (mPushAnimator != null) {
            mPushAnimator.cancel();
        }
        mPushAnimator = ValueAnimator.ofInt(mPushDistance, to);
        mPushAnimator.setDuration(ANIM_DURATION);
        mPushAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPushDistance((int) animation.getAnimatedValue());
            }
        });
        mPushAnimator.start();
    }

    /**
     * 下拉刷新的回调
     */
    public interface OnPullRefreshListener {
        /**
         * 松手时已超过头部高度：开始刷新
         */
        void onRefresh();

        /**
         * 头部露出的距离，回到原位时为0
         */
        void onPullDistance(int distance);

        /**
         * 拖动中是否已超过头部高度（松手即刷新）
         */
        void onPullEnable(boolean enable);
    }

    /**
     * 上拉加载更多的回调
     */
    public interface OnPushLoadMoreListener {
        /**
         * 松手时已超过底部高度：开始加载
         */
        void onLoadMore();

        /**
         * 底部露出的距离，回到原位时为0
         */
        void onPushDistance(int distance);

        /**
         * 拖动中是否已超过底部高度（松手即加载）
         */
        void onPushEnable(boolean enable);
    }
}

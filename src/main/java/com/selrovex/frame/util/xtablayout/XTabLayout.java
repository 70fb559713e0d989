/*
 * Horizontal tab bar driven by a ViewPager: setupWithViewPager rebuilds one tab per page title and
 * registers a page listener. A tab click asks the pager to change page. The pager's onPageSelected
 * then selects the tab, recolours it, scrolls it toward the centre and notifies listeners, while
 * onPageScrolled slides the indicator between tabs. mSelectedTab is the shared state each TabView
 * reads to pick its colour. Tabs are only appended or cleared all at once, so a tab's position
 * always equals its index in mTabs and in the strip.
 */
package com.selrovex.frame.util.xtablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可横向滚动的标签栏，与ViewPager联动。
 * getChildAt(0)为标签条（LinearLayout），其每个子View为一个标签，标签的文字控件保存在标签类自己声明的私有字段mTextView中。
 */
public class XTabLayout extends HorizontalScrollView {

    private static final int DEFAULT_TEXT_COLOR = 0xFF333333;
    private static final int DEFAULT_SELECTED_COLOR = 0xFF1E88E5;

    private final SlidingTabStrip mTabStrip;
    private final List<Tab> mTabs = new ArrayList<>();
    private final List<OnTabSelectedListener> mSelectedListeners = new ArrayList<>();
    /**
     * Null until setupWithViewPager selects a tab, and again after removeAllTabs.
     */
    private Tab mSelectedTab;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;

    private int mTabTextColor = DEFAULT_TEXT_COLOR;
    private int mTabSelectedTextColor = DEFAULT_SELECTED_COLOR;

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the visible width when the tabs together are narrower.
        setFillViewport(true);
        mTabStrip = new SlidingTabStrip(context);
        mTabStrip.setSelectedIndicatorColor(DEFAULT_SELECTED_COLOR);
        // Added once here as the scroll view's only direct child.
        super.addView(mTabStrip, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setSelectedTabIndicatorColor(int color) {
        mTabStrip.setSelectedIndicatorColor(color);
    }

    /**
     * 设置标签文字颜色，对已有和之后创建的标签都生效
     */
    public void setTabTextColors(int normalColor, int selectedColor) {
        mTabTextColor = normalColor;
        mTabSelectedTextColor = selectedColor;
        for (Tab tab : mTabs) {
            // update reads the colour fields just set, so existing tabs repaint at once; tabs
            // created later read them in their constructor.
            tab.mView.update();
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        mSelectedListeners.add(listener);
    }

    public void clearOnTabSelectedListeners() {
        mSelectedListeners.clear();
    }

    /**
     * 按ViewPager适配器的页面标题重建标签；标签点击切换页面，页面切换选中标签
     */
    public void setupWithViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // Dropping the old listener keeps a previous pager from selecting tabs in the rebuilt
            // set.
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        removeAllTabs();
        // The pager must already have its adapter, since its count and titles are read right here.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(adapter.getPageTitle(i));
        }
        mPageChangeListener = new TabLayoutOnPageChangeListener();
        viewPager.addOnPageChangeListener(mPageChangeListener);
        int current = viewPager.getCurrentItem();
        // Guards an empty adapter, where the current item has no tab.
        if (current >= 0 && current < mTabs.size()) {
            // 初始选中不回调监听
            selectTab(mTabs.get(current), false);
            // Puts the indicator straight under the selected tab, with no slide offset.
            mTabStrip.setIndicatorPosition(current, 0f);
        }
    }

    private void addTab(CharSequence text) {
        Tab tab = new Tab(mTabs.size());
        tab.mView = new TabView(getContext(), tab);
        tab.mView.setText(text);
        mTabs.add(tab);
        mTabStrip.addView(tab.mView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void removeAllTabs() {
        mTabStrip.removeAllViews();
        mTabs.clear();
        // Cleared so new TabViews start unselected and the next selectTab sees a change.
        mSelectedTab = null;
    }

    /** 点击标签 */
    private void onTabClicked(Tab tab) {
        // Tapping the current tab never changes the page; it only fires onTabReselected.
        if (tab == mSelectedTab) {
            selectTab(tab, true);
        } else {
            // 页面切换后由页面监听选中标签
            mViewPager.setCurrentItem(tab.getPosition());
        }
    }

    /**
     * Listeners run from the last added to the first. On a change, each listener gets
     * onTabUnselected for the old tab before onTabSelected for the new one. When dispatch is
     * false, only the view state changes.
     */
    private void selectTab(Tab tab, boolean dispatch) {
        Tab old = mSelectedTab;
        if (old == tab) {
            if (dispatch) {
                for (int i = mSelectedListeners.size() - 1; i >= 0; i--) {
                    mSelectedListeners.get(i).onTabReselected(tab);
                }
            }
            return;
        }
        mSelectedTab = tab;
        if (old != null) {
            // Both tabs re-read mSelectedTab, so the old one turns back to the normal colour.
            old.mView.update();
        }
        tab.mView.update();
        scrollToTab(tab.getPosition());
        if (dispatch) {
            for (int i = mSelectedListeners.size() - 1; i >= 0; i--) {
                if (old != null) {
                    mSelectedListeners.get(i).onTabUnselected(old);
                }
                mSelectedListeners.get(i).onTabSelected(tab);
            }
        }
    }

    /** 让选中的标签尽量居中显示 */
    private void scrollToTab(int position) {
        View child = mTabStrip.getChildAt(position);
        // Before layout the width is 0, so there is nothing to centre against and no scroll
        // happens.
        if (child == null || getWidth() == 0) {
            return;
        }
        // Centres the tab: a left of 300, a width of 100 and a view width of 400 give 300 + 50 -
        // 200 = 150.
        int target = child.getLeft() + child.getWidth() / 2 - getWidth() / 2;
        // Clamped at 0 so tabs near the start never ask for a negative scroll.
        smoothScrollTo(Math.max(0, target), 0);
    }

    private int dp(float dp) {
        // Truncated toward zero, e.g. 12dp at density 2.0 gives 24px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /**
     * 一个标签
     */
    public static final class Tab {
        /**
         * Fixed at creation as the tab's index in mTabs and in the strip.
         */
        private final int mPosition;
        private TabView mView;

        private Tab(int position) {
            mPosition = position;
        }

        public int getPosition() {
            return mPosition;
        }
    }

    /**
     * 标签视图，文字控件在mTextView中（外部通过反射读取，字段名不可改）
     */
    private class TabView extends LinearLayout {
        private final Tab mTab;
        private TextView mTextView;

        TabView(Context context, Tab tab) {
            super(context);
            mTab = tab;
            setGravity(Gravity.CENTER);
            setPadding(dp(12), 0, dp(12), 0);
            mTextView = new TextView(context);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            mTextView.setSingleLine(true);
            mTextView.setGravity(Gravity.CENTER);
            addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            setClickable(true);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(mTab);
                }
            });
            // Sets the initial colour; mSelectedTab is null while setupWithViewPager builds tabs,
            // so each tab starts unselected.
            update();
        }

        void setText(CharSequence text) {
            mTextView.setText(text);
        }

        void update() {
            // Identity comparison against the bar's current selection.
            boolean selected = mSelectedTab == mTab;
            setSelected(selected);
            mTextView.setTextColor(selected ? mTabSelectedTextColor : mTabTextColor);
        }
    }

    /**
     * 标签条，在选中的标签下方画指示线
     */
    private class SlidingTabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorHeight;
        /**
         * The page index and fraction (0 to 1) from onPageScrolled; together they place the
         * indicator.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        SlidingTabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw by default when it has no background; this turns drawing
            // back on so the indicator is painted.
            setWillNotDraw(false);
            mIndicatorHeight = dp(2);
        }

        void setSelectedIndicatorColor(int color) {
            mIndicatorPaint.setColor(color);
            invalidate();
        }

        void setIndicatorPosition(int position, float offset) {
            mSelectedPosition = position;
            mSelectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(mSelectedPosition);
            if (selected == null || selected.getWidth() <= 0) {
                return;
            }
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(mSelectedPosition + 1);
            // While sliding, both edges move linearly toward the next tab. For example, offset
            // 0.25 with edges 0..100 and next 100..250 gives 25..137.5.
            if (mSelectionOffset > 0f && next != null) {
                left = mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left;
                right = mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right;
            }
            // The bar covers the bottom mIndicatorHeight pixels of the strip.
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
        }
    }

    private class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the visible pair and the offset is how far it has
            // scrolled, so the indicator follows the finger.
            mTabStrip.setIndicatorPosition(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Ignores pages that have no tab, such as pages added to the adapter after setup.
            if (position >= 0 && position < mTabs.size()) {
                selectTab(mTabs.get(position), true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}

/*
 * Runs a looping carousel on a ViewPager. initBanner builds one page per data item, plus copies of
 * the last and first items at the two ends, binds each through the subclass's convert and adds a
 * row of indicator dots. A Handler moves the pager forward every five seconds while auto-play is
 * on and the pager is attached to a window; goPrevious and goNext post single steps. The inner
 * adapter serves the prebuilt views and, as page-change listener, keeps currentItem in step, moves
 * the highlighted dot, reports selections and jumps silently from an end copy to the matching real
 * page. All three callbacks receive the real item index rather than the pager index.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selrovex.frame.util.NumberUtil;
import com.selrovex.jzrealestateregistrationapp.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewPagerUtil<T> {
    private static final int PREVIOUS = 0;
    private static final int NEXT = 1;
    /**
     * Milliseconds between automatic forward steps.
     */
    private static final int delayTime = 5000;
    private List<T> bannerDatas;
    private List<View> viewList;
    private LinearLayout pointGroup;
    private ViewPager viewPager;
    /**
     * Pager index of the current page, counting the two end copies, so real items sit at 1..count.
     */
    private int currentItem;
    /**
     * Pager index of the previously selected page, used to find the dot to un-highlight; it starts
     * at 0.
     */
    private int lastPosition;
    private int count;
    /**
     * isRunning decides whether each automatic step schedules the next one.
     */
    private boolean isLoop = true, isRunning;
    private LinearLayout.LayoutParams paramsUnSelected;
    private LinearLayout.LayoutParams paramsSelected;
    private MyPagerAdapter myPagerAdapter;

    public ViewPagerUtil(Context context, ViewPager viewPager, LinearLayout pointGroup, int layoutId, List<T> datas, boolean playAutomatically, boolean isLoop) {
        // Field initializers run before this body, so handler and autoPlayWhileAttached already
        // exist when initBanner uses them.
        initBanner(context, viewPager, pointGroup, layoutId, datas, playAutomatically, isLoop);
    }

    public void initBanner(Context context, ViewPager viewPager, LinearLayout pointGroup, int layoutId, List<T> datas, boolean playAutomatically, boolean isLoop) {
        // Pending steps are dropped first so a rebind never leaves an older auto-play chain
        // running beside the new one.
        handler.removeMessages(PREVIOUS);
        handler.removeMessages(NEXT);
        if (datas == null) {
            datas = new ArrayList<>();
        }
        if (viewList == null) {
            viewList = new ArrayList<>();
        }
        viewList.clear();
        this.viewPager = viewPager;
        this.pointGroup = pointGroup;
        // The caller's list is kept by reference, so notifyDataSetChanged later sees in-place
        // edits to it.
        this.bannerDatas = datas;
        this.isRunning = playAutomatically;
        pointGroup.removeAllViews();
        count = bannerDatas.size();
        // Auto-play stops while the pager is off the window (its screen destroyed) and goes on
        // when it is shown again.
        viewPager.removeOnAttachStateChangeListener(autoPlayWhileAttached);
        viewPager.addOnAttachStateChangeListener(autoPlayWhileAttached);
        // With no data nothing is inflated or bound, and the pager's adapter is removed since its
        // pages are gone. The binding below reads index count-1, so it needs at least one item.
        if (count > 0) {
            currentItem = 1;
            // the first and last pages repeat the opposite ends so the pager can loop
            int length = this.isLoop ? count + 1 : count - 1;
            for (int i = 0; i <= length; i++) {
                View view = LayoutInflater.from(context).inflate(layoutId, null);
                if (i == 0) {
                    convert(view, count - 1, bannerDatas.get(count - 1));
                } else if (i == count + 1) {
                    convert(view, 0, bannerDatas.get(0));
                } else {
                    convert(view, i - 1, bannerDatas.get(i - 1));
                }
                viewList.add(view);
            }
            for (int i = 0; i < count; i++) {
                View view = new View(context);
                // These are reassigned on each pass, so the pair made last is the one
                // onPageSelected later applies to every dot.
                paramsUnSelected = new LinearLayout.LayoutParams(
                        NumberUtil.dip2px(context, 6),
                        NumberUtil.dip2px(context, 6));
                paramsUnSelected.rightMargin = NumberUtil.dip2px(context, 5);
                paramsSelected = new LinearLayout.LayoutParams(
                        NumberUtil.dip2px(context, 15),
                        NumberUtil.dip2px(context, 6));
                paramsSelected.rightMargin = NumberUtil.dip2px(context, 5);
                if (i == 0) {
                    view.setBackgroundResource(R.drawable.tab11_point_selected);
                    view.setLayoutParams(paramsSelected);
                } else {
                    view.setBackgroundResource(R.drawable.tab11_point_unselected);
                    view.setLayoutParams(paramsUnSelected);
                }
                pointGroup.addView(view);
            }
            myPagerAdapter = new MyPagerAdapter();
            viewPager.setAdapter(myPagerAdapter);
            viewPager.setOnPageChangeListener(myPagerAdapter);
            // Starts on the first real item rather than on the leading copy of the last one.
            viewPager.setCurrentItem(1);
            if (playAutomatically) {
                handler.sendEmptyMessageDelayed(NEXT, delayTime);
            }
        } else {
            viewPager.setAdapter(null);
        }
    }

    protected abstract void convert(View view, int position, T bannerData);

    protected abstract void onPageViewSelected(int position, T bannerData);

    protected abstract void onPageViewClicked(View view, int position, T bannerData);

    public void goPrevious() {
        handler.sendEmptyMessageDelayed(PREVIOUS, 500);
    }

    public void goNext() {
        handler.sendEmptyMessageDelayed(NEXT, 500);
    }

    private View.OnAttachStateChangeListener autoPlayWhileAttached = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // The hasMessages check keeps a reattach from starting a second chain beside one still
            // queued.
            if (isRunning && !handler.hasMessages(NEXT)) {
                handler.sendEmptyMessageDelayed(NEXT, delayTime);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Only forward steps are cancelled; a queued PREVIOUS still runs.
            handler.removeMessages(NEXT);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEXT:
                    // With a single item the pager never moves on its own.
                    if (count > 1) {
                        // For count=3, pages 1→2→3→4 step with animation. From 4, 4%4+1 gives 1.
                        currentItem = currentItem % (count + 1) + 1;
                        if (currentItem == 1) {
                            // The wrap back to page 1 shows the same item as page count+1, so it
                            // jumps without animation and at once queues the next animated step,
                            // adding no extra wait.
                            viewPager.setCurrentItem(currentItem, false);
                            if (isRunning) {
                                handler.sendEmptyMessage(NEXT);
                            }
                        } else {
                            viewPager.setCurrentItem(currentItem);
                            if (isRunning) {
                                handler.sendEmptyMessageDelayed(NEXT, delayTime);
                            }
                        }
                    }

                    break;
                case PREVIOUS:
                    if (count > 1) {
                        // For count=3, 2→1 and 1→0, where 0 is the copy of item 2. From 0 or from
                        // 4 the result is -1, and the pager goes to page 0.
                        currentItem = currentItem % (count + 1) - 1;
                        if (currentItem == -1) {
                            viewPager.setCurrentItem(0);
                        } else {
                            viewPager.setCurrentItem(currentItem);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Acting as the page-change listener as well lets the adapter update the shared currentItem
     * and lastPosition directly.
     */
    private class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Views are inflated once and kept in viewList. destroyItem only detaches them, so the
            // same view is re-added when the page returns.
            View view = viewList.get(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reports the real index, so a tap on an end copy names the item it
                    // duplicates.
                    onPageViewClicked(view, toRealPosition(position), bannerDatas.get(toRealPosition(position)));
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            currentItem = position;
            Log.d("banner", "position: " + position);

            // Maps the pager index to the item index: for count=3, page 0 gives -1, corrected to
            // 2, and page 4 gives 0.
            int pos = (position - 1) % count;
            if (pos < 0) {
                pos = pos + count;
            }

            onPageViewSelected(pos, bannerDatas.get(pos));
            // The dot indices use the same mapping; adding count first keeps the operand
            // non-negative, so lastPosition 0 maps to the last dot.
            pointGroup.getChildAt((lastPosition - 1 + count) % count).setBackgroundResource(R.drawable.tab11_point_unselected);
            pointGroup.getChildAt((lastPosition - 1 + count) % count).setLayoutParams(paramsUnSelected);
            pointGroup.getChildAt((position - 1 + count) % count).setBackgroundResource(R.drawable.tab11_point_selected);
            pointGroup.getChildAt((position - 1 + count) % count).setLayoutParams(paramsSelected);
            lastPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // 视图不存在动画
                    if (isLoop) {
                        // Resting on a copy, the pager swaps to the real page with the same
                        // content, so the next swipe can go on in either direction.
                        if (currentItem == 0) {
                            viewPager.setCurrentItem(count, false);
                        } else if (currentItem == count + 1) {
                            viewPager.setCurrentItem(1, false);
                        }
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:

                    if (isLoop) {
                        // The same swap at drag start lets a drag that begins on a copy carry on
                        // from the real page.
                        if (currentItem == count + 1) {
                            viewPager.setCurrentItem(1, false);
                        } else if (currentItem == 0) {
                            viewPager.setCurrentItem(count, false);
                        }
                    }

                    break;
            }
        }
    }

    public void notifyDataSetChanged() {
        // Rebinds the existing views in place and builds no new pages. It uses count from the last
        // initBanner, so the list must still hold at least that many items; a change of size needs
        // initBanner.
        if (myPagerAdapter != null && count > 0) {
            for (int i = 0; i <= count + 1; i++) {
                View view = viewList.get(i);
                if (i == 0) {
                    convert(view, count - 1, bannerDatas.get(count - 1));
                } else if (i == count + 1) {
                    convert(view, 0, bannerDatas.get(0));
                } else {
                    convert(view, i - 1, bannerDatas.get(i - 1));
                }
            }
        }
    }

    public void goNextNoAnimal() {
        if (count > 1) {
            // Same step as the handler's NEXT, but always without animation, and it queues no
            // further step.
            currentItem = currentItem % (count + 1) + 1;
            if (currentItem == 1) {
                viewPager.setCurrentItem(currentItem, false);
            } else {
                viewPager.setCurrentItem(currentItem, false);
            }
        }
    }

    public int toRealPosition(int position) {
        // For count=3, position 0 maps to 2, positions 1..3 map to 0..2, and position 4 maps to 0.
        int realPosition = (position - 1) % count;
        if (realPosition < 0)
            realPosition += count;
        return realPosition;
    }
}

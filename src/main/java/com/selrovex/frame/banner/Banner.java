/*
 * Shows a looping image carousel made of a ViewPager and a row of dots pinned to the bottom.
 * Callers chain the setters and then call start(), which rebuilds the dots and the adapter, moves
 * to the first real page and schedules the auto-advance Runnable on a main-thread Handler. With
 * more than one image the adapter adds a fake page at each end; page callbacks map adapter
 * positions back to image indexes to light the right dot and jump off a fake page without
 * animation once the pager settles. Touches pause the timer, and a positive radius clips all
 * children to a rounded rectangle.
 */
package com.selrovex.frame.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrovex.frame.banner.listener.OnBannerListener;
import com.selrovex.frame.banner.loader.SimpleImageLoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 轮播图：循环ViewPager + 圆点指示器。
 * 设置完参数后调用start()生成页面；每次start()都会重建页面并重新开始自动轮播。
 * 多于1张图时首尾各加一页假页实现无限循环；没有图时显示默认图片。
 */
public class Banner extends FrameLayout {

    /**
     * Used until setDelayTime changes it; both task and the touch handling read delayTime at the
     * moment they post.
     */
    private static final int DEFAULT_DELAY_TIME = 2000;

    private ViewPager viewPager;
    private LinearLayout indicator;
    private BannerPagerAdapter adapter;

    private SimpleImageLoder imageLoader;
    private OnBannerListener listener;
    /**
     * setImages copies the caller's elements into this list, so later changes to the caller's list
     * are not seen; the maps themselves are shared.
     */
    private final List<Map<String, Object>> imageList = new ArrayList<>();
    private int delayTime = DEFAULT_DELAY_TIME;
    private int defaultImage;
    private float radius;
    // 是否需要自动轮播（startAutoPlay/stopAutoPlay控制）
    private boolean isAutoPlay = true;
    /**
     * Snapshot of imageList.size() taken in start(); the adapter, dots and timer all read it, so
     * images set after start() show only after the next start().
     */
    private int count;

    /**
     * Reused by dispatchDraw on every frame instead of allocating a new path and rect.
     */
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    /**
     * Bound to the main looper so task always touches the ViewPager on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Advances one page and reposts itself; the loop ends when the callback is removed or when
     * isAutoPlay is false or count is 1 or less. Example with count 3 (positions 0..4): on
     * position 4, the fake copy of the first image, it jumps to 1 without animation and then
     * animates to 2.
     */
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (count > 1 && isAutoPlay) {
                int current = viewPager.getCurrentItem();
                if (current >= count + 1) {
                    viewPager.setCurrentItem(1, false);
                    current = 1;
                }
                viewPager.setCurrentItem(current + 1);
                handler.postDelayed(task, delayTime);
            }
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pager is added first and the dots second, so the dots draw above the pages.
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * instantiateItem calls the loader for every page without a null check, so it must be set
     * before start() with a non-empty image list.
     */
    public Banner setImageLoader(SimpleImageLoder imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /** 轮播间隔（毫秒） */
    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /** 各页面都用圆点指示器 */
    public Banner setBannerStyle(int bannerStyle) {
        return this;
    }

    /** 图片集合为空时显示的图片 */
    public Banner setBannerDefaultImage(int defaultImage) {
        this.defaultImage = defaultImage;
        return this;
    }

    /** 圆角半径（px） */
    public Banner setRadius(int radius) {
        // invalidate makes dispatchDraw apply the new clip right away.
        this.radius = radius;
        invalidate();
        return this;
    }

    public Banner setImages(List<Map<String, Object>> images) {
        imageList.clear();
        if (images != null) {
            imageList.addAll(images);
        }
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Builds the transformer through its no-argument constructor; if that fails the stack trace is
     * printed and the previous transformer stays in place.
     */
    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            viewPager.setPageTransformer(true, transformer.newInstance());
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return this;
    }

    /** 按当前设置生成页面并开始轮播 */
    public Banner start() {
        // Removing any pending task first keeps repeated start() calls from stacking two timers.
        handler.removeCallbacks(task);
        count = imageList.size();
        createIndicator();
        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        // 多张图时从第一张真实图片（位置1）开始
        viewPager.setCurrentItem(count > 1 ? 1 : 0, false);
        // Highlights the first dot directly instead of waiting for a page-change callback.
        updateIndicator(0);
        if (isAutoPlay) {
            startAutoPlay();
        }
        return this;
    }

    public void startAutoPlay() {
        isAutoPlay = true;
        // Clearing before posting keeps at most one pending task.
        handler.removeCallbacks(task);
        if (count > 1) {
            handler.postDelayed(task, delayTime);
        }
    }

    public void stopAutoPlay() {
        isAutoPlay = false;
        handler.removeCallbacks(task);
    }

    /** 手指按下时暂停轮播，抬起后继续 */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With 0 or 1 image there is no timer, so touches need no handling.
        if (isAutoPlay && count > 1) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(task);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                // A release restarts the full delay rather than resuming a partial one.
                handler.removeCallbacks(task);
                handler.postDelayed(task, delayTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rounds every child, pager and dots alike; with radius 0 drawing is left unclipped.
        if (radius > 0) {
            clipPath.reset();
            clipRect.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clipPath);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /** 适配器位置转为图片集合中的位置 */
    private int toRealPosition(int position) {
        // With 0 or 1 image there are no fake pages, so every position is image 0.
        if (count <= 1) {
            return 0;
        }
        // Adding count keeps position 0 from going negative. Example with count 3: 0→2, 1→0, 2→1,
        // 3→2, 4→0, so each fake end page shows its real twin.
        return (position - 1 + count) % count;
    }

    private void createIndicator() {
        // Rebuilt on every start(), one 6dp dot with 3dp side margins per image; hidden when there
        // is only one page.
        indicator.removeAllViews();
        if (count <= 1) {
            indicator.setVisibility(GONE);
            return;
        }
        indicator.setVisibility(VISIBLE);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
    }

    private void updateIndicator(int realPosition) {
        // Each dot gets its own new oval drawable per call, so no drawable state is shared between
        // dots.
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(i == realPosition ? Color.WHITE : 0x88FFFFFF);
            indicator.getChildAt(i).setBackground(drawable);
        }
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateIndicator(toRealPosition(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // With 0 or 1 image there are no fake pages to jump away from.
            if (count <= 1) {
                return;
            }
            // 停在假页上时无动画跳到对应的真实页
            if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_DRAGGING) {
                int current = viewPager.getCurrentItem();
                if (current == 0) {
                    viewPager.setCurrentItem(count, false);
                } else if (current == count + 1) {
                    viewPager.setCurrentItem(1, false);
                }
            }
        }
    };

    private int dp(float dp) {
        // Converts dp to pixels with the display density and truncates toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Builds pages from the count snapshot; start() creates a fresh instance, which discards every
     * old page.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // 没有图时只显示默认图片
            return count > 1 ? count + 2 : 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own ImageView.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FIT_XY stretches every image to the banner's size regardless of its aspect ratio.
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (count == 0) {
                if (defaultImage != 0) {
                    imageView.setImageResource(defaultImage);
                }
            } else {
                // realPosition is captured for the click handler, so both a fake page and its real
                // twin report the same image index.
                final int realPosition = toRealPosition(position);
                imageLoader.displayImage(getContext(), imageList.get(realPosition), imageView);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.OnBannerClick(realPosition);
                        }
                    }
                });
            }
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are created anew in instantiateItem, so removing them here is all the cleanup
            // needed.
            container.removeView((View) object);
        }
    }
}

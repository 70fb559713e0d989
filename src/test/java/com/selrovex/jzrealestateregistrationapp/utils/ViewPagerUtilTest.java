/*
 * Checks ViewPagerUtil's looping pager. banner() makes an anonymous subclass over a, b and c that
 * writes position+item into each page and appends position+item to selected on each selection. The
 * adapter holds five pages with copies at both ends: c a b c a. toRealPosition maps a padded index
 * to a list index. Auto-play advances one page every 5 seconds on the main looper and stops once
 * the activity is destroyed.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovex.jzrealestateregistrationapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 首页帮助/预约卡片的循环翻页：首尾各补一页，翻过末尾回到第一项，圆点跟随
 */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerUtilTest {

    /**
     * JUnit builds a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> selected = new ArrayList<>();

    private ViewPagerUtil<String> banner(Activity act, ViewPager pager, LinearLayout dots, boolean auto) {
        // Uses the ad_pop_option layout with a, b and c; auto is the auto-play flag.
        return new ViewPagerUtil<String>(act, pager, dots, R.layout.ad_pop_option,
                Arrays.asList("a", "b", "c"), auto, true) {
            @Override
            protected void convert(View view, int position, String item) {
                ((TextView) view.findViewById(R.id.btn_item)).setText(position + item);
            }

            @Override
            protected void onPageViewSelected(int position, String item) {
                selected.add(position + item);
            }

            @Override
            protected void onPageViewClicked(View view, int position, String item) {
            }
        };
    }

    /** a、b、c 三页排成 c a b c a，自动播放5秒一页，翻过补页后回到真实第一页 */
    @Test
    public void loopsThroughCopiesAndMovesDots() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(act);
        LinearLayout dots = new LinearLayout(act);
        ViewPagerUtil<String> util = banner(act, pager, dots, true);
        // Five pages are the three items plus one copy at each end; there is one dot per real
        // item.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // Building the pager already selects padded index 1, which is reported as 0a.
        assertEquals(Arrays.asList("0a"), selected);
        // Index 0 is the copy of c (real 2), and index 4 is the copy of a (real 0).
        assertEquals(2, util.toRealPosition(0));
        assertEquals(0, util.toRealPosition(4));

        // 5100 ms passes just one 5-second interval, so the pager moves once, from 1 to 2, which
        // is reported as 1b.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("1b", selected.get(selected.size() - 1));
        // The selected dot is wider than the others.
        assertTrue(dots.getChildAt(1).getLayoutParams().width > dots.getChildAt(0).getLayoutParams().width);

        // From index 2, two steps without animation reach index 4, the trailing copy, which is
        // reported as its real item 0a.
        util.goNextNoAnimal();
        util.goNextNoAnimal();
        assertEquals(4, pager.getCurrentItem());
        assertEquals("0a", selected.get(selected.size() - 1));
        // A further step from the trailing copy lands on index 1, the real a.
        util.goNextNoAnimal();
        assertEquals(1, pager.getCurrentItem());
        // Going back from index 1 is animated, so the looper runs 600 ms for it to settle on index
        // 0, the copy of c, which is reported as 2c.
        util.goPrevious();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("2c", selected.get(selected.size() - 1));
    }

    /** 再次初始化为空列表时去掉旧的页，显示着的翻页框排版不出错 */
    @Test
    public void emptyReinitRemovesOldPages() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(act);
        act.setContentView(pager);
        LinearLayout dots = new LinearLayout(act);
        // A second initBanner on the same pager and dots, with a null list and no auto-play.
        banner(act, pager, dots, false).initBanner(act, pager, dots, R.layout.ad_pop_option, null, false, true);
        // Measuring the attached pager forces its layout pass with no pages left.
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        assertEquals(0, pager.getChildCount());
        assertEquals(0, dots.getChildCount());
    }

    /** 自动播放的页面关闭后不再翻页 */
    @Test
    public void autoPlayStopsWhenItsScreenCloses() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        ViewPager pager = new ViewPager(screen.get());
        screen.get().setContentView(pager);
        banner(screen.get(), pager, new LinearLayout(screen.get()), true);
        // Runs the screen through its whole teardown before time is advanced.
        screen.pause().stop().destroy();
        selected.clear();
        // 11 seconds covers two auto-play intervals; an empty selected list proves no page turned
        // after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(selected.isEmpty());
    }
}

/*
 * Tests the custom tab layout when it is bound to a ViewPager. setUp builds a real activity and
 * creates the layout without attributes. It registers one listener that logs each select, unselect
 * and reselect with the tab position. pager builds a ViewPager whose adapter supplies plain views
 * and the given titles as page titles. tabTexts reads each tab's private text view by reflection,
 * taking the layout's first child as the tab strip. The tests check that tabs and pages follow
 * each other in both directions, and that binding a second pager replaces the tabs and stops
 * following the first.
 */
package com.selrovex.frame.util.xtablayout;

import android.app.Activity;
import android.app.Application;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * 首页文章标签栏：标签与页面联动，重复绑定时重建标签，标签文字可按mTextView反射读取
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XTabLayoutTest {

    private Activity activity;
    private XTabLayout tabLayout;
    /**
     * Events in call order; the positions make the expected sequences readable.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        tabLayout = new XTabLayout(activity, null);
        tabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                events.add("selected " + tab.getPosition());
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
                events.add("unselected " + tab.getPosition());
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
                events.add("reselected " + tab.getPosition());
            }
        });
    }

    private ViewPager pager(final String... titles) {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the very view it adds, so comparing by identity is
                // enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Undoes instantiateItem by removing the same view the pager handed back.
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        return pager;
    }

    private List<String> tabTexts() throws Exception {
        List<String> texts = new ArrayList<>();
        // The layout's first child is taken as the strip holding one view per tab, in tab order.
        LinearLayout strip = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View child = strip.getChildAt(i);
            // getDeclaredField searches only the tab view's own class, so the field must be
            // declared there and not in a superclass.
            Field field = child.getClass().getDeclaredField("mTextView");
            field.setAccessible(true);
            texts.add(((TextView) field.get(child)).getText().toString());
            // 标签按文字宽度排列，LayoutParams为LinearLayout的
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            assertEquals(0f, params.weight, 0f);
        }
        return texts;
    }

    @Test
    public void tabsFollowThePagerBothWays() throws Exception {
        ViewPager pager = pager("新闻", "公告", "指南");
        tabLayout.setupWithViewPager(pager);
        assertEquals(Arrays.asList("新闻", "公告", "指南"), tabTexts());

        LinearLayout strip = (LinearLayout) tabLayout.getChildAt(0);
        // Clicking tab 2 while tab 0 is selected must move the pager to page 2.
        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Moving the pager selects tab 1 through the pager link, so the click that follows is a
        // reselect rather than a new selection.
        pager.setCurrentItem(1);
        strip.getChildAt(1).performClick();
        // Binding selects tab 0 without a logged event. After that, each change logs the old tab's
        // unselect before the new tab's select.
        assertEquals(Arrays.asList("unselected 0", "selected 2", "unselected 2", "selected 1", "reselected 1"), events);
    }

    @Test
    public void reloadRebuildsTabsAndDropsTheOldPager() throws Exception {
        ViewPager oldPager = pager("新闻", "公告", "指南");
        tabLayout.setupWithViewPager(oldPager);
        ViewPager newPager = pager("政策", "办事");
        tabLayout.setupWithViewPager(newPager);
        assertEquals(Arrays.asList("政策", "办事"), tabTexts());

        // After rebinding, the old pager no longer drives the tabs, so moving it logs nothing.
        oldPager.setCurrentItem(2);
        assertEquals(0, events.size());
        newPager.setCurrentItem(1);
        // Rebinding leaves tab 0 selected without an event, so moving the new pager to page 1 logs
        // exactly one unselect and one select.
        assertEquals(Arrays.asList("unselected 0", "selected 1"), events);
    }
}

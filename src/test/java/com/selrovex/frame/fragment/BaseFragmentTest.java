/*
 * Page is a minimal BaseFragment declared through @Inject for its layout and two views, with
 * counters for lazyLoad and onSingleClick. The single test hosts it in a FragmentActivity and
 * steps through injection and lazy loading on each kind of show. It then checks no-data view
 * handling, the one-second click debounce and the activity jump started from a click. Every step
 * runs on the same Page, so each count assertion builds on the steps before it.
 */
package com.selrovex.frame.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.SwipeMenuListView;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.mine.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 碎片基类：注入布局与控件，显示时（onResume、取消隐藏、设为可见）懒加载，点击1秒防抖，空数据界面与跳转
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * The layout id on the class decides which layout the base class inflates; it has to contain
     * nav_left and list_view.
     */
    @Inject(R.layout.a_function_introduction)
    public static class Page extends BaseFragment {
        /**
         * click = true lets clicks on this view reach onSingleClick, as the click counts below
         * show.
         */
        @Inject(value = R.id.nav_left, click = true)
        View left;
        @Inject(R.id.list_view)
        SwipeMenuListView list;
        int loads;
        int clicks;

        /**
         * Left empty; this test needs only injection and the callbacks.
         */
        @Override
        protected void init() {
        }

        @Override
        public void lazyLoad() {
            loads++;
        }

        @Override
        public void onSingleClick(View v) {
            clicks++;
            jump2Activity(AboutUsActivity.class);
        }
    }

    @Test
    public void injectsViewsLoadsWhenShownAndDebouncesClicks() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Page page = new Page();
        // commitNow runs the transaction at once, so the views are injected and the first lazyLoad
        // has run before the assertions.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertNotNull(page.list);
        assertEquals(1, page.loads);

        host.getSupportFragmentManager().beginTransaction().hide(page).commitNow();
        // Hiding and then showing counts as a new show: the second lazyLoad.
        host.getSupportFragmentManager().beginTransaction().show(page).commitNow();
        assertEquals(2, page.loads);
        // Being made visible is a third trigger, even though the fragment is already shown.
        page.setUserVisibleHint(true);
        assertEquals(3, page.loads);

        LinearLayout parent = (LinearLayout) page.list.getParent();
        // The no-data view is added into the list's parent and removed again by showData.
        page.showNoData(page.list, false);
        assertEquals(2, parent.getChildCount());
        page.showData(page.list, false);
        assertEquals(1, parent.getChildCount());

        page.left.performClick();
        // A second click within one second is dropped, so only one activity is started.
        page.left.performClick();
        assertEquals(1, page.clicks);
        assertEquals(AboutUsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // 1100 ms passes the one-second window, so the next click counts.
        Thread.sleep(1100);
        page.left.performClick();
        assertEquals(2, page.clicks);
    }
}

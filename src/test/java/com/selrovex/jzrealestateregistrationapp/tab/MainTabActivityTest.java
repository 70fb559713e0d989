/*
 * Robolectric tests of the tab host MainTabActivity, run against the server that StandInServerRule
 * provides. Each test sets the static MainTabActivity.tabId, and sometimes the local template
 * code, before the activity is built, and then checks the result. A helper filters the support
 * fragment manager's fragments by class, so the assertions can see which tab fragments exist and
 * which are hidden. One test drives the lifecycle to check the unread badge notification. The
 * other clicks the bottom bar, then refreshes the home page and checks that the server's template
 * replaces the home fragment while the selected tab stays.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.app.NotificationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 首页：按版式选首页标签，底部栏切换标签，版式变化后重建首页
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();


    /**
     * Returns every fragment attached to fm that is an instance of cls, in the manager's order. It
     * returns an empty list when none match, so callers test presence with isEmpty or size, and
     * get(0) throws if the fragment is absent.
     */
    private static <T extends Fragment> List<T> find(FragmentManager fm, Class<T> cls) {
        List<T> found = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                found.add(cls.cast(f));
            }
        }
        return found;
    }

    /** 小米：角标以通知在退到后台时显示，未读数清零后退到后台时撤下 */
    @Test
    public void xiaomiBadgeNotificationGoesWhenUnreadDropsToZero() {
        // The badge behaviour under test depends on the manufacturer that Build reports, so it is
        // set before the activity exists.
        ShadowBuild.setManufacturer("Xiaomi");
        MainTabActivity.tabId = 0;
        ActivityController<MainTabActivity> screen = Robolectric.buildActivity(MainTabActivity.class).setup();
        // For the rest of the test the power manager reports the screen as not interactive.
        shadowOf(screen.get().getSystemService(PowerManager.class)).setIsInteractive(false);
        ShadowNotificationManager notices = shadowOf(screen.get().getSystemService(NotificationManager.class));
        // With 3 unread, one stop after pause must post exactly one notification; the second
        // argument stays 1 throughout.
        screen.get().setUnreadNum(3, 1);
        screen.pause().stop();
        assertEquals(1, notices.size());
        // Returns to the foreground before the count changes. With 0 unread, the next stop must
        // leave no notification, so the earlier one has been removed.
        screen.restart().resume();
        screen.get().setUnreadNum(0, 1);
        screen.pause().stop();
        assertEquals(0, notices.size());
    }

    @Test
    public void homeTabFollowsTemplateAndBottomBarSwitchesTabs() throws Exception {
        // With local template code 103 the home fragment is Tab22Activity; the server later
        // reports another template.
        WhawkApplication.userInfoSave.loutTemplateCode = "103";
        // tabId 2 starts on Tab3Activity, which is the only tab fragment that is not hidden below.
        MainTabActivity.tabId = 2;
        MainTabActivity act = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final FragmentManager fm = act.getSupportFragmentManager();

        // All four tab fragments are added at once and switched by hiding. The home fragment is
        // kept so that its refresh can be called later.
        Tab22Activity home = find(fm, Tab22Activity.class).get(0);
        assertTrue(home.isHidden());
        assertTrue(find(fm, Tab2Activity.class).get(0).isHidden());
        assertFalse(find(fm, Tab3Activity.class).get(0).isHidden());
        assertTrue(find(fm, Tab4Activity.class).get(0).isHidden());

        // bottom_item3 selects Tab4Activity. The looper is idled so that posted work runs before
        // the check.
        act.findViewById(R.id.bottom_item3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find(fm, Tab3Activity.class).get(0).isHidden());
        assertFalse(find(fm, Tab4Activity.class).get(0).isHidden());
        assertTrue(act.findViewById(R.id.bottom_item3).isSelected());
        assertFalse(act.findViewById(R.id.bottom_item2).isSelected());

        // 服务器配置的版式是101：下拉刷新首页后换成 Tab1Activity，仍停在“我的”
        StandInServerRule.idleUntil(() -> !StringUtil.isEmpty(WhawkApplication.userInfoSave.serviceUrl));
        home.onDTListRefresh();
        // Polls until Tab1Activity exists. It must then appear exactly once, Tab22Activity must be
        // gone, and the new home must be hidden behind the still-selected fourth tab.
        StandInServerRule.idleUntil(() -> !find(fm, Tab1Activity.class).isEmpty());
        assertEquals(1, find(fm, Tab1Activity.class).size());
        assertTrue(find(fm, Tab22Activity.class).isEmpty());
        assertTrue(find(fm, Tab1Activity.class).get(0).isHidden());
        assertFalse(find(fm, Tab4Activity.class).get(0).isHidden());
    }
}

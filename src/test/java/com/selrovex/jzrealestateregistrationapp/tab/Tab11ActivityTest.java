/*
 * Tests of the Tab11Activity home under template 102, plus static helpers that the other home
 * tests reuse. Opening the home builds MainTabActivity on tab 0 and waits for a new HomePageInfo
 * object in userInfoSave; the header view at list position 0 then holds every section. Reloads are
 * detected by identity, never by content. The tests check the sections and the login gate on
 * cells, a company change sent from a page through JsApi, a pull after picking another company,
 * and a server switch to template 103 that rebuilds the home as Tab22Activity on the next pull.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.SuperSwipeRefreshLayout;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.data.user.HomePageInfo;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.utils.h5.JsApi;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 新版式首页（102）：按 101–106 建各区；格子点击要登录；H5切换单位走 tab11 广播
 */
@RunWith(RobolectricTestRunner.class)
public class Tab11ActivityTest {

    /**
     * Serves template 102; templateChangeRebuildsHomeOnPull switches it to 103 partway through.
     */
    @Rule
    public TemplateServerRule server = new TemplateServerRule("102", null);

    /**
     * Records the current HomePageInfo before building, then idles until a different object is
     * stored, so a reload is seen even if the data is equal. The cast needs tab_home to be a
     * Tab11Activity. The return value is the list's first adapter view, built fresh with a null
     * convertView: the header.
     */
    static View openHome(MainTabActivity[] out) throws Exception {
        MainTabActivity.tabId = 0;
        final HomePageInfo old = WhawkApplication.userInfoSave.homePageInfo;
        MainTabActivity act = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        out[0] = act;
        final Tab11Activity home = (Tab11Activity) act.getSupportFragmentManager().findFragmentByTag("tab_home");
        StandInServerRule.idleUntil(() -> WhawkApplication.userInfoSave.homePageInfo != old);
        ListView list = home.getView().findViewById(R.id.list_view);
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Each grid container holds one ViewGroup per row; row and col are zero-based indexes into it.
     */
    static View cell(View header, int container, int row, int col) {
        ViewGroup grid = header.findViewById(container);
        return ((ViewGroup) grid.getChildAt(row)).getChildAt(col);
    }

    /**
     * Every cell shows its label in a TextView with the id name.
     */
    static String name(View cell) {
        return ((TextView) cell.findViewById(R.id.name)).getText().toString();
    }

    /** 在首页上向下拖动后松开 */
    static void pull(Fragment home) {
        SuperSwipeRefreshLayout layout = home.getView().findViewById(R.id.swipe_refresh);
        // All events share one timestamp and x = 100. Only y changes, from 100 to 600 in steps of
        // 100, which makes a 500 pixel drag.
        long t = SystemClock.uptimeMillis();
        float[] ys = {100, 200, 300, 400, 500, 600};
        for (int i = 0; i < ys.length; i++) {
            // The first event is DOWN and the other five are MOVE.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        // UP at the last y releases the drag.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /**
     * Idles first so that click work posted to the main thread runs. It returns null when no
     * activity was started.
     */
    static Intent started(MainTabActivity act) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(act).getNextStartedActivity();
    }

    /** 102版式各区由服务器数据建成，点“我的业务”格子先要登录 */
    @Test
    public void newTemplateBuildsSectionsAndCellsNeedLogin() throws Exception {
        MainTabActivity[] act = new MainTabActivity[1];
        View header = openHome(act);
        // organName belongs to the activity's layout, not to the header.
        assertEquals("市不动产登记中心", ((TextView) act[0].findViewById(R.id.organName)).getText().toString());

        assertEquals(View.VISIBLE, header.findViewById(R.id.myBusiness_total_container).getVisibility());
        assertEquals("不动产证书查询", name(cell(header, R.id.myBusiness_total_container, 0, 0)));
        assertEquals(View.VISIBLE, header.findViewById(R.id.estateCertify_allTotal_container).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.checkInSearch_total_container).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.moreService_total_container).getVisibility());
        // 预约办理四项，两项一页共两页：循环页共四页，两个圆点
        ViewPager checkIn = header.findViewById(R.id.checkInViewPager);
        // 4 check-in items at 2 per page make 2 real pages. The looping adapter adds one page at
        // each end, so the count is 4, with one dot per real page.
        assertEquals(4, checkIn.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) header.findViewById(R.id.checkInPointGroup)).getChildCount());

        // Column 1 of the first business row asks for login first.
        cell(header, R.id.myBusiness_total_container, 0, 1).performClick();
        assertEquals(LoginActivity.class.getName(), started(act[0]).getComponent().getClassName());
    }

    /** 102版式下H5切换单位发 tab11 广播，首页换单位并重新加载 */
    @Test
    public void companyChangedByH5ReloadsNewTemplateHome() throws Exception {
        MainTabActivity[] act = new MainTabActivity[1];
        openHome(act);
        final UserInfoSave uis = WhawkApplication.userInfoSave;
        // Waits until the first company name is shown before changing the company.
        StandInServerRule.idleUntil(() -> ((TextView) act[0].findViewById(R.id.organName)).length() > 0);
        final HomePageInfo old = uis.homePageInfo;
        // JSON with a new CompanyID and name, in the form a page sends it; the second constructor
        // argument is null.
        new JsApi(act[0], null).changeCompanyInfo("{\"CompanyID\":\"C002\",\"CompanyName\":\"城区不动产登记分中心\"}");
        // Idles so the tab11 broadcast reaches the home before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C002", uis.currentCompanyID);
        assertEquals("城区不动产登记分中心", ((TextView) act[0].findViewById(R.id.organName)).getText().toString());
        StandInServerRule.idleUntil(() -> uis.homePageInfo != old);
        assertNotSame(old, uis.homePageInfo);
    }

    /** 首次运行选了另一单位后下拉，同一首页按所选单位重新加载 */
    @Test
    public void pullAfterFirstRunKeepsPickedCompany() throws Exception {
        MainTabActivity[] act = new MainTabActivity[1];
        openHome(act);
        final UserInfoSave uis = WhawkApplication.userInfoSave;
        Fragment home = act[0].getSupportFragmentManager().findFragmentByTag("tab_home");
        TextView organ = act[0].findViewById(R.id.organName);
        StandInServerRule.idleUntil(() -> organ.length() > 0);
        HomePageInfo first = uis.homePageInfo;
        // nav opens the company picker. Option 1 is the second company, C002, and its btn_item
        // view is clicked, not the row.
        act[0].findViewById(R.id.nav).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        options.getAdapter().getView(1, null, options).findViewById(R.id.btn_item).performClick();
        StandInServerRule.idleUntil(() -> uis.homePageInfo != first);
        final HomePageInfo picked = uis.homePageInfo;

        // The pull must reload the data with C002 kept and the same fragment instance under
        // tab_home, rather than falling back to the first company.
        pull(home);
        StandInServerRule.idleUntil(() -> uis.homePageInfo != picked);
        assertNotSame(picked, uis.homePageInfo);
        assertSame(home, act[0].getSupportFragmentManager().findFragmentByTag("tab_home"));
        assertEquals("C002", uis.currentCompanyID);
        assertEquals("城区不动产登记分中心", organ.getText().toString());
    }

    /** 服务器改用103版式，配置重新取得后下拉首页，首页按新版式重建 */
    @Test
    public void templateChangeRebuildsHomeOnPull() throws Exception {
        MainTabActivity[] act = new MainTabActivity[1];
        openHome(act);
        // After the served template changes, the config is fetched again. The test waits for the
        // loutTemplateChange flag before it pulls.
        server.switchTemplate("103");
        LoadConfigUrlUtil.getInstance().loadConfigUrl(act[0], null);
        StandInServerRule.idleUntil(() -> WhawkApplication.userInfoSave.loutTemplateChange);

        // The pull on the old Tab11Activity is what swaps Tab22Activity in under the same tag.
        pull(act[0].getSupportFragmentManager().findFragmentByTag("tab_home"));
        StandInServerRule.idleUntil(() -> act[0].getSupportFragmentManager().findFragmentByTag("tab_home") instanceof Tab22Activity);
        assertTrue(act[0].getSupportFragmentManager().findFragmentByTag("tab_home") instanceof Tab22Activity);
    }
}

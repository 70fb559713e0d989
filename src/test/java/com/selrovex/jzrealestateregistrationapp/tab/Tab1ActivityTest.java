/*
 * Tests of the Tab1Activity home that the server's default template selects. openHome builds
 * MainTabActivity on tab 0, waits until the article pager has pages, keeps the list header that
 * holds the sections, and scrolls so the article pages get created. It fills the fields that the
 * helpers share, so every test calls it first. Navigation is read from Robolectric's record of
 * started activities, and web pages are checked through the static WebActivity.url against
 * docViewUrl. Reloads are detected by a new HomePageInfo object in userInfoSave.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.data.user.HomePageInfo;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.fragment.ArticleFragment;
import com.selrovex.jzrealestateregistrationapp.utils.OptionUtil;
import com.selrovex.jzrealestateregistrationapp.utils.h5.JsApi;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 经典版式首页（101）：单位、首页各区、文章列表、单位选择、固定入口、下拉刷新、H5切换单位
 */
@RunWith(RobolectricTestRunner.class)
public class Tab1ActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * Set by openHome; null until it runs.
     */
    private MainTabActivity act;
    private Tab1Activity home;
    private View header1;
    private UserInfoSave uis;

    private void openHome() throws Exception {
        uis = WhawkApplication.userInfoSave;
        MainTabActivity.tabId = 0;
        act = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        home = (Tab1Activity) act.getSupportFragmentManager().findFragmentByTag("tab_home");
        // The pager adapter may be null or empty until the home data has arrived, so both
        // conditions are polled.
        StandInServerRule.idleUntil(() -> home.pager.getAdapter() != null && home.pager.getAdapter().getCount() > 0);
        ListView list = home.getView().findViewById(R.id.list_view);
        // List position 0 is the header with every section; a null convertView builds it fresh.
        header1 = list.getAdapter().getView(0, null, list);
        // 滚到文章区，文章页随之创建
        scrollTo(1);
    }

    /**
     * setSelection alone does not lay anything out. Measuring and laying out the decor at its
     * current size makes the list create the rows at that position, and idling runs posted work
     * such as creating the article fragments.
     */
    private void scrollTo(int position) {
        ((ListView) home.getView().findViewById(R.id.list_view)).setSelection(position);
        View decor = act.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so posted clicks run. It returns null when nothing was started, which one test
     * checks.
     */
    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(act).getNextStartedActivity();
    }

    /**
     * path is appended to docViewUrl and compared with the static WebActivity.url.
     */
    private void assertWeb(String path) {
        Intent next = started();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uis.docViewUrl + path, WebActivity.url);
    }

    private void assertLogin() {
        Intent next = started();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Article pages are children of the home fragment, so they are searched for in its child
     * fragment manager. It fails if page i has not been created, for example before scrollTo has
     * run.
     */
    private ArticleFragment article(int i) {
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof ArticleFragment && ((ArticleFragment) f).position == i) {
                return (ArticleFragment) f;
            }
        }
        throw new AssertionError("no article page " + i);
    }

    /**
     * Identity check: a reload stores a new object even when the data is equal.
     */
    private void homeReloaded(HomePageInfo old) throws Exception {
        StandInServerRule.idleUntil(() -> uis.homePageInfo != old);
        assertNotSame(old, uis.homePageInfo);
    }

    /** 首页选第一个单位，按APPIndex类型建各区，每个文章标签一页文章 */
    @Test
    public void homeLoadsCompanySectionsAndArticles() throws Exception {
        openHome();
        assertEquals("C001", uis.currentCompanyID);
        assertEquals("市不动产登记中心", ((TextView) act.findViewById(R.id.organName)).getText().toString());
        // The app's lastCompanyInfo must match the current company as well.
        assertEquals("C001", act.app.lastCompanyInfo.getCompanyID());

        // 功能区：HomeLinkDisplaySetting 为4列，8项两行
        LinearLayout grid = header1.findViewById(R.id.function_total_container);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // 8 items at 4 per row make 2 rows.
        assertEquals(2, grid.getChildCount());
        ViewGroup row1 = (ViewGroup) grid.getChildAt(0);
        assertEquals(4, row1.getChildCount());
        assertEquals("不动产证书查询", ((TextView) row1.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // 帮助指引：两项合成一页（循环页首尾各补一页）
        android.support.v4.view.ViewPager helperPager = header1.findViewById(R.id.checkInViewPager);
        // The 2 helper items fit on one page. The looping adapter adds a page at each end, so 1 +
        // 2 = 3 pages, and item 1 is the first real page.
        assertEquals(3, helperPager.getAdapter().getCount());
        assertEquals(1, helperPager.getCurrentItem());

        // 文章：两个标签；第一页三篇，带标签的文章不显示图片
        assertEquals(2, home.pager.getAdapter().getCount());
        assertEquals("政策法规", home.pager.getAdapter().getPageTitle(1).toString());
        ArticleFragment first = article(0);
        ListView rows = first.getView().findViewById(R.id.list_view);
        assertEquals(3, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("通知", ((TextView) row.findViewById(R.id.remark)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());
        assertEquals("2024-03-01", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals("1203阅读", ((TextView) row.findViewById(R.id.readNum)).getText().toString());
        // Expected height = dip2px(120.5) × 3 + dip2px(10). That is three article rows for the
        // first tab plus a margin, each value converted separately.
        assertEquals(NumberUtil.dip2px(act, 120.5f) * 3 + NumberUtil.dip2px(act, 10), home.pager.getLayoutParams().height);

        // Clicking the row's root opens the article by its id.
        row.findViewById(R.id.rootView).performClick();
        assertWeb("/Content/Article?id=A001");
    }

    /** 点单位名弹出单位选择，选中后换单位并重新加载首页 */
    @Test
    public void companyPickerSwitchesCompany() throws Exception {
        openHome();
        HomePageInfo old = uis.homePageInfo;
        act.findViewById(R.id.nav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog pop = ShadowDialog.getLatestDialog();
        assertTrue(pop.isShowing());
        assertEquals("单位选择", ((TextView) pop.findViewById(R.id.title)).getText().toString());
        ListView options = pop.findViewById(R.id.list_view);
        assertEquals(3, options.getAdapter().getCount());
        View option = options.getAdapter().getView(1, null, options);
        assertEquals("城区不动产登记分中心", ((TextView) option.findViewById(R.id.btn_item)).getText().toString());

        option.findViewById(R.id.btn_item).performClick();
        assertFalse(pop.isShowing());
        assertFalse(OptionUtil.getInstance().isShowing());
        assertEquals("C002", uis.currentCompanyID);
        assertEquals("城区不动产登记分中心", ((TextView) act.findViewById(R.id.organName)).getText().toString());
        homeReloaded(old);
    }

    /** 有功能列表时不显示固定入口，入口名即所开页面在首页数据中的名称；无单位时点击只重新取单位；菜单要登录；帮助与“更多”打开对应页面 */
    @Test
    public void fixedEntriesCheckCompanyLoginAndOpenPages() throws Exception {
        openHome();
        assertEquals(View.VISIBLE, header1.findViewById(R.id.function_total_container).getVisibility());
        assertEquals(View.GONE, header1.findViewById(R.id.function_container).getVisibility());
        assertEquals(View.GONE, header1.findViewById(R.id.function_child_container).getVisibility());
        int[] menus = {R.id.menu1_container, R.id.menu2_container, R.id.menu3_container, R.id.menu4_container,
                R.id.menu5_container, R.id.menu6_container, R.id.menu7_container, R.id.menu8_container};
        String[] names = {"不动产证书查询", "不动产证明查询", "进度查询", "查封信息查询", "预约办理", "抵押登记", "转移登记", "不动产任意查"};
        for (int i = 0; i < menus.length; i++) {
            assertEquals(names[i], ((TextView) ((ViewGroup) header1.findViewById(menus[i])).getChildAt(1)).getText().toString());
        }
        // With an empty company id, the more button only fetches the company list again: the first
        // company, C001, is picked and no activity starts.
        uis.currentCompanyID = "";
        home.getView().getRootView().findViewById(R.id.more).performClick();
        StandInServerRule.idleUntil(() -> "C001".equals(uis.currentCompanyID));
        assertEquals("C001", uis.currentCompanyID);
        assertEquals(null, started());

        // A real pause of 1.1 s comes before each later click in this test; keep it when adding
        // clicks.
        Thread.sleep(1100);
        header1.findViewById(R.id.menu1_container).performClick();
        assertLogin();

        Thread.sleep(1100);
        // The fixed helper entries sit in helper_container; helper2 opens the notice list.
        View fixedHelpers = header1.findViewById(R.id.helper_container);
        fixedHelpers.findViewById(R.id.helper2_container).performClick();
        assertWeb("/Content/NoticeList");

        // 选第二个文章标签：文章区按其篇数调整高度，“更多”跟随该标签
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.getView().getRootView().findViewById(R.id.tab_layout)).getChildAt(0);
        strip.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second tab has two articles: dip2px(120.5) × 2 + dip2px(10).
        assertEquals(NumberUtil.dip2px(act, 120.5f) * 2 + NumberUtil.dip2px(act, 10), home.pager.getLayoutParams().height);
        Thread.sleep(1100);
        home.getView().getRootView().findViewById(R.id.more).performClick();
        // The more button now opens the list page of the selected tab.
        assertWeb("/Content/PolicyList");
    }

    /** 功能格子要登录，“不动产任意查”免登录直接打开 */
    @Test
    public void functionCellNeedsLoginExceptFreeSearch() throws Exception {
        openHome();
        ViewGroup grid = header1.findViewById(R.id.function_total_container);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        assertLogin();
        ((ViewGroup) grid.getChildAt(1)).getChildAt(3).performClick();
        assertWeb("/Biz/Notice?bt=104008");
    }

    /** 下拉首页重新取配置并重新加载首页数据 */
    @Test
    public void pullDownReloadsHome() throws Exception {
        openHome();
        // Returns to the top of the list, which openHome left scrolled to the articles, before
        // pulling.
        scrollTo(0);
        HomePageInfo old = uis.homePageInfo;
        Tab11ActivityTest.pull(home);
        homeReloaded(old);
        assertEquals("C001", uis.currentCompanyID);
    }

    /** H5页面切换单位（JsApi.changeCompanyInfo）后首页换单位并重新加载 */
    @Test
    public void companyChangedByH5ReloadsHome() throws Exception {
        openHome();
        HomePageInfo old = uis.homePageInfo;
        // The JSON also carries a SiteCode. The change must update both uis and the app's
        // lastCompanyInfo.
        new JsApi(act, null).changeCompanyInfo(
                "{\"CompanyID\":\"C003\",\"CompanyName\":\"新区不动产登记分中心\",\"SiteCode\":\"S003\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C003", uis.currentCompanyID);
        assertEquals("C003", act.app.lastCompanyInfo.getCompanyID());
        assertEquals("新区不动产登记分中心", ((TextView) act.findViewById(R.id.organName)).getText().toString());
        homeReloaded(old);
    }

    /** 取到的首页数据（含按类型分组的链接）可以序列化，在页面间传递或缓存 */
    @Test
    public void loadedHomePageSerializes() throws Exception {
        openHome();
        assertFalse(uis.homePageInfo.getAPPIndex_List().isEmpty());
        // Throws NotSerializableException if any object reachable from homePageInfo, the grouped
        // links included, cannot be serialized; the bytes are discarded.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(uis.homePageInfo);
    }
}

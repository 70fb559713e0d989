/*
 * Tests the Tab22Activity home under template 103. It waits for the article pager and forces a
 * layout so that the first article page exists. It then checks that the page's second row uses the
 * large title with a summary. Finally it clears the company id and pulls, expecting the company
 * list to be fetched again (C001 picked) and the home data to be reloaded as a new HomePageInfo
 * object.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.data.user.HomePageInfo;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.fragment.ArticleFragment;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 另一种首页（103）：直接取首页数据（207 轮播、208 文章）；无单位时下拉先取单位
 */
@RunWith(RobolectricTestRunner.class)
public class Tab22ActivityTest {

    @Rule
    public TemplateServerRule server = new TemplateServerRule("103", null);

    /** 文章标签与首篇大标题样式；清掉单位后下拉重新取单位再加载首页 */
    @Test
    public void alternativeHomeShowsArticlesAndPullRefetchesCompany() throws Exception {
        final UserInfoSave uis = WhawkApplication.userInfoSave;
        MainTabActivity.tabId = 0;
        MainTabActivity act = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        final Tab22Activity home = (Tab22Activity) act.getSupportFragmentManager().findFragmentByTag("tab_home");
        // The pager adapter is null or empty until the home data has arrived.
        StandInServerRule.idleUntil(() -> home.pager.getAdapter() != null && home.pager.getAdapter().getCount() > 0);
        assertEquals(2, home.pager.getAdapter().getCount());
        assertEquals("通知公告", home.pager.getAdapter().getPageTitle(0).toString());

        // 滚到文章区，首页版式103的第一页文章用大标题加摘要
        ListView list = home.getView().findViewById(R.id.list_view);
        // The same forced layout as Tab1ActivityTest.scrollTo: select, measure and lay out the
        // decor at its size, then idle, so the article page gets created.
        list.setSelection(1);
        View decor = act.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        // instantiateItem on a page that already exists returns the fragment created during that
        // layout.
        ArticleFragment first = (ArticleFragment) home.pager.getAdapter().instantiateItem(home.pager, 0);
        ListView rows = first.getView().findViewById(R.id.list_view);
        // The large-title style is checked on row 1 of the first page.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.title1_container).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.title).getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.content1)).getText().toString().startsWith("买卖、抵押"));

        // 无单位时下拉：先取单位列表，再加载首页
        list.setSelection(0);
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        // The empty company id is the case under test.
        uis.currentCompanyID = "";
        final HomePageInfo old = uis.homePageInfo;
        Tab11ActivityTest.pull(home);
        StandInServerRule.idleUntil(() -> uis.homePageInfo != old);
        assertEquals("C001", uis.currentCompanyID);
        assertNotSame(old, uis.homePageInfo);
    }
}

/*
 * Robolectric tests for SwipeMenuScrollJsonContainer paging over JSON RPC against the server
 * started by StandInServerRule. setUp points serviceUrl at that server and builds
 * FunctionIntroductionActivity. It wraps the activity's list view with an adapter that binds each
 * Msg title, and records every load callback in loads as "page:isEmpty". Each test registers a
 * parameter supplier through listUser, triggers loads, and waits on the size of loads. loads is
 * the only sign that a page has finished, so every wait and assertion counts its entries.
 */
package com.selrovex.frame.component;

import android.widget.LinearLayout;

import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.WhawkScrollJsonAdapter;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.mine.FunctionIntroductionActivity;
import com.selrovex.standin.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * 分页 RPC 列表（无调用方）：方法名取自 map 的 "method"，page 为 PageBean；V[0] 本页条目、V[1] 分页信息（替身服务器的消息分页）
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuScrollJsonContainerTest {

    /**
     * Starts the server for each test; its address is read in setUp.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * Row type handed to the container as Msg.class; the field names match the row keys Title and
     * IsRead that the message list returns.
     */
    public static class Msg {
        String Title;
        boolean IsRead;
    }

    private FunctionIntroductionActivity act;
    private SwipeMenuListView list;
    private WhawkScrollJsonAdapter<Msg> adapter;
    private SwipeMenuScrollJsonContainer<Msg> container;
    /**
     * One entry per load callback, in call order; tests compare its string form, e.g. "[1:false,
     * 2:false]".
     */
    private final List<String> loads = new ArrayList<>();
    /**
     * Not final: failedPageIsAskedAgain swaps it mid-test, and the supplier in listUser reads the
     * field on every request rather than a copy taken once.
     */
    private String method = "OnLineServiceMS_BLL.APPAPIBLL.QueryApp_SendLogList";

    @Before
    public void setUp() {
        // serviceUrl is static, so it must be set before the container sends anything and it stays
        // set for later tests.
        WhawkApplication.userInfoSave.serviceUrl = "http://" + server.address + "/api";
        act = Robolectric.buildActivity(FunctionIntroductionActivity.class).setup().get();
        list = act.findViewById(R.id.list_view);
        // Only the title text of ad_function_introduction is bound; IsRead is not shown.
        adapter = new WhawkScrollJsonAdapter<Msg>(act, R.layout.ad_function_introduction) {
            @Override
            protected void convert(BaseAdapterHelper helper, Msg item) {
                helper.setText(R.id.title, item.Title);
            }
        };
        container = new SwipeMenuScrollJsonContainer<>(act, adapter, list, Msg.class);
        container.addLoadListener((curPage, isEmpty) -> loads.add(curPage + ":" + isEmpty));
    }

    /**
     * The supplier builds a fresh map on each call, so a changed method field takes effect on the
     * next page request.
     */
    private void listUser(final String userId) {
        container.addScrollListener(listView -> {
            Map<String, Object> map = new HashMap<>();
            map.put("method", method);
            map.put("userId", userId);
            return map;
        });
    }

    /**
     * 第1页10条，上拉按服务器返回的 CurPage 取第2页，共12条
     */
    @Test
    public void pagesFollowServerPageBean() throws Exception {
        // User U0002 has 12 messages on the server: 10 on page 1 and 2 on page 2.
        listUser("U0002");
        container.reloadDataNoLoading(true);
        StandInServerRule.idleUntil(() -> loads.size() == 1);
        assertEquals(10, adapter.getCount());
        assertEquals("预约办理提醒", adapter.getItem(1).Title);

        //上一页完成前的上拉被忽略，像用户那样重复上拉
        loadMoreUntil(2);
        // 10 + 2 = 12 shows page 2 was appended to page 1, not swapped in for it.
        assertEquals(12, adapter.getCount());
        assertEquals("[1:false, 2:false]", loads.toString());
    }

    /**
     * A load-more issued while the previous page is still in flight is ignored, so this repeats
     * the pull. Each round idles the main looper and sleeps 50 ms for the network thread. The cap
     * of 200 rounds makes a stuck container fail the assertions instead of hanging the test.
     */
    private void loadMoreUntil(int count) throws Exception {
        for (int i = 0; i < 200 && loads.size() < count; i++) {
            container.onDTListLoadMore();
            StandInServerRule.idleUntil(() -> true);
            Thread.sleep(50);
        }
    }

    /**
     * 上拉第2页失败后，再次上拉仍请求第2页
     */
    @Test
    public void failedPageIsAskedAgain() throws Exception {
        listUser("U0002");
        container.reloadDataNoLoading(true);
        StandInServerRule.idleUntil(() -> loads.size() == 1);
        // An unknown method makes the page 2 request fail; the listener reports that as "2:true".
        method = "OnLineServiceMS_BLL.APPAPIBLL.Missing";
        loadMoreUntil(2);
        method = "OnLineServiceMS_BLL.APPAPIBLL.QueryApp_SendLogList";
        // The retry must ask for page 2 again, not page 3: the third entry is "2:false" and the
        // row count is 10 + 2.
        loadMoreUntil(3);
        assertEquals("[1:false, 2:true, 2:false]", loads.toString());
        assertEquals(12, adapter.getCount());
    }

    /**
     * 第1页为空：告知监听者为空，并在列表旁显示无数据界面
     */
    @Test
    public void emptyFirstPageShowsNoDataView() throws Exception {
        // U9999 has no messages, so page 1 comes back empty.
        listUser("U9999");
        // Captured before loading so its children can be counted; the cast relies on the list
        // sitting directly in a LinearLayout.
        LinearLayout parent = (LinearLayout) list.getParent();
        container.reloadDataNoLoading(true);
        StandInServerRule.idleUntil(() -> loads.size() == 1);
        assertEquals("[1:true]", loads.toString());
        assertEquals(0, adapter.getCount());
        // Two children: the list plus the no-data view added beside it.
        assertEquals(2, parent.getChildCount());
    }
}

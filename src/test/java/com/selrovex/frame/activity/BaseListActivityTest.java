/*
 * Robolectric tests for BaseFragmentActivity and for the list base classes BaseListActivity and
 * BaseListFragment, which page through server messages via SwipeMenuScrollContainer. Test
 * subclasses at the bottom supply the adapter and the request parameters. params joins docViewUrl
 * with a path and adds a userId, so the loading tests point docViewUrl at the running server
 * before building a screen. The expected counts rely on the server returning pages of ten, twelve
 * messages for U0002 and none for U9999. Loads finish asynchronously, so the tests wait with the
 * rule's idleUntil rather than a single looper idle.
 */
package com.selrovex.frame.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.WhawkScrollAdapter;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.SwipeMenuListView;
import com.selrovex.frame.fragment.BaseListFragment;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 未用的基类：BaseFragmentActivity；BaseListActivity / BaseListFragment 经 SwipeMenuScrollContainer 分页加载替身服务器的消息（表单协议），
 * 无网络时提示设置网络
 */
@RunWith(RobolectricTestRunner.class)
public class BaseListActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * 进入列表即加载第1页（10条），上拉加载第2页（共12条）后关闭上拉；下拉重新从第1页开始
     */
    @Test
    public void listPagesThroughFormProtocol() throws Exception {
        WhawkApplication.userInfoSave.docViewUrl = "http://" + server.address + "/m";
        MessageList act = Robolectric.buildActivity(MessageList.class).setup().get();
        StandInServerRule.idleUntil(() -> act.listview.getAdapter().getCount() >= 10);
        assertEquals(10, act.adapter.getCount());
        // Ten items is a full page, so more may follow and pull-to-load stays on.
        assertTrue(pullLoadEnabled(act.listview));

        //上一页完成前的上拉被忽略（isRefreshing），像用户那样重复上拉
        for (int i = 0; i < 200 && act.adapter.getCount() < 12; i++) {
            act.scroll.onDTListLoadMore();
            StandInServerRule.idleUntil(() -> true);
            // The sleep gives the request thread time between tries, and the bounded loop makes a
            // broken load fail the assertion instead of hanging.
            Thread.sleep(50);
        }
        // Page 2 holds only two items, fewer than a full page, which switches pull-to-load off.
        StandInServerRule.idleUntil(() -> !pullLoadEnabled(act.listview));
        assertEquals(12, act.adapter.getCount());
        assertFalse(pullLoadEnabled(act.listview));

        act.scroll.onDTListRefresh();
        // A refresh replaces the list with page 1 instead of appending to it.
        StandInServerRule.idleUntil(() -> act.adapter.getCount() == 10);
        assertEquals(10, act.adapter.getCount());
        // Checks the content as well as the count, using the second item of page 1.
        assertEquals("预约办理提醒", act.adapter.getItem(1).get("Title"));
    }

    /**
     * 上拉第2页失败：收起加载状态，下次上拉重新请求第2页
     */
    @Test
    public void failedLoadMoreIsAskedAgain() throws Exception {
        WhawkApplication.userInfoSave.docViewUrl = "http://" + server.address + "/m";
        MessageList act = Robolectric.buildActivity(MessageList.class).setup().get();
        StandInServerRule.idleUntil(() -> act.adapter.getCount() >= 10);
        // Pointing at a path the server does not serve makes the page-2 request fail.
        act.path = "/Public/Missing";
        act.scroll.onDTListLoadMore();
        // Gives the failed request time to complete before the path is restored.
        Thread.sleep(1000);
        StandInServerRule.idleUntil(() -> true);
        act.path = "/Public/SendLogList";
        for (int i = 0; i < 100 && act.adapter.getCount() < 12; i++) {
            act.scroll.onDTListLoadMore();
            StandInServerRule.idleUntil(() -> true);
            Thread.sleep(50);
        }
        // A count of twelve means the retry asked for page 2 again, so the failure did not advance
        // the page number.
        assertEquals(12, act.adapter.getCount());
    }

    /**
     * 列表碎片：显示给用户时加载；视图建立前设为可见不出错
     */
    @Test
    public void listFragmentLoadsWhenShown() throws Exception {
        WhawkApplication.userInfoSave.docViewUrl = "http://" + server.address + "/m";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageFragment f = new MessageFragment();
        f.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // Only this call, made after commitNow created the views, is expected to start the load.
        f.setUserVisibleHint(true);
        StandInServerRule.idleUntil(() -> f.adapter.getCount() > 0);
        assertEquals(10, f.adapter.getCount());
    }

    /**
     * 列表放在 RelativeLayout 中：第1页为空，再次加载有数据时显示列表
     */
    @Test
    public void relativeParentShowsDataAfterEmptyPage() throws Exception {
        WhawkApplication.userInfoSave.docViewUrl = "http://" + server.address + "/m";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageFragment f = new RelativeMessageFragment();
        // U9999 has no messages, so the first page comes back empty and the list, child 0 of the
        // RelativeLayout, is hidden.
        f.userId = "U9999";
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        StandInServerRule.idleUntil(() -> ((ViewGroup) f.getView()).getChildAt(0).getVisibility() == View.GONE);
        f.userId = "U0002";
        // Switching to a user with messages and showing the fragment again triggers a reload.
        f.setUserVisibleHint(true);
        StandInServerRule.idleUntil(() -> f.adapter.getCount() > 0);
        assertEquals(10, f.adapter.getCount());
        assertEquals(View.VISIBLE, ((ViewGroup) f.getView()).getChildAt(0).getVisibility());
    }

    /**
     * 无网络时不设置界面，弹出网络设置提示
     */
    @Test
    public void noNetworkAsksForSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the base class shows the settings dialog and never runs the view
        // setup, leaving listview null.
        shadowOf(cm).setActiveNetworkInfo(null);
        MessageList act = Robolectric.buildActivity(MessageList.class).setup().get();
        assertNull(act.listview);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(act.getString(R.string.common_util_network_title), shadowOf(dialog).getTitle().toString());
    }

    /**
     * 碎片页面基类：注入布局与控件（布局中没有的控件只记日志），标题栏返回关闭页面
     */
    @Test
    public void fragmentScreenInjectsAndGoesBack() {
        FragmentScreen act = Robolectric.buildActivity(FragmentScreen.class).setup().get();
        // done stays null because welcome_container is not in this layout; the base class only
        // logs the missing view.
        assertTrue(act.list != null && act.inited);
        assertNull(act.done);
        act.findViewById(R.id.nav_left).performClick();
        assertTrue(act.isFinishing());
    }

    /**
     * 返回键先弹出返回栈中的碎片，栈空时才关闭页面
     */
    @Test
    public void backPopsFragmentFirst() {
        FragmentScreen act = Robolectric.buildActivity(FragmentScreen.class).setup().get();
        act.getSupportFragmentManager().beginTransaction().add(new Fragment(), "f").addToBackStack(null).commit();
        act.getSupportFragmentManager().executePendingTransactions();
        // The first back press only pops the fragment transaction.
        act.onBackPressed();
        assertFalse(act.isFinishing());
        assertEquals(0, act.getSupportFragmentManager().getBackStackEntryCount());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @com.selrovex.frame.annotation.Inject(value = R.layout.a_function_introduction, back = true)
    public static class FragmentScreen extends BaseFragmentActivity {
        @com.selrovex.frame.annotation.Inject(R.id.list_view)
        SwipeMenuListView list;
        @com.selrovex.frame.annotation.Inject(value = R.id.welcome_container, close = true)
        View done;
        boolean inited;

        @Override
        protected void init() {
            inited = true;
        }
    }

    /**
     * mEnablePullLoad is private, so it is read by reflection. If the field is renamed, the test
     * fails with an AssertionError rather than passing.
     */
    private static boolean pullLoadEnabled(SwipeMenuListView list) {
        try {
            java.lang.reflect.Field f = SwipeMenuListView.class.getDeclaredField("mEnablePullLoad");
            f.setAccessible(true);
            return f.getBoolean(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A single adapter shared by all list subjects, binding each item's Title to the title view.
     */
    private static WhawkScrollAdapter adapter(Context ctx) {
        return new WhawkScrollAdapter(ctx, R.layout.ad_function_introduction, new ArrayList<Map<String, Object>>()) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                helper.setText(R.id.title, String.valueOf(item.get("Title")));
            }
        };
    }

    /**
     * docViewUrl is read on every call, so it must be set before the first load.
     */
    private static Map<String, Object> params(String path, String userId) {
        Map<String, Object> map = new HashMap<>();
        map.put("url", WhawkApplication.userInfoSave.docViewUrl + path);
        map.put("userId", userId);
        return map;
    }

    public static class MessageList extends BaseListActivity {
        WhawkScrollAdapter adapter;
        /**
         * Mutable so that a test can point the next request at another path.
         */
        String path = "/Public/SendLogList";

        @Override
        protected void init() {
            adapter = adapter(this);
            setAdapter(adapter);
        }

        @Override
        public Map<String, Object> scrollGetRequestParam(SwipeMenuListView listView) {
            return params(path, "U0002");
        }
    }

    public static class MessageFragment extends BaseListFragment {
        WhawkScrollAdapter adapter;
        /**
         * Tests change this to choose which user's messages load.
         */
        String userId = "U0002";

        @Override
        protected void init() {
            adapter = adapter(mContext);
            setAdapter(adapter);
        }

        @Override
        public Map<String, Object> scrollGetRequestParam(SwipeMenuListView listView) {
            return params("/Public/SendLogList", userId);
        }
    }

    public static class RelativeMessageFragment extends MessageFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RelativeLayout root = new RelativeLayout(inflater.getContext());
            // Builds the list in code and stores it in the inherited listview field, which gives
            // the list a RelativeLayout parent for the empty-state path.
            listview = new SwipeMenuListView(inflater.getContext(), null);
            root.addView(listview);
            return root;
        }
    }
}

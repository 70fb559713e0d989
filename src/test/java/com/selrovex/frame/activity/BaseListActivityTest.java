package com.selrovex.frame.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;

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
        assertTrue(pullLoadEnabled(act.listview));

        //上一页完成前的上拉被忽略（isRefreshing），像用户那样重复上拉
        for (int i = 0; i < 200 && act.adapter.getCount() < 12; i++) {
            act.scroll.onDTListLoadMore();
            StandInServerRule.idleUntil(() -> true);
            Thread.sleep(50);
        }
        StandInServerRule.idleUntil(() -> !pullLoadEnabled(act.listview));
        assertEquals(12, act.adapter.getCount());
        assertFalse(pullLoadEnabled(act.listview));

        act.scroll.onDTListRefresh();
        StandInServerRule.idleUntil(() -> act.adapter.getCount() == 10);
        assertEquals(10, act.adapter.getCount());
        assertEquals("预约办理提醒", act.adapter.getItem(1).get("Title"));
    }

    /**
     * 列表碎片：显示给用户时加载
     */
    @Test
    public void listFragmentLoadsWhenShown() throws Exception {
        WhawkApplication.userInfoSave.docViewUrl = "http://" + server.address + "/m";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MessageFragment f = new MessageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.setUserVisibleHint(true);
        StandInServerRule.idleUntil(() -> f.adapter.getCount() > 0);
        assertEquals(10, f.adapter.getCount());
    }

    /**
     * 无网络时不设置界面，弹出网络设置提示
     */
    @Test
    public void noNetworkAsksForSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MessageList act = Robolectric.buildActivity(MessageList.class).setup().get();
        assertNull(act.listview);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(act.getString(R.string.common_util_network_title), shadowOf(dialog).getTitle().toString());
    }

    /**
     * 碎片页面基类：注入布局与控件，标题栏返回关闭页面
     */
    @Test
    public void fragmentScreenInjectsAndGoesBack() {
        FragmentScreen act = Robolectric.buildActivity(FragmentScreen.class).setup().get();
        assertTrue(act.list != null && act.inited);
        act.findViewById(R.id.nav_left).performClick();
        assertTrue(act.isFinishing());
    }

    @com.selrovex.frame.annotation.Inject(value = R.layout.a_function_introduction, back = true)
    public static class FragmentScreen extends BaseFragmentActivity {
        @com.selrovex.frame.annotation.Inject(R.id.list_view)
        SwipeMenuListView list;
        boolean inited;

        @Override
        protected void init() {
            inited = true;
        }
    }

    private static boolean pullLoadEnabled(SwipeMenuListView list) {
        try {
            java.lang.reflect.Field f = SwipeMenuListView.class.getDeclaredField("mEnablePullLoad");
            f.setAccessible(true);
            return f.getBoolean(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static WhawkScrollAdapter adapter(Context ctx) {
        return new WhawkScrollAdapter(ctx, R.layout.ad_function_introduction, new ArrayList<Map<String, Object>>()) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                helper.setText(R.id.title, String.valueOf(item.get("Title")));
            }
        };
    }

    private static Map<String, Object> params() {
        Map<String, Object> map = new HashMap<>();
        map.put("url", WhawkApplication.userInfoSave.docViewUrl + "/Public/SendLogList");
        map.put("userId", "U0002");
        return map;
    }

    public static class MessageList extends BaseListActivity {
        WhawkScrollAdapter adapter;

        @Override
        protected void init() {
            adapter = adapter(this);
            setAdapter(adapter);
        }

        @Override
        public Map<String, Object> scrollGetRequestParam(SwipeMenuListView listView) {
            return params();
        }
    }

    public static class MessageFragment extends BaseListFragment {
        WhawkScrollAdapter adapter;

        @Override
        protected void init() {
            adapter = adapter(mContext);
            setAdapter(adapter);
        }

        @Override
        public Map<String, Object> scrollGetRequestParam(SwipeMenuListView listView) {
            return params();
        }
    }
}

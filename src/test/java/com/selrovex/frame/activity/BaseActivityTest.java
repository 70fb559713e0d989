/*
 * Robolectric tests for BaseActivity, driven through two real screens, AboutUsActivity and
 * FunctionIntroductionActivity, and the nested NetScreen subclass. The server rule runs for every
 * test. Several tests change static flags on WhawkApplication.userInfoSave, which the base class
 * reads for its idle lock and its permission check. Time-dependent behaviour is driven by idling
 * the main looper, so posted toasts, animations and timers run only when a test advances it.
 */
package com.selrovex.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.SwipeMenuListView;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.mine.AboutUsActivity;
import com.selrovex.jzrealestateregistrationapp.activity.mine.FunctionIntroductionActivity;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 页面基类：注入与返回、点击防抖、水波纹跳转、loading 与吐司、空数据界面、无操作锁定、恢复时的权限检查、网络变化
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * 关于我们 → 功能介绍（注入的点击，1秒内的第二次点击被丢弃）→ 标题栏返回关闭页面
     */
    @Test
    public void injectedClickOpensScreenOnceAndBackCloses() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.go_functionIntroduction).performClick();
        // The second click comes straight after the first, inside the debounce window, so only one
        // activity start is recorded.
        about.findViewById(R.id.go_functionIntroduction).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(FunctionIntroductionActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(about).getNextStartedActivity());

        FunctionIntroductionActivity intro = Robolectric.buildActivity(FunctionIntroductionActivity.class, next).setup().get();
        SwipeMenuListView list = intro.findViewById(R.id.list_view);
        assertTrue(list.getAdapter().getCount() > 0);
        intro.findViewById(R.id.nav_left).performClick();
        assertTrue(intro.isFinishing());
        // Leaving through the title bar sets no result, so the result stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(intro).getResultCode());
    }

    /**
     * 带水波纹跳转：以 153 启动并带起点与颜色；目标页返回时交回二者，原页面收起水波纹后恢复内容
     */
    @Test
    public void rippleJumpHandsPointAndColorBack() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The array is the ripple's start point and the int is its colour.
        about.jump2Activity(FunctionIntroductionActivity.class, new int[]{120, 300}, 0xFF3366CC);
        ShadowActivity.IntentForResult started = shadowOf(about).getNextStartedActivityForResult();
        assertEquals(153, started.requestCode);
        assertArrayEquals(new int[]{120, 300}, started.intent.getIntArrayExtra("location"));

        FunctionIntroductionActivity intro = Robolectric.buildActivity(FunctionIntroductionActivity.class, started.intent).setup().get();
        // The colour reaches the target screen through the intent.
        assertEquals(0xFF3366CC, intro.mColor);
        intro.onBackPressed();
        // A back press in the target returns RESULT_OK together with the start point, which the
        // caller uses to collapse the ripple back to its origin.
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        Intent result = shadowOf(intro).getResultIntent();
        assertArrayEquals(new int[]{120, 300}, result.getIntArrayExtra("location"));

        shadowOf(about).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The first child of the content view wraps the page, and its second child is the page
        // content, which stays hidden while the ripple collapses.
        ViewGroup frame = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        View content = frame.getChildAt(1);
        assertEquals(0f, content.getAlpha(), 0f);
        // Three seconds of looper time is enough for the collapse to finish and the content to
        // fade back in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1f, content.getAlpha(), 0f);
    }

    /**
     * loading 框由吐司关闭；空数据界面加在列表旁，有数据时移除
     */
    @Test
    public void progressToastsAndEmptyState() {
        FunctionIntroductionActivity intro = Robolectric.buildActivity(FunctionIntroductionActivity.class).setup().get();
        intro.showProgress();
        assertTrue(intro.progress.isShowing());
        intro.toastError("网络错误");
        // toastError dismisses the progress dialog and clears the field.
        assertNull(intro.progress);
        // The toast is shown only after the posted work on the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络错误", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        SwipeMenuListView list = intro.findViewById(R.id.list_view);
        LinearLayout parent = (LinearLayout) list.getParent();
        intro.showNoData(list, false);
        // The empty-state view is added as a sibling in the list's parent, and showData removes it
        // again.
        assertEquals(2, parent.getChildCount());
        intro.showData(list, false);
        assertEquals(1, parent.getChildCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /**
     * 登录后开启无操作验证：前台无操作超过 frontDeskStayTime 秒，转为需要验证登录密码
     */
    @Test
    public void idleTimeLocksLoggedInUser() throws Exception {
        WhawkApplication.userInfoSave.isTimeValidate = true;
        WhawkApplication.userInfoSave.isLogin = true;
        // Sets one second of idle time, with the lock flag cleared beforehand so the test can see
        // it become set.
        WhawkApplication.userInfoSave.frontDeskStayTime = 1;
        WhawkApplication.userInfoSave.isBackgroundResumeValidate = false;
        Robolectric.buildActivity(FunctionIntroductionActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after start, nothing is locked yet.
        assertFalse(WhawkApplication.userInfoSave.isBackgroundResumeValidate);
        // Both wall time and looper time move past the one-second limit, so the check fires
        // whichever clock the timer reads.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(WhawkApplication.userInfoSave.isBackgroundResumeValidate);
    }

    /**
     * 已记为授权但权限已被收回时，恢复页面改为清除标记并退出
     */
    @Test
    public void restoreWithoutPermissionsExits() {
        WhawkApplication.userInfoSave.putBoolean("isGranted", true);
        ActivityController<FunctionIntroductionActivity> c = Robolectric.buildActivity(FunctionIntroductionActivity.class);
        // Restoring with a bundle runs the permission check. The permissions are not granted here,
        // so the stored flag must be cleared.
        c.create(new Bundle()).start().restoreInstanceState(new Bundle());
        assertFalse(WhawkApplication.userInfoSave.getBoolean("isGranted"));
        assertTrue(c.get().isFinishing());
    }

    /**
     * 运行时注册的网络广播把连接变化交给 onNetWorkChangeResult
     */
    @Test
    public void networkChangeReachesHook() {
        NetScreen act = Robolectric.buildActivity(NetScreen.class).setup().get();
        // A disconnected Wi-Fi NetworkInfo, so the hook should see the Wi-Fi type and no
        // connection.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        // Broadcast delivery happens on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnectivityManager.TYPE_WIFI, act.netType);
        assertFalse(act.hasNet);
    }

    @com.selrovex.frame.annotation.Inject(R.layout.a_function_introduction)
    public static class NetScreen extends BaseActivity {
        /**
         * The defaults differ from the expected values, so the assertions prove that the hook ran.
         */
        int netType = -1;
        boolean hasNet = true;

        @Override
        protected void init() {
        }

        @Override
        protected void onNetWorkChangeResult(int netType, boolean hasNet) {
            this.netType = netType;
            this.hasNet = hasNet;
        }
    }
}

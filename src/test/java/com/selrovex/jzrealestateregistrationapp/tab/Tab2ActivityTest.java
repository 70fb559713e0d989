/*
 * Tests the Tab2Activity web tab hosted in MainTabActivity. The H5Page helpers run the page: the
 * PageHistory shadow records pages and the debugging flag, AppStorage is a rule, and call and
 * answer invoke a page function and read its callback. open loads the config, starts on tab 1, and
 * stores the Tab2Activity view and WebView in fields for the tests. Requests from the page that
 * need login, permissions or a camera result go through MainTabActivity, and the result returns to
 * the page as a callback string.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.util.PhotoUtil;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginActivity;
import com.selrovex.jzrealestateregistrationapp.utils.h5.H5Page;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * “我的办件”标签（Tab2Activity）的网页，以及首页（MainTabActivity）代标签页中的网页接收权限和页面结果
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5Page.PageHistory.class)
public class Tab2ActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();
    @Rule
    public H5Page.AppStorage storage = new H5Page.AppStorage();
    /**
     * Set by open; wv and tab stay null if no Tab2Activity fragment is found.
     */
    private MainTabActivity tabs;
    private WebView wv;
    private View tab;

    private void open() throws Exception {
        // Loaded before the activity is built, because the page address is checked against
        // docViewUrl.
        H5Page.loadConfig();
        // tabId 1 starts on the Tab2Activity tab.
        MainTabActivity.tabId = 1;
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof Tab2Activity) {
                tab = f.getView();
                wv = tab.findViewById(R.id.webView);
            }
        }
    }

    /** 打开本单位的个人中心；页面要用户信息时经本标签登录，登录结果交回页面 */
    @Test
    public void myCenterLoadsAndLoginAnswersPage() throws Exception {
        open();
        // The address must be docViewUrl plus the centre path, with com set to the current company
        // C001 and a time parameter whose value is not checked.
        assertTrue(H5Page.page(wv).startsWith(WhawkApplication.userInfoSave.docViewUrl + "/Biz/MyCenter?com=C001&time="));
        // The user agent must contain this marker.
        assertTrue(wv.getSettings().getUserAgentString().contains("GDBDCBMAPP<k>"));

        H5Page.call(wv, "getUserInfo", "null");
        // Polls until a start for result is recorded; peek leaves it in place for the get that
        // follows.
        StandInServerRule.idleUntil(new StandInServerRule.Condition() {
            public boolean met() {
                return shadowOf(tabs).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult login = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // 登录页登录成功时保存的用户
        WhawkApplication.userInfoSave.user.setUserID("U0001");
        WhawkApplication.userInfoSave.user.setRealName("张三");
        shadowOf(tabs).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("login_success", true));
        String answer = H5Page.answer(wv);
        // The answer must have the form cb(...).
        assertTrue(answer, answer.startsWith("cb(") && answer.contains("U0001"));
    }

    /** 发布版（不可调试的应用）不开启网页远程调试 */
    @Test
    public void releaseBuildKeepsRemoteDebuggingOff() throws Exception {
        open();
        // PageHistory records whether remote debugging was turned on; it must stay false here.
        assertFalse(H5Page.PageHistory.debugging);
    }

    /** 页面中的图片等加载失败时页面照常显示，不显示无数据页 */
    @Test
    public void subresourceErrorKeepsPage() throws Exception {
        open();
        // Reports an error for a favicon resource of the site itself, with a null error argument.
        shadowOf(wv).getWebViewClient().onReceivedError(wv, H5Page.subresource(WhawkApplication.userInfoSave.docViewUrl + "/favicon.ico"), null);
        assertEquals(View.GONE, tab.findViewById(R.id.noData_container).getVisibility());
    }

    /** 本站链接在本页打开，外站链接交给系统浏览器 */
    @Test
    public void foreignLinkLeavesForBrowser() throws Exception {
        open();
        String own = WhawkApplication.userInfoSave.docViewUrl + "/Biz/Detail?id=1";
        // A link to the site itself returns true and is loaded in the same WebView.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, own));
        assertEquals(own, H5Page.page(wv));
        // A foreign link also returns true, but the WebView stays on the site's page and an intent
        // carrying the foreign address is started instead.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://news.example.org/a.html"));
        assertEquals(own, H5Page.page(wv));
        assertEquals("https://news.example.org/a.html", shadowOf(tabs).getNextStartedActivity().getDataString());
    }

    /** 标签页中的网页拍照，由首页申请权限、接收相机结果；拒绝权限时首页不关闭并答复空 */
    @Test
    public void takePhotoFromTabRoutesThroughMainTab() throws Exception {
        open();
        H5Page.call(wv, "takePhoto", "null");
        // Grants the permission request that MainTabActivity made for the page; a camera capture
        // intent must follow.
        H5Page.answerPermissions(tabs, true);
        ShadowActivity.IntentForResult camera = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Writes the bytes abc where the photo is expected. The page must then receive them in
        // Base64 as YWJj.
        File photo = new File(Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName);
        FileOutputStream out = new FileOutputStream(photo);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        shadowOf(tabs).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(H5Page.cb("\"YWJj\""), H5Page.answer(wv));

        // With the camera denied, scanQrCode must set h5PermissionsType to 1. A refusal then
        // answers the page with an empty string, and the activity is not finishing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        H5Page.call(wv, "scanQrCode", "null");
        StandInServerRule.idleUntil(new StandInServerRule.Condition() {
            public boolean met() {
                return WhawkApplication.userInfoSave.h5PermissionsType == 1;
            }
        });
        H5Page.answerPermissions(tabs, false);
        assertEquals(H5Page.cb("\"\""), H5Page.answer(wv));
        assertFalse(tabs.isFinishing());
    }
}

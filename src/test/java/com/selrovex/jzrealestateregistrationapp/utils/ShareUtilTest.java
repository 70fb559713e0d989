/*
 * Checks ShareUtil's share sheet. Each test opens MainTabActivity on the home tab, calls
 * ShareUtil.share and clicks one item. With no client installed, each item closes the sheet and
 * shows a toast naming the client to install. One test swaps WhawkApplication.api for a proxy to
 * capture the WeChat request. Another installs QQ and Weibo package entries in the shadow package
 * manager and checks that detection passes and the QQ friend share goes to the listener without a
 * toast.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.selrovex.jzrealestateregistrationapp.utils.h5.H5Page;
import com.selrovex.standin.StandInServerRule;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 分享框：各项先查客户端，没有时提示安装
 */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();
    /**
     * Mounts external storage at the app's directory and clears FileProvider's cached roots before
     * and after each test.
     */
    @Rule
    public H5Page.AppStorage storage = new H5Page.AppStorage();

    private MainTabActivity tabs;

    @Before
    public void openHomeTab() {
        // Static and read by the activity, so it is set before the build.
        MainTabActivity.tabId = 0;
        tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    private void tapItem(int item) throws Exception {
        // Resets toasts so the wait below only ends on a toast from this click.
        ShadowToast.reset();
        // The arguments are two false flags, the activity and its qqShareListener, the page
        // address, the title, the content and an empty image path.
        ShareUtil.share(false, false, tabs, tabs.qqShareListener, "http://config.example/m/share", "标题", "内容", "");
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Checked before clicking, so the test fails if the sheet hides the item.
        assertEquals(View.VISIBLE, sheet.findViewById(item).getVisibility());
        sheet.findViewById(item).performClick();
        // The toast may be posted later, so the test waits for it before checking that the sheet
        // closed.
        StandInServerRule.idleUntil(() -> DownloadSaveFileUtilTest.toastText() != null);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void eachItemAsksForItsMissingClient() throws Exception {
        tapItem(R.id.weixin);
        assertEquals("请安装微信客户端后再试！", DownloadSaveFileUtilTest.toastText());
        tapItem(R.id.weixin_circle);
        assertEquals("请安装微信客户端后再试！", DownloadSaveFileUtilTest.toastText());
        tapItem(R.id.qqFriend);
        assertEquals("请安装QQ客户端后再试！", DownloadSaveFileUtilTest.toastText());
        tapItem(R.id.qqZone);
        assertEquals("请安装QQ客户端后再试！", DownloadSaveFileUtilTest.toastText());
        tapItem(R.id.weibo);
        assertEquals("请安装新浪微博客户端后再试！", DownloadSaveFileUtilTest.toastText());
    }

    /** 分享到朋友圈：没给图片、取不到缩略图时仍分享，用应用图标 */
    @Test
    public void momentsShareWithoutPictureStillSends() throws Exception {
        final SendMessageToWX.Req[] sent = {null};
        // A dynamic proxy for IWXAPI records the argument of sendReq. Every boolean method returns
        // true, so any check the share path makes through the API passes. Other methods return
        // null.
        WhawkApplication.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if ("sendReq".equals(method.getName())) {
                        sent[0] = (SendMessageToWX.Req) args[0];
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        ShareUtil.share(false, false, tabs, tabs.qqShareListener, "http://config.example/m/share", "标题", "内容", "");
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin_circle).performClick();
        StandInServerRule.idleUntil(() -> sent[0] != null);
        // The moments item sends with the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent[0].scene);
        // With an empty image path, a thumbnail is still attached.
        assertNotNull(sent[0].message.thumbData);
    }

    /** 识别已装的客户端：QQ 三个包名之一，微博不分大小写；有 QQ 时点 QQ 好友经 QQ SDK 分享，不提示，监听收到它的答复 */
    @Test
    public void installedClientsAreRecognisedAndNotAskedFor() throws Exception {
        // Nothing is installed yet, so both checks start false.
        assertFalse(ShareUtil.isQQClientAvailable(tabs));
        assertFalse(ShareUtil.isWeiboAvailable(tabs));
        PackageInfo qq = new PackageInfo();
        // One of the QQ package names the check accepts.
        qq.packageName = "com.tencent.minihd.qq";
        shadowOf(tabs.getPackageManager()).installPackage(qq);
        PackageInfo weibo = new PackageInfo();
        // An upper-case package name still counts as Weibo.
        weibo.packageName = "COM.SINA.WEIBO";
        shadowOf(tabs.getPackageManager()).installPackage(weibo);
        assertTrue(ShareUtil.isQQClientAvailable(tabs));
        assertTrue(ShareUtil.isWeiboAvailable(tabs));

        ShadowToast.reset();
        final UiError[] heard = {null};
        // This listener records onError, so the test can see that the QQ SDK answered.
        ShareUtil.share(false, false, tabs, new IUiListener() {
            public void onComplete(Object o) {
            }

            public void onError(UiError uiError) {
                heard[0] = uiError;
            }

            public void onCancel() {
            }
        }, "http://config.example/m/share", "标题", "内容", "/images/share_logo.png");
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.qqFriend).performClick();
        // Runs the posted click handling before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        // No toast means the installed QQ was used rather than asked for.
        assertNull(ShadowToast.getLatestToast());
        assertNotNull(heard[0]);
    }
}

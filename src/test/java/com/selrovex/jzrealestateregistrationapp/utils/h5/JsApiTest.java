/*
 * Checks the JsApi methods that a page inside WebActivity calls through the JavaScript bridge.
 * open() loads config from the server rule and points WebActivity.url at docViewUrl +
 * "/Biz/Apply". It then builds the activity and takes its WebView. call() sends one bridge call
 * through H5Page and then drains the main looper. Results are read from started intents, from
 * H5Page.answer callback text, from dialogs and toasts, and from fields in the shared
 * UserInfoSave. Permission requests are answered with H5Page.answerPermissions.
 */
package com.selrovex.jzrealestateregistrationapp.utils.h5;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.milaria.encrypt.FileUtils;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.util.PhotoUtil;
import com.selrovex.frame.util.qrcode.scanning.ScannerCodeActivity;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.activity.mine.RecordVideoActivity;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * H5 调用的原生方法（JsApi），页面在网页（WebActivity）中经 js 桥调用，以及权限、页面结果的转交
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5Page.PageHistory.class)
public class JsApiTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();
    @Rule
    public H5Page.AppStorage storage = new H5Page.AppStorage();
    private WebActivity web;
    private android.webkit.WebView wv;

    /**
     * Shared static state that the calls read and write.
     */
    private static UserInfoSave uis() {
        return WhawkApplication.userInfoSave;
    }

    private void open() throws Exception {
        H5Page.loadConfig();
        // Static and read when the activity is built, so it is set first.
        WebActivity.url = uis().docViewUrl + "/Biz/Apply";
        web = Robolectric.buildActivity(WebActivity.class).setup().get();
        wv = web.findViewById(R.id.webView);
    }

    private String call(String method, String argJson) throws Exception {
        String ret = H5Page.call(wv, method, argJson);
        // Runs the work the call posts to the main thread, such as started screens and dialogs,
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return ret;
    }

    private Intent started(Class<?> cls) {
        // Takes the next started intent and checks its class.
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void dismissWebViewClosesPage() throws Exception {
        open();
        // "null" is the JSON null argument.
        assertEquals("{\"code\":0}", call("dismissWebView", "null"));
        assertTrue(web.isFinishing());
    }

    /** 未登录时打开登录页（请求码1000），登录页返回后答复；已登录时直接答复用户 */
    @Test
    public void getUserInfoLogsInFirst() throws Exception {
        open();
        call("getUserInfo", "null");
        // Without a logged-in user, the call opens LoginActivity for request code 1000 instead of
        // answering.
        ShadowActivity.IntentForResult login = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1000, login.requestCode);
        // Login returns with login_success false, so the page gets an empty string.
        shadowOf(web).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("login_success", false));
        assertEquals(H5Page.cb("\"\""), H5Page.answer(wv));

        // Filling in the ID and name is enough for the next call to answer with the user.
        uis().user.setUserID("U0001");
        uis().user.setRealName("张三");
        call("getUserInfo", "null");
        String answer = H5Page.answer(wv);
        assertTrue(answer, answer.contains("U0001") && answer.contains("张三"));
    }

    /** 用户ID和姓名都有时才替换当前用户 */
    @Test
    public void completUserInfoNeedsIdAndName() throws Exception {
        open();
        call("completUserInfo", "{\"UserID\":\"U0009\"}");
        // The ID alone does not replace the current user.
        assertFalse("U0009".equals(uis().user.getUserID()));
        call("completUserInfo", "{\"UserID\":\"U0009\",\"RealName\":\"王五\"}");
        assertEquals("王五", uis().user.getRealName());
    }

    @Test
    public void goHomeOpensHomeTab() throws Exception {
        // Set to a non-zero tab first so the reset to 0 can be observed.
        MainTabActivity.tabId = 2;
        open();
        call("goHome", "null");
        started(MainTabActivity.class);
        assertEquals(0, MainTabActivity.tabId);
        assertTrue(web.isFinishing());
    }

    /** 先要存储权限，同意后询问并下载 */
    @Test
    public void downLoadFileAsksPermissionThenDownloads() throws Exception {
        open();
        // Deleted first so the exists() check below proves the download.
        new File(Constants.SDCARD_DOWNLOAD_PATH, "guide.pdf").delete();
        call("downLoadFile", "\"/FileOperate/Download?filename=guide.pdf\"");
        // The type is recorded as 3, and storage is requested with code 123 for two permissions.
        // After that, a confirm dialog and then a success dialog must appear in order.
        assertEquals(3, uis().h5PermissionsType);
        assertEquals(123, shadowOf(web).getLastRequestedPermission().requestCode);
        assertEquals(2, H5Page.answerPermissions(web, true).length);
        H5Page.dialog("是否将该文件保存到本地？").findViewById(R.id.submit).performClick();
        H5Page.dialog("guide.pdf下载成功");
        assertTrue(new File(Constants.SDCARD_DOWNLOAD_PATH, "guide.pdf").exists());
    }

    /** 分享页面给出的地址，分享框中微信未安装时提示 */
    @Test
    public void shareOpensShareSheet() throws Exception {
        open();
        // The address is passed as a JSON string, hence the quotes.
        call("share", "\"" + uis().docViewUrl + "/APP/Download\"");
        assertEquals(uis().docViewUrl + "/APP/Download", web.shareUrl);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.weixin).performClick();
        StandInServerRule.idleUntil(new StandInServerRule.Condition() {
            public boolean met() {
                return H5Page.toast() != null;
            }
        });
        assertEquals("请安装微信客户端后再试！", H5Page.toast());
    }

    /** 同意权限后打开扫码页；扫码页取消时答复空 */
    @Test
    public void scanQrCodeOpensScannerAfterPermission() throws Exception {
        open();
        call("scanQrCode", "null");
        // Scanning asks for three permissions before the scanner opens.
        assertEquals(3, H5Page.answerPermissions(web, true).length);
        // The scanner is built from the intent the call started.
        ScannerCodeActivity scanner = Robolectric.buildActivity(ScannerCodeActivity.class, started(ScannerCodeActivity.class)).setup().get();
        // Backing out of the scanner makes the page get an empty string.
        scanner.onBackPressed();
        assertEquals(H5Page.cb("\"\""), H5Page.answer(wv));
    }

    /** 录像页收到页面给的时长、说明和订单号 */
    @Test
    public void takeVideoOpensRecorderWithPageSettings() throws Exception {
        open();
        // Numbers are sent as JSON strings and arrive as int extras.
        call("takeVideo", "{\"videoMinTime\":\"3\",\"videoTime\":\"20\",\"videoDes\":\"请朗读\",\"onlyOrderId\":\"O1\"}");
        Intent rec = started(RecordVideoActivity.class);
        assertEquals(3, rec.getIntExtra("videoMinTime", 0));
        assertEquals(20, rec.getIntExtra("videoTime", 0));
        assertEquals("请朗读", rec.getStringExtra("videoDes"));
        assertEquals("O1", rec.getStringExtra("onlyOrderId"));
    }

    @Test
    public void thirdTakeVideoAnswersOneWhenPermitted() throws Exception {
        open();
        call("thirdTakeVideo", "null");
        // Four permissions; once they are granted, the page gets "1".
        assertEquals(4, H5Page.answerPermissions(web, true).length);
        assertEquals(H5Page.cb("\"1\""), H5Page.answer(wv));
    }

    /** 新安装（还没有应用目录）时拍照，已有权限或先申请权限：相机把照片写到给它的地址，照片以 base64 交给页面 */
    @Test
    public void takePhotoAnswersBase64OfPhoto() throws Exception {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        // First pass: the permissions are already granted, so the camera starts with no request.
        // Second pass: they are denied and then allowed through the request.
        freshInstall();
        open();
        call("takePhoto", "null");
        shootAndAnswer();

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perms);
        freshInstall();
        call("takePhoto", "null");
        H5Page.answerPermissions(web, true);
        shootAndAnswer();
    }

    /** 应用在没有自己目录的手机上启动 */
    private static void freshInstall() {
        FileUtils.deleteFileOrDirs(new File(Constants.SDCARD_PATH));
        // Runs application startup again with the app directory gone.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** 相机（替身）把 JPEG 写到给它的地址（不建目录）后返回 */
    private void shootAndAnswer() throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera must be started for request code 91.
        assertEquals(91, camera.requestCode);
        // Writes without creating directories, so this only works if the app recreated the image
        // directory itself.
        FileOutputStream out = new FileOutputStream(Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        out.close();
        shadowOf(web).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The page gets the base64 of the four bytes written, with slashes escaped as \/ in the
        // JSON.
        assertEquals(H5Page.cb("\"\\/9j\\/2Q==\""), H5Page.answer(wv));
    }

    /** 拒绝权限时关闭网页；从设置页回来时重新检查权限 */
    @Test
    public void permissionRefusedClosesPageAndSettingsRecheck() throws Exception {
        open();
        call("thirdTakeVideo", "null");
        // The permissions are granted only after the request, as if the user granted them
        // elsewhere.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Returning from settings with request code 16061 rechecks the permissions. The page then
        // gets "1" and h5PermissionsType is reset to 0.
        web.onActivityResult(16061, Activity.RESULT_CANCELED, null);
        assertEquals(H5Page.cb("\"1\""), H5Page.answer(wv));
        assertEquals(0, uis().h5PermissionsType);

        // With camera denied and the request refused, the web page closes.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        call("scanQrCode", "null");
        H5Page.answerPermissions(web, false);
        assertTrue(web.isFinishing());
    }

    /** 在浏览器中打开页面给的地址 */
    @Test
    public void jump2BrowserOpensUrl() throws Exception {
        open();
        call("jump2Browser", "{\"url\":\"https://example.org/pay\",\"msg\":\"选择浏览器\"}");
        // The flag is set before the chooser starts.
        assertTrue(uis().isJump2Browser);
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an intent whose data is the address the page gave.
        assertEquals("https://example.org/pay", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    /** 网页（不是首页标签）里的页面报未读数：没有“我的”标签，不出错 */
    @Test
    public void unreadCountFromWebPageIsIgnored() throws Exception {
        open();
        // H5Page.call adds the data wrapper, so this is the same shape the tab page sends; here
        // there is no Mine tab to update.
        call("SendLogNoReadCount", "{\"noReadCount\":\"3\",\"showDesktopBadge\":\"1\"}");
        assertFalse(web.isFinishing());
    }

    /** 按厂商设置桌面角标；小米留到退到后台时 */
    @Test
    public void setBadgeNumberByManufacturer() throws Exception {
        open();
        // For samsung, the last broadcast must carry the badge action and the count.
        ShadowBuild.setManufacturer("samsung");
        call("setBadgeNumber", "5");
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(5, badge.getIntExtra("badge_count", 0));

        // For Xiaomi, no broadcast is checked; the count is kept in badgeNum.
        ShadowBuild.setManufacturer("Xiaomi");
        call("setBadgeNumber", "7");
        assertEquals(7, web.badgeNum);
    }
}

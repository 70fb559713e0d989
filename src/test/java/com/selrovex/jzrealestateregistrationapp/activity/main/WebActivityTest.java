package com.selrovex.jzrealestateregistrationapp.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.util.filepicker.activity.ImagePickFilePickerActivity;
import com.selrovex.frame.util.filepicker.filter.entity.ImageFile;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.utils.h5.H5Page;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 网页（WebActivity）：打开地址、错误页、外部链接回到本应用、返回、页面选文件、下载、存图、分享文字
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5Page.PageHistory.class)
public class WebActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();
    @Rule
    public H5Page.AppStorage storage = new H5Page.AppStorage();
    /**
     * Set by show on every build, so it always refers to the WebView of the most recently built
     * screen.
     */
    private WebView wv;

    private static UserInfoSave uis() {
        return WhawkApplication.userInfoSave;
    }

    private WebActivity open(String path) throws Exception {
        H5Page.loadConfig();
        // WebActivity.url is static and must be set before the build in show, because setup() runs
        // the whole create path in one call.
        WebActivity.url = uis().docViewUrl + path;
        return show(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class));
    }

    private WebActivity show(Intent intent) {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        wv = web.findViewById(R.id.webView);
        return web;
    }

    /** 欢迎页协议对话框中点《用户协议》 */
    @Test
    public void agreementLinkOpensPageForCurrentCompany() throws Exception {
        // The welcome screen is built with no launcher intent, only so that its agreement dialog
        // comes up.
        Activity welcome = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView content = H5Page.dialog("《用户协议》").findViewById(R.id.dialog_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        // The intent fired by the span is fed straight to show, so the web screen gets exactly the
        // extras the dialog sent.
        WebActivity web = show(shadowOf(welcome).getNextStartedActivity());

        String loaded = H5Page.page(wv);
        // Only the prefix is compared, because the time parameter changes on every run. The loaded
        // URL is passed as the message so a failure shows it.
        assertTrue(loaded, loaded.startsWith(uis().docViewUrl + "/Public/NoticeContent?sc=S001&ct=103121&com=C001&time="));
        assertEquals("用户协议", ((BaseTitleView) web.findViewById(R.id.base_title)).getTextViewTitle().getText().toString());
        assertTrue(wv.getSettings().getUserAgentString().contains("GDBDCBMAPP<k>"));
    }

    /** 错误页标题显示无数据页，点重新加载 */
    @Test
    public void errorTitleShowsNoDataAndReloadReloads() throws Exception {
        WebActivity web = open("/Biz/Any");
        // Feeds an error title straight to the chrome client. The test then waits for the
        // resulting toast, because that toast is set asynchronously.
        shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "500 Internal Server Error");
        StandInServerRule.idleUntil(new StandInServerRule.Condition() {
            public boolean met() {
                return H5Page.toast() != null;
            }
        });
        assertEquals(View.VISIBLE, web.findViewById(R.id.noData_container).getVisibility());
        assertEquals("网络错误，请稍后再试！", H5Page.toast());
        web.findViewById(R.id.reload).performClick();
        // One tap on reload must cause exactly one WebView reload.
        assertEquals(1, shadowOf(wv).getReloadInvocations());
    }

    /** 冷启动时外部链接带 orderId 回到本应用，先取配置再打开结果页；页面中的非http链接交给其他应用 */
    @Test
    public void deepLinkOpensResultPageAndAppLinksLeave() throws Exception {
        // Marks the privacy policy as accepted before the cold start, as LoginScreens.remember
        // does.
        uis().putBoolean("isGranted", true);
        // A deep link with the app's own scheme and an orderId. The screen must fetch the
        // configuration first and only then load the page, so the test waits for any loaded page.
        WebActivity web = show(new Intent(Intent.ACTION_VIEW, Uri.parse("jzrealestateregistrationapp://pay?orderId=A123")));
        StandInServerRule.idleUntil(new StandInServerRule.Condition() {
            public boolean met() {
                return H5Page.page(wv) != null;
            }
        });
        // The orderId from the link is carried into the ResultPage query, followed by com and a
        // changing time value.
        assertTrue(H5Page.page(wv).startsWith(uis().docViewUrl + "/APP/ResultPage?orderId=A123&com=C001&time="));

        Intent pay = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp?appId=1"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "pay.app";
        info.activityInfo.name = "pay.app.Main";
        // Registers one activity that handles the alipays intent, so the package manager can
        // resolve it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pay, info);
        // A resolvable non-http link is handed to that app: the callback returns true and the same
        // URI is started.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, pay.getDataString()));
        assertEquals(pay.getData(), shadowOf(web).getNextStartedActivity().getData());
        // No activity is registered for this weixin link, so the callback returns false and
        // nothing is started.
        assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "weixin://nothing/installed"));

        // 外站链接交给系统浏览器，不在带原生接口的网页中打开
        String page = H5Page.page(wv);
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://news.example.org/a.html"));
        // The page in the WebView stays the same, and the outside link goes to a separately
        // started activity.
        assertEquals(page, H5Page.page(wv));
        assertEquals("https://news.example.org/a.html", shadowOf(web).getNextStartedActivity().getDataString());
    }

    /** 发布版（不可调试的应用）不开启网页远程调试 */
    @Test
    public void releaseBuildKeepsRemoteDebuggingOff() throws Exception {
        open("/Biz/Any");
        assertFalse(H5Page.PageHistory.debugging);
    }

    /** 页面中的图片等加载失败时页面照常显示，不显示无数据页 */
    @Test
    public void subresourceErrorKeepsPage() throws Exception {
        WebActivity web = open("/Biz/Any");
        // H5Page.subresource builds a request for a resource that is not the main frame. The error
        // itself is passed as null.
        shadowOf(wv).getWebViewClient().onReceivedError(wv, H5Page.subresource(uis().serviceUrl + "/favicon.ico"), null);
        assertEquals(View.GONE, web.findViewById(R.id.noData_container).getVisibility());
    }

    /** 标题栏返回回到上一页（带 isBefore），没有上一页时关闭 */
    @Test
    public void titleBackLoadsPreviousPageOrFinishes() throws Exception {
        WebActivity web = open("/Biz/List");
        String first = H5Page.page(wv);
        // A same-site link is loaded into this WebView, and the callback's return value is not
        // checked here.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, uis().docViewUrl + "/Biz/Detail?id=1");
        assertEquals(uis().docViewUrl + "/Biz/Detail?id=1", H5Page.page(wv));
        View back = ((BaseTitleView) web.findViewById(R.id.base_title)).getLinearLayoutLeft();

        back.performClick();
        // Back reloads the first URL with "&isBefore=true" appended instead of using WebView
        // history, and the screen stays open.
        assertEquals(first + "&isBefore=true", H5Page.page(wv));
        assertFalse(web.isFinishing());
        // With no page to go back to, back must close the screen. The 1.1 second sleep keeps the
        // second tap from being dropped as a double click.
        shadowOf(wv).setCanGoBack(false);
        Thread.sleep(1100);
        back.performClick();
        assertTrue(web.isFinishing());
    }

    /** 页面引入了 dsbridge.js 时返回键先问页面的 nativeBack，页面同意才关闭 */
    @Test
    public void backKeyAsksPageWithDsBridge() throws Exception {
        WebActivity web = open("/Biz/Form");
        Object javaObj = shadowOf(wv).getJavascriptInterface("java_obj");
        // Hands the page source to java_obj's showSource. A script tag that loads dsbridge.js
        // marks the page as using the bridge.
        javaObj.getClass().getMethod("showSource", String.class).invoke(javaObj, "<script src=\"js/dsbridge.js\"></script>");
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The bridge exchange runs in order. After dsinit the native side asks whether the page
        // has nativeBack (callbackId 1). A true answer makes it call nativeBack (callbackId 2),
        // and only a true answer to that call finishes the screen.
        H5Page.call(wv, "_dsb.dsinit", "null");
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().contains("\"method\":\"_hasJavascriptMethod\",\"callbackId\":1"));
        H5Page.call(wv, "_dsb.returnValue", "{\"id\":1,\"data\":true,\"complete\":true}");
        assertTrue(shadowOf(wv).getLastEvaluatedJavascript().contains("\"method\":\"nativeBack\",\"callbackId\":2"));
        assertFalse(web.isFinishing());
        H5Page.call(wv, "_dsb.returnValue", "{\"id\":2,\"data\":true,\"complete\":true}");
        assertTrue(web.isFinishing());
    }

    /** 页面要图片时打开选图页，选中的图片交回页面 */
    @Test
    public void imageInputPicksImagesForPage() throws Exception {
        WebActivity web = open("/Biz/Upload");
        H5Page.Picked picked = new H5Page.Picked();
        assertTrue(shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, picked, H5Page.accept("image/*")));
        Intent pick = shadowOf(web).getNextStartedActivity();
        assertEquals(ImagePickFilePickerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(9, pick.getIntExtra("MaxNumber", 0));

        File img = new File(Constants.SDCARD_IMG_PATH, "a.jpg");
        img.getParentFile().mkdirs();
        img.createNewFile();
        // The picked image is returned under "ResultPickImage". The page callback must get one
        // array holding one Uri that ends in a.jpg.
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("ResultPickImage", new ArrayList<>(Arrays.asList(new ImageFile(img.getPath())))));
        assertEquals(1, picked.got.size());
        assertEquals(1, picked.got.get(0).length);
        assertTrue(picked.got.get(0)[0].toString().endsWith("a.jpg"));
    }

    /** 其他类型用文件选择器，取消时页面收到 null；人脸核身页面要视频时录像 */
    @Test
    public void otherInputUsesFilePickerAndCancelAnswersNull() throws Exception {
        WebActivity web = open("/Biz/Upload");
        H5Page.Picked picked = new H5Page.Picked();
        // A PDF accept type opens LFilePickerActivity instead of the image picker.
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, picked, H5Page.accept("application/pdf"));
        Intent pick = shadowOf(web).getNextStartedActivity();
        assertEquals(com.leon.lfilepickerlibrary.ui.LFilePickerActivity.class.getName(), pick.getComponent().getClassName());
        // Cancelling must still answer the page, with a null value, so picked.got holds one null
        // entry.
        shadowOf(web).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(1, picked.got.size());
        assertNull(picked.got.get(0));

        // Camera permission is granted first. The "video/webank" accept type then starts
        // ACTION_VIDEO_CAPTURE, and the recorded URI becomes the second answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, picked, H5Page.accept("video/webank"));
        Intent video = shadowOf(web).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
        shadowOf(web).receiveResult(video, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/video/1")));
        assertEquals("content://media/video/1", picked.got.get(1)[0].toString());
    }

    /** 页面下载先询问，确定后保存到下载目录 */
    @Test
    public void pageDownloadAsksThenSavesFile() throws Exception {
        open("/Biz/Docs");
        // The target file is deleted first, so the size check proves that this download wrote it.
        new File(Constants.SDCARD_DOWNLOAD_PATH, "guide.pdf").delete();
        // The file name comes from the filename query parameter. User agent and content
        // disposition are empty, and the content length is 0.
        shadowOf(wv).getDownloadListener().onDownloadStart(uis().docViewUrl + "/FileOperate/Download?filename=guide.pdf", "", "", "application/pdf", 0);
        Dialog ask = H5Page.dialog("是否将该文件保存到本地？");
        // Confirming in the ask dialog starts the save. The test then requires the success dialog
        // that names the file.
        ask.findViewById(R.id.submit).performClick();
        H5Page.dialog("guide.pdf下载成功");
        assertTrue(new File(Constants.SDCARD_DOWNLOAD_PATH, "guide.pdf").length() > 0);
    }

    /** 长按网络图片询问后保存；非网络图片不询问 */
    @Test
    public void longPressOnImageAsksThenSavesIt() throws Exception {
        WebActivity web = open("/Biz/Article");
        // A data: image is not a network image, so the long press returns false and no save dialog
        // appears.
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,AA"));
        assertFalse(shadowOf(wv).getOnLongClickListener().onLongClick(wv));

        File dir = new File(Constants.SDCARD_IMG_PATH);
        // Files already in the folder are counted first, so the check below needs exactly one new
        // file.
        int before = dir.exists() ? dir.list().length : 0;
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, uis().serviceUrl + "/images/banner1.png"));
        assertTrue(shadowOf(wv).getOnLongClickListener().onLongClick(wv));
        H5Page.dialog("是否将该图片保存到本地？").findViewById(R.id.submit).performClick();
        H5Page.dialog("保存成功");
        assertEquals(before + 1, dir.list().length);
    }

    /** 分享的标题、描述、图片取自服务器 */
    @Test
    public void shareTextComesFromServer() throws Exception {
        final WebActivity web = open("/Biz/Any");
        // The share fields are filled once appShare has arrived from the server, so the test waits
        // for it before reading them.
        StandInServerRule.idleUntil(new StandInServerRule.Condition() {
            public boolean met() {
                return web.appShare != null;
            }
        });
        assertEquals("不动产登记服务", web.shareTitle);
        assertEquals("手机上查询和办理不动产登记", web.shareContent);
        assertTrue(web.sharePicUrl, web.sharePicUrl.endsWith("/images/share_logo.png"));
    }
}

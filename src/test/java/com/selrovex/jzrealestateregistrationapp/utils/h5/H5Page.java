/*
 * Test helpers that act as the web page, because Robolectric's WebView runs no JavaScript. They
 * call native code through the _dsbridge interface and wait for callback answers. They also build
 * file-chooser parameters and failed subresource requests, and answer system permission requests.
 * Alongside these are a rule for app storage and waits for config, dialogs and toasts. Every wait
 * polls a condition through StandInServerRule.idleUntil. PageHistory only takes effect in tests
 * that install it with @Config(shadows = ...).
 */
package com.selrovex.jzrealestateregistrationapp.utils.h5;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.standin.StandInServerRule;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试用：网页中的页面所做的事（Robolectric 的 WebView 不运行js）：经 dsbridge.js 调用原生、页面历史、选文件；
 * 以及应用目录、系统权限框的回答、等待配置、对话框和吐司
 */
public final class H5Page {

    /**
     * Only static members; not meant to be instantiated.
     */
    private H5Page() {
    }

    /**
     * 真实 WebView 中 loadUrl("javascript:…") 只执行js，不换页面也不进历史；Robolectric 的 WebView 没有历史。
     * 这里让页面地址（非 javascript:）进入历史，page() 为最后打开的页面地址；debugging 为最后设定的远程调试开关。
     */
    @Implements(WebView.class)
    public static class PageHistory extends ShadowWebView {
        /**
         * Static, so it holds the last value set through any WebView.
         */
        public static boolean debugging;
        private String page;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }

        @Override
        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            // Calls super first so ShadowWebView still records the loaded URL for its own getters.
            super.loadUrl(url, headers);
            // For example, loadUrl("javascript:cb(...)") leaves page and history unchanged, while
            // loading a page URL updates both.
            if (!url.startsWith("javascript:")) {
                page = url;
                pushEntryToHistory(url);
            }
        }

        public String page() {
            return page;
        }
    }

    public static String page(WebView wv) {
        // The cast only works when PageHistory is the configured WebView shadow.
        return ((PageHistory) shadowOf(wv)).page();
    }

    /**
     * 应用的目录（Constants.SDCARD，首次读取时定下）所在的外部存储已挂载，FileProvider 以它为根。
     * FileProvider 把根目录缓存在静态变量中：前后都清掉，不影响其他测试。
     */
    public static class AppStorage extends ExternalResource {
        @Override
        protected void before() throws Exception {
            // Cleared before the new root is set, so FileProvider does not reuse a root cached by
            // an earlier test.
            clearFileProviderCache();
            File sdcard = new File(com.selrovex.frame.constants.Constants.SDCARD);
            // Creates the directory before it is set as the external storage root.
            sdcard.mkdirs();
            ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
            ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        }

        @Override
        protected void after() {
            try {
                clearFileProviderCache();
            } catch (Exception e) {
                // after() cannot throw checked exceptions, so reflection failures are wrapped.
                throw new IllegalStateException(e);
            }
        }

        private static void clearFileProviderCache() throws Exception {
            // Reads FileProvider's private static sCache by reflection; a missing field throws
            // NoSuchFieldException.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        }
    }

    /**
     * 页面调用 window._dsbridge.call(method, {"data":arg,"_dscbstub":"cb"})，arg 为 JSON 文本
     */
    public static String call(WebView wv, String method, String argJson) throws Exception {
        Object bridge = shadowOf(wv).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        // argJson must already be JSON text. For example, call(wv, "getDate", "\"2020\"") sends
        // {"data":"2020","_dscbstub":"cb"}, so string arguments need their own quotes.
        return (String) call.invoke(bridge, method, "{\"data\":" + argJson + ",\"_dscbstub\":\"cb\"}");
    }

    /**
     * 异步方法交给页面回调 cb 的答复（js 文本），等待至多约20秒
     */
    public static String answer(final WebView wv) throws InterruptedException {
        StandInServerRule.idleUntil(new StandInServerRule.Condition() {
            @Override
            public boolean met() {
                String js = shadowOf(wv).getLastEvaluatedJavascript();
                // Only JavaScript that starts by calling the stub named cb counts as the answer.
                return js != null && js.startsWith("cb(");
            }
        });
        return shadowOf(wv).getLastEvaluatedJavascript();
    }

    /**
     * 页面回调 cb 收到的 data 为 value 时的 js
     */
    public static String cb(String valueJson) {
        // For example, cb("\"1\"") gives cb({"code":0,"data":"1"}.data);delete window.cb, the
        // exact text that answer() returns.
        return "cb({\"code\":0,\"data\":" + valueJson + "}.data);delete window.cb";
    }

    /**
     * 向替身服务器取配置，docViewUrl 等可用后返回
     */
    public static void loadConfig() throws InterruptedException {
        LoadConfigUrlUtil.getInstance().loadConfigUrl(RuntimeEnvironment.getApplication(), null);
        StandInServerRule.idleUntil(new StandInServerRule.Condition() {
            @Override
            public boolean met() {
                String url = WhawkApplication.userInfoSave.docViewUrl;
                // Empty counts as not loaded yet.
                return url != null && !url.isEmpty();
            }
        });
    }

    /**
     * 等待显示内容为 content 的对话框
     */
    public static Dialog dialog(final String content) throws InterruptedException {
        // One-element holder so the anonymous class can store the match.
        final Dialog[] found = new Dialog[1];
        StandInServerRule.idleUntil(new StandInServerRule.Condition() {
            @Override
            public boolean met() {
                Dialog d = ShadowDialog.getLatestDialog();
                TextView tv = d == null ? null : (TextView) d.findViewById(R.id.dialog_content);
                // Each poll checks only the latest dialog. It must be showing, have a
                // dialog_content view and contain the text, not equal it.
                if (d != null && d.isShowing() && tv != null && tv.getText().toString().contains(content)) {
                    found[0] = d;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** 页面中 input type=file 的 accept 为 type 时的选择参数 */
    public static WebChromeClient.FileChooserParams accept(final String type) {
        // Multiple selection with one accept type; createIntent returns null.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /** 页面收到的所选文件 */
    public static class Picked implements ValueCallback<Uri[]> {
        /**
         * One entry per callback call, so tests can count the answers as well as read them.
         */
        public final List<Uri[]> got = new ArrayList<>();

        public void onReceiveValue(Uri[] value) {
            got.add(value);
        }
    }

    /** 系统权限框中用户同意或拒绝，结果交给页面的宿主 */
    public static String[] answerPermissions(Activity host, boolean allow) {
        ShadowActivity.PermissionsRequest req = shadowOf(host).getLastRequestedPermission();
        // The results start as 0 (PERMISSION_GRANTED) for every permission. Allow also grants the
        // permissions at the application level so later checks see them. Refusal fills the results
        // with -1 (PERMISSION_DENIED).
        int[] results = new int[req.requestedPermissions.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        } else {
            Arrays.fill(results, -1);
        }
        // Delivered straight to the host's callback. The requested names are returned so tests can
        // count them.
        host.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        return req.requestedPermissions;
    }

    /** 页面中的子资源（图片等）加载失败 */
    public static WebResourceRequest subresource(final String url) {
        // isForMainFrame is false, so the failure is treated as a subresource, not as the page.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    public static String toast() {
        // Null when no toast has been shown; the toast's view is read as a TextView.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}

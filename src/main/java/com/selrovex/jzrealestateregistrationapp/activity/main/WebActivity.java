/*
 * Hosts the app's web front end in a bridged WebView and supplies the native services its pages
 * rely on: file choosing, file downloads, saving long-pressed images, QR scanning, camera capture,
 * login results and social sharing. On the first onResume the views and WebView clients are set up
 * once, then the start page is loaded with company-id and timestamp parameters. A deep link or a
 * return from an external app reloads a result page instead. Pending page requests are answered by
 * completing GDApplication.handler once permission or activity results arrive, and
 * userInfoSave.h5PermissionsType picks the action and is reset to 0 afterwards. A timer polls the
 * page source for the dsbridge script, and the result decides how the back key behaves.
 */
package com.selrovex.jzrealestateregistrationapp.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.milaria.encrypt.BASE64Encoder;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.data.VersionInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.FileUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.ImageUtil;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.frame.util.PhotoUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.filepicker.activity.AudioPickFilePickerActivity;
import com.selrovex.frame.util.filepicker.activity.ImagePickFilePickerActivity;
import com.selrovex.frame.util.filepicker.activity.VideoPickFilePickerActivity;
import com.selrovex.frame.util.filepicker.filter.entity.AudioFile;
import com.selrovex.frame.util.filepicker.filter.entity.ImageFile;
import com.selrovex.frame.util.filepicker.filter.entity.VideoFile;
import com.selrovex.frame.util.qrcode.scanning.OnRxScannerListener;
import com.selrovex.frame.util.qrcode.scanning.ScannerCodeActivity;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.frame.util.toast.Toasty;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.application.GDApplication;
import com.selrovex.jzrealestateregistrationapp.bean.APPShare;
import com.selrovex.jzrealestateregistrationapp.utils.DownloadSaveFileUtil;
import com.selrovex.jzrealestateregistrationapp.utils.DownloadSaveImgUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDownloadDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.ShareUtil;
import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.DWebView;
import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.OnReturnValue;
import com.selrovex.jzrealestateregistrationapp.utils.h5.JsApi;
import com.selrovex.jzrealestateregistrationapp.utils.h5.MimeTypeUtils;
import com.selrovex.jzrealestateregistrationapp.utils.h5.WBH5FaceVerifySDK;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.leon.lfilepickerlibrary.utils.Constant;
import com.orhanobut.logger.Logger;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.EasyPermissions;

@Inject(value = R.layout.a_web)
public class WebActivity extends ClickActivity implements EasyPermissions.PermissionCallbacks {

    private final static String TAG = "WebActivity";
    /**
     * Start page. Because the field is static, the result-page URL that loadUrl writes into it
     * persists across instances of this activity and is used by every later load.
     */
    public static String url = "http://192.168.106.49/WeChat/Public/RealVeriftyText";

    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;
    @Inject(R.id.pb)
    private ProgressBar pb;
    @Inject(R.id.noData_container)
    private LinearLayout ll_noData_container;
    @Inject(value = R.id.reload, click = true)
    private Button btn_reload;
    @Inject(R.id.webView)
    private DWebView wv;
    /**
     * isError records a failed main-frame load so the no-data panel stays up. isFirst guards the
     * one-time setup in onResume. isOpenApp marks a deep link or external-app launch so the next
     * resume reloads. isAgreement is set by loadUrl. hasDsBridge is set by the source poll and
     * read by onKeyDown.
     */
    private boolean isError, isLocalTitle, isFirst, isOpenApp, isAgreement, hasDsBridge;
    private String jsStr, orderId;
    /**
     * Holds the callback from the latest onShowFileChooser. onActivityResult answers it exactly
     * once, with Uris or null, for request codes 256, 512, 768 and 1024.
     */
    private ValueCallback<Uri[]> updateFile;

    private SsoHandler mSsoHandler;
    public APPShare appShare;
    /**
     * Share defaults. loadData replaces the title, content and picture only with non-empty values
     * from the server.
     */
    public String shareUrl = "", shareTitle = "汴易登", shareContent = "开封市不动产登记交易平台APP", sharePicUrl = "";
    private Oauth2AccessToken mAccessToken;
    private WbShareHandler shareHandler;
    private WbShareCallback mWbShareCallback;
    public IUiListener qqShareListener;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        GDBarTool.StatusBarLightMode(mAct);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.reload:
                showProgress();
                wv.reload();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets the onResume that follows read its deep-link data instead of
        // the original launch intent.
        setIntent(intent);
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void onResume() {
        super.onResume();
        String basicUrl = url;
        Intent intent = getIntent();

        // When this flag is set, the intent data is skipped once and the flag cleared, so resuming
        // after a browser visit does not treat the old data as a new deep link.
        if (userInfoSave.isJump2Browser) {
            userInfoSave.isJump2Browser = false;
        } else {
            Uri uri = intent.getData();
            if (uri != null) {
                String host = uri.getHost();
                String query = uri.getQuery();
                String path = uri.getPath();
                orderId = uri.getQueryParameter("orderId");

                // A link with an orderId, or with the host sesame, counts as an open-app return.
                // Replacing the intent with an empty one stops later resumes from handling the
                // same link again.
                if (StringUtil.isNotEmpty(orderId) || "sesame".equals(host)) {
                    isOpenApp = true;
                    setIntent(new Intent());
                }
                Logger.d("host=" + host + ", path=" + path + ", query=" + query + ", orderId=" + orderId);
            }
        }

        // Everything up to the matching else runs only once per activity instance, because isFirst
        // stays true afterwards.
        if (!isFirst) {
            isFirst = true;

            baseTitleView.getTextViewTitle().setText(getString(R.string.app_name));

            baseTitleView.getLinearLayoutRight().setVisibility(View.INVISIBLE);
            baseTitleView.getLinearLayoutLeft().setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (wv.canGoBack()) {
                        String beforeUrl = myBeforeLastUrl();

                        StringBuilder urlSb = new StringBuilder(beforeUrl);
                        if (!beforeUrl.contains("isBefore=")) {
                            if (beforeUrl.contains("com=")) {
                                urlSb.append("&isBefore=").append(true);
                            } else {
                                if (beforeUrl.contains("?")) {
                                    urlSb.append("&com=").append(userInfoSave.currentCompanyID).append("&time=").append(System.currentTimeMillis()).append("&isBefore=").append(true);
                                } else {
                                    urlSb.append("?com=").append(userInfoSave.currentCompanyID).append("&time=").append(System.currentTimeMillis()).append("&isBefore=").append(true);
                                }
                            }
                        }
                        Log.d("baseJsonRequest", "onSingleClick: " + urlSb.toString());
                        wv.loadUrl(urlSb.toString());
                        System.out.println("beforeUrl:" + urlSb.toString());

                        // The title bar is shown only when returning to the external host that
                        // isAppPage also lists; every other page hides it.
                        if (beforeUrl.contains("https://ida.webank.com/")) {
                            baseTitleView.setVisibility(View.VISIBLE);
                        } else {
                            baseTitleView.setVisibility(View.GONE);
                        }
                    } else {
                        // With no history left, the title button closes the activity.
                        finish();
                    }
                }
            });

            // Passed to shareHandler.doResultIntent in onActivityResult; every share outcome is
            // ignored.
            mWbShareCallback = new WbShareCallback() {
                @Override
                public void onWbShareSuccess() {
                }

                @Override
                public void onWbShareCancel() {
                }

                @Override
                public void onWbShareFail() {
                }
            };

            // Passed to Tencent.onActivityResultData in onActivityResult; it only prints the
            // completion object or the error message.
            qqShareListener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    System.out.println(o.toString());
                }

                @Override
                public void onError(UiError uiError) {
                    System.out.println(uiError.errorMessage);
                }

                @Override
                public void onCancel() {
                }
            };

            // Fires the share-info request, whose response fills appShare and the share fields
            // used by the share paths.
            loadData();

            // isLocalTitle is read only on the first resume, from the launch intent.
            isLocalTitle = intent.getBooleanExtra("isLocalTitle", false);

            WebSettings webSettings = wv.getSettings();
            // Appends the marker GDBDCBMAPP and the user's APP key wrapped in <k></k> to the
            // default user agent, so pages loaded here can recognise the app session.
            webSettings.setUserAgentString(webSettings.getUserAgentString() + "GDBDCBMAPP" + "<k>" + userInfoSave.user.getAPPKey() + "</k>");
            // Remote WebView debugging is enabled only when the installed build is flagged
            // debuggable.
            DWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);


            // clearCache(true) also removes disk-cached files, so the first load fetches fresh
            // content.
            wv.clearCache(true);
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    if (view.getUrl() != null) {
                        extraHeaders.put("Referer", view.getUrl());
                    }

                    System.out.println("url1:" + url);
                    System.out.println("url2:" + view.getUrl());
                    // Visibility follows the page being left (view.getUrl()) rather than the
                    // target url, or the agreement flag set in loadUrl.
                    if ((view.getUrl() != null && view.getUrl().contains("https://ida.webank.com/")) || isAgreement) {
                        baseTitleView.setVisibility(View.VISIBLE);
                    } else {
                        baseTitleView.setVisibility(View.GONE);
                    }

                    if (url.startsWith("http") && !isAppPage(url)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                        view.loadUrl(url, extraHeaders);
                        return true;
                    }
                    return openApp(url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The no-data panel is hidden only when no error was flagged, so a failed
                    // main-frame load keeps it visible after the page finishes.
                    super.onPageFinished(view, url);

                    hideProgress();

                    if (!isError) {
                        ll_noData_container.setVisibility(View.GONE);
                    }
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Subresource failures, such as a missing image, are ignored; only a failed
                    // main document shows the error panel and sets isError.
                    if (!request.isForMainFrame()) {
                        return;
                    }

                    hideProgress();
                    ll_noData_container.setVisibility(View.VISIBLE);
                    isError = true;
                }
            });

            wv.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    pb.setProgress(newProgress);
                    // The bar is hidden at 100 but never made visible again here; showProgress is
                    // expected to handle that.
                    if (newProgress == 100) {
                        pb.setVisibility(View.GONE);
                    }
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // Titles containing 404, 500 or rror (which matches both Error and error)
                    // count as failures. A normal title hides the panel unless isError is set. In
                    // that case the title only resets isError, so the next normal title is the one
                    // that hides the panel.
                    if ((title.contains("404")) || (title.contains("500")) || (title.contains("rror"))) {
                        hideProgress();
                        toastError("网络错误，请稍后再试！");
                        ll_noData_container.setVisibility(View.VISIBLE);
                        isError = true;
                    } else {
                        if (!isError) {
                            ll_noData_container.setVisibility(View.GONE);
                            if (!isLocalTitle) {
                            }
                        } else {
                            isError = false;
                        }
                    }
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // The callback is stored before any picker starts, so onActivityResult can
                    // answer it. The face-verify SDK gets first claim and, if it handles the
                    // chooser as a video recording, no picker is opened.
                    updateFile = filePathCallback;
                    boolean isRecordVideo = WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, filePathCallback, mAct, fileChooserParams);
                    if (isRecordVideo) {
                        return true;
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                            String[] acceptTypes = fileChooserParams.getAcceptTypes()[0].split(",");
                            if (acceptTypes.length == 1) {
                                if ("image/*".equals(acceptTypes[0])) {
                                    Intent pickIntent = new Intent(mAct, ImagePickFilePickerActivity.class);
                                    pickIntent.putExtra("IsNeedCamera", true);
                                    pickIntent.putExtra("MaxNumber", 9);
                                    pickIntent.putExtra("isNeedFolderList", true);
                                    startActivityForResult(pickIntent, 256);
                                } else if ("video/*".equals(acceptTypes[0])) {
                                    Intent pickIntent = new Intent(mAct, VideoPickFilePickerActivity.class);
                                    pickIntent.putExtra("IsNeedCamera", true);
                                    pickIntent.putExtra("MaxNumber", 9);
                                    pickIntent.putExtra("isNeedFolderList", true);
                                    pickIntent.putExtra("IsTakenAutoSelected", true);
                                    startActivityForResult(pickIntent, 512);
                                } else if ("audio/*".equals(acceptTypes[0])) {
                                    Intent pickIntent = new Intent(mAct, AudioPickFilePickerActivity.class);
                                    pickIntent.putExtra("IsNeedRecorder", true);
                                    pickIntent.putExtra("MaxNumber", 9);
                                    pickIntent.putExtra("isNeedFolderList", true);
                                    pickIntent.putExtra("IsTakenAutoSelected", true);
                                    startActivityForResult(pickIntent, 768);
                                } else {
                                    new LFilePicker()
                                            .withActivity(mAct)
                                            .withRequestCode(1024)
                                            .withTitle("文件选择")
                                            .withIconStyle(1)
                                            .withBackIcon(0)
                                            .withMutilyMode(true)
                                            .withMaxNum(9)
                                            .withStartPath(Constants.SDCARD)
                                            .withNotFoundBooks("至少选择一个文件")
                                            .withChooseMode(true)
                                            .withFileFilter(MimeTypeUtils.getSuffixs(acceptTypes))
                                            .start();
                                }
                            } else {
                                new LFilePicker()
                                        .withActivity(mAct)
                                        .withRequestCode(1024)
                                        .withTitle("文件选择")
                                        .withIconStyle(1)
                                        .withBackIcon(0)
                                        .withMutilyMode(true)
                                        .withMaxNum(9)
                                        .withStartPath(Constants.SDCARD)
                                        .withNotFoundBooks("至少选择一个文件")
                                        .withChooseMode(true)
                                        .withFileFilter(MimeTypeUtils.getSuffixs(acceptTypes))
                                        .start();
                            }
                        } else {
                            // With no accept types, or below Lollipop, the file picker opens with
                            // every suffix MimeTypeUtils knows.
                            new LFilePicker()
                                    .withActivity(mAct)
                                    .withRequestCode(1024)
                                    .withTitle("文件选择")
                                    .withIconStyle(1)
                                    .withBackIcon(0)
                                    .withMutilyMode(true)
                                    .withMaxNum(9)
                                    .withStartPath(Constants.SDCARD)
                                    .withNotFoundBooks("至少选择一个文件")
                                    .withChooseMode(true)
                                    .withFileFilter(MimeTypeUtils.getAllSuffixs())
                                    .start();
                        }
                    }
                    // Returning true commits to answering filePathCallback; onActivityResult does
                    // so for all four picker codes, with null on cancel.
                    return true;
                }

            });

            wv.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    System.out.println("将要下载的文件地址为：" + url);
                    PopDownloadDialogUtil.getInstance()
                            .initDialog(mAct)
                            .setTitleText("温馨提示")
                            .setContentText("是否将该文件保存到本地？")
                            .setCancelText("取消")
                            .setConfirmText("确定")
                            .showCancelButton(true)
                            .setConfirmClickListener(new PopDownloadDialogUtil.OnDialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                    DownloadSaveFileUtil.getInstance().downloadFile(mAct, StringUtil.toString(url));
                                }
                            })
                            .showDialog();
                }
            });

            wv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only image hits, including images inside links, offer a save dialog.
                    // Returning true consumes the long press; false lets default handling run.
                    WebView.HitTestResult hitTestResult = wv.getHitTestResult();
                    if (hitTestResult == null) {
                        return false;
                    }
                    switch (hitTestResult.getType()) {
                        case WebView.HitTestResult.IMAGE_TYPE:
                        case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                            final String imgUrl = hitTestResult.getExtra();
                            // Only network images are offered for saving. Any other scheme falls
                            // through to return false.
                            if (imgUrl.startsWith("http:") || imgUrl.startsWith("https:")) {
                                PopDialogUtil.getInstance().initDialog(mAct).setTitleText("温馨提示").setContentText("是否将该图片保存到本地？").setCancelText("取消").setConfirmText("确定").showCancelButton(true).setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        dialog.dismiss();
                                        DownloadSaveImgUtil.downloadImg(mAct, imgUrl);
                                    }
                                }).showDialog();
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            // Starts the 500 ms source poll and registers java_obj, which receives the page's html
            // from that poll.
            countDown();
            wv.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");

            // Registers the bridge API object under the default namespace (null), which is the
            // object bridged page calls reach.
            wv.addJavascriptObject(new JsApi(mAct, null), null);

            // The face-verify SDK adjusts the WebView settings after the clients above are
            // installed.
            WBH5FaceVerifySDK.getInstance().setWebViewSettings(wv, mAct);

            // The first page loads here only when the service URL is already known; otherwise the
            // config block below loads it.
            if (StringUtil.isNotEmpty(userInfoSave.serviceUrl)) {
                loadUrl();
            }
        } else if (isOpenApp) {
            if (StringUtil.isNotEmpty(userInfoSave.serviceUrl)) {
                loadUrl();
            }
        }

        // Without a service URL the config must be fetched first. This happens only once
        // userInfoSave reports isGranted; loadUrl runs when the config request finishes, and
        // nothing is loaded on timeout.
        if (StringUtil.isEmpty(userInfoSave.serviceUrl)) {
            if (userInfoSave.getBoolean("isGranted")) {
                app.initHawk();
                app.loadLocalData();
                LoadConfigUrlUtil.getInstance().loadConfigUrlByLoading(mAct, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
                    @Override
                    public void onFinish(VersionInfo versionInfo) {
                        loadUrl();
                    }

                    @Override
                    public void onTimeout() {

                    }
                });
            }
        }
    }

    private void loadUrl() {
        // An open-app return first replaces the static url with the docViewUrl result page for
        // orderId and clears orderId, so a later return without a new link gets an empty orderId.
        if (isOpenApp) {
            isOpenApp = false;
            url = userInfoSave.docViewUrl + "/APP/ResultPage?orderId=" + StringUtil.toString(orderId);
            orderId = "";
        }
        // com and time are appended with ? or & depending on whether a query already exists.
        // Example: '.../ResultPage?orderId=42' becomes
        // '.../ResultPage?orderId=42&com=<id>&time=<ms>'.
        StringBuilder urlSb = new StringBuilder(url);
        if (url.contains("?")) {
            urlSb.append("&com=").append(userInfoSave.currentCompanyID).append("&time=").append(System.currentTimeMillis());
        } else {
            urlSb.append("?com=").append(userInfoSave.currentCompanyID).append("&time=").append(System.currentTimeMillis());
        }
        wv.loadUrl(urlSb.toString());
        Log.d("baseJsonRequest", "loadUrl: " + urlSb.toString());


        Logger.d("url:" + urlSb.toString());

        // Agreement pages are recognised by ct=103121 or ct=103120 in the base url. They keep a
        // visible title bar reading 用户协议 for 103121 and 隐私政策 for 103120, and
        // shouldOverrideUrlLoading keeps it visible while isAgreement holds.
        isAgreement = url.contains("&ct=103121") || url.contains("&ct=103120");
        if (isAgreement) {
            baseTitleView.getTextViewTitle().setText(url.contains("&ct=103121") ? "用户协议" : "隐私政策");
            baseTitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exposed to page script as java_obj. The countDown timer calls showSource with the innerHTML
     * of the html element every 500 ms. A page referencing dsbridge.js" sets hasDsBridge, which
     * makes the back key consult the page first, and stops the poll.
     */
    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            if (html.contains("dsbridge.js\"")) {
                hasDsBridge = true;
                cancelShowTimer();
            }
        }

        @JavascriptInterface
        public void showDescription(String str) {
        }
    }

    /**
     * 本应用的页面（配置给出的站点）和人脸核身页面在网页中打开，其他网址交给系统
     */
    public static boolean isAppPage(String url) {
        // Hosts are compared case-insensitively with the docViewUrl and serviceUrl hosts from
        // userInfoSave and with two fixed external hosts. A URL without a host, such as
        // 'about:blank', returns false.
        String host = Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase(Uri.parse(StringUtil.toString(WhawkApplication.userInfoSave.docViewUrl)).getHost())
                || host.equalsIgnoreCase(Uri.parse(StringUtil.toString(WhawkApplication.userInfoSave.serviceUrl)).getHost())
                || host.equalsIgnoreCase("ida.webank.com") || host.equalsIgnoreCase("miniprogram-kyc.tencentcloudapi.com"));
    }

    private boolean openApp(String url) {
        try {
            String scheme;
            Uri uri;
            if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
                uri = Uri.parse(url);
                String host = uri.getHost();
                scheme = uri.getScheme();
                if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme)) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (isInstall(intent)) {
                    startActivity(intent);
                    this.isOpenApp = true;
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    private boolean isInstall(Intent intent) {
        // An activity counts as available when at least one default-category activity resolves the
        // intent.
        PackageManager packageManager = app.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the URL of the current history entry, or empty when there is no history or that URL
     * is empty.
     */
    private String myLastUrl() {
        String str = "";
        WebBackForwardList webBackForwardList = wv.copyBackForwardList();
        if ((webBackForwardList != null) && (webBackForwardList.getSize() != 0)) {
            WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex());
            if (StringUtil.isNotEmpty(webHistoryItem.getUrl())) {
                str = webHistoryItem.getUrl();
            }
        }
        return str;
    }

    /**
     * Reads the entry one before the current index; a null entry yields empty. The title-bar
     * handler calls this only after canGoBack, so an earlier entry exists.
     */
    private String myBeforeLastUrl() {
        String str = "";
        WebBackForwardList webBackForwardList = wv.copyBackForwardList();
        if ((webBackForwardList != null) && (webBackForwardList.getSize() != 0)) {
            WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1);
            if (webHistoryItem != null) {
                str = webHistoryItem.getUrl();
            }
        }
        return str;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches by request code. 16061 and 1000 are handled by separate ifs, so they also
        // reach the final else of the chain below, which passes them to the face-verify, Tencent
        // and Sina SDK handlers.
        super.onActivityResult(requestCode, resultCode, data);

        // Re-checks permissions by h5PermissionsType when request 16061 returns. Type 4 needs
        // storage, camera and audio. Type 3 needs storage. Every other type needs storage and
        // camera, and without them nothing happens, not even finish. With them, type 1 opens the
        // scanner, type 2 the camera, and any other type finishes.
        if (requestCode == 16061) {
            if (userInfoSave.h5PermissionsType == 4) {
                if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO})) {
                    // Answers the waiting page call with "1", then resets the type so a later
                    // callback cannot repeat the action.
                    GDApplication.handler.complete("1");
                    userInfoSave.h5PermissionsType = 0;
                } else {
                    finish();
                }
            } else if (userInfoSave.h5PermissionsType == 3) {
                if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    PopDownloadDialogUtil.getInstance()
                            .initDialog(mAct)
                            .setTitleText("温馨提示")
                            .setContentText("是否将该文件保存到本地？")
                            .setCancelText("取消")
                            .setConfirmText("确定")
                            .showCancelButton(true)
                            .setConfirmClickListener(new PopDownloadDialogUtil.OnDialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                    // Downloads the path stored in GDApplication.downloadFilePath
                                    // before the permission request.
                                    DownloadSaveFileUtil.getInstance().downloadFile(mAct, StringUtil.toString(GDApplication.downloadFilePath));
                                }
                            })
                            .showDialog();
                    userInfoSave.h5PermissionsType = 0;
                } else {
                    finish();
                }
            } else {
                if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})) {
                    if (userInfoSave.h5PermissionsType == 1) {
                        // The listener is installed before the scanner opens; success answers the
                        // page with the scanned text, and failure answers with an empty string and
                        // shows the message.
                        ScannerCodeActivity.setScannerListener(new OnRxScannerListener() {
                            @Override
                            public void onSuccess(String type, Result result) {
                                GDApplication.handler.complete(StringUtil.toString(result.getText()));
                            }

                            @Override
                            public void onFail(String type, String message) {
                                GDApplication.handler.complete("");
                                Toasty.error(message);
                            }
                        });
                        jump2Activity(ScannerCodeActivity.class);
                        userInfoSave.h5PermissionsType = 0;
                    } else if (userInfoSave.h5PermissionsType == 2) {
                        // The temp name is kept in PhotoUtil.mTempName so the request-91 branch
                        // reopens the same <millis>.jpg under SDCARD_IMG_PATH after capture.
                        PhotoUtil.mTempName = System.currentTimeMillis() + ".jpg";
                        File out = new File(Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUri(this, out, false));
                        startActivityForResult(intent, 91);
                        userInfoSave.h5PermissionsType = 0;
                    } else {
                        finish();
                    }
                }
            }

        }

        // Answers the page's login call with the user object as JSON when the result carries
        // login_success, otherwise with an empty string.
        if (requestCode == 1000) {
            if (data != null && data.getBooleanExtra("login_success", false)) {
                GDApplication.handler.complete(GsonUtil.objectToJson(userInfoSave.user));
            } else {
                GDApplication.handler.complete("");
            }
        }
        // Picker results are turned into Uris through FileUtil.getUri. An empty list, a cancel or
        // missing data still answers updateFile with null, so the page's file input is released.
        if (requestCode == 256) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<ImageFile> mFileList = data.getParcelableArrayListExtra("ResultPickImage");
                if (mFileList != null && mFileList.size() > 0) {
                    Uri[] uris = new Uri[mFileList.size()];
                    for (int i = 0; i < mFileList.size(); i++) {
                        uris[i] = FileUtil.getUri(mContext, new File(mFileList.get(i).getPath()), false);
                    }
                    updateFile.onReceiveValue(uris);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
        } else if (requestCode == 512) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<VideoFile> mFileList = data.getParcelableArrayListExtra("ResultPickVideo");
                if (mFileList != null && mFileList.size() > 0) {
                    Uri[] uris = new Uri[mFileList.size()];
                    for (int i = 0; i < mFileList.size(); i++) {
                        uris[i] = FileUtil.getUri(mContext, new File(mFileList.get(i).getPath()), false);
                    }
                    updateFile.onReceiveValue(uris);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
        } else if (requestCode == 768) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<AudioFile> mFileList = data.getParcelableArrayListExtra("ResultPickAudio");
                if (mFileList != null && mFileList.size() > 0) {
                    Uri[] uris = new Uri[mFileList.size()];
                    for (int i = 0; i < mFileList.size(); i++) {
                        uris[i] = FileUtil.getUri(mContext, new File(mFileList.get(i).getPath()), false);
                    }
                    updateFile.onReceiveValue(uris);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
        } else if (requestCode == 1024) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // LFilePicker returns plain path strings under Constant.RESULT_INFO rather than
                // file entities.
                List<String> mFileList = data.getStringArrayListExtra(Constant.RESULT_INFO);
                if (mFileList != null && mFileList.size() > 0) {
                    Uri[] uris = new Uri[mFileList.size()];
                    for (int i = 0; i < mFileList.size(); i++) {
                        uris[i] = FileUtil.getUri(mContext, new File(mFileList.get(i)), false);
                    }
                    updateFile.onReceiveValue(uris);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
        } else if (requestCode == 91) {
            // A cancelled capture answers the page with an empty string; otherwise the photo
            // file's bytes are Base64-encoded and sent, and an empty string is sent if the file is
            // missing.
            if (resultCode != Activity.RESULT_OK) {
                GDApplication.handler.complete("");
                return;
            }
            String fileName = Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName;
            File file = new File(fileName);
            if (file.exists()) {
                BASE64Encoder base64Encoder = new BASE64Encoder();
                String fileString = base64Encoder.encode(ImageUtil.readStream(fileName));
                GDApplication.handler.complete(fileString);
            } else {
                GDApplication.handler.complete("");
            }
        } else {
            // The face-verify SDK gets first claim on every other code; when it consumes the
            // result, the share SDK handlers are skipped.
            if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data)) {
                return;
            }
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
            // mSsoHandler exists only after weiboAuthorize, so authorisation results are forwarded
            // only once that has run.
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }

            // The share handler also exists only after weiboAuthorize, and needs result data to
            // report an outcome.
            if (data != null && shareHandler != null) {
                shareHandler.doResultIntent(data, mWbShareCallback);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the page loaded dsbridge, back first asks whether it defines nativeBack. If it
        // does, that handler is called and the activity finishes only if it returns true, so the
        // page can keep the user on it. Without the bridge or the handler, back closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasDsBridge) {
                wv.hasJavascriptMethod("nativeBack", new OnReturnValue<Boolean>() {
                    @Override
                    public void onValue(Boolean retValue) {
                        if (retValue) {
                            wv.callHandler("nativeBack", new OnReturnValue<Boolean>() {
                                @Override
                                public void onValue(Boolean retValue) {
                                    if (retValue) {
                                        finish();
                                    }
                                }
                            });
                        } else {
                            finish();
                        }
                    }
                });
            } else {
                finish();
            }
            // Back returns false without calling super, so the base Activity back handling never
            // starts; finishing is left to the branches above.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void init() {

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + list.size());

        if (userInfoSave.h5PermissionsType == 4) {
            if (4 == list.size()) {
                GDApplication.handler.complete("1");
                userInfoSave.h5PermissionsType = 0;
            }
        } else if (userInfoSave.h5PermissionsType == 3) {
            if (2 == list.size()) {
                PopDownloadDialogUtil.getInstance()
                        .initDialog(mAct)
                        .setTitleText("温馨提示")
                        .setContentText("是否将该文件保存到本地？")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(true)
                        .setConfirmClickListener(new PopDownloadDialogUtil.OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                                DownloadSaveFileUtil.getInstance().downloadFile(mAct, StringUtil.toString(GDApplication.downloadFilePath));
                            }
                        })
                        .showDialog();
                userInfoSave.h5PermissionsType = 0;
            }
        } else if (userInfoSave.h5PermissionsType == 1) {
            if (3 == list.size()) {
                ScannerCodeActivity.setScannerListener(new OnRxScannerListener() {
                    @Override
                    public void onSuccess(String type, Result result) {
                        GDApplication.handler.complete(StringUtil.toString(result.getText()));
                    }

                    @Override
                    public void onFail(String type, String message) {
                        GDApplication.handler.complete("");
                        Toasty.error(message);
                    }
                });
                jump2Activity(ScannerCodeActivity.class);
                userInfoSave.h5PermissionsType = 0;
            }
        } else if (userInfoSave.h5PermissionsType == 2) {
            if (3 == list.size()) {
                PhotoUtil.mTempName = System.currentTimeMillis() + ".jpg";
                File out = new File(Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUri(this, out, false));
                startActivityForResult(intent, 91);
                userInfoSave.h5PermissionsType = 0;
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // Any denied permission closes the activity, whatever the request code.
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + list.size());
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what produces the onPermissionsGranted and
        // onPermissionsDenied callbacks above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void loadData() {

        // Requests share info with appType 99 without a loading indicator; a timeout leaves the
        // default share texts in place.
        new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> appShares) {
                // Expects at least two entries: the first PV holds the share JSON, and the second
                // PV holds a message that is shown when the share object comes back null. Only
                // non-empty title, description and image fields override the defaults.
                appShare = GsonUtil.jsonToObject(StringUtil.toString(appShares.get(0).get("PV")), new TypeToken<APPShare>() {
                });
                String mes = GsonUtil.jsonToObject(StringUtil.toString(appShares.get(1).get("PV")), new TypeToken<String>() {
                });
                if (appShare != null) {
                    if (StringUtil.isNotEmpty(appShare.getTitle())) {
                        shareTitle = appShare.getTitle();
                    }
                    if (StringUtil.isNotEmpty(appShare.getDesc())) {
                        shareContent = appShare.getDesc();
                    }
                    if (StringUtil.isNotEmpty(appShare.getImageUrl())) {
                        sharePicUrl = appShare.getImageUrl();
                    }
                } else {
                    toastError(mes);
                }
            }

            @Override
            public void onTimeout() {
            }
        }).requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL.GetAPPShareInfo", "appType", 99, "note", "");
    }

    /**
     * Receives the result of the authorisation that weiboAuthorize starts when the stored token is
     * not valid; the SSO result reaches it through mSsoHandler.authorizeCallBack in
     * onActivityResult.
     */
    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // The token is stored and the share started on the UI thread. A valid token is
            // persisted through AccessTokenKeeper, so the next weiboAuthorize can share without
            // authorising again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    if (mAccessToken.isSessionValid()) {

                        AccessTokenKeeper.writeAccessToken(mAct, mAccessToken);
                        if (appShare != null && StringUtil.isNotEmpty(appShare.getUrl())) {
                            ShareUtil.doShareWeibo(mAct, shareHandler, shareUrl, shareTitle, shareContent, sharePicUrl);
                        }
                    }
                }
            });
        }

        @Override
        public void cancel() {
            // Shows a warning toast (分享取消) when the user cancels authorisation.
            toastWarning("分享取消");
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            toastError(errorMessage.getErrorMessage());
        }
    }


    public void weiboAuthorize() {
        // The order matters. With an invalid stored token, authorisation starts and the share
        // happens later in SelfWbAuthListener. shareHandler is created right after, so it exists
        // when that callback arrives. With a valid token, the share runs immediately below. In
        // both cases sharing needs appShare to have a URL.
        mSsoHandler = new SsoHandler(this);
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        if (!mAccessToken.isSessionValid()) {
            mSsoHandler.authorize(new SelfWbAuthListener());
        }

        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        if (mAccessToken.isSessionValid()) {
            if (appShare != null && StringUtil.isNotEmpty(appShare.getUrl())) {
                ShareUtil.doShareWeibo(this, shareHandler, shareUrl, shareTitle, shareContent, sharePicUrl);
            }
        }
    }

    /**
     * Timer and task of the dsbridge source poll; both are null once cancelShowTimer has run.
     */
    private Timer showTimer;
    private TimerTask showTimerTask;

    @Override
    protected void onDestroy() {
        // Cancelling the poll on destroy stops the timer thread from calling into a destroyed
        // WebView.
        cancelShowTimer();
        super.onDestroy();
    }

    // Polls the page source until the dsbridge script is found
    private void countDown() {
        // The daemon timer (true) does not keep the process alive. The task fires immediately,
        // then every 500 ms until cancelShowTimer stops it.
        showTimer = new Timer(true);
        showTimerTask = new TimerTask() {
            @Override
            public void run() {
                wv.loadUrl("javascript:window.java_obj.showSource(" +
                        "document.getElementsByTagName('html')[0].innerHTML);");
            }
        };
        showTimer.schedule(showTimerTask, 0, 500);
    }

    private void cancelShowTimer() {
        // Null checks make this safe to call repeatedly: showSource cancels once dsbridge is
        // found, and onDestroy cancels again.
        if (showTimer != null) {
            showTimer.cancel();
            showTimer = null;
        }
        if (showTimerTask != null) {
            showTimerTask.cancel();
            showTimerTask = null;
        }
    }
}

/*
 * Shows the complaint list web page in a DWebView tab and connects it to native features. init
 * sets up the user agent, debugging, cache, navigation, error display, file choosing, downloads,
 * image saving on long press and a JavaScript bridge object, then loads the page; lazyLoad loads
 * it again with a new timestamp. Errors from the page client or the page title set the shared
 * isError flag and show the no-data panel, whose reload button reloads the view. A file chooser
 * request stores its callback in updateFile and starts one of four pickers under its own request
 * code, and onActivityResult turns the picked files into Uris and answers that callback. The
 * face-verify helper gets the first chance at both chooser requests and activity results.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.fragment.BaseFragment;
import com.selrovex.frame.util.FileUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.filepicker.activity.AudioPickFilePickerActivity;
import com.selrovex.frame.util.filepicker.activity.ImagePickFilePickerActivity;
import com.selrovex.frame.util.filepicker.activity.VideoPickFilePickerActivity;
import com.selrovex.frame.util.filepicker.filter.entity.AudioFile;
import com.selrovex.frame.util.filepicker.filter.entity.ImageFile;
import com.selrovex.frame.util.filepicker.filter.entity.VideoFile;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.application.GDApplication;
import com.selrovex.jzrealestateregistrationapp.utils.DownloadSaveFileUtil;
import com.selrovex.jzrealestateregistrationapp.utils.DownloadSaveImgUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDownloadDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.DWebView;
import com.selrovex.jzrealestateregistrationapp.utils.h5.JsApi;
import com.selrovex.jzrealestateregistrationapp.utils.h5.MimeTypeUtils;
import com.selrovex.jzrealestateregistrationapp.utils.h5.WBH5FaceVerifySDK;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.leon.lfilepickerlibrary.utils.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Inject(R.layout.a_tab3)
public class Tab3Activity extends BaseFragment {
    @Inject(R.id.pb)
    private ProgressBar pb;
    @Inject(R.id.webView)
    private DWebView wv;
    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;
    @Inject(R.id.noData_container)
    private LinearLayout ll_noData_container;
    @Inject(value = R.id.reload, click = true)
    private Button btn_reload;
    /**
     * Page address before any query is added; lazyLoad and init rebuild it from docViewUrl and
     * check it for "?" to pick the query separator.
     */
    private String url;
    /**
     * Set when the main frame fails or the title looks like an error page; while it is set,
     * onPageFinished leaves the no-data panel visible, and the next non-error title clears it.
     */
    private boolean isError;
    /**
     * Callback from the latest onShowFileChooser, answered in onActivityResult for request codes
     * 256, 512, 768 and 1024; each new chooser request replaces it.
     */
    private ValueCallback<Uri[]> updateFile;
    // =========================== Activity初始化 ===========================
    private Activity mAct;
    private Context mContext;
    // =========================== Activity初始化 END ===========================

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    // =========================== Activity初始化 ===========================
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Host activity used for dialogs, pickers, the status bar and the JavaScript bridge; the
        // bridge cast in init requires it to be a BaseActivity.
        mAct = activity;
    }
    // =========================== Activity初始化 END ===========================

    @Override
    public void lazyLoad() {
        // Switches the status bar to light mode each time the lazy load runs.
        GDBarTool.StatusBarLightMode(mAct);
        url = WhawkApplication.userInfoSave.docViewUrl + "/Content/ComplainList";
        // "&" joins the parameters when the URL already holds a query, otherwise "?" starts one;
        // with company ID 7 the suffix reads "?com=7&time=" plus the current milliseconds, so
        // every load asks for a different address.
        if (url.contains("?"))
            wv.loadUrl(url + "&com=" + userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());
        else
            wv.loadUrl(url + "?com=" + userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());
    }

    @Override
    protected void init() {
        baseTitleView.getTextViewTitle().setText(getString(R.string.app_name));

        url = WhawkApplication.userInfoSave.docViewUrl + "/Content/ComplainList";
        // Progress is shown before the first load; hideProgress runs when the page finishes or the
        // main frame fails.
        showProgress();
        if (url.contains("?"))
            wv.loadUrl(url + "&com=" + userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());
        else
            wv.loadUrl(url + "?com=" + userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());

        WebSettings webSetting = wv.getSettings();
        // Appends a marker carrying the user's app key after the view's default user agent text,
        // so every request from this view carries it.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + "GDBDCBMAPP<k>" + userInfoSave.user.getAPPKey() + "</k>");

        // Web contents debugging is a process-wide switch, turned on here only when the installed
        // app carries the debuggable flag.
        DWebView.setWebContentsDebuggingEnabled((mAct.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Passing true also removes the disk cache files, not just the memory cache.
        wv.clearCache(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // startsWith("http") also matches https; such links that WebActivity.isAppPage
                // rejects open in an outside app through ACTION_VIEW, and returning true keeps
                // this view from loading them.
                if (url.startsWith("http") && !WebActivity.isAppPage(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Every other URL, non-http schemes included, loads in this same view, with the
                // current page sent as Referer when it has one; true is returned because the view
                // has already been told to load it.
                Map<String, String> extraHeaders = new HashMap<>();
                if (view.getUrl() != null)
                    extraHeaders.put("Referer", view.getUrl());
                view.loadUrl(url, extraHeaders);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
                // After an error the panel stays up when loading finishes, so the finish does not
                // hide the error view.
                if (!isError) {
                    ll_noData_container.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                // Failures of images, scripts and other subresources are ignored; only a failed
                // main document hides progress and shows the no-data panel.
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
                // 设置进度
                pb.setProgress(newProgress);
                // The bar is hidden at 100 percent; nothing in this client makes it visible again.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // The title is matched by substrings: "404", "500" or "rror" (catching both
                // "Error" and "error") mark an error page, so a title such as "Server Error" shows
                // the panel.
                if (title.contains("404") || title.contains("500") || title.contains("rror")) {
                    hideProgress();
                    ll_noData_container.setVisibility(View.VISIBLE);
                    isError = true;
                } else {
                    // For a normal title the panel is hidden unless an error was flagged; in that
                    // case only the flag is cleared and the panel stays, so a later title or
                    // finished page can hide it.
                    if (!isError) {
                        ll_noData_container.setVisibility(View.GONE);//没有异常，隐藏无数据页面
                    } else {
                        isError = false;
                    }
                }
            }

            /**
             * 处理文件选择
             */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stored first so onActivityResult can answer it whichever picker takes the
                // request.
                updateFile = filePathCallback;
                // When the face-verify helper returns true it has claimed this request and its
                // callback, and no picker is started here.
                if (WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, filePathCallback, mAct, fileChooserParams))
                    return true;

                // For Android  >= 5.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                    String[] types = fileChooserParams.getAcceptTypes()[0].split(",");
                    if (types.length == 1) {
                        if ("image/*".equals(types[0])) {
                            Intent intent = new Intent(mAct, ImagePickFilePickerActivity.class);
                            //Option
                            intent.putExtra("IsNeedCamera", true);

                            // Image picker runs under request code 256, which onActivityResult
                            // reads back from the "ResultPickImage" extra; the other extras are
                            // options passed to the picker.
                            intent.putExtra("MaxNumber", 9);

                            intent.putExtra("isNeedFolderList", true);
                            startActivityForResult(intent, 256);
                        } else if ("video/*".equals(types[0])) {
                            Intent intent = new Intent(mAct, VideoPickFilePickerActivity.class);
                            //Option
                            intent.putExtra("IsNeedCamera", true);

                            intent.putExtra("MaxNumber", 9);

                            intent.putExtra("isNeedFolderList", true);

                            intent.putExtra("IsTakenAutoSelected", true);
                            // Video picker runs under request code 512; onActivityResult reads its
                            // list from "ResultPickVideo".
                            startActivityForResult(intent, 512);
                        } else if ("audio/*".equals(types[0])) {
                            Intent intent = new Intent(mAct, AudioPickFilePickerActivity.class);
                            //Option
                            intent.putExtra("IsNeedRecorder", true);

                            intent.putExtra("MaxNumber", 9);

                            intent.putExtra("isNeedFolderList", true);

                            intent.putExtra("IsTakenAutoSelected", true);
                            // Audio picker runs under request code 768; onActivityResult reads its
                            // list from "ResultPickAudio".
                            startActivityForResult(intent, 768);
                        } else {
                            // Any other single type, such as "application/pdf", opens LFilePicker
                            // in multi-select mode with a filter built from that type's suffixes,
                            // reporting under request code 1024.
                            new LFilePicker()
                                    .withFragment(Tab3Activity.this)
                                    .withRequestCode(1024)
                                    .withTitle("文件选择")
                                    .withIconStyle(1)
                                    .withBackIcon(0)
                                    .withMutilyMode(true)
                                    .withMaxNum(9)
                                    .withStartPath(Constants.SDCARD)
                                    .withNotFoundBooks("至少选择一个文件")
                                    .withChooseMode(true)
                                    .withFileFilter(MimeTypeUtils.getSuffixs(types))
                                    .start();
                        }
                    } else {
                        // With several types the filter is built from all of them, and the result
                        // again comes back under 1024.
                        new LFilePicker()
                                .withFragment(Tab3Activity.this)
                                .withRequestCode(1024)
                                .withTitle("文件选择")
                                .withIconStyle(1)
                                .withBackIcon(0)
                                .withMutilyMode(true)
                                .withMaxNum(9)
                                .withStartPath(Constants.SDCARD)
                                .withNotFoundBooks("至少选择一个文件")
                                .withChooseMode(true)
                                .withFileFilter(MimeTypeUtils.getSuffixs(types))
                                .start();
                    }
                } else {
                    // With no accept types, or below Lollipop, the filter takes every suffix
                    // MimeTypeUtils lists.
                    new LFilePicker()
                            .withFragment(Tab3Activity.this)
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
                // Returning true tells the WebView that the app will deliver the result through
                // the callback instead of showing its own chooser.
                return true;
            }
        });

        wv.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Prints the download URL to standard output before asking the user.
                System.out.println("将要下载的文件地址为：" + url);
                PopDownloadDialogUtil.getInstance().initDialog(mAct)
                        .setTitleText("温馨提示")
                        .setContentText("是否将该文件保存到本地？")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(true)
                        .setConfirmClickListener(new PopDownloadDialogUtil.OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog sDialog) {
                                sDialog.dismiss();
                                // The download starts only after the user confirms; the URL passes
                                // through StringUtil.toString before it reaches
                                // DownloadSaveFileUtil.
                                DownloadSaveFileUtil.getInstance().downloadFile(mAct, StringUtil.toString(url));
                            }
                        })
                        .showDialog();
            }
        });

        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hit test describes the element under the last touch in the page.
                final WebView.HitTestResult result = wv.getHitTestResult();
                // Without a hit result, returning false lets the default long-press handling run.
                if (result == null) {
                    return false;
                }
                switch (result.getType()) {
                    case WebView.HitTestResult.IMAGE_TYPE:
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        //保存网络中的图片
                        final String url = result.getExtra();
                        // Only http and https image sources get the save dialog; other sources,
                        // such as data or file URIs, fall out of the switch to return false.
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            PopDialogUtil.getInstance().initDialog(mAct)
                                    .setTitleText("温馨提示")
                                    .setContentText("是否将该图片保存到本地？")
                                    .setCancelText("取消")
                                    .setConfirmText("确定")
                                    .showCancelButton(true)
                                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                        @Override
                                        public void onClick(Dialog sDialog) {
                                            sDialog.dismiss();
                                            DownloadSaveImgUtil.downloadImg(mAct, url);
                                        }
                                    })
                                    .showDialog();
                            // Returning true consumes the long press so no other long-press action
                            // runs.
                            return true;
                        }
                }
                return false;
            }

        });

        // Exposes JsApi to page script under a null namespace, giving it the host activity and
        // this fragment; the cast throws if the host is not a BaseActivity.
        wv.addJavascriptObject(new JsApi((BaseActivity) mAct, this), null);

        // The face-verify helper applies its own settings to the view after the app's clients have
        // been set.
        WBH5FaceVerifySDK.getInstance().setWebViewSettings(wv, mAct);

        // Loads the page again after every client, listener and the bridge object is attached,
        // with a new time value.
        if (url.contains("?"))
            wv.loadUrl(url + "&com=" + userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());
        else
            wv.loadUrl(url + "?com=" + userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.reload:
                showProgress();
                // reload asks again for the current address, old time value included; the error
                // flag is cleared by the next non-error title.
                wv.reload();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1000 is answered through GDApplication.handler, before the face-verify
        // check and whatever the resultCode: the user as JSON when the result carries
        // login_success true, otherwise an empty string.
        if (requestCode == 1000) {
            if (data != null && data.getBooleanExtra("login_success", false)) {
                GDApplication.handler.complete(GsonUtil.objectToJson(WhawkApplication.userInfoSave.user));
            } else {
                GDApplication.handler.complete("");
            }
        }

        // When the face-verify helper recognizes the result it handles it, and the picker branches
        // below are skipped.
        if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data)) return;

        // Each picker branch answers updateFile once: with Uris for the picked files, or with null
        // when the pick was cancelled, data is missing or the list is empty, which the WebView
        // treats as no choice.
        if (requestCode == 256) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ImageFile> imagePathList = data.getParcelableArrayListExtra("ResultPickImage");
                if (imagePathList != null && imagePathList.size() > 0) {
                    // The array matches the pick list; three picked images give three Uris in pick
                    // order, each made by FileUtil.getUri from the file path.
                    Uri[] results = new Uri[imagePathList.size()];
                    for (int i = 0; i < imagePathList.size(); i++) {
                        results[i] = FileUtil.getUri(mAct, new File(imagePathList.get(i).getPath()), false);
                    }
                    updateFile.onReceiveValue(results);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
        } else if (requestCode == 512) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Read from the same "ResultPickVideo" extra the video picker fills.
                ArrayList<VideoFile> videoPathList = data.getParcelableArrayListExtra("ResultPickVideo");
                if (videoPathList != null && videoPathList.size() > 0) {
                    Uri[] results = new Uri[videoPathList.size()];
                    for (int i = 0; i < videoPathList.size(); i++) {
                        results[i] = FileUtil.getUri(mAct, new File(videoPathList.get(i).getPath()), false);
                    }
                    updateFile.onReceiveValue(results);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
        } else if (requestCode == 768) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Read from the same "ResultPickAudio" extra the audio picker fills.
                ArrayList<AudioFile> audioPathList = data.getParcelableArrayListExtra("ResultPickAudio");
                if (audioPathList != null && audioPathList.size() > 0) {
                    Uri[] results = new Uri[audioPathList.size()];
                    for (int i = 0; i < audioPathList.size(); i++) {
                        results[i] = FileUtil.getUri(mAct, new File(audioPathList.get(i).getPath()), false);
                    }
                    updateFile.onReceiveValue(results);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
        } else if (requestCode == 1024) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // LFilePicker returns plain path strings under Constant.RESULT_INFO, so each one
                // is wrapped in a File before conversion.
                ArrayList<String> fileArray = data.getStringArrayListExtra(Constant.RESULT_INFO);
                if (fileArray != null && fileArray.size() > 0) {
                    Uri[] results = new Uri[fileArray.size()];
                    for (int i = 0; i < fileArray.size(); i++) {
                        results[i] = FileUtil.getUri(mAct, new File(fileArray.get(i)), false);
                    }
                    updateFile.onReceiveValue(results);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
        }
    }
}

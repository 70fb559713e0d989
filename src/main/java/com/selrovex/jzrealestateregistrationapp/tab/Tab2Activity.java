/*
 * Hosts a bridged WebView that loads docViewUrl + "/Biz/MyCenter" with the current company ID and
 * a timestamp as query parameters. init configures the view in stages. Links outside the app open
 * in the system browser, and others are reloaded in place with a Referer header. Load errors and
 * error-like page titles switch to a no-data panel, tracked through the shared isError flag. File
 * inputs on the page open an image, video, audio or generic file picker. Downloads and
 * long-pressed images are saved after a confirm dialog, and a JsApi object is exposed to page
 * scripts. onActivityResult hands the picked files back through updateFile, which
 * onShowFileChooser stores, and it also answers login results for GDApplication.handler.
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

@Inject(R.layout.a_tab2)
public class Tab2Activity extends BaseFragment {

    @Inject(R.id.webView)
    private DWebView wv;

    @Inject(click = true, value = R.id.reload)
    private Button btn_reload;

    @Inject(R.id.pb)
    private ProgressBar pb;

    @Inject(R.id.noData_container)
    private LinearLayout ll_noData_container;

    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;

    /**
     * Base page address, rebuilt in both lazyLoad and init. The url parameters of the client
     * callbacks below shadow it.
     */
    private String url;

    /**
     * Set by main-frame load errors and by error-like titles. After an error, the next normal
     * title clears the flag but leaves the panel visible, and the following onPageFinished then
     * hides the panel.
     */
    private boolean isError;

    private Context mContext;
    private Activity mAct;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = activity;
    }


    @Override
    public void lazyLoad() {
        GDBarTool.StatusBarLightMode(mAct);//白底深色字代码
        // lazyLoad rebuilds the address and loads it again, so each lazy load gets a fresh
        // timestamp.
        url = this.userInfoSave.docViewUrl + "/Biz/MyCenter";
        // Picks the separator for the added parameters: a base without "?" becomes
        // …/MyCenter?com=<id>&time=<ms>, and a base that already has a query gets &com=… instead.
        if (url.contains("?")) {
            wv.loadUrl(url + "&com=" + this.userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());
        } else {
            wv.loadUrl(url + "?com=" + this.userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());
        }
    }

    @Override
    protected void init() {
        baseTitleView.getTextViewTitle().setText(getString(R.string.app_name));
        url = this.userInfoSave.docViewUrl + "/Biz/MyCenter";
        // The progress view shown here is hidden by onPageFinished, by a main-frame error or by an
        // error-like title.
        showProgress();
        // The page is loaded here and loaded again at the end of init, once the clients and the JS
        // bridge are in place.
        if (url.contains("?")) {
            wv.loadUrl(url + "&com=" + this.userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());
        } else {
            wv.loadUrl(url + "?com=" + this.userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());
        }
        WebSettings webSetting = wv.getSettings();
        // Every request from this view carries the user's APPKey wrapped in <k></k> at the end of
        // its User-Agent.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + "GDBDCBMAPP<k>" + this.userInfoSave.user.getAPPKey() + "</k>");     //添加UA
        // Remote web debugging is on only when the app's FLAG_DEBUGGABLE bit is set. The setting
        // is static and applies to all WebViews in the process.
        DWebView.setWebContentsDebuggingEnabled((mAct.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        wv.clearCache(true);//清除缓存

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // startsWith("http") matches both http and https. Such links open externally
                // unless WebActivity.isAppPage accepts them. Every other URL loads here, carrying
                // the current page as Referer when there is one.
                if (url.startsWith("http") && !WebActivity.isAppPage(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                Map<String, String> header = new HashMap<>();
                if (view.getUrl() != null) {
                    header.put("Referer", view.getUrl());
                }
                view.loadUrl(url, header);
                // Returns true in both branches because the load has already been handled by hand.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgress();
                if (!isError) {
                    ll_noData_container.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failed sub-resources such as images are ignored; only a main-frame failure shows
                // the no-data panel.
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
                pb.setProgress(newProgress);// 设置进度值
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);// 加载完网页进度条消失
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Treats any title containing "404", "500" or "rror" as an error page, so both
                // "Error" and "error" match.
                if (title.contains("404") || title.contains("500") || title.contains("rror")) {
                    hideProgress();
                    ll_noData_container.setVisibility(View.VISIBLE);
                    isError = true;
                } else {
                    if (!isError) {
                        ll_noData_container.setVisibility(View.GONE);
                    } else {
                        isError = false;
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is stored first so that onActivityResult, or the face-verify path,
                // can deliver the chosen files later.
                updateFile = filePathCallback;
                // When the face-verify SDK takes the request, no picker is started, and its result
                // is claimed at the top of onActivityResult.
                if (WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, filePathCallback, mAct, fileChooserParams)) {
                    return true;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
                    String[] acceptTypes = fileChooserParams.getAcceptTypes()[0].split(",");
                    if (acceptTypes.length == 1) {
                        if ("image/*".equals(acceptTypes[0])) {
                            Intent intent = new Intent(mAct, ImagePickFilePickerActivity.class);
                            intent.putExtra("IsNeedCamera", true);
                            // Each picker allows up to 9 selections.
                            intent.putExtra("MaxNumber", 9);
                            intent.putExtra("isNeedFolderList", true);
                            startActivityForResult(intent, ImagePickRequestCode);
                        } else if ("video/*".equals(acceptTypes[0])) {
                            Intent intent = new Intent(mAct, VideoPickFilePickerActivity.class);
                            intent.putExtra("IsNeedCamera", true);
                            intent.putExtra("MaxNumber", 9);
                            intent.putExtra("isNeedFolderList", true);
                            intent.putExtra("IsTakenAutoSelected", true);
                            startActivityForResult(intent, VideoPickRequestCode);
                        } else if ("audio/*".equals(acceptTypes[0])) {
                            Intent intent = new Intent(mAct, AudioPickFilePickerActivity.class);
                            intent.putExtra("IsNeedRecorder", true);
                            intent.putExtra("MaxNumber", 9);
                            intent.putExtra("isNeedFolderList", true);
                            intent.putExtra("IsTakenAutoSelected", true);
                            startActivityForResult(intent, AudioPickRequestCode);
                        } else {
                            // The generic file picker uses request code 1024, which
                            // onActivityResult matches to read plain path strings.
                            new LFilePicker()
                                    .withFragment(Tab2Activity.this)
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
                                .withFragment(Tab2Activity.this)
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
                            .withFragment(Tab2Activity.this)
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
                // Returning true means the page waits on updateFile; each picker request code in
                // onActivityResult calls it exactly once, with null on cancel or on an empty pick.
                return true;
            }
        });

        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                System.out.println("将要下载的文件地址为：" + url);
                // The download starts only through the dialog's confirm button, which also
                // dismisses the dialog; cancelling does nothing else.
                PopDownloadDialogUtil.getInstance().initDialog(mAct)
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
                // Only long presses on an image, or an image inside a link, whose address starts
                // with http: or https: offer the save dialog and consume the event. Every other
                // case returns false, leaving default handling.
                final WebView.HitTestResult hitTestResult = wv.getHitTestResult();
                if (hitTestResult == null)
                    return false;
                switch (hitTestResult.getType()) {
                    case WebView.HitTestResult.IMAGE_TYPE:
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                        final String url = hitTestResult.getExtra();
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            PopDialogUtil.getInstance().initDialog(mAct)
                                    .setTitleText("温馨提示")
                                    .setContentText("是否将该图片保存到本地？")
                                    .setCancelText("取消")
                                    .setConfirmText("确定")
                                    .showCancelButton(true)
                                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            DownloadSaveImgUtil.downloadImg(mAct, url);
                                        }
                                    })
                                    .showDialog();

                            return true;
                        }
                        break;
                }
                return false;
            }
        });

        // Exposes JsApi to page scripts, passing the host activity and this fragment so its
        // methods can act on both.
        wv.addJavascriptObject(new JsApi((BaseActivity) mAct, this), null);
        WBH5FaceVerifySDK.getInstance().setWebViewSettings(wv, mAct);
        if (url.contains("?")) {
            wv.loadUrl(url + "&com=" + this.userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());
        } else {
            wv.loadUrl(url + "?com=" + this.userInfoSave.currentCompanyID + "&time=" + System.currentTimeMillis());
        }
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.reload:
                // reload() repeats the current page address, so the time parameter is not
                // refreshed.
                showProgress();
                wv.reload();
                break;
        }
    }

    /**
     * Request codes for the three typed pickers; they are distinct from the 1000 login code and
     * the 1024 file-picker code.
     */
    private static final int VideoPickRequestCode = 0x200;
    private static final int ImagePickRequestCode = 0x100;
    private static final int AudioPickRequestCode = 0x300;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login result completes GDApplication.handler with the user as JSON, or with "" when
        // the result is missing or unsuccessful. The method does not return here; the checks below
        // simply match no other branch for 1000.
        if (requestCode == 1000) {
            // 登陆回复
            if (data != null && data.getBooleanExtra("login_success", false)) {
                // 登陆成功 返回用户信息
                GDApplication.handler.complete(GsonUtil.objectToJson(WhawkApplication.userInfoSave.user));
            } else {
                GDApplication.handler.complete("");
            }
        }

        // The face-verify SDK gets first claim on every result, and when it handles one, none of
        // the picker branches run.
        if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data)) {
            return;
        }
        // Each picker branch turns the picked paths into Uris through FileUtil.getUri; three
        // picked images, for example, yield a Uri[3] in selection order. A cancelled or empty pick
        // passes null, which still releases the page's file input.
        if (requestCode == ImagePickRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<ImageFile> pickedList = data.getParcelableArrayListExtra("ResultPickImage");
                if (pickedList != null && pickedList.size() > 0) {
                    Uri[] realUris = new Uri[pickedList.size()];
                    for (int i = 0; i < pickedList.size(); i++) {
                        File file = new File(pickedList.get(i).getPath());
                        realUris[i] = FileUtil.getUri(mAct, file, false);
                    }
                    updateFile.onReceiveValue(realUris);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
        } else if (requestCode == VideoPickRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<VideoFile> pickedList = data.getParcelableArrayListExtra("ResultPickVideo");
                if (pickedList != null && pickedList.size() > 0) {
                    Uri[] realUris = new Uri[pickedList.size()];
                    for (int i = 0; i < pickedList.size(); i++) {
                        File file = new File(pickedList.get(i).getPath());
                        realUris[i] = FileUtil.getUri(mAct, file, false);
                    }
                    updateFile.onReceiveValue(realUris);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
        } else if (requestCode == AudioPickRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<AudioFile> pickedList = data.getParcelableArrayListExtra("ResultPickAudio");
                if (pickedList != null && pickedList.size() > 0) {
                    Uri[] realUris = new Uri[pickedList.size()];
                    for (int i = 0; i < pickedList.size(); i++) {
                        File file = new File(pickedList.get(i).getPath());
                        realUris[i] = FileUtil.getUri(mAct, file, false);
                    }
                    updateFile.onReceiveValue(realUris);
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
                ArrayList<String> pickedList = data.getStringArrayListExtra(Constant.RESULT_INFO);
                if (pickedList != null && pickedList.size() > 0) {
                    Uri[] realUris = new Uri[pickedList.size()];
                    for (int i = 0; i < pickedList.size(); i++) {
                        realUris[i] = FileUtil.getUri(mAct, new File(pickedList.get(i)), false);
                    }
                    updateFile.onReceiveValue(realUris);
                } else {
                    updateFile.onReceiveValue(null);
                }
            } else {
                updateFile.onReceiveValue(null);
            }
        }
    }

    /**
     * Written by onShowFileChooser and read by the picker branches of onActivityResult; it must be
     * set before any picker result arrives.
     */
    private ValueCallback<Uri[]> updateFile;

}

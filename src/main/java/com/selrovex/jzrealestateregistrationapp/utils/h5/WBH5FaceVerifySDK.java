/*
 * Prepares a WebView for an H5 face verification flow whose video upload goes through the page's
 * file chooser. setWebViewSettings enables script and storage and extends the user agent.
 * recordVideoForApi21 is called from the file chooser hook; it starts a front-camera recording and
 * stores the page's callback. receiveH5FaceVerifyResult is called from onActivityResult and
 * answers that stored callback with the recorded video. The pending callback is the only state
 * shared between those two calls and lives in the one lazily built instance, so both must be
 * reached through getInstance.
 */
package com.selrovex.jzrealestateregistrationapp.utils.h5;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * H5人脸核身兼容：设置WebView、为核身页面的视频上传调起前置摄像头录像并把结果回传给页面。
 */
public class WBH5FaceVerifySDK {

    /**
     * 录像的请求码
     */
    private static final int VIDEO_REQUEST = 0x11;
    /**
     * 相机权限的请求码
     */
    private static final int CAMERA_PERMISSION_REQUEST = 0x12;

    private static WBH5FaceVerifySDK instance;

    /**
     * Chooser callback waiting for a recording. It is set only once the camera intent has started
     * and is cleared when answered, so the page gets one reply.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    private WBH5FaceVerifySDK() {
    }

    public static synchronized WBH5FaceVerifySDK getInstance() {
        if (instance == null) {
            instance = new WBH5FaceVerifySDK();
        }
        return instance;
    }

    /**
     * 设置WebView，在原有UA后追加核身所需的信息
     */
    public void setWebViewSettings(WebView webView, Context context) {
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setUseWideViewPort(true);
        String ua = webSetting.getUserAgentString();
        // The appended parts are fixed markers, the current network class, the app's version code
        // and the package name, separated by semicolons.
        webSetting.setUserAgentString(ua + ";webank/h5face;webank/1.0" + ";netType:" + getNetWorkState(context)
                + ";appVersion:" + getAppVersionCode(context) + ";packageName:" + context.getPackageName());
    }

    /**
     * 页面选择文件时调用：是核身录像时调起前置摄像头并返回true，否则返回false
     */
    @TargetApi(21)
    public boolean recordVideoForApi21(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity, WebChromeClient.FileChooserParams params) {
        if (!isFaceVerifyPage(webView, params)) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 每次选择都必须回复页面，没有权限时先回复空并申请权限
            filePathCallback.onReceiveValue(null);
            // Nothing here repeats the recording after the permission is granted; the page has to
            // open its chooser again.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            return true;
        }
        mUploadCallbackAboveL = filePathCallback;
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A value of 1 asks for high quality video.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // Requests the front camera through an extra passed to the camera app.
        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        try {
            activity.startActivityForResult(intent, VIDEO_REQUEST);
        } catch (Exception e) {
            // 没有可录像的应用
            mUploadCallbackAboveL = null;
            filePathCallback.onReceiveValue(null);
        }
        // True tells the caller that the chooser was handled here, including the error paths that
        // already replied null.
        return true;
    }

    /**
     * 在onActivityResult中调用：是核身录像的结果时回传给页面并返回true
     */
    public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST) {
            return false;
        }
        if (mUploadCallbackAboveL != null) {
            // A cancelled recording or a missing intent becomes null, and null is passed to the
            // page instead of an empty array.
            Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
            mUploadCallbackAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
            mUploadCallbackAboveL = null;
        }
        // The request code alone marks the result as consumed, even when no callback was pending.
        return true;
    }

    private boolean isFaceVerifyPage(WebView webView, WebChromeClient.FileChooserParams params) {
        if (params != null) {
            String[] acceptTypes = params.getAcceptTypes();
            // Only the first accept type is examined. When it does not match, the prefix of the
            // current page URL decides.
            if (acceptTypes != null && acceptTypes.length > 0 && "video/webank".equals(acceptTypes[0])) {
                return true;
            }
        }
        String url = webView.getUrl();
        return url != null && (url.startsWith("https://ida.webank.com") || url.startsWith("https://miniprogram-kyc.tencentcloudapi.com"));
    }

    private static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            // A failure puts version code 0 into the user agent.
            return 0;
        }
    }

    private static String getNetWorkState(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NETWORK_NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "NETWORK_WIFI";
            }
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return "NETWORK_UNKNOWN";
            }
            // For example, a mobile network with subtype LTE reports NETWORK_4G, while UMTS or any
            // unlisted subtype, including unknown ones, falls through to NETWORK_3G.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "NETWORK_2G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "NETWORK_4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "NETWORK_5G";
                default:
                    return "NETWORK_3G";
            }
        } catch (Exception e) {
            // Any failure, such as lacking permission to read the network state, reports
            // NETWORK_UNKNOWN.
            return "NETWORK_UNKNOWN";
        }
    }
}

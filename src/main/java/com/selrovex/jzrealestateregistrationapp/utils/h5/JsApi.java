/*
 * Gives the page inside a WebView a set of native calls, marked with @JavascriptInterface, so page
 * script can read and change the logged-in user, launch native screens (login, face liveness
 * check, QR scanner, video recorder, camera), download and share files, open a browser and set
 * unread badges. Most calls post their work to the main looper, because WebView calls these
 * methods on a background thread. Replies go back through the CompletionHandler the page passed
 * in. When permissions are missing, a call only requests them with code 123. It then parks its
 * handler or file path in static GDApplication fields and sets
 * activity.userInfoSave.h5PermissionsType to 1–4, and does not retry on its own.
 */
package com.selrovex.jzrealestateregistrationapp.utils.h5;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.data.user.CompanyInfo;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.fragment.BaseFragment;
import com.selrovex.frame.util.CommonUtil;
import com.selrovex.frame.util.FileUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.PhotoUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.qrcode.scanning.OnRxScannerListener;
import com.selrovex.frame.util.qrcode.scanning.ScannerCodeActivity;
import com.selrovex.frame.util.toast.Toasty;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.activity.mine.FaceLivenessDetectImplActivity;
import com.selrovex.jzrealestateregistrationapp.activity.mine.RecordVideoActivity;
import com.selrovex.jzrealestateregistrationapp.application.GDApplication;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.selrovex.jzrealestateregistrationapp.utils.DownloadSaveFileUtil;
import com.selrovex.jzrealestateregistrationapp.utils.JumpActivityPrepareUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDownloadDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.ShareUtil;
import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.CompletionHandler;
import com.sellanex.badgenumberlibrary.BadgeNumberManager;

import java.io.File;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 *h5注入方法
 */
public class JsApi {
    private final static String TAG = "JsApi";
    /**
     * Host activity that every call uses to start screens, check permissions and reach the shared
     * userInfoSave.
     */
    private BaseActivity activity;
    /**
     * May be null; only the login jump and the liveness launch use it, to launch from the fragment
     * when one is given.
     */
    private BaseFragment fragment;
    public JsApi(BaseActivity activity,BaseFragment fragment){
        this.activity = activity;
        this.fragment = fragment;
    }
    /**
     * Ends the host activity whatever msg holds; this runs straight on the bridge thread, not
     * posted.
     */
    @JavascriptInterface
    public void dismissWebView(Object msg) {
        activity.finish();
    }
    @JavascriptInterface
    public void getUserInfo(Object msg, final CompletionHandler<String> handler){
        // Runs on the main thread so that starting the login screen happens on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The handler is stored in the shared static before the branch, so it stays
                // reachable even when no reply is sent now and the login screen opens instead.
                GDApplication.handler = handler;
                // A non-empty user ID counts as logged in: the page gets the whole saved user as
                // JSON; otherwise the login screen is opened and this call sends no reply.
                if(StringUtil.isNotEmpty(WhawkApplication.userInfoSave.user.getUserID())){
                    handler.complete(GsonUtil.objectToJson(WhawkApplication.userInfoSave.user));
                }else{
                    JumpActivityPrepareUtil.getInstance().jumpLoginForResult(activity,fragment);
                }
            }
        });
    }
    @JavascriptInterface
    public void getDate(Object msg, final CompletionHandler<String> handler){
        // Replies at once with msg plus a fixed suffix, e.g. msg "2021" gives "2021-09-26"; a null
        // msg gives "null-09-26".
        String date = msg + "-09-26";
        handler.complete(date);
    }


    /**
     * 人脸识别认证
     */
    @JavascriptInterface
    public void getCertificationImage(Object msg, final CompletionHandler<String> handler){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The liveness random state is reset before each launch, and the handler is parked
                // in a static field of the detection activity, which is where the page's reply
                // must come from.
                GDApplication.initLivenessRandom();
                FaceLivenessDetectImplActivity.handler = handler;
                if (fragment != null) {
                    fragment.startActivity(new Intent(activity, FaceLivenessDetectImplActivity.class));
                } else {
                    activity.startActivity(new Intent(activity, FaceLivenessDetectImplActivity.class));
                }
            }
        });
    }
    @JavascriptInterface
    public void changeCompanyInfo(Object msg){
        // Parses the page's JSON into a CompanyInfo and sends it by local broadcast.
        CompanyInfo company = GsonUtil.jsonToObject(StringUtil.toString(msg), new TypeToken<CompanyInfo>() {});
        // The action depends on the saved layout template: the OldUI code selects the "tab1"
        // action, any other value selects "tab11".
        String intentAction = TypeContainer.LayoutUI.OldUI.getCode().equals(activity.userInfoSave.loutTemplateCode) ? "com.selrovex.jzrealestateregistrationapp.tab1.CompanyInfo" : "com.selrovex.jzrealestateregistrationapp.tab11.CompanyInfo";
        Intent intent = new Intent(intentAction);
        intent.putExtra("companyInfo", company);
        // If the local broadcast manager was never set, the update is dropped without notice.
        if (GDApplication.localBroadcastManager != null) {
            GDApplication.localBroadcastManager.sendBroadcast(intent);
        }
    }
    @JavascriptInterface
    public void completUserInfo(Object msg){
        UserInfo userInfo = GsonUtil.jsonToObject(StringUtil.toString(msg), new TypeToken<UserInfo>() {});
        // The saved user is replaced only when parsing worked and both user ID and real name are
        // non-empty; anything else is ignored with no reply.
        if(userInfo != null && StringUtil.isNotEmpty(userInfo.getUserID()) && StringUtil.isNotEmpty(userInfo.getRealName())) {
            activity.userInfoSave.user = userInfo;
        }
    }
    /**
     * 返回首页
     */
    @JavascriptInterface
    public void goHome(Object msg){
        // The static tab index is set to 0 before MainTabActivity starts; this activity then
        // finishes so it leaves the back stack.
        MainTabActivity.tabId = 0;
        activity.startActivity(new Intent(activity, MainTabActivity.class));
        activity.finish();
    }
    @JavascriptInterface
    public void downLoadFile(final Object filePath){
        System.out.println("将要下载的文件地址为："+StringUtil.toString(filePath));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Both storage permissions are needed; if either is missing, the path is parked
                // with type 3, permission is requested, and nothing is downloaded by this call.
                if (!EasyPermissions.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    activity.userInfoSave.h5PermissionsType=3;
                    GDApplication.downloadFilePath = filePath;
                    EasyPermissions.requestPermissions(activity, activity.getString(R.string.app_name)+"需要您的授权才能正常使用扫码功能，是否继续？", 123, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else {
                    // Asks before saving; only the confirm button starts the download, after
                    // closing the dialog, and cancel does nothing here.
                    PopDownloadDialogUtil.getInstance().initDialog(activity).setTitleText("温馨提示").setContentText("是否将该文件保存到本地？").setCancelText("取消")
                            .setConfirmText("确定")
                            .showCancelButton(true)
                            .setConfirmClickListener(new PopDownloadDialogUtil.OnDialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                    DownloadSaveFileUtil.getInstance().downloadFile(activity,StringUtil.toString(filePath));
                                }
                            }).showDialog();
                }

            }
        });
    }
    @JavascriptInterface
    public void share(Object msg){
        // Only a WebActivity or MainTabActivity host can share; the page's message becomes the
        // host's share URL, and title, text and picture come from fields the host already holds.
        // Other hosts ignore the call.
        if (activity instanceof WebActivity){
            WebActivity webActivity = (WebActivity)activity;
            webActivity.shareUrl = StringUtil.toString(msg);
            // An empty message still clears the host's share URL, but no share dialog opens.
            if (StringUtil.isNotEmpty(webActivity.shareUrl) ){
                ShareUtil.share(true,false,activity,webActivity.qqShareListener,webActivity.shareUrl,webActivity.shareTitle,webActivity.shareContent,webActivity.sharePicUrl);
            }
        }else if (activity instanceof MainTabActivity){
            MainTabActivity homeActivity = (MainTabActivity)activity;
            homeActivity.shareUrl = StringUtil.toString(msg);
            if (StringUtil.isNotEmpty(homeActivity.shareUrl) ){
                ShareUtil.share(true,false,activity,homeActivity.qqShareListener,homeActivity.shareUrl,homeActivity.shareTitle,homeActivity.shareContent,homeActivity.sharePicUrl);
            }
        }

    }
    @JavascriptInterface
    public void scanQrCode(Object msg, final CompletionHandler<String> handler){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Storage and camera are needed; the handler is parked with type 1 only on this
                // branch.
                if (!EasyPermissions.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                    activity.userInfoSave.h5PermissionsType=1;
                    GDApplication.handler = handler;
                    EasyPermissions.requestPermissions(activity, activity.getString(R.string.app_name)+"需要您的授权才能正常使用扫码功能，是否继续？", 123, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
                } else {
                    // The listener is set statically before the scanner opens, so the scanner
                    // activity can report back; on failure the page still gets a reply, an empty
                    // string, before the error toast.
                    ScannerCodeActivity.setScannerListener(new OnRxScannerListener() {
                        @Override
                        public void onSuccess(String type, Result result) {
                            handler.complete(StringUtil.toString(result.getText()));
                        }

                        @Override
                        public void onFail(String type, String message) {
                            handler.complete("");
                            Toasty.error(message);
                        }
                    });
                    activity.jump2Activity(ScannerCodeActivity.class);
                }
            }
        });
    }

    /**
     * 拍摄视频接口
     */
    @JavascriptInterface
    public void takeVideo(final Object msg,final CompletionHandler<String> handler){
        // The handler is stored before posting and no permission is checked here; this method
        // never replies, so any reply depends on other code reading GDApplication.handler.
        GDApplication.handler = handler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The message is a JSON object of strings, e.g.
                // {"videoMinTime":"5","videoTime":"30"} gives int extras 5 and 30; the description
                // and order ID are passed on as strings.
                Map<String,String> maps = GsonUtil.jsonToObject(StringUtil.toString(msg),new TypeToken<Map<String, String>>() {});
                Intent intent = new Intent(activity, RecordVideoActivity.class);
                intent.putExtra("videoMinTime", StringUtil.toInt(maps.get("videoMinTime")));
                intent.putExtra("videoTime", StringUtil.toInt(maps.get("videoTime")));
                intent.putExtra("videoDes", StringUtil.toString(maps.get("videoDes")));
                intent.putExtra("onlyOrderId", StringUtil.toString(maps.get("onlyOrderId")));
                activity.startActivity(intent);
            }
        });
    }
    //第三方信息平台拍摄视频接口
    @JavascriptInterface
    public void thirdTakeVideo(Object msg,final CompletionHandler<String> handler){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only checks for storage, camera and audio access; when all are granted it
                // replies "1" at once and opens no recorder, else it parks the handler with type 4
                // and requests them.
                if (!EasyPermissions.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO)) {
                    activity.userInfoSave.h5PermissionsType=4;
                    GDApplication.handler = handler;
                    EasyPermissions.requestPermissions(activity, activity.getString(R.string.app_name)+"需要您的授权才能正常使用扫码功能，是否继续？", 123, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO});
                } else {
                    handler.complete("1");
                }
            }
        });
    }
    @JavascriptInterface
    public void takePhoto(Object msg, final CompletionHandler<String> handler){
        // Runs straight on the bridge thread, not posted; the handler is stored first whatever
        // branch follows.
        GDApplication.handler = handler;
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {// 检查是否有存储和拍照权限
            File file = new File(Constants.SDCARD_PATH);
            boolean hasSDCard = CommonUtil.hasSdcard();
            // The base storage folder must already exist; only the image subfolder is created on
            // demand.
            if (hasSDCard&&file.exists()) {
                File sdcard = new File(Constants.SDCARD_IMG_PATH);
                if (!sdcard.exists()) {
                    sdcard.mkdirs();
                }
                // The temp name is the current time in milliseconds plus ".jpg". It is kept in a
                // static PhotoUtil field because the camera only writes to the URI, and the file
                // must be found again later.
                PhotoUtil.mTempName =System.currentTimeMillis()+".jpg";
                File mTempFile = new File(Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName);
                Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUri(activity, mTempFile,false));
                // Request code 0x5B (91) tags this capture for the activity's result callback; no
                // reply is sent here.
                activity.startActivityForResult(getImageByCamera, 0X5B);
            } else {
                // On a storage problem only a toast is shown; the stored handler gets no reply.
                Toasty.error("提示：手机存储卡存在异常，请检查。");
            }
        } else {// 若无权限，申请权限
            activity.userInfoSave.h5PermissionsType=2;
            GDApplication.handler = handler;
            // 申请权限
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.app_name)+"需要您的授权才能正常使用扫码功能，是否继续？", 123, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
        }
    }
    @JavascriptInterface
    public void jump2Browser(Object msg){
        // The flag is set before parsing, so it is true even when no URL is given and no browser
        // opens.
        activity.userInfoSave.isJump2Browser=true;
        // Expects JSON with "url" and "msg"; "msg" is passed on as the browser title.
        Map<String,String> maps = GsonUtil.jsonToObject(StringUtil.toString(msg), new TypeToken<Map<String, String>>() {});
        String url =maps.get("url");
        String title = maps.get("msg");
        if (StringUtil.isNotEmpty(url)){
            CommonUtil.openBrowser(activity,url,title);
        }
    }
    @JavascriptInterface
    public void setBadgeNumber(final Object obj, final CompletionHandler<String> handler) {
        Log.d(TAG, "setBadgeNumber: begin,obj=" + obj.toString());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                int num = 0;
                try {
                    // Only an Integer argument works: a String "3" or a Double fails the cast, the
                    // exception is logged, and num stays 0, which clears the badge.
                    num = (Integer) obj;
                } catch (Exception ex) {
                    Log.d(TAG, "setBadgeNumber: ex:" + ex.toString());
                }
                Log.d(TAG, "setBadgeNumber: begin，num:" + StringUtil.toString(obj));

                // For one manufacturer name, matched case-insensitively, the count is only kept on
                // activity.badgeNum instead of being set through BadgeNumberManager.
                if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                    BadgeNumberManager.from(activity.mContext).setBadgeNumber(num);
                } else {
                    activity.badgeNum = num;
                }
            }
        });
    }

    @JavascriptInterface
    public void SendLogNoReadCount(final Object obj) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Reads "noReadCount" and "showDesktopBadge" from the JSON as ints, e.g.
                // {"noReadCount":"4","showDesktopBadge":"1"} gives 4 and 1, and passes them on
                // only when the host is MainTabActivity.
                Map<String,String> maps = GsonUtil.jsonToObject(StringUtil.toString(obj), new TypeToken<Map<String, String>>() {});
                int badgeNumber = StringUtil.toInt(maps.get("noReadCount"));
                int isShow = StringUtil.toInt(maps.get("showDesktopBadge"));
                if (activity instanceof MainTabActivity) {
                    MainTabActivity homeActivity = (MainTabActivity) activity;
                    homeActivity.setUnreadNum(badgeNumber, isShow);
                }
            }
        });
    }
}

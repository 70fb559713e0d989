/*
 * Home screen that keeps four tab fragments in one container and switches between them by showing
 * one and hiding the rest. The home fragment is chosen by the saved layout template code. The
 * screen loads share text and an image from the server and uses them for QQ and Weibo sharing. It
 * also carries out requests from H5 pages: userInfoSave.h5PermissionsType says which action is
 * waiting for permissions, and onPermissionsGranted starts it. Scan, photo and permission results
 * go back through GDApplication.handler.complete, and the type is reset to 0 once handled.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.milaria.encrypt.BASE64Encoder;
import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.FileUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.ImageUtil;
import com.selrovex.frame.util.PhotoUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.qrcode.scanning.OnRxScannerListener;
import com.selrovex.frame.util.qrcode.scanning.ScannerCodeActivity;
import com.selrovex.frame.util.toast.Toasty;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.application.GDApplication;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.bean.APPShare;
import com.selrovex.jzrealestateregistrationapp.utils.DownloadSaveFileUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDownloadDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.ShareUtil;
import com.selrovex.jzrealestateregistrationapp.utils.h5.WBH5FaceVerifySDK;
import com.sellanex.badgenumberlibrary.BadgeNumberManager;
import com.sellanex.badgenumberlibrary.XiaoMiBadgeNum;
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
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 首页：底部四个标签（首页、我的办件、投诉建议、我的），首页按版式显示 Tab1/Tab11/Tab22。
 * 也是 Tab2/Tab3 中H5页面的宿主，接收它们发起的权限申请和页面结果。
 */
@Inject(R.layout.a_main_tab)
public class MainTabActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private final static String TAG = "MainTabActivity";
    /**
     * 打开时显示的标签：0 首页，1 我的办件，2 投诉建议，3 我的
     */
    public static int tabId = 0;

    /**
     * The tags let init find the fragments the system restored after recreation.
     */
    private static final String[] FRAGMENT_TAGS = {"tab_home", "tab_2", "tab_3", "tab_4"};
    /**
     * JsApi 申请权限的请求码
     */
    private static final int H5_PERMISSIONS_REQUEST = 123;

    @Inject(R.id.bottom_item0)
    private BottomBarItem bottomBarItem0;
    @Inject(R.id.bottom_item1)
    private BottomBarItem bottomBarItem1;
    @Inject(R.id.bottom_item2)
    private BottomBarItem bottomBarItem2;
    @Inject(R.id.bottom_item3)
    public BottomBarItem bottomBarItem3;

    private BottomBarItem[] bottomBarItems;
    private Fragment[] fragments = new Fragment[4];
    private int currentTab;

    /**
     * Defaults used until loadData replaces them; loadData never changes shareUrl.
     */
    public String shareUrl = "", shareTitle = "汴易登", shareContent = "开封市不动产登记交易平台APP", sharePicUrl = "";
    public IUiListener qqShareListener;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    private WbShareHandler shareHandler;
    private WbShareCallback mWbShareCallback;

    @Override
    protected void init() {
        // Built before the fragment transaction because selectTab marks these items selected.
        bottomBarItems = new BottomBarItem[]{bottomBarItem0, bottomBarItem1, bottomBarItem2, bottomBarItem3};
        for (int i = 0; i < bottomBarItems.length; i++) {
            // A final copy so each click handler keeps its own index.
            final int index = i;
            bottomBarItems[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }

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

        // 重建时沿用系统恢复的标签页，避免重复添加
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // After recreation the restored fragments are reused; only missing ones are created
            // and added, so no tab appears twice.
            fragments[i] = fm.findFragmentByTag(FRAGMENT_TAGS[i]);
            if (fragments[i] == null) {
                // Slot 0 is the home page, chosen by layout template.
                fragments[i] = i == 0 ? newHomeFragment() : newTabFragment(i);
                ft.add(R.id.fl_tab_content, fragments[i], FRAGMENT_TAGS[i]);
            }
        }
        // Show and hide go into the same transaction as the adds, so all tabs arrive in one commit
        // with only tabId visible.
        selectTab(ft, tabId);
        // Does not throw if the activity state has already been saved.
        ft.commitAllowingStateLoss();

        loadData();

        String adUrl = getIntent().getStringExtra("adUrl");
        if (StringUtil.isNotEmpty(adUrl)) {
            // WebActivity takes its address from this static field, so it is set before the jump.
            WebActivity.url = adUrl;
            jump2Activity(WebActivity.class);
        }
    }

    /**
     * 按版式创建首页：101 Tab1Activity，103 Tab22Activity，其余（102等新版式）Tab11Activity
     */
    private Fragment newHomeFragment() {
        // 首页按当前版式创建，版式变更已处理
        userInfoSave.loutTemplateChange = false;
        String code = userInfoSave.loutTemplateCode;
        // An empty code counts as the old layout.
        if (StringUtil.isEmpty(code) || TypeContainer.LayoutUI.OldUI.getCode().equals(code)) {
            return new Tab1Activity();
        } else if (TypeContainer.LayoutUI.New2UI.getCode().equals(code)) {
            return new Tab22Activity();
        }
        return new Tab11Activity();
    }

    private Fragment newTabFragment(int index) {
        switch (index) {
            case 1:
                return new Tab2Activity();
            case 2:
                return new Tab3Activity();
            // Index 3, or any value other than 1 or 2, gives Tab4Activity.
            default:
                return new Tab4Activity();
        }
    }

    /**
     * 切换标签：显示选中的页面，隐藏其余页面
     */
    private void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        selectTab(ft, index);
        ft.commitAllowingStateLoss();
    }

    /**
     * Expects all four slots to be filled, and keeps the bottom bar selection and currentTab in
     * step with the visible fragment.
     */
    private void selectTab(FragmentTransaction ft, int index) {
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
            bottomBarItems[i].setSelected(i == index);
        }
        // resetView reads this to decide whether the new home page must start hidden.
        currentTab = index;
    }

    /**
     * 版式变化后重建首页：移除旧的首页，按新版式创建，其余标签和当前选中的标签不变
     */
    public void resetView() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragments[0] != null) {
            ft.remove(fragments[0]);
        }
        fragments[0] = newHomeFragment();
        // Uses the same tag as before, so a later recreation finds the new home page.
        ft.add(R.id.fl_tab_content, fragments[0], FRAGMENT_TAGS[0]);
        if (currentTab != 0) {
            // Keeps the user on their current tab; the new home page is visible only if it was the
            // current tab.
            ft.hide(fragments[0]);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * 设置“我的”标签上的未读数；isShow为1时同时设置桌面图标角标
     */
    public void setUnreadNum(int count, int isShow) {
        // Reset on every call, so the badge caps at "99+".
        bottomBarItem3.setUnreadNumThreshold(99);
        bottomBarItem3.setUnreadNum(count);
        // Any isShow other than 1 sends 0, which clears the launcher badge.
        int badge = isShow == 1 ? count : 0;
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            // 小米桌面只能通过通知显示角标，退到后台时发出
            badgeNum = badge;
        } else {
            // Other launchers take the count directly.
            BadgeNumberManager.from(this).setBadgeNumber(badge);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Applies the count saved in setUnreadNum only when isBackground() reports true.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi") && isBackground()) {
            XiaoMiBadgeNum.setXiaoMiBadgeNum3(this, badgeNum);
        }
    }

    /**
     * 获取分享的标题、描述和图片
     */
    private void loadData() {
        new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> appShares) {
                // The share settings arrive as a JSON string in the first row's "PV" value and are
                // parsed into APPShare.
                APPShare appShare = GsonUtil.jsonToObject(StringUtil.toString(appShares.get(0).get("PV")), new TypeToken<APPShare>() {
                });
                if (appShare != null) {
                    // Each field is replaced only when non-empty, so the defaults survive blank
                    // values.
                    if (StringUtil.isNotEmpty(appShare.getTitle())) {
                        shareTitle = appShare.getTitle();
                    }
                    if (StringUtil.isNotEmpty(appShare.getDesc())) {
                        shareContent = appShare.getDesc();
                    }
                    if (StringUtil.isNotEmpty(appShare.getImageUrl())) {
                        sharePicUrl = appShare.getImageUrl();
                    }
                }
            }

            @Override
            public void onTimeout() {
            }
        }).requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL.GetAPPShareInfo", "appType", 99, "note", "");
    }

    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // Switches to the UI thread before setting fields and sharing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    if (mAccessToken.isSessionValid()) {
                        // The valid token is saved so the next weiboAuthorize can share without
                        // authorizing again.
                        AccessTokenKeeper.writeAccessToken(mAct, mAccessToken);
                        ShareUtil.doShareWeibo(mAct, shareHandler, shareUrl, shareTitle, shareContent, sharePicUrl);
                    }
                }
            });
        }

        @Override
        public void cancel() {
            toastWarning("分享取消");
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            toastError(errorMessage.getErrorMessage());
        }
    }

    public void weiboAuthorize() {
        mSsoHandler = new SsoHandler(this);
        mAccessToken = AccessTokenKeeper.readAccessToken(this);
        // Without a valid saved token, authorization starts and its success callback performs the
        // share.
        if (!mAccessToken.isSessionValid()) {
            mSsoHandler.authorize(new SelfWbAuthListener());
        }

        shareHandler = new WbShareHandler(this);
        // Created in both paths; the direct share below and the callback share both use it.
        shareHandler.registerApp();

        // A token that was already valid shares right away.
        if (mAccessToken.isSessionValid()) {
            ShareUtil.doShareWeibo(this, shareHandler, shareUrl, shareTitle, shareContent, sharePicUrl);
        }
    }

    /**
     * 标签页自己发起的请求由父类转给它们；这里处理H5（JsApi、人脸核身录像）在本页面发起的请求和分享结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 91 is the camera request started in onPermissionsGranted for type 2. The page receives
        // the photo as Base64 text, or an empty string when the capture is cancelled or the file
        // is missing.
        if (requestCode == 91) {
            if (resultCode != Activity.RESULT_OK) {
                GDApplication.handler.complete("");
                return;
            }
            // PhotoUtil.mTempName was set just before the camera was launched, so it names the
            // file the camera wrote.
            String fileName = Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName;
            File file = new File(fileName);
            if (file.exists()) {
                GDApplication.handler.complete(new BASE64Encoder().encode(ImageUtil.readStream(fileName)));
            } else {
                GDApplication.handler.complete("");
            }
            return;
        }
        // The face-verification SDK gets the next look, and handling ends when it claims the
        // result.
        if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data)) {
            return;
        }
        // The remaining results go to the QQ, Weibo login and Weibo share handlers.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Weibo share results need an intent and the handler created by weiboAuthorize.
        if (data != null && shareHandler != null) {
            shareHandler.doResultIntent(data, mWbShareCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions splits the result and calls onPermissionsGranted and/or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + list.size());
        // Other request codes belong to other flows and are ignored here.
        if (requestCode != H5_PERMISSIONS_REQUEST) {
            return;
        }
        // Type 4 replies "1" to the page once all four permissions are granted.
        if (userInfoSave.h5PermissionsType == 4) {
            // The list holds only what this result granted, so a partial grant matches none of
            // these counts and the reply is left to onPermissionsDenied.
            if (4 == list.size()) {
                GDApplication.handler.complete("1");
                userInfoSave.h5PermissionsType = 0;
            }
        } else if (userInfoSave.h5PermissionsType == 3) {
            if (2 == list.size()) {
                // Type 3 asks before saving and downloads GDApplication.downloadFilePath only on
                // confirm; the page gets no reply.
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
                // The listener is set before the scanner opens so it is in place for the result;
                // the page gets the scanned text, or an empty string on failure.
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
                // A millisecond timestamp gives each photo a fresh file name, which
                // onActivityResult reads back under request 91.
                PhotoUtil.mTempName = System.currentTimeMillis() + ".jpg";
                File out = new File(Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // FileUtil.getUri supplies the output location the camera app writes to.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUri(this, out, false));
                startActivityForResult(intent, 91);
                userInfoSave.h5PermissionsType = 0;
            }
        }
    }

    /**
     * 本页面是首页，权限被拒绝时不关闭页面，而是给页面回复空结果
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + list.size());
        if (requestCode != H5_PERMISSIONS_REQUEST) {
            return;
        }
        int type = userInfoSave.h5PermissionsType;
        // Types 1, 2 and 4 are waiting for a reply, so they get an empty string; type 3 gets none.
        if (type == 1 || type == 2 || type == 4) {
            GDApplication.handler.complete("");
        }
        // Reset in every case so a later grant does not restart an old action.
        userInfoSave.h5PermissionsType = 0;
    }
}

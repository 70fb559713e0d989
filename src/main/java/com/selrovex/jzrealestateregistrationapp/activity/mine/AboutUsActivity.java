/*
 * Shows the installed version on an about screen, checks whether a newer one is published, and
 * opens the agreement pages and the update flow. init reads the package version, then loadData
 * fetches version info. When isUpdateVersion finds the published version newer, the target text is
 * filled in and the update row is shown; otherwise the row is hidden. Tapping update starts
 * UpdateUtil at once if the "isGranted" flag is stored, or else asks for three permissions; the
 * grant callbacks store that flag and run the same start sequence. The agreement rows set
 * WebActivity's static url before launching it.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.data.VersionInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.LoadConfigUrlUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.UpdateUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;

import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

@Inject(value = R.layout.a_about_us, back = true)
public class AboutUsActivity extends ClickActivity implements UpdateUtil.UpdateListener, EasyPermissions.PermissionCallbacks {
    private static final String TAG = AboutUsActivity.class.getSimpleName();

    @Inject(value = R.id.go_functionIntroduction, click = true)
    private LinearLayout ll_go_functionIntroduction;
    @Inject(value = R.id.go_update, click = true)
    private LinearLayout ll_go_update;

    @Inject(value = R.id.accountAgreement, click = true)
    private LinearLayout ll_accountAgreement;
    @Inject(value = R.id.secretAgreement, click = true)
    private LinearLayout ll_secretAgreement;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        //状态栏黑色字体
        GDBarTool.StatusBarLightMode(this);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.go_functionIntroduction:
                jump2Activity(FunctionIntroductionActivity.class);
                break;
            case R.id.go_update:
                // The stored "isGranted" flag, set in onActivityResult or onPermissionsGranted,
                // lets later taps skip the permission prompt. The four calls that follow are
                // repeated in both of those callbacks and must be kept in step.
                if (userInfoSave.getBoolean("isGranted")) {
                    app.initHawk();
                    app.loadLocalData();
                    util.setUpdateListener(this);
                    util.update(false);
                } else {
                    // 8001 is this prompt's request code; the outcome comes back through
                    // onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied.
                    EasyPermissions.requestPermissions(this, getString(R.string.app_name) + "需要您的授权才能正常使用，是否继续？", R.string.permissions_ok, R.string.permissions_cancel, 8001, permissions);
                }
                break;
            case R.id.accountAgreement:
                // WebActivity reads a static url, so it must be assigned before startActivity; the
                // two agreement rows differ only in the ct value, 103121 here and 103120 below.
                WebActivity.url = userInfoSave.docViewUrl + "/Public/NoticeContent?sc=" + userInfoSave.currentSiteCode + "&ct=" + "103121";
                Intent intent1 = new Intent(mContext, WebActivity.class);
                intent1.putExtra("isLocalTitle", true);
                startActivity(intent1);
                break;
            case R.id.secretAgreement:
                WebActivity.url = userInfoSave.docViewUrl + "/Public/NoticeContent?sc=" + userInfoSave.currentSiteCode + "&ct=" + "103120";
                Intent intent2 = new Intent(mContext, WebActivity.class);
                intent2.putExtra("isLocalTitle", true);
                startActivity(intent2);
                break;
        }
    }

    @Inject(R.id.currentVersion)
    private TextView tv_currentVersion;
    @Inject(R.id.targetVersion)
    private TextView tv_targetVersion;

    /**
     * Filled in by init and read by both version callbacks to compare against the installed
     * version name.
     */
    private PackageInfo packageInfo = null;
    /**
     * Created when the field is initialized, with this activity; the update listener is attached
     * only right before each update call.
     */
    private UpdateUtil util = new UpdateUtil(this);

    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};


    @SuppressLint("SetTextI18n")
    @Override
    protected void init() {

        try {
            //安装包信息
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            tv_currentVersion.setText("当前版本V" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        loadData();
    }


    /**
     * 加载配置信息
     */
    private void loadData() {

        new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(List<Map<String, Object>> maps) {
                // Takes the version object from "PV" in the first map and an error message from
                // the second; the reply must hold at least two maps, and the error message is not
                // shown.
                VersionInfo versionInfo = GsonUtil.jsonToObject(StringUtil.toString(maps.get(0).get("PV")), new TypeToken<VersionInfo>() {
                });
                String errMsg = GsonUtil.jsonToObject(StringUtil.toString(maps.get(1).get("PV")), new TypeToken<String>() {
                });
                // The update row is shown only for a non-empty version that is strictly newer than
                // the installed one; an equal or older version hides it.
                if (versionInfo != null && StringUtil.isNotEmpty(versionInfo.getVersion())
                        && isUpdateVersion(packageInfo.versionName, versionInfo.getVersion())) {
                    tv_targetVersion.setText("可更新至V" + StringUtil.toString(versionInfo.getVersion()));
                    ll_go_update.setVisibility(View.VISIBLE);
                } else {
                    ll_go_update.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTimeout() {

            }
        });

        // Loads the configured version info and applies the same show-or-hide rule to the
        // VersionInfo it returns.
        LoadConfigUrlUtil.getInstance().loadConfigUrl(mAct, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish(VersionInfo versionInfo) {
                if (StringUtil.isNotEmpty(versionInfo.getVersion()) && isUpdateVersion(packageInfo.versionName, versionInfo.getVersion())) {
                    tv_targetVersion.setText("可更新至V" + StringUtil.toString(versionInfo.getVersion()));
                    ll_go_update.setVisibility(View.VISIBLE);
                } else {
                    ll_go_update.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTimeout() {

            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return with request code 16061, the permissions are checked again directly, because
        // resultCode is not used; if all are now held, the flag is stored and the update starts.
        if (requestCode == 16061) {
            if (EasyPermissions.hasPermissions(this, permissions)) {
                userInfoSave.putBoolean("isGranted", true);
                app.initHawk();
                app.loadLocalData();
                util.setUpdateListener(this);
                util.update(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        // Starts the update only when this callback lists as many granted permissions as the array
        // holds, that is, all three at once; a partial grant does nothing.
        if (permissions.length == perms.size()) {
            userInfoSave.putBoolean("isGranted", true);
            app.initHawk();
            app.loadLocalData();
            util.setUpdateListener(this);
            util.update(false);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void updateUI() {
    }

    @Override
    public void doNext() {

    }

    @Override
    public void doBefore() {

    }


    /**
     * 是否大于该版本
     *
     * @return true则满足升级
     */
    private boolean isUpdateVersion(String currentVersion, String targetVersion) {
        // Compares the dot-separated parts as numbers from the left, up to the shorter length, and
        // the first differing part decides: current "1.2.0" against target "1.10.0" gives 10 > 2,
        // so true, while "1.3" against "1.2.9" gives 2 < 3, so false.
        String[] currentStr = currentVersion.split("\\.");
        String[] targetStr = targetVersion.split("\\.");
        int length = currentStr.length > targetStr.length ? targetStr.length : currentStr.length;

        boolean isHigh = false;
        boolean isLow = false;
        for (int i = 0; i < length; i++) {
            if (StringUtil.toInt(targetStr[i]) > StringUtil.toInt(currentStr[i])) {
                isHigh = true;
                break;
            } else if (StringUtil.toInt(targetStr[i]) < StringUtil.toInt(currentStr[i])) {
                isLow = true;
                break;
            }
        }
        // When all shared parts are equal, a longer target counts as newer: "1.2" against "1.2.1"
        // gives true, while "1.2.1" against "1.2" and equal versions give false.
        if (!(isLow || isHigh) && targetStr.length > currentStr.length) {
            isHigh = true;
        }
        return isHigh;
    }

}

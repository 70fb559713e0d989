/*
 * Loads the remote version and config record, copies its service URLs and first company/site
 * values into the shared WhawkApplication.userInfoSave, then decides whether to offer an APK
 * upgrade. update() starts both a JsonRequest and a LoadConfigUrlUtil load. Each callback stores
 * currentVersion and then either calls the listener's doBefore (agreement flag not yet set) or
 * calls check(). check() compares the installed versionName with the server version and, when the
 * server is newer, shows the upgrade dialog; every other outcome goes to doNext. Accepting the
 * dialog runs UpgradeRunnable on a background thread, which streams the APK to disk and reports
 * progress, success or failure to a Handler that drives the progress popup and the installer.
 */
package com.selrovex.frame.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.data.VersionInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.toast.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：升级相关方法
 */
public class UpdateUtil {

    /**
     * Used for the package lookup, the dialogs, the popup and the installer, and as the source of
     * the application context that is terminated once a download ends.
     */
    private Activity mContext;
    /**
     * Filled by update(); it stays null if the lookup throws, and check() reads its versionName.
     */
    private PackageInfo packageInfo = null;
    /**
     * Percentage written by the download thread and read by downHandler on each progress message.
     */
    private int progressNum = 0;
    private PopDownloadProgressUtil popDownloadProgressUtil;
    /**
     * Cleared when the user cancels the progress popup; the download loop tests it after each
     * chunk and stops.
     */
    private boolean upgradeFlag = true;
    /**
     * Message codes sent from the download thread to downHandler.
     */
    private static final int RESULT_DOWN_PROGRESS = 3;
    private static final int RESULT_DOWN_SUCCESS = 4;
    private static final int RESULT_DOWN_FAIL = 5;

    private UpdateListener mListener;

    /**
     * Set only on the welcome path; when true, the dialog's second button is ignored, so the
     * dialog cannot be dismissed.
     */
    private boolean noClose;

    public UpdateUtil(Activity mContext) {
        this.mContext = mContext;
    }

    /**
     * isWelcome controls whether updateUI may fire and whether noClose is recomputed from the
     * server's update type.
     */
    public void update(final boolean isWelcome) {
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        /**
         * 获取缓存的配置地址
         */
        new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> data) {
                // Row 0's "PV" value is parsed as a VersionInfo, and row 1 is read as well, so
                // data must hold at least two rows.
                currentVersion = GsonUtil.jsonToObject(StringUtil.toString(data.get(0).get("PV")), new TypeToken<VersionInfo>() {
                });
                String s = GsonUtil.jsonToObject(StringUtil.toString(data.get(1).get("PV")), new TypeToken<String>() {
                });
                if (currentVersion != null) {
                    WhawkApplication.userInfoSave.serviceUrl = currentVersion.getAPISiteUrl();
                    WhawkApplication.userInfoSave.docViewUrl = currentVersion.getMobileSiteUrl();
                    WhawkApplication.userInfoSave.homeLinkDisplaySetting = currentVersion.getHomeLinkDisplaySetting();
                    WhawkApplication.userInfoSave.IsMess = currentVersion.getIsMess();
                    if (StringUtil.isNotEmpty(currentVersion.getLouyTemplateCode())) {
                        WhawkApplication.userInfoSave.loutTemplateCode = currentVersion.getLouyTemplateCode();
                    }
                    // Only the first company entry is used for the current company ID and site
                    // code.
                    if (currentVersion.getCompanyInfoList().size() > 0) {
                        WhawkApplication.userInfoSave.currentCompanyID = currentVersion.getCompanyInfoList().get(0).getCompanyID();
                        WhawkApplication.userInfoSave.currentSiteCode = currentVersion.getCompanyInfoList().get(0).getSiteCode();
                    }
                    // Removes a single trailing slash, so "a/" becomes "a" but "a//" becomes "a/";
                    // the download URL is later built by appending to serviceUrl.
                    if (WhawkApplication.userInfoSave.serviceUrl.endsWith("/")) {
                        WhawkApplication.userInfoSave.serviceUrl = WhawkApplication.userInfoSave.serviceUrl.substring(0, WhawkApplication.userInfoSave.serviceUrl.length() - 1);
                    }
                    if (WhawkApplication.userInfoSave.docViewUrl.endsWith("/")) {
                        WhawkApplication.userInfoSave.docViewUrl = WhawkApplication.userInfoSave.docViewUrl.substring(0, WhawkApplication.userInfoSave.docViewUrl.length() - 1);
                    }
                    // A template code kept from an earlier run also satisfies this test, because
                    // loutTemplateCode is only overwritten when the new value is non-empty.
                    if (isWelcome && StringUtil.isNotEmpty(WhawkApplication.userInfoSave.loutTemplateCode) && mListener != null) {
                        mListener.updateUI();
                    }
                    if (isWelcome) {
                        // An update type of 2 sets noClose; any other value clears it.
                        noClose = 2 == currentVersion.getUpdateType().intValue();
                    }
                    // While the agreement flag is unset, the flow is handed to doBefore and
                    // check() is not called on this path.
                    if (!WhawkApplication.userInfoSave.getBoolean("noShowAgreement")) {
                        if (mListener != null) {
                            mListener.doBefore();
                        }
                    } else {
                        check();
                    }
                } else {
                    // A record that failed to parse skips the upgrade entirely.
                    if (mListener != null) {
                        mListener.doNext();
                    }
                }
            }

            @Override
            public void onTimeout() {
                //超时
                if (mListener != null) {
                    mListener.doNext();
                }
            }
        });
        // Repeats the same handling for the config loaded through LoadConfigUrlUtil. Both
        // callbacks write currentVersion, so the one that runs last leaves its record for check()
        // and the download.
        LoadConfigUrlUtil.getInstance().loadConfigUrlByLoading(mContext, new LoadConfigUrlUtil.OnLoadConfigUrlResultListener() {
            @Override
            public void onFinish(VersionInfo v) {
                currentVersion = v;
                if (currentVersion != null) {
                    WhawkApplication.userInfoSave.serviceUrl = v.getAPISiteUrl();
                    WhawkApplication.userInfoSave.docViewUrl = v.getMobileSiteUrl();
                    WhawkApplication.userInfoSave.homeLinkDisplaySetting = v.getHomeLinkDisplaySetting();
                    WhawkApplication.userInfoSave.IsMess = currentVersion.getIsMess();
                    if (StringUtil.isNotEmpty(currentVersion.getLouyTemplateCode())) {
                        WhawkApplication.userInfoSave.loutTemplateCode = currentVersion.getLouyTemplateCode();
                    }
                    if (currentVersion.getCompanyInfoList().size() > 0) {
                        WhawkApplication.userInfoSave.currentCompanyID = currentVersion.getCompanyInfoList().get(0).getCompanyID();
                        WhawkApplication.userInfoSave.currentSiteCode = currentVersion.getCompanyInfoList().get(0).getSiteCode();
                    }
                    if (WhawkApplication.userInfoSave.serviceUrl.endsWith("/")) {
                        WhawkApplication.userInfoSave.serviceUrl = WhawkApplication.userInfoSave.serviceUrl.substring(0, WhawkApplication.userInfoSave.serviceUrl.length() - 1);
                    }
                    if (WhawkApplication.userInfoSave.docViewUrl.endsWith("/")) {
                        WhawkApplication.userInfoSave.docViewUrl = WhawkApplication.userInfoSave.docViewUrl.substring(0, WhawkApplication.userInfoSave.docViewUrl.length() - 1);
                    }
                    if (isWelcome && StringUtil.isNotEmpty(WhawkApplication.userInfoSave.loutTemplateCode) && mListener != null) {
                        mListener.updateUI();
                    }
                    if (isWelcome) {
                        noClose = 2 == v.getUpdateType().intValue();
                    }
                    if (!WhawkApplication.userInfoSave.getBoolean("noShowAgreement")) {
                        if (mListener != null) {
                            mListener.doBefore();
                        }
                    } else {
                        check();
                    }
                } else {
                    if (mListener != null) {
                        mListener.doNext();
                    }
                }
            }

            // 操作超时
            @Override
            public void onTimeout() {
                if (mListener != null) {
                    mListener.doNext();
                }
            }
        });
    }

    /**
     * Every listener call in this class is null-checked, so leaving the listener unset only
     * silences the callbacks.
     */
    public void setUpdateListener(UpdateListener listener) {
        this.mListener = listener;
    }

    /**
     * Written by the update() callbacks; read by check(), the dialog text and the download URL.
     */
    private VersionInfo currentVersion;

    /**
     * Three cases continue with doNext: no record or version, a server version that is not newer,
     * or an empty service URL. Only a newer version with a service URL opens the dialog.
     */
    public void check() {
        if (currentVersion == null || StringUtil.isEmpty(currentVersion.getVersion())) {
            if (mListener != null) {
                mListener.doNext();
            }
        } else if (!isUpdateVersion(packageInfo.versionName, currentVersion.getVersion())) {
            if (mListener != null) {
                mListener.doNext();
            }
        } else {
            // The service URL is required because the APK address is built by prefixing it to the
            // update link.
            if (StringUtil.isNotEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
                //进行升级操作
                softWareUpdate();
            } else {
                if (mListener != null) {
                    mListener.doNext();
                }
            }
        }
    }

    // 更新提示对话框系统代码提示升级操作方法
    private void softWareUpdate() {
        // The title reads, for example, "最新版本：V2.3.1". The first listener accepts the upgrade and
        // the second dismisses the dialog.
        CommonUtil.showUpdateDialog(mContext, noClose, "最新版本：V" + currentVersion.getVersion(), currentVersion.getInstructions(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.hideDialog();
                popDownloadProgressUtil = PopDownloadProgressUtil.getNewInstance();
                popDownloadProgressUtil.showPopWin(mContext, new PopDownloadProgressUtil.OnCancelListener() {
                    @Override
                    public void cancel() {
                        // Stops the running download after its current chunk and lets the flow
                        // continue without installing.
                        upgradeFlag = false;
                        if (mListener != null) {
                            mListener.doNext();
                        }
                    }
                });
                //重置首次启动相关的标记
                WhawkApplication.userInfoSave.putBoolean("noShowAgreement", false);
                WhawkApplication.userInfoSave.putBoolean("noShowGuide", false);
                WhawkApplication.userInfoSave.putBoolean("noShowMap", false);
                WhawkApplication.userInfoSave.putBoolean("isGranted", false);
                WhawkApplication.userInfoSave.putBoolean("isFirstPermissions", false);

                // The download runs off the main thread because Android rejects network I/O on it.
                new Thread(new UpgradeRunnable()).start();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With noClose set, the click is ignored and the dialog stays open.
                if (!noClose) {
                    CommonUtil.hideDialog();
                    if (mListener != null) {
                        mListener.doNext();
                    }
                }
            }
        });
    }

    /**
     * 下载apk文件
     */
    class UpgradeRunnable implements Runnable {
        @Override
        public void run() {

            try {
                // The URL stays empty unless both parts are present; new URL("") throws
                // MalformedURLException, which the catch turns into a failure message.
                String fileUrl = "";
                if (StringUtil.isNotEmpty(currentVersion.getUpdateLink()) && StringUtil.isNotEmpty(WhawkApplication.userInfoSave.serviceUrl)) {
                    fileUrl = WhawkApplication.userInfoSave.serviceUrl + currentVersion.getUpdateLink();
                }
                URL url = new URL(fileUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                // getContentLength returns -1 when the server sends no length.
                int length = urlConnection.getContentLength();
                InputStream inputStream = urlConnection.getInputStream();
                File file = new File(Constants.SDCARD_DOWNLOAD_PATH);
                File apkFile;
                if (!file.exists()) {
                    file.mkdirs();
                }
                // This exit shows only the toast and sends no message to downHandler.
                if (!CommonUtil.hasSdcard()) {
                    Toasty.error("提示：手机存储卡存在异常，请检查。");
                    return;
                }
                apkFile = new File(Constants.SDCARD_DOWNLOAD_PATH_APK);
                // A previous APK is removed so that the new download starts from an empty file.
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(apkFile);
                byte[] buffer = new byte[1024];
                int count = 0;
                // With a length of 2048, the first 1024-byte read gives count 1024 and progress
                // 50. read returns -1 at end of stream, which sends the success message and ends
                // the loop.
                while (true) {
                    int result = inputStream.read(buffer);
                    count += result;
                    progressNum = (int) (((float) count / length) * 100);
                    // 下载进度
                    downHandler.sendEmptyMessage(RESULT_DOWN_PROGRESS);
                    if (result < 0) {
                        downHandler.sendEmptyMessage(RESULT_DOWN_SUCCESS);
                        break;
                    }
                    fos.write(buffer, 0, result);
                    // The chunk just read is written before the cancel flag is checked. A
                    // cancelled download sends no success message.
                    if (!upgradeFlag) {
                        break;
                    }
                }
                fos.close();
                inputStream.close();
            } catch (Exception e) {
                downHandler.sendEmptyMessage(RESULT_DOWN_FAIL);
            }
        }

        /**
         * 接收下载过程和结果的消息
         */
        @SuppressLint("HandlerLeak")
        private Handler downHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RESULT_DOWN_PROGRESS:// 下载进度
                        popDownloadProgressUtil.setProgress(progressNum);
                        break;
                    case RESULT_DOWN_SUCCESS:// 下载成功
                        // This tests the download directory, not the APK file itself.
                        File file = new File(Constants.SDCARD_DOWNLOAD_PATH);
                        if (CommonUtil.hasSdcard() && file.exists()) {
                            popDownloadProgressUtil.setProgress(100);
                            // Starts the installer for the saved APK, then terminates the
                            // application object.
                            CommonUtil.installSoftWare(mContext, Constants.SDCARD_DOWNLOAD_PATH_APK);
                            ((WhawkApplication) mContext.getApplicationContext()).onTerminate();
                        } else {
                            Toasty.error("提示：手机存储卡存在异常，请检查。");
                        }
                        break;
                    case RESULT_DOWN_FAIL:// 下载失败
                        // After a failure the popup is hidden and the application is terminated
                        // rather than continuing to doNext.
                        Toasty.error("升级出现异常，请重新下载");
                        popDownloadProgressUtil.hideDialog();
                        ((WhawkApplication) mContext.getApplicationContext()).onTerminate();
                        break;
                }
            }
        };
    }

    /**
     * 比较本地版本号与服务器相比是否需要更新
     *
     * @param localVersion
     * @param serverVersion
     * @return true:需要更新; false:不需要更新
     */
    private boolean isUpdateVersion(String localVersion, String serverVersion) {
        String[] localVersionInts = localVersion.split("\\.");
        String[] serverVersionInts = serverVersion.split("\\.");
        boolean updateFlag = false;
        boolean stopFlag = false;
        // Only the parts both versions share are compared in the loop.
        int len = localVersionInts.length;
        if (len > serverVersionInts.length) {
            len = serverVersionInts.length;
        }
        for (int i = 0; i < len; i++) {
            //判断现在的版本各个位数上的数字是否小于服务器上相关位数上的数字
            if (StringUtil.toInt(serverVersionInts[i]) > StringUtil.toInt(localVersionInts[i])) {
                updateFlag = true;
                break;
            } else if (StringUtil.toInt(serverVersionInts[i]) < StringUtil.toInt(localVersionInts[i])) {
                stopFlag = true;
                break;
            }
        }
        // This branch is reached only when every shared part is equal; a longer server version
        // then counts as newer.
        if (!stopFlag && !updateFlag) {
            if (serverVersionInts.length > localVersionInts.length) {
                updateFlag = true;
            }
        }
        return updateFlag;
    }

    /**
     * doBefore runs when the agreement flag is unset, updateUI runs on the welcome path when a
     * template code is known, and doNext runs whenever the flow continues without an upgrade (no
     * record, timeout, up to date, dismissed or cancelled).
     */
    public interface UpdateListener {
        void doBefore();

        void updateUI();

        void doNext();
    }
}

/*
 * Downloads a remote file into a fixed download directory behind a progress popup, then offers
 * preview (PDF only) and share. downloadFile records the activity, the full URL and a file name
 * cut from after the last "filename=". It then starts a thread running saveFileRunnable, which
 * streams the body to disk and posts progress, success or failure codes to downHandler.
 * downHandler updates the popup and builds the success dialog. All of this shares the singleton's
 * fields (context, filePath, fileName, progressNum, downloadFlag), so a second download started
 * before the first ends overwrites them. Cancelling the popup clears downloadFlag, which the read
 * loop checks after each chunk.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.util.CommonUtil;
import com.selrovex.frame.util.PopDownloadProgressUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.toast.Toasty;
import com.selrovex.jzrealestateregistrationapp.activity.main.PreviewPDFActivity;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class DownloadSaveFileUtil {
    public static DownloadSaveFileUtil util;

    public static DownloadSaveFileUtil getInstance() {
        if (util == null) {
            util = new DownloadSaveFileUtil();
        }
        return util;
    }

    /**
     * Marker searched in the URL; the text after its last occurrence becomes the saved file's
     * name.
     */
    private final static String keyWord = "filename=";   // 默认的文件名的key值
    /**
     * Message codes sent from the download thread to downHandler.
     */
    private final static int RESULT_DOWN_PROGRESS = 3;
    private final static int RESULT_DOWN_SUCCESS = 4;
    private final static int RESULT_DOWN_FAIL = 5;

    private PopDownloadProgressUtil popDownloadProgressUtil;
    private Activity context;
    /**
     * Percentage written by the download thread and read by the handler on each progress message.
     */
    private int progressNum = 0;
    /**
     * Reset to true on every start and set false by the popup's cancel; the loop exits at its next
     * check.
     */
    private boolean downloadFlag = true;
    private String filePath;
    private String fileName;

    /**
     * A URL without "filename=" does nothing at all: no popup, no thread and no message.
     */
    public void downloadFile(Activity context, String filePath) {
        this.context = context;

        // 补全文件的url
        if (!filePath.startsWith("http://") && !filePath.startsWith("https://")) {
            // Relative paths are resolved against the document-view base URL.
            filePath = WhawkApplication.userInfoSave.docViewUrl + filePath;
        }
        this.filePath = filePath;

        // 截取文件名
        if (filePath.contains(keyWord)) {
            downloadFlag = true;
            // Example: "...&filename=docs/a.pdf" yields "docs/a.pdf", and File.getName keeps
            // "a.pdf". Anything after the marker stays in the name, so "filename=a.pdf&x=1" gives
            // "a.pdf&x=1".
            String subFileName = filePath.substring(filePath.lastIndexOf(keyWord) + keyWord.length(), filePath.length());
            fileName = new File(subFileName).getName();
            popDownloadProgressUtil = PopDownloadProgressUtil.getNewInstance();
            popDownloadProgressUtil.showPopWin(this.context, new PopDownloadProgressUtil.OnCancelListener() {
                @Override
                public void cancel() {
                    downloadFlag = false;
                }
            });
            new Thread(saveFileRunnable).start();
        }
    }

    private Runnable saveFileRunnable = new Runnable() {
        @SuppressLint("HandlerLeak")
        private Handler downHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RESULT_DOWN_PROGRESS://进度调整
                        popDownloadProgressUtil.setProgress(progressNum);
                        break;
                    case RESULT_DOWN_SUCCESS://下载成功完成
                        // Storage is checked again before the dialog is shown; if it fails, only a
                        // toast appears.
                        File file = new File(Constants.SDCARD_DOWNLOAD_PATH);
                        if (!CommonUtil.hasSdcard() || !file.exists()) {
                            Toasty.error("提示：手机存储卡存在异常，请检查。");
                            return;
                        }
                        popDownloadProgressUtil.setProgress(100);
                        // Only names ending exactly in ".pdf" or ".PDF" enable preview; ".Pdf"
                        // does not.
                        boolean supportPreview = fileName.endsWith(".pdf") || fileName.endsWith(".PDF");
                        // The shown path starts at the app folder, so the message reads relative
                        // to the device root.
                        int index = Constants.SDCARD_DOWNLOAD_PATH.indexOf("/jzrealestateregistrationapp");
                        String filePath = Constants.SDCARD_DOWNLOAD_PATH.substring(index);
                        PopDownloadSuccessDialogUtil.getInstance().initDialog(context).setContentText("设备根目录" + filePath + fileName + "下载成功，是否需要：").showPreviewButton(supportPreview).setPreviewClickListener(new PopDownloadSuccessDialogUtil.OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                // Preview arguments travel through static fields set before the
                                // activity starts. filePath is the local copy and filePathUrl the
                                // remote URL; the local variable filePath shadows the field, hence
                                // the qualified access.
                                PreviewPDFActivity.fileName = fileName;
                                PreviewPDFActivity.filePath = Constants.SDCARD_DOWNLOAD_PATH + fileName;
                                PreviewPDFActivity.filePathUrl = DownloadSaveFileUtil.this.filePath;
                                context.startActivity(new Intent(context, PreviewPDFActivity.class));
                            }
                        }).setShareClickListener(new PopDownloadSuccessDialogUtil.OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                // Shares the saved local path, not the download URL.
                                shareFile(context, Constants.SDCARD_DOWNLOAD_PATH + fileName);
                            }
                        }).showDialog();
                        break;
                    case RESULT_DOWN_FAIL:
                        Toasty.error("文件下载失败，请重新下载！");
                        break;
                }
            }
        };

        @Override
        public void run() {
            try {
                // An empty path ends the thread without any message, so the popup is left as it
                // is.
                if (StringUtil.isEmpty(filePath)) {
                    return;
                }
                URL url = new URL(filePath);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // Response headers are only printed to standard output.
                Map<String, List<String>> map = conn.getHeaderFields();
                for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                    System.out.println("Key : " + entry.getKey() + " ,Value : " + entry.getValue());
                }
                // HttpURLConnection returns -1 when the length is unknown, which makes the
                // computed percentages negative.
                int contentLength = conn.getContentLength();
                InputStream in = conn.getInputStream();
                File file = new File(Constants.SDCARD_DOWNLOAD_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                if (!CommonUtil.hasSdcard()) {
                    Toasty.error("提示：手机存储卡存在异常，请检查。");
                    in.close();
                    return;
                }
                File saveFile = new File(Constants.SDCARD_DOWNLOAD_PATH + fileName);
                if (saveFile.exists()) {
                    // An existing file with the same name is deleted and replaced.
                    saveFile.delete();
                }
                FileOutputStream down = new FileOutputStream(saveFile);
                int progress = 0;
                byte[] bytes = new byte[1024];
                int readCount;
                // 取消下载时downloadFlag为false，停止读取
                do {
                    // Progress is posted before the end check. For a 2048-byte body the reads give
                    // 50 and then 100. The final -1 read makes progress 2047, posts 99 and then
                    // success, and the handler sets 100 on success.
                    readCount = in.read(bytes);
                    progress += readCount;
                    //当前进度
                    progressNum = (int) ((float) progress / contentLength * 100);
                    downHandler.sendEmptyMessage(RESULT_DOWN_PROGRESS);
                    if (readCount < 0) {
                        downHandler.sendEmptyMessage(RESULT_DOWN_SUCCESS);
                        break;
                    }
                    down.write(bytes, 0, readCount);
                } while (downloadFlag);
                down.close();
                in.close();
            } catch (Exception e) {
                // Any exception, including connection and write errors, is reported to the user
                // through the fail message.
                e.printStackTrace();
                downHandler.sendEmptyMessage(RESULT_DOWN_FAIL);
            }
        }
    };

    /**
     * The path is stored as the activity's shareUrl and shared with that activity's listener and
     * texts. Only WebActivity, MainTabActivity and PreviewPDFActivity are handled; other
     * activities are ignored.
     */
    public void shareFile(Activity context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (context instanceof WebActivity) {
            WebActivity c = (WebActivity) context;
            c.shareUrl = StringUtil.toString(filePath);
            if (StringUtil.isNotEmpty(c.shareUrl)) {
                ShareUtil.share(true, true, context, c.qqShareListener, c.shareUrl, c.shareTitle, c.shareContent, c.sharePicUrl);
            }
        } else if (context instanceof MainTabActivity) {
            MainTabActivity c = (MainTabActivity) context;
            c.shareUrl = StringUtil.toString(filePath);
            if (StringUtil.isNotEmpty(c.shareUrl)) {
                ShareUtil.share(true, true, context, c.qqShareListener, c.shareUrl, c.shareTitle, c.shareContent, c.sharePicUrl);
            }
        } else if (context instanceof PreviewPDFActivity) {
            PreviewPDFActivity c = (PreviewPDFActivity) context;
            c.shareUrl = StringUtil.toString(filePath);
            if (StringUtil.isNotEmpty(c.shareUrl)) {
                ShareUtil.share(true, true, context, c.qqShareListener, c.shareUrl, c.shareTitle, c.shareContent, c.sharePicUrl);
            }
        }
    }

    // 设置空的VmPolicy，不检测文件Uri暴露
    private void checkFileUriExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) { //4.3版本后
            StrictMode.VmPolicy.Builder localBuilder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(localBuilder.build());
            localBuilder.detectFileUriExposure();
        }
    }

}

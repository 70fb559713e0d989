/*
 * Downloads a picture from a URL on a background thread, saves it as a JPEG in the app's image
 * folder and reports the result to the user. downloadImg stores the activity and URL in static
 * fields, shows a progress dialog and starts saveFileRunnable. The runnable decodes the stream,
 * hands the bitmap to saveFile and sets mSaveMessage, then sends an empty message to
 * messageHandler. The handler dismisses the dialog and shows either an error toast or a
 * confirmation dialog. Every piece of state is static, so a second call before the first finishes
 * overwrites the shared activity, path, dialog and message.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.util.FileUtil;
import com.selrovex.frame.util.toast.Toasty;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadSaveImgUtil {
    private static final String TAG = DownloadSaveImgUtil.class.getSimpleName();
    private static Activity context;
    private static ProgressDialog mSaveDialog;
    private static String filePath;
    /**
     * Doubles as the result flag: the handler compares it with the same failure text to choose a
     * toast or a dialog, so the literals here, in both catch blocks and in the handler must stay
     * identical.
     */
    private static String mSaveMessage = "图片保存失败！";
    private static Bitmap mBitmap;

    public static void downloadImg(Activity context, String filePath) {
        DownloadSaveImgUtil.context = context;
        DownloadSaveImgUtil.filePath = filePath;
        // With this overload the dialog is indeterminate and cannot be cancelled, so it stays up
        // until messageHandler dismisses it.
        mSaveDialog = ProgressDialog.show(DownloadSaveImgUtil.context, "保存图片", "图片正在保存中，请稍等...", true);
        new Thread(saveFileRunnable).start();
    }

    private static Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // With an empty path nothing is downloaded, mBitmap stays null, saveFile throws and
                // the failure message is used.
                mBitmap = null;
                if (!TextUtils.isEmpty(filePath)) {
                    // Network and decoding run here, off the caller's thread; if the bytes are not
                    // a picture, decodeStream returns null and saveFile then throws.
                    InputStream in = new URL(filePath).openStream();
                    mBitmap = BitmapFactory.decodeStream(in);
                    in.close();
                }
                mSaveMessage = "设备根目录" + saveFile(mBitmap) + "保存成功！";
            } catch (IOException e) {
                mSaveMessage = "图片保存失败！";
                e.printStackTrace();
            } catch (Exception e) {
                mSaveMessage = "图片保存失败！";
                e.printStackTrace();
            }
            // Reached after success and after both catch blocks, so the progress dialog is
            // dismissed whichever way the save ended.
            messageHandler.sendMessage(messageHandler.obtainMessage());
        }
    };

    @SuppressLint("HandlerLeak")
    private static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mSaveDialog.dismiss();
            Log.d(TAG, mSaveMessage);
            if ("图片保存失败！".equals(mSaveMessage)) {
                Toasty.error(mSaveMessage);
            } else {
                PopDialogUtil.getInstance()
                        .initDialog(context)
                        .setTitleText("温馨提示")
                        .setContentText(mSaveMessage)
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(false)
                        .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .showDialog();
            }
        }
    };

    public static String saveFile(Bitmap bm) throws IOException {
        // A download that decoded to no picture writes no file.
        if (bm == null) {
            throw new IOException("no picture to save");
        }
        File dirFile = new File(Constants.SDCARD_IMG_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // The millisecond timestamp gives each save its own name, so earlier pictures are not
        // overwritten.
        String fileName = System.currentTimeMillis() + ".jpg";
        File myCaptureFile = new File(Constants.SDCARD_IMG_PATH + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        // JPEG quality 80 on the 0–100 scale.
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Uses the static context set by downloadImg, so calling saveFile directly before any
        // downloadImg has run leaves context null.
        Uri uri = FileUtil.getUri(context, myCaptureFile, false);
        intent.setData(uri);
        context.sendBroadcast(intent);

        // The returned path starts at "/jzrealestateregistrationapp": if the folder were
        // "/storage/x/jzrealestateregistrationapp/img/" and the name "123.jpg", the result is
        // "/jzrealestateregistrationapp/img/123.jpg". If the marker is absent, indexOf gives -1,
        // substring throws, and the runnable reports failure.
        int index = Constants.SDCARD_IMG_PATH.indexOf("/jzrealestateregistrationapp");
        String url = Constants.SDCARD_IMG_PATH.substring(index) + fileName;
        return url;
    }
}

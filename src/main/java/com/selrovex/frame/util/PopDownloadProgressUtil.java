/*
 * Shows a modal download-progress dialog and keeps the one live Dialog, its bar and its percent
 * label in fields that every method shares. showPopWin builds and shows the dialog, setProgress
 * pushes values onto it and closes it at 100 or more, and hideDialog dismisses it and clears the
 * reference. Once the dialog is closed, progress calls do nothing. setProgress and the cancel
 * button touch views, so calls belong on the main thread.
 */
package com.selrovex.frame.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrovex.frame.R;

/**
 * 下载进度弹框：进度条0-100和取消按钮，返回键和点击外部都不能关闭。
 * 进度到100时自动关闭（调用方下载完成后只设置100，不会再调hideDialog）
 */
public class PopDownloadProgressUtil {

    /**
     * Set by showPopWin and nulled by hideDialog; setProgress returns early while it is null.
     */
    private Dialog mDialog;
    private ProgressBar mProgressBar;
    private TextView mPercent;

    public static PopDownloadProgressUtil getNewInstance() {
        return new PopDownloadProgressUtil();
    }

    /**
     * 显示弹框；点击取消时关闭弹框并回调listener.cancel()
     */
    public void showPopWin(Activity act, final OnCancelListener listener) {
        // Closes any dialog left from an earlier call first, so each instance has at most one open
        // and the view fields point to the new one.
        hideDialog();
        mDialog = new Dialog(act, R.style.CustomProgressFadeDialog);
        mDialog.setContentView(R.layout.pop_download_progress_util_popup);
        mDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mProgressBar = (ProgressBar) mDialog.findViewById(R.id.pop_download_progress_bar);
        mPercent = (TextView) mDialog.findViewById(R.id.pop_download_progress_percent);
        mDialog.findViewById(R.id.pop_download_progress_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides before calling back, so a setProgress from the listener or from a late
                // download callback finds mDialog null and is ignored.
                hideDialog();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
        mDialog.show();
    }

    /**
     * 更新进度（主线程调用），到100时关闭弹框
     */
    public void setProgress(int progress) {
        if (mDialog == null) {
            return;
        }
        mProgressBar.setProgress(progress);
        // The value is shown as given, e.g. 42 gives "42%"; the text is not clamped above 100.
        mPercent.setText(progress + "%");
        if (progress >= 100) {
            hideDialog();
        }
    }

    public void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the same instance can be reused by
        // another showPopWin.
        mDialog = null;
    }

    public interface OnCancelListener {
        void cancel();
    }

}

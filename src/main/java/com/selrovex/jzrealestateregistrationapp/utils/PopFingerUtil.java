/*
 * Drives the fingerprint prompt dialog through three stages, start, failure and timeout, via a
 * lazily created shared instance. showPopWin builds the dialog only while the instance's own
 * showing flag is false and otherwise reuses the bound views. It then rewrites the text, the
 * cancel button colour and the visibility of the alternate-login action for the requested stage.
 * For failure, timeout and the cancel button it calls back into the FingerprintLoginActivity
 * passed as context to stop or restart recognition. hideDialog dismisses the dialog and clears the
 * stage and flag, so the next call starts from a fresh dialog.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.login.FingerprintLoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginedActivity;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer.FingerprintLoginType;

public class PopFingerUtil {

    /**
     * Set only after show() is actually called and cleared by hideDialog. This flag, not
     * Dialog.isShowing(), decides whether showPopWin rebuilds the dialog.
     */
    private boolean isShowing;
    private Dialog mCustomProgressDialog;
    @SuppressLint("StaticFieldLeak")
    private static PopFingerUtil popFingerUtil;
    private ImageView iv_fingerprint;
    private TextView tv_content;
    private Button btn_cancel;
    private Button go_logined;
    /**
     * Kept from the last context that was a FingerprintLoginActivity. The failure, timeout and
     * button paths call it without a null check, so they need such a context to have been passed.
     */
    private FingerprintLoginActivity fingerprintLoginActivity;
    private PopType mPopType;
    private View line;

    public enum PopType {
        onStart,
        onFailure,
        onTimeout
    }

    public static PopFingerUtil getInstance() {
        if (popFingerUtil == null) {
            popFingerUtil = new PopFingerUtil();
        }
        return popFingerUtil;
    }

    // -------------------------------------------------------
    // 初始化Dialog
    // -------------------------------------------------------
    public void showPopWin(Activity ctx, PopType mPopType, FingerprintLoginType type) {
        // The parameter shares the field's name, hence this. here and PopFingerUtil.this. in the
        // click listener to reach the field.
        this.mPopType = mPopType;
        if (ctx instanceof FingerprintLoginActivity) {
            fingerprintLoginActivity = (FingerprintLoginActivity) ctx;
        }

        // 当前dialog未显示时才创建
        if (!isShowing()) {
            // 创建dialog
            mCustomProgressDialog = new Dialog(ctx, R.style.CustomProgressDialog);
            // 设置布局
            mCustomProgressDialog.setContentView(R.layout.pop_finger);
            WindowManager.LayoutParams p = mCustomProgressDialog.getWindow().getAttributes();
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            mCustomProgressDialog.getWindow().setDimAmount(0.7f);
            // Back-key presses and outside touches never cancel. Besides the buttons, the root
            // view click below is the only dismissal path.
            mCustomProgressDialog.setCancelable(false);
            mCustomProgressDialog.setCanceledOnTouchOutside(false);
            View rootView = mCustomProgressDialog.findViewById(R.id.rootView);
            // A tap on the root view closes this dialog through hideDialog, which also resets the
            // stage and the showing flag.
            rootView.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    hideDialog();
                }
            });
            //设置内容位置
            mCustomProgressDialog.getWindow().setGravity(Gravity.CENTER);
            iv_fingerprint = mCustomProgressDialog.findViewById(R.id.fingerprint);
            tv_content = mCustomProgressDialog.findViewById(R.id.content);
            btn_cancel = mCustomProgressDialog.findViewById(R.id.cancel);
            line = mCustomProgressDialog.findViewById(R.id.line);
            go_logined = mCustomProgressDialog.findViewById(R.id.go_logined);
        }

        if (this.mPopType == PopType.onStart) {
            tv_content.setText("请验证指纹");
            btn_cancel.setTextColor(Color.parseColor("#4ba0f3"));
            line.setVisibility(View.GONE);
            go_logined.setVisibility(View.GONE);
        } else if (this.mPopType == PopType.onFailure) {
            // Recognition is stopped while the retry prompt is shown; pressing the retry button
            // restarts it.
            fingerprintLoginActivity.cancelFingerprintRecognition();
            tv_content.setText("指纹不匹配，请重试");
            btn_cancel.setText("再试一次");
            // Only for the LOGIN type are the alternate-login action and its divider revealed and
            // the cancel text darkened. Otherwise their earlier state is kept.
            if (type == FingerprintLoginType.LOGIN) {
                btn_cancel.setTextColor(Color.parseColor("#333333"));
                line.setVisibility(View.VISIBLE);
                go_logined.setVisibility(View.VISIBLE);
            }
        } else if (this.mPopType == PopType.onTimeout) {
            fingerprintLoginActivity.cancelFingerprintRecognition();
            tv_content.setText("验证超时，请重试");
            btn_cancel.setText("再试一次");
            if (type == FingerprintLoginType.LOGIN) {
                btn_cancel.setTextColor(Color.parseColor("#333333"));
                line.setVisibility(View.VISIBLE);
                go_logined.setVisibility(View.VISIBLE);
            }
        }

        // The label depends on type, but the click below always opens LoginedActivity.
        go_logined.setText(type == FingerprintLoginType.LOGIN ? "验证码登录" : "验证短信");

        go_logined.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opens the login screen, dismisses, then finishes the calling activity. The
                // listener is replaced on every showPopWin call, so it captures the latest
                // context.
                ctx.startActivity(new Intent(ctx, LoginedActivity.class));
                hideDialog();
                ctx.finish();
            }
        });

        btn_cancel.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Reads the field at click time, not the captured parameter. After a retry has
                // switched the stage to onStart, the next press cancels instead of retrying again.
                if (PopFingerUtil.this.mPopType == PopType.onStart) {
                    fingerprintLoginActivity.cancelFingerprintRecognition();
                    hideDialog();
                } else {
                    // Retry restarts recognition and returns the views to the start-stage look,
                    // mirroring the onStart branch above plus the 取消 label.
                    fingerprintLoginActivity.startFingerprintRecognition();
                    iv_fingerprint.setVisibility(View.VISIBLE);
                    tv_content.setText("请验证指纹");
                    btn_cancel.setTextColor(Color.parseColor("#4ba0f3"));
                    btn_cancel.setText("取消");
                    btn_cancel.setVisibility(View.VISIBLE);
                    line.setVisibility(View.GONE);
                    go_logined.setVisibility(View.GONE);
                    PopFingerUtil.this.mPopType = PopType.onStart;
                }
            }
        });

        // If the activity is finishing, the dialog is built but not shown and the flag stays
        // false, so the next call builds another dialog.
        if (!isShowing() && !ctx.isFinishing()) {
            mCustomProgressDialog.show();
            isShowing = true;
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    public PopType getCurrentPopType() {
        // Null before the first call and after hideDialog.
        return mPopType;
    }

    public void hideDialog() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
            mPopType = null;
        }
        // Cleared even when no dialog exists, so the flag cannot stay set without a dialog.
        isShowing = false;
    }
}

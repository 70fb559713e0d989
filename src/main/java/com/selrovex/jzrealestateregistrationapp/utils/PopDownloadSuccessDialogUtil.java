/*
 * Builds and controls one centered dialog offering preview, share and cancel actions after a
 * download, held by a lazily created shared instance. Callers run initDialog first, which
 * dismisses any earlier dialog and binds the content text, the two action containers and the
 * cancel button. The text, visibility and listener setters then adjust that dialog and return the
 * shared instance for chaining, and showDialog displays it. Each action click hands the dialog to
 * the matching registered listener, or dismisses it when none is set. hideDialog dismisses and
 * drops the dialog, so a new initDialog is needed before the next show.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.jzrealestateregistrationapp.R;

public class PopDownloadSuccessDialogUtil {

    /**
     * Current dialog: null before the first initDialog and after hideDialog, which is exactly what
     * showDialog checks.
     */
    private Dialog mCustomProgressDialog;
    @SuppressLint("StaticFieldLeak")
    private static PopDownloadSuccessDialogUtil popUtil;
    private LinearLayout ll_preview_container;
    private LinearLayout ll_share_container;
    private Button btn_cancel;
    private TextView dialog_content;
    /**
     * The three listeners are read when a click happens, so they may be set before or after
     * initDialog. hideDialog does not clear them, so they carry over to the next dialog unless
     * replaced.
     */
    private OnDialogClickListener mPreviewClickListener;
    private OnDialogClickListener mShareClickListener;
    private OnDialogClickListener mCancelClickListener;

    /**
     * Creates the instance on first use. Every chaining method returns this static instance rather
     * than this, so callers should go through getInstance.
     */
    public static PopDownloadSuccessDialogUtil getInstance() {
        if (popUtil == null) {
            popUtil = new PopDownloadSuccessDialogUtil();
        }
        return popUtil;
    }

    // -------------------------------------------------------
    // 初始化Dialog
    // -------------------------------------------------------
    public PopDownloadSuccessDialogUtil initDialog(Activity ctx) {
        // Delegates with cancelable set to true.
        return initDialog(ctx, true);
    }

    /**
     * Dismissing the previous dialog first keeps only one dialog referenced. A new dialog and
     * fresh view lookups are made on every call.
     */
    public PopDownloadSuccessDialogUtil initDialog(Activity ctx, boolean cancelable) {
        // 隐藏原有dialog
        hideDialog();

        // 创建dialog
        mCustomProgressDialog = new Dialog(ctx, R.style.CustomProgressFadeDialog);
        mCustomProgressDialog.setContentView(R.layout.pop_download_success_dialog);
        WindowManager.LayoutParams p = mCustomProgressDialog.getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        mCustomProgressDialog.getWindow().setDimAmount(0.7f);
        // Back-key cancellation is always off here, whatever cancelable is.
        mCustomProgressDialog.setCancelable(false);
        mCustomProgressDialog.setCanceledOnTouchOutside(!cancelable);
        View rootView = mCustomProgressDialog.findViewById(R.id.rootView);
        rootView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 拦截点击，不关闭dialog
            }
        });
        //设置内容位置
        mCustomProgressDialog.getWindow().setGravity(Gravity.CENTER);

        // View fields are re-bound to the new dialog's views. hideDialog does not clear them, so
        // setters called after hiding still act on the old, dismissed views.
        dialog_content = mCustomProgressDialog.findViewById(R.id.dialog_content);
        ll_preview_container = mCustomProgressDialog.findViewById(R.id.preview_container);
        ll_share_container = mCustomProgressDialog.findViewById(R.id.share_container);
        btn_cancel = mCustomProgressDialog.findViewById(R.id.cancel);

        ll_preview_container.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (mPreviewClickListener != null) {
                    // The listener receives the dialog and the default dismissal is skipped, so
                    // the listener decides whether to close it; share and cancel follow the same
                    // pattern.
                    mPreviewClickListener.onClick(mCustomProgressDialog);
                }else {
                    hideDialog();
                }
            }
        });

        ll_share_container.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (mShareClickListener != null) {
                    mShareClickListener.onClick(mCustomProgressDialog);
                }else {
                    hideDialog();
                }
            }
        });

        btn_cancel.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (mCancelClickListener != null) {
                    mCancelClickListener.onClick(mCustomProgressDialog);
                }else {
                    hideDialog();
                }
            }
        });
        return popUtil;
    }

    public Dialog getDialog() {
        return mCustomProgressDialog;
    }

    public PopDownloadSuccessDialogUtil setContentText(String string) {
        if (dialog_content != null) {
            // A null or empty string is ignored and leaves the text from the layout, or from an
            // earlier call, in place.
            if (StringUtil.isNotEmpty(string)) {
                dialog_content.setText(string);
            }
        }

        return popUtil;
    }

    public PopDownloadSuccessDialogUtil setContentText(SpannableStringBuilder builder) {
        if (dialog_content != null) {
            // Empty builders are ignored like empty strings. A null builder throws here, since
            // length() is called on it.
            if (builder.length() > 0) {
                dialog_content.setText(builder);
            }
        }

        return popUtil;
    }

    public PopDownloadSuccessDialogUtil setContentMovementMethod() {
        if (dialog_content != null) {
            // LinkMovementMethod makes clickable spans in the text respond to taps. The extra line
            // spacing comes from NumberUtil.dip2px with 8, and the multiplier stays 1.0.
            dialog_content.setMovementMethod(LinkMovementMethod.getInstance());
            dialog_content.setLineSpacing(NumberUtil.dip2px(dialog_content.getContext(), 8), 1.0f);
        }

        return popUtil;
    }

    public PopDownloadSuccessDialogUtil setCancelText(String string) {
        if (btn_cancel != null) {
            if (StringUtil.isNotEmpty(string)) {
                btn_cancel.setText(string);
            }
        }

        return popUtil;
    }

    public String getCancelText() {
        // Returns an empty string until initDialog has bound the button. After hideDialog it still
        // reads the old button's text.
        return btn_cancel != null ? btn_cancel.getText().toString() : "";
    }

    public PopDownloadSuccessDialogUtil showPreviewButton(boolean isShow) {
        if (ll_preview_container != null) {
            // Uses GONE rather than INVISIBLE, so a hidden preview action takes no space in the
            // layout.
            ll_preview_container.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

        return popUtil;
    }

    /**
     * 取消点击listener
     *
     * @param listener
     */
    public PopDownloadSuccessDialogUtil setCancelClickListener(OnDialogClickListener listener) {
        mCancelClickListener = listener;
        return popUtil;
    }
    /**
     * 预览点击listener
     *
     * @param listener
     */
    public PopDownloadSuccessDialogUtil setPreviewClickListener(OnDialogClickListener listener) {
        mPreviewClickListener = listener;
        return popUtil;
    }

    /**
     * 分享点击listener
     *
     * @param listener
     */
    public PopDownloadSuccessDialogUtil setShareClickListener(OnDialogClickListener listener) {
        mShareClickListener = listener;
        return popUtil;
    }

    public interface OnDialogClickListener {
        void onClick(Dialog dialog);
    }

    // -------------------------------------------------------
    // 显示dialog
    // -------------------------------------------------------
    public void showDialog() {
        // Does nothing if initDialog has not run since the last hideDialog, or if the dialog is
        // already visible.
        if (mCustomProgressDialog != null && !mCustomProgressDialog.isShowing()) {
            mCustomProgressDialog.show();
        }
    }

    // -------------------------------------------------------
    // 隐藏dialog
    // -------------------------------------------------------
    public void hideDialog() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
            // Dropping the reference is what makes showDialog a no-op until the next initDialog.
            mCustomProgressDialog = null;
        }
    }
}

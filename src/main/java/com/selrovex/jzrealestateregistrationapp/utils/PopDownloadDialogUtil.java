/*
 * Shows a centred dialog with a title, content text and cancel/confirm buttons from the download
 * dialog layout, through one shared instance. initDialog builds the dialog and binds its views,
 * the chained setters fill in text and listeners, and showDialog displays it. Setters do nothing
 * before initDialog, because the view fields are null until then. Unlike a fresh build of the
 * views, listeners stored in the instance stay set across initDialog calls until they are
 * replaced.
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
import android.widget.TextView;

import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.jzrealestateregistrationapp.R;

public class PopDownloadDialogUtil {

	/**
	 * Shared instance, returned both by getInstance and by every chained setter.
	 */
	@SuppressLint("StaticFieldLeak")
	private static PopDownloadDialogUtil popUtil;

	private Dialog mCustomProgressDialog;

	private TextView dialog_title;
	private TextView dialog_content;
	private Button btn_cancel;
	private View bottom_line;
	private Button btn_submit;

	/**
	 * Null means the matching button only dismisses the dialog; these fields are not reset by
	 * initDialog.
	 */
	private OnDialogClickListener mConfirmClickListener, mCancelClickListener;

	public static PopDownloadDialogUtil getInstance() {
		if (popUtil == null) {
			popUtil = new PopDownloadDialogUtil();
		}
		return popUtil;
	}

	public PopDownloadDialogUtil() {
	}

	/**
	 * Defaults blockTouchOutside to true, so only the buttons close this dialog.
	 */
	public PopDownloadDialogUtil initDialog(Activity activity) {
		return initDialog(activity, true);
	}

	public PopDownloadDialogUtil initDialog(Activity activity, boolean blockTouchOutside) {
		// Releases any previous dialog; listeners set for it remain stored and will handle the new
		// dialog's buttons unless replaced.
		hideDialog();
		mCustomProgressDialog = new Dialog(activity, R.style.CustomProgressFadeDialog);
		mCustomProgressDialog.setContentView(R.layout.pop_download_dialog);
		mCustomProgressDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		mCustomProgressDialog.getWindow().setDimAmount(0.7f);
		// 返回键不可取消
		mCustomProgressDialog.setCancelable(false);
		// 点击外部,消失
		mCustomProgressDialog.setCanceledOnTouchOutside(!blockTouchOutside);
		// Makes the root view clickable so it consumes taps on the dialog's blank area.
		mCustomProgressDialog.findViewById(R.id.rootView).setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View view) {
			}
		});
		mCustomProgressDialog.getWindow().setGravity(Gravity.CENTER);

		dialog_title = (TextView) mCustomProgressDialog.findViewById(R.id.dialog_title);
		dialog_content = (TextView) mCustomProgressDialog.findViewById(R.id.dialog_content);
		btn_cancel = (Button) mCustomProgressDialog.findViewById(R.id.cancel);
		bottom_line = mCustomProgressDialog.findViewById(R.id.bottom_line);
		btn_submit = (Button) mCustomProgressDialog.findViewById(R.id.submit);

		dialog_title.setVisibility(View.GONE);
		// The listener is read when the button is tapped, so setting it after initDialog works.
		btn_cancel.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				if (mCancelClickListener != null) {
					// The dialog stays open unless this listener dismisses it.
					mCancelClickListener.onClick(mCustomProgressDialog);
				} else {
					hideDialog();
				}
			}
		});
		btn_submit.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				if (mConfirmClickListener != null) {
					mConfirmClickListener.onClick(mCustomProgressDialog);
				} else {
					hideDialog();
				}
			}
		});

		// Returns the getInstance instance, not necessarily this object.
		return popUtil;
	}

	/**
	 * Returns null after hideDialog or before the first initDialog.
	 */
	public Dialog getDialog() {
		return mCustomProgressDialog;
	}

	/**
	 * Null or empty text leaves the title unchanged, and the title stays hidden.
	 */
	public PopDownloadDialogUtil setTitleText(String text) {
		if (dialog_title != null && StringUtil.isNotEmpty(text))
			dialog_title.setText(text);
		return popUtil;
	}

	public PopDownloadDialogUtil setContentText(String text) {
		if (dialog_content != null && StringUtil.isNotEmpty(text))
			dialog_content.setText(text);
		return popUtil;
	}

	public PopDownloadDialogUtil setContentText(SpannableStringBuilder spannableStringBuilder) {
		// An empty builder leaves the current content unchanged.
		if (dialog_content != null && spannableStringBuilder.length() > 0)
			dialog_content.setText(spannableStringBuilder);
		return popUtil;
	}

	public PopDownloadDialogUtil setContentMovementMethod() {
		if (dialog_content != null) {
			// Lets clickable spans in the content react to taps, and adds dip2px(8) of spacing
			// between lines.
			dialog_content.setMovementMethod(LinkMovementMethod.getInstance());
			dialog_content.setLineSpacing(NumberUtil.dip2px(dialog_content.getContext(), 8), 1);
		}
		return popUtil;
	}

	public PopDownloadDialogUtil setCancelText(String text) {
		if (btn_cancel != null && StringUtil.isNotEmpty(text)) {
			// Setting cancel text also shows the cancel button and its divider.
			showCancelButton(true);
			btn_cancel.setText(text);
		}
		return popUtil;
	}

	public String getCancelText() {
		// Returns an empty string when no views are bound yet.
		return btn_cancel != null ? btn_cancel.getText().toString() : "";
	}

	public PopDownloadDialogUtil setConfirmText(String text) {
		if (btn_submit != null && StringUtil.isNotEmpty(text))
			btn_submit.setText(text);
		return popUtil;
	}

	public PopDownloadDialogUtil showCancelButton(boolean isShow) {
		if (btn_cancel != null) {
			btn_cancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
			// The divider is shown or hidden together with the cancel button.
			bottom_line.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		return popUtil;
	}

	public PopDownloadDialogUtil setCancelClickListener(OnDialogClickListener listener) {
		mCancelClickListener = listener;
		return popUtil;
	}

	public PopDownloadDialogUtil setConfirmClickListener(OnDialogClickListener listener) {
		mConfirmClickListener = listener;
		return popUtil;
	}

	public void showDialog() {
		// Does nothing without a dialog or when it is already showing.
		if (mCustomProgressDialog != null && !mCustomProgressDialog.isShowing()) {
			mCustomProgressDialog.show();
		}
	}

	/**
	 * Once the field is null, showDialog does nothing until the next initDialog.
	 */
	public void hideDialog() {
		if (null != mCustomProgressDialog) {
			mCustomProgressDialog.dismiss();
			mCustomProgressDialog = null;
		}
	}

	public interface OnDialogClickListener {
		void onClick(Dialog dialog);
	}
}

/*
 * Shows a centred confirm dialog with a title, content text and cancel/confirm buttons through one
 * shared instance. initDialog builds a new dialog and binds its views, the chained setters fill in
 * text and listeners, and showDialog displays it. Setters do nothing before initDialog, because
 * the view fields are still null. A button with no listener just closes the dialog, while a set
 * listener gets the dialog and has to close it itself.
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

public class PopDialogUtil {

	/**
	 * Shared instance, returned both by getInstance and by every chained setter.
	 */
	@SuppressLint("StaticFieldLeak")
	private static PopDialogUtil popUtil;

	private Dialog mCustomProgressDialog;

	private TextView dialog_title;
	private TextView dialog_content;
	private Button btn_cancel;
	private View bottom_line;
	private Button btn_submit;

	/**
	 * Null means the matching button only dismisses the dialog.
	 */
	private OnDialogClickListener mConfirmClickListener, mCancelClickListener;

	public static PopDialogUtil getInstance() {
		if (popUtil == null) {
			popUtil = new PopDialogUtil();
		}
		return popUtil;
	}

	public PopDialogUtil() {
	}

	/**
	 * Defaults blockTouchOutside to true, so only the buttons close this dialog.
	 */
	public PopDialogUtil initDialog(Activity activity) {
		return initDialog(activity, true);
	}

	/**
	 * Must run before the setters. Earlier listeners are cleared here, so each dialog sets its
	 * own. The title starts hidden, and setTitleText changes only its text.
	 */
	public PopDialogUtil initDialog(Activity activity, boolean blockTouchOutside) {
		// Releases any dialog still held, so each initDialog starts from a fresh layout.
		hideDialog();
		mConfirmClickListener = null;
		mCancelClickListener = null;
		mCustomProgressDialog = new Dialog(activity, R.style.CustomProgressFadeDialog);
		mCustomProgressDialog.setContentView(R.layout.pop_dialog);
		mCustomProgressDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		//设置透明度：从 0.0f 到 1.0f，完全透明到完全不透明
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
		// The listener field is read at click time, so setters called after initDialog still take
		// effect.
		btn_cancel.setOnClickListener(new SingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				if (mCancelClickListener != null) {
					// The dialog stays open unless this listener dismisses it, for example through
					// hideDialog.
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

		// Returns the instance from getInstance rather than this, so chaining stays on this object
		// only when it came from getInstance.
		return popUtil;
	}

	/**
	 * Returns null after hideDialog or before the first initDialog.
	 */
	public Dialog getDialog() {
		return mCustomProgressDialog;
	}

	/**
	 * Null or empty text leaves the current title unchanged.
	 */
	public PopDialogUtil setTitleText(String text) {
		if (dialog_title != null && StringUtil.isNotEmpty(text))
			dialog_title.setText(text);
		return popUtil;
	}

	public PopDialogUtil setContentText(String text) {
		if (dialog_content != null && StringUtil.isNotEmpty(text))
			dialog_content.setText(text);
		return popUtil;
	}

	public PopDialogUtil setContentText(SpannableStringBuilder spannableStringBuilder) {
		// An empty builder leaves the current content unchanged.
		if (dialog_content != null && spannableStringBuilder.length() > 0)
			dialog_content.setText(spannableStringBuilder);
		return popUtil;
	}

	public PopDialogUtil setContentMovementMethod() {
		if (dialog_content != null) {
			// LinkMovementMethod lets clickable spans in the content react to taps; the spacing
			// adds dip2px(8) between lines at a multiplier of 1.
			dialog_content.setMovementMethod(LinkMovementMethod.getInstance());
			dialog_content.setLineSpacing(NumberUtil.dip2px(dialog_content.getContext(), 8), 1);
		}
		return popUtil;
	}

	public PopDialogUtil setCancelText(String text) {
		if (btn_cancel != null && StringUtil.isNotEmpty(text)) {
			// Setting cancel text also shows the cancel button and its divider.
			showCancelButton(true);
			btn_cancel.setText(text);
		}
		return popUtil;
	}

	public String getCancelText() {
		// Returns an empty string when no dialog has been built yet.
		return btn_cancel != null ? btn_cancel.getText().toString() : "";
	}

	public PopDialogUtil setConfirmText(String text) {
		if (btn_submit != null && StringUtil.isNotEmpty(text))
			btn_submit.setText(text);
		return popUtil;
	}

	public PopDialogUtil showCancelButton(boolean isShow) {
		if (btn_cancel != null) {
			btn_cancel.setVisibility(isShow ? View.VISIBLE : View.GONE);
			// The divider is shown or hidden together with the cancel button.
			bottom_line.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		return popUtil;
	}

	public PopDialogUtil setCancelClickListener(OnDialogClickListener listener) {
		mCancelClickListener = listener;
		return popUtil;
	}

	public PopDialogUtil setConfirmClickListener(OnDialogClickListener listener) {
		mConfirmClickListener = listener;
		return popUtil;
	}

	public void showDialog() {
		// Does nothing without a dialog or when it is already showing, so initDialog must come
		// first and repeated calls are harmless.
		if (mCustomProgressDialog != null && !mCustomProgressDialog.isShowing()) {
			mCustomProgressDialog.show();
		}
	}

	/**
	 * Once the field is null, the setters still update the old views but showDialog does nothing.
	 */
	public void hideDialog() {
		if (null != mCustomProgressDialog) {
			mCustomProgressDialog.dismiss();
			mCustomProgressDialog = null;
		}
	}

	/**
	 * The dialog passed in is the one whose button was tapped.
	 */
	public interface OnDialogClickListener {
		/**
		 * Callback of custom button clicks.
		 */
		void onClick(Dialog dialog);
	}
}

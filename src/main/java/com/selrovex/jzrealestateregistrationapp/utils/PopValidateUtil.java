/*
 * Shows a bottom-anchored dialog in which the logged-in user's phone receives an SMS code and the
 * user submits it. There are two flows: phone verification and account deletion. Each show method
 * calls initPop to build a new dialog, sets the title, requests an SMS at once through
 * sendValidate with a flow-specific key, and wires the resend, submit and close actions. Submit
 * checks the code locally and posts it to a server method; on a successful reply it closes the
 * dialog and calls onFinish, while close calls onCancel. The dialog, views and showing flag live
 * in a lazily created shared instance, which hideDialog resets.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.component.WHawkTimerBtn;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.CommonUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.toast.Toasty;
import com.selrovex.jzrealestateregistrationapp.R;

import java.util.List;
import java.util.Map;

public class PopValidateUtil {
    private Dialog mCustomProgressDialog;
    /**
     * Set right after show() in both flows and cleared by hideDialog.
     */
    private boolean isShowing;

    @SuppressLint("StaticFieldLeak")
    private static PopValidateUtil popValidateUtil;
    private LinearLayout rootView;
    private ImageView iv_close;
    private TextView tv_title;
    private TextView tv_content;
    private LinearLayout ll_validateCode_container;
    private EditText et_validateCode;
    private WHawkTimerBtn sendValidate;
    private Button btn_submit;

    public static PopValidateUtil getInstance() {
        if (popValidateUtil == null) {
            popValidateUtil = new PopValidateUtil();
        }
        return popValidateUtil;
    }

    // -------------------------------------------------------
    // 初始化Dialog
    // -------------------------------------------------------
    private void initPop(Context context, boolean blockTouchOutside) {
        // 创建dialog
        mCustomProgressDialog = new Dialog(context, R.style.CustomProgressBottomDialog);
        // 设置布局
        view = LayoutInflater.from(context).inflate(R.layout.pop_validate, null);
        // Builds a new dialog on each call and overwrites the previous reference.
        // blockTouchOutside true, which both flows pass, turns off closing on outside touches, and
        // back-key cancellation is always off.
        mCustomProgressDialog.setContentView(view);
        WindowManager.LayoutParams p = mCustomProgressDialog.getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        mCustomProgressDialog.getWindow().setDimAmount(0.7f);
        mCustomProgressDialog.setCancelable(false);
        mCustomProgressDialog.setCanceledOnTouchOutside(!blockTouchOutside);
        rootView = mCustomProgressDialog.findViewById(R.id.rootView);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击，不关闭dialog
            }
        });
        //设置内容位置
        mCustomProgressDialog.getWindow().setGravity(Gravity.BOTTOM);

        // Views are looked up from the newly set content, so they point at the latest dialog.
        iv_close = mCustomProgressDialog.findViewById(R.id.close);
        tv_title = mCustomProgressDialog.findViewById(R.id.title);
        tv_content = mCustomProgressDialog.findViewById(R.id.content);
        ll_validateCode_container = mCustomProgressDialog.findViewById(R.id.validateCode_container);
        et_validateCode = mCustomProgressDialog.findViewById(R.id.validateCode);
        sendValidate = mCustomProgressDialog.findViewById(R.id.sendValidate);
        btn_submit = mCustomProgressDialog.findViewById(R.id.submit);
    }

    /**
     * Inflated content view, replaced on every initPop.
     */
    View view;

    public void showPopWinByValidateLogin(Context ctx, OnValidateLoginByMineListener onValidateLoginByMineListener) {
        initPop(ctx, true);

        tv_title.setText("验证手机");
        tv_content.setVisibility(View.GONE);

        // Focus is requested before showing, so the keyboard call after show() targets this field.
        et_validateCode.setFocusable(true);
        et_validateCode.setFocusableInTouchMode(true);
        et_validateCode.requestFocus();

        // An SMS is requested as soon as the dialog opens. The same key 5 is sent with the later
        // code check.
        sendValidate(ctx, 5);

        sendValidate.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                sendValidate(ctx, 5);
            }
        });

        btn_submit.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                JsonRequest jsonRequest = new JsonRequest(ctx, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
                    @Override
                    public void onSuccess(List<Map<String, Object>> json) {
                        // Reply layout: entry 0's PV holds the success boolean and entry 1's PV
                        // the error message, each parsed from JSON. The reply needs at least two
                        // entries, or get(1) throws.
                        boolean isSuccess = GsonUtil.jsonToObject(StringUtil.toString(json.get(0).get("PV")), new TypeToken<Boolean>() {
                        });
                        String errmsg = GsonUtil.jsonToObject(StringUtil.toString(json.get(1).get("PV")), new TypeToken<String>() {
                        });
                        if (isSuccess) {
                            // Here onFinish runs before the dialog is dismissed; the deletion flow
                            // dismisses first.
                            if (onValidateLoginByMineListener != null) {
                                onValidateLoginByMineListener.onFinish();
                            }
                            hideDialog();
                        } else {
                            Toasty.error(errmsg);
                        }
                    }

                    // A timed-out check leaves the dialog open and the submit button usable for
                    // another try.
                    @Override
                    public void onTimeout() {
                    }
                });

                String code = et_validateCode.getText().toString();
                // Validation runs after the request object is built but before anything is sent.
                // An empty or whitespace-only code, or one rejected by
                // StringUtil.isValideValidateCode, only shows a warning.
                if (StringUtil.isEmpty(code.trim())) {
                    Toasty.warning("请先输入短信验证码！");
                    return;
                } else if (!StringUtil.isValideValidateCode(code.trim())) {
                    Toasty.warning("请输入正确的短信验证码！");
                    return;
                }
                // The phone comes from the saved user, so WhawkApplication.userInfoSave.user must
                // be set while this dialog is in use.
                jsonRequest.request("OnLineServiceMS_BLL.APPAPIBLL.CheckSmsPwd"
                        , "phone", WhawkApplication.userInfoSave.user.getPhone()
                        , "pwd", code
                        , "key", 5
                        , "note", "");
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel notifies the listener before dismissing; the deletion flow reverses that
                // order.
                if (onValidateLoginByMineListener != null) {
                    onValidateLoginByMineListener.onCancel();
                }
                hideDialog();
            }
        });

        // 显示dialog
        mCustomProgressDialog.show();
        isShowing = true;
        CommonUtil.showKeyboard(et_validateCode);
    }

    public void showPopWinByDeleteAccount(Context ctx, OnDeleteAccountListener onDeleteAccountListener) {
        initPop(ctx, true);

        tv_title.setText("验证短信验证码");
        tv_content.setVisibility(View.GONE);

        et_validateCode.setFocusable(true);
        et_validateCode.setFocusableInTouchMode(true);
        et_validateCode.requestFocus();

        // Deletion requests its SMS with key 6, while the DeleteAccount call below sends no key,
        // only phone, smsPwd and note.
        sendValidate(ctx, 6);

        sendValidate.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                sendValidate(ctx, 6);
            }
        });

        btn_submit.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                JsonRequest jsonRequest = new JsonRequest(ctx, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
                    @Override
                    public void onSuccess(List<Map<String, Object>> json) {
                        boolean isSuccess = GsonUtil.jsonToObject(StringUtil.toString(json.get(0).get("PV")), new TypeToken<Boolean>() {
                        });
                        String errmsg = GsonUtil.jsonToObject(StringUtil.toString(json.get(1).get("PV")), new TypeToken<String>() {
                        });
                        if (isSuccess) {
                            // Dismissing before onFinish means the listener runs with no dialog
                            // held.
                            hideDialog();
                            if (onDeleteAccountListener != null) {
                                onDeleteAccountListener.onFinish();
                            }
                        } else {
                            Toasty.error(errmsg);
                        }
                    }

                    @Override
                    public void onTimeout() {
                    }
                });

                String code = et_validateCode.getText().toString();
                if (StringUtil.isEmpty(code.trim())) {
                    Toasty.warning("请先输入短信验证码！");
                    return;
                } else if (!StringUtil.isValideValidateCode(code.trim())) {
                    Toasty.warning("请输入正确的短信验证码！");
                    return;
                }
                jsonRequest.request("OnLineServiceMS_BLL.APPAPIBLL.DeleteAccount"
                        , "phone", WhawkApplication.userInfoSave.user.getPhone()
                        , "smsPwd", code
                        , "note", "");
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
                if (onDeleteAccountListener != null) {
                    onDeleteAccountListener.onCancel();
                }
            }
        });

        // 显示dialog
        mCustomProgressDialog.show();
        isShowing = true;
        CommonUtil.showKeyboard(et_validateCode);
    }

    public boolean isShowing() {
        return isShowing;
    }

    // -------------------------------------------------------
    // 隐藏dialog
    // -------------------------------------------------------
    public void hideDialog() {
        // Only the dialog reference is dropped. The views and the last received code stay bound
        // until the next initPop.
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
        }
        isShowing = false;
    }

    /**
     * 短信验证码验证通过或取消时的回调
     */
    public interface OnValidateLoginByMineListener {
        /**
         * onFinish follows a successful CheckSmsPwd reply and onCancel follows the close icon.
         * Neither is called on a failed or timed-out check.
         */
        void onFinish();

        void onCancel();
    }

    /**
     * Same contract for the deletion flow, but each callback runs after the dialog is dismissed.
     */
    public interface OnDeleteAccountListener {
        void onFinish();

        void onCancel();
    }

    /**
     * Last code returned by the send request. It is written on success and read only to fill the
     * field below.
     */
    private String code;

    /**
     * Shared by both flows and the resend button. The countdown on the send button starts before
     * the request goes out, and reset() is called only on timeout, so a failure reply leaves the
     * countdown running.
     */
    private void sendValidate(Context context, int key) {
        JsonRequest jsonRequest = new JsonRequest(context, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> json) {
                // This reply differs from the check reply: entry 0 is success, entry 1 the code
                // and entry 2 the error message, so it needs three entries.
                boolean isSuccess = GsonUtil.jsonToObject(StringUtil.toString(json.get(0).get("PV")), new TypeToken<Boolean>() {
                });
                String errmsg = GsonUtil.jsonToObject(StringUtil.toString(json.get(2).get("PV")), new TypeToken<String>() {
                });
                if (isSuccess) {
                    code = GsonUtil.jsonToObject(StringUtil.toString(json.get(1).get("PV")), new TypeToken<String>() {
                    });
                    // When the saved setting isAutoValidateCode is on, the returned code is filled
                    // into the field for the user.
                    if (WhawkApplication.userInfoSave.isAutoValidateCode) {

                        et_validateCode.setText(code);
                    }
                } else {
                    Toasty.error(errmsg);
                }
            }

            @Override
            public void onTimeout() {
                sendValidate.reset();
            }
        });
        sendValidate.startDown();
        // Phone and key go with the send request; refPwd and note are sent empty and waitSeconds
        // as 0.
        jsonRequest.requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL.SendSmsPwd"
                , "phone", WhawkApplication.userInfoSave.user.getPhone()
                , "refPwd", ""
                , "key", key
                , "note", ""
                , "waitSeconds", 0);
    }
}

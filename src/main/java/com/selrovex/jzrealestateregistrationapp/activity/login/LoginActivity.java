/*
 * Runs a phone-number and SMS-code login screen. The user asks the server for a code with
 * sendValidate, types it in, and doLogin encrypts both values and calls the login service. A
 * returned user with a non-empty ID is stored in userInfoSave. The next step depends on the stored
 * "isGranted" flag and the user's CanGestureLogin value: the screen either closes at once, asks
 * the user to set up fingerprint or gesture unlock, or records the user as the last and most
 * recent history login and persists both. Every close goes through end, which fixes up the shared
 * session state in userInfoSave and app and puts a "login_success" extra on the result intent.
 */
package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.WHawkTimerBtn;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.frame.util.sm4_encryption.SM4Utils;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.apply.ApplyActivityContainer;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.finger.FingerprintCore2;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The click-enabled views injected below are the ones handled by the switch in onSingleClick.
 */
@Inject(R.layout.a_login)
public class LoginActivity extends ClickActivity{
    @Inject(click = true, value = R.id.sendValidate)
    private WHawkTimerBtn sendValidate;
    @Inject(R.id.phone)
    private EditText et_phone;
    @Inject(R.id.validateCode)
    private EditText et_validateCode;
    @Inject(click = true, value = R.id.login)
    private Button login;
    @Inject(R.id.sms_container)
    private LinearLayout ll_sms_container;
    @Inject(value = R.id.nav)
    private LinearLayout ll_nav;
    @Inject(click = true, value = R.id.nav_left)
    private LinearLayout ll_nav_left;

    /**
     * Kept up to date by MyTextWatcher. The login button is enabled only while both flags are
     * true.
     */
    boolean hasValuePhone = false;
    boolean hasValueOther = false;
    /**
     * Read again from the phone field by both sendValidate and doLogin, so response callbacks use
     * whatever number was read at the most recent click.
     */
    private String loginId;
    private String pwd;
    /**
     * Created only in onResume, and only when "isGranted" is set. The setup dialog in doLogin is
     * reachable only under that same flag.
     */
    private FingerprintCore2 mFingerprintCore;
    /**
     * Despite its name, this becomes true once the fingerprint helper exists, so later resumes
     * reuse it instead of creating another.
     */
    private boolean isFirst;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        StatusBarUtil.setTransparentForImageView(this, null);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.sendValidate:
                sendValidate();
                break;
            case R.id.login:
                doLogin();
                break;
            case R.id.nav_left:
                end(false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (userInfoSave.getBoolean("isGranted")) {
            if (!isFirst) {
                isFirst = true;
                mFingerprintCore = new FingerprintCore2(mAct, false, null);
                mFingerprintCore.setFingerprintResultListener(mResultListener);
            }
        }
    }

    @Override
    protected void init() {
        // Pushes the nav bar down by the status bar height, because the status bar is made
        // transparent in beforeViewAppear and would otherwise cover it.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_nav.getLayoutParams();
        layoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(mContext), 0, 0);
        ll_nav.setLayoutParams(layoutParams);

        // Finishes every activity registered earlier, then registers this one, so a later login
        // screen will in turn finish it.
        if (ApplyActivityContainer.willClearAct == null) {
            ApplyActivityContainer.willClearAct = new LinkedList<>();
        } else {
            for (Activity act : ApplyActivityContainer.willClearAct) {
                act.finish();
            }
        }
        ApplyActivityContainer.willClearAct.add(this);

        // The same watcher class serves both fields; each instance keeps its field so it knows
        // which flag to update.
        et_phone.addTextChangedListener(new MyTextWatcher(et_phone));
        et_validateCode.addTextChangedListener(new MyTextWatcher(et_validateCode));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_DOWN is 0 and ACTION_UP is 1, so this matches only the key press. The back key is
        // consumed there, end(false) runs once, and the default back handling never runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() < KeyEvent.ACTION_UP) {
            end(false);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void end(boolean p_isLoginSuccess) {
        // On failure, a session that was already logged in is put back to app.lastLoginUser;
        // otherwise user and userTemp are reset to empty objects.
        if (!p_isLoginSuccess) { //登录失败的情况下
            //首选判断再前端否已经登录完毕
            if (userInfoSave.isLogin) {
                userInfoSave.user = app.lastLoginUser;
            } else {
                userInfoSave.user = new UserInfo();
                userInfoSave.userTemp = new UserInfo();
                userInfoSave.isLogin = false;
            }
        }

        /*如果是账号切换时的登录操作*/
        if (userInfoSave.isAccountChangePrepare) {
            if (p_isLoginSuccess) {
                userInfoSave.isAccountChangeSuccess = true;
            }
        }
        // The account-change flag is cleared on every exit, but success is recorded only when a
        // switch was pending and the login worked.
        userInfoSave.isAccountChangePrepare = false;

        Intent intent = getIntent();
        // The launching intent is reused as the result, carrying the outcome under
        // "login_success".
        intent.putExtra("login_success", p_isLoginSuccess);
        finish(1000, intent);
    }

    /**
     * Holds the last code the server returned. It is copied into the input only when
     * isAutoValidateCode is set.
     */
    private String code;

    private void sendValidate() {
        final JsonRequest request = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> data) {
                // The response must have at least three entries, each holding JSON under "PV":
                // index 0 is the success flag, 1 the code and 2 the message.
                boolean result = GsonUtil.jsonToObject(StringUtil.toString(data.get(0).get("PV")), new TypeToken<Boolean>() {
                });
                String message = GsonUtil.jsonToObject(StringUtil.toString(data.get(2).get("PV")), new TypeToken<String>() {
                });

                if (result) {
                    code = GsonUtil.jsonToObject(StringUtil.toString(data.get(1).get("PV")), new TypeToken<String>() {
                    });

                    if (userInfoSave.isAutoValidateCode) {
                        et_validateCode.setText(code);
                    }
                } else {
                    toastError(message);
                }
            }

            @Override
            public void onTimeout() {
                // On timeout the countdown button is reset so the user can ask for another code at
                // once.
                sendValidate.reset();
            }
        });

        // The request object exists before this check, but an invalid number returns here without
        // starting the countdown or sending anything.
        loginId = et_phone.getText().toString();
        if (!StringUtil.isPhone(loginId)) {
            toastWarning("请输入正确的手机号！");
            return;
        }
        // The countdown starts before the request goes out, so the button is locked while the
        // server responds.
        sendValidate.startDown();
        request.requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL.SendSmsPwd",
                "phone", loginId,
                "refPwd", "",
                "key", 4,
                "note", "",
                "waitSeconds", 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void doLogin() {
        JsonRequest request = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> successResult) {
                // Index 0 holds the user as JSON and index 1 the error text.
                UserInfo user = GsonUtil.jsonToObject(StringUtil.toString(successResult.get(0).get("PV")), new TypeToken<UserInfo>() {
                });
                String error = GsonUtil.jsonToObject(StringUtil.toString(successResult.get(1).get("PV")), new TypeToken<String>() {
                });

                // A null user or an empty user ID counts as a failed login: the error is shown and
                // the screen stays open.
                if (user == null || !StringUtil.isNotEmpty(user.getUserID())) {
                    toastError(StringUtil.toString(error));
                } else {
                    userInfoSave.user = user;
                    // userTemp is a clone carrying the typed phone number as loginId, while user
                    // keeps the server's object unchanged.
                    userInfoSave.userTemp = user.clone();
                    userInfoSave.userTemp.setLoginId(loginId);

                    // Without the "isGranted" flag the last user is kept only in memory; the
                    // history list and persisted storage are left untouched.
                    if (!userInfoSave.getBoolean("isGranted")) {//如果未授权
                        UserInfo savedUser = userInfoSave.user.clone();
                        savedUser.setLoginId(loginId);
                        app.lastLoginUser = savedUser;
                        // This is always true here, since the empty-ID case returned earlier.
                        userInfoSave.isLogin = StringUtil.isNotEmpty(userInfoSave.user.getUserID());
                        end(true);
                    } else {//如果已授权的情况下
                        // A CanGestureLogin value of 0, or one that converts to 0, forces the
                        // unlock-setup dialog. It shows no cancel button, so confirm is the only
                        // choice.
                        if (StringUtil.toInt(userInfoSave.userTemp.getCanGestureLogin()) == 0) {
                            //未设置快捷解锁方式，提示用户必须开启一种解锁方式
                            PopDialogUtil.getInstance().initDialog(mAct)
                                    .setTitleText("温馨提示")
                                    .setContentText("为保障您的个人隐私及信息安全，请至少开启一种快捷解锁方式。")
                                    .setCancelText("取消").setConfirmText("确定")
                                    .showCancelButton(false)
                                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            // Fingerprint is chosen only when the device supports
                                            // it, a fingerprint is enrolled and USE_FINGERPRINT is
                                            // granted. With hardware but no permission, the dialog
                                            // is only dismissed and the screen stays.
                                            if (mFingerprintCore.isSupport() && mFingerprintCore.isHasEnrolledFingerprints()) {
                                                //有指纹且已授予指纹权限时 跳转到 指纹解锁 校验指纹
                                                if (ActivityCompat.checkSelfPermission(mAct, Manifest.permission.USE_FINGERPRINT)
                                                        == PackageManager.PERMISSION_GRANTED) {
                                                    // The static type is set before starting
                                                    // FingerprintLoginActivity so that activity can read
                                                    // which mode it runs in.
                                                    FingerprintLoginActivity.currentFingerprintLoginType = TypeContainer.FingerprintLoginType.VALIDATE;
                                                    Intent fingerprintIntent = new Intent(mContext, FingerprintLoginActivity.class);
                                                    fingerprintIntent.putExtra("isFirstLogin", true);
                                                    startActivity(fingerprintIntent);
                                                    end(true);
                                                }
                                            } else {   //不支持指纹
                                                //跳转至手势密码
                                                Intent intent = new Intent(mContext, SetGestureActivity.class);
                                                intent.putExtra("isFirstLogin", true);
                                                startActivity(intent);
                                            }
                                        }
                                    })
                                    .showDialog();
                        } else {
                            //已经设置了指纹或者手势识别
                            UserInfo savedUser = userInfoSave.user.clone();
                            savedUser.setLoginId(loginId);
                            savedUser.setIsFingerprintLogin(userInfoSave.userTemp.getIsFingerprintLogin());
                            app.lastLoginUser = savedUser;
                            // Removing the user before inserting at index 0 keeps the most recent
                            // login first without listing it twice, as far as list equality
                            // matches the two objects.
                            app.historyLoginUsers.remove(savedUser);
                            app.historyLoginUsers.add(0, savedUser);
                            //记录最后一次登录用户
                            Hawk.put("lastLoginUser", app.lastLoginUser);
                            //历史登录用户
                            Hawk.put("historyLoginUsers", app.historyLoginUsers);
                            userInfoSave.isLogin = StringUtil.isNotEmpty(userInfoSave.user.getUserID());
                            end(true);
                        }
                    }
                }
            }

            // A login timeout does nothing here, unlike the SMS request, which resets its button.
            @Override
            public void onTimeout() {
            }
        });

        loginId = et_phone.getText().toString();
        if (!StringUtil.isPhone(loginId)) {
            toastWarning("请输入正确的手机号！");
            return;
        }
        // Both inputs are validated only after the request object is built; any failure shows a
        // warning and sends nothing.
        pwd = et_validateCode.getText().toString();
        if (!StringUtil.isValideValidateCode(pwd)) {
            toastWarning("请输入正确的短信验证码！");
            return;
        }

        // The phone number and code are each SM4-encrypted in ECB mode before being sent. Only the
        // encrypted values go into the request.
        SM4Utils sm4Utils = new SM4Utils();
        String encrypted_loginId = sm4Utils.encryptData_ECB(loginId);
        String encrypted_pwd = sm4Utils.encryptData_ECB(pwd);

        request.request("OnLineServiceMS_BLL.APPAPIBLL.Login",
                "APPLoginWay", 0,
                "phone", encrypted_loginId,
                "smsPwd", encrypted_pwd,
                "gesturePwd", "",
                "note", "");
    }

    /**
     * Compares the stored field by reference to decide which flag to update. For example, with the
     * phone filled and the code empty, hasValueOther is false and login stays disabled.
     */
    class MyTextWatcher implements TextWatcher {
        private EditText editText;

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both checks run on each change, then the button state is recomputed from both flags.
            if (editText == et_phone) {
                hasValuePhone = StringUtil.isNotEmpty(s.toString());
            }
            if (editText == et_validateCode) {
                hasValueOther = StringUtil.isNotEmpty(s.toString());
            }
            login.setEnabled(hasValuePhone && hasValueOther);
        }
    }

    /**
     * 指纹识别回调
     */
    private FingerprintCore2.IFingerprintResultListener mResultListener = new FingerprintCore2.IFingerprintResultListener() {

        // This listener only shows toasts; none of its callbacks moves the login forward or calls
        // end.
        @Override
        public void onAuthenticateSuccess() {
            toast("指纹识别成功");
        }

        @Override
        public void onAuthenticateFailed(int helpId) {
            toast("指纹识别失败，请重试！");
        }

        @Override
        public void onAuthenticateError(int errMsgId) {
            toast("指纹识别错误，等待几秒之后再重试");
        }

        // Left empty, so the result of starting authentication is ignored.
        @Override
        public void onStartAuthenticateResult(boolean isSuccess) {
        }
    };
}

/*
 * Finishes sign-in for the account already held in userInfoSave.userTemp, using an SMS code
 * instead of a password. init masks the login id and fills the option menu, and onResume builds
 * the fingerprint helper once. sendValidate asks the server for a code, and doLogin encrypts the
 * id and code with SM4 and posts the login. A successful login either prompts the user to turn on
 * a quick unlock or records the user in history and persists it. Every exit goes through end,
 * which adjusts the shared user state and finishes with a login_success flag.
 */
package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.component.MLImageView;
import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.component.WHawkTimerBtn;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.CommonUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.frame.util.sm4_encryption.SM4Utils;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.apply.ApplyActivityContainer;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.utils.OptionUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.finger.FingerprintCore2;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Inject(R.layout.a_logined)
public class LoginedActivity extends ClickActivity {

    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;
    @Inject(R.id.default_head)
    private MLImageView iv_default_head;
    @Inject(R.id.loginId)
    private TextView tv_loginId;
    /**
     * click = true sends taps on this view and the two below to onSingleClick.
     */
    @Inject(click = true, value = R.id.more)
    private TextView tv_more;
    @Inject(R.id.validateCode)
    private EditText et_validateCode;
    @Inject(click = true, value = R.id.sendValidate)
    private WHawkTimerBtn sendValidate;
    @Inject(click = true, value = R.id.login)
    private Button login;
    /**
     * loginId is re-read from userTemp before each request, and code keeps the last SMS code the
     * server returned.
     */
    private String loginId;
    private String pwd;
    private String code;

    private boolean hasValue;//输入框是否有值
    private boolean isFirst;//指纹识别是否已初始化

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        GDBarTool.StatusBarLightMode(this);
    }

    @Override
    public void onSingleClick(View source) {
        switch (source.getId()) {
            case R.id.more:/*更多*/
                // The titles matched here must equal the keys put into OptionUtil in init.
                // Fingerprint and gesture login replace this screen, while account switching
                // leaves it on the back stack.
                OptionUtil.getInstance().showPopWin(this, "更多", "", new OptionUtil.OnOptionItemClickListener() {
                    @Override
                    public void onClickOptionItem(Map<String, Object> selectedItem, String selectedTitle, String extraText) {
                        if ("指纹登录".equals(selectedTitle)) {
                            // This shared static mode is set before the jump, and doLogin sets
                            // VALIDATE instead on its own path into the same activity.
                            FingerprintLoginActivity.currentFingerprintLoginType = TypeContainer.FingerprintLoginType.LOGIN;
                            jump2Activity(FingerprintLoginActivity.class);
                            finish();
                        } else if ("手势登录".equals(selectedTitle)) {
                            jump2Activity(GestureLoginActivity.class);
                            finish();
                        } else if ("账号切换".equals(selectedTitle)) {
                            jump2Activity(AccountChangeActivity.class);
                        }
                    }
                });
                break;
            case R.id.sendValidate://验证码
                sendValidate();
                break;
            case R.id.login://登录
                doLogin();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //初始化指纹识别核心类
        if (isFirst) {
            return;
        }
        isFirst = true;
        mFingerprintCore = new FingerprintCore2(mAct, false, null);
        mFingerprintCore.setFingerprintResultListener(mResultListener);
    }

    @Override
    protected void init() {
        //标题
        baseTitleView.getLinearLayoutLeft().setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                end(false);
            }
        });

        //初始化待清除Activity
        if (ApplyActivityContainer.willClearAct == null) {
            ApplyActivityContainer.willClearAct = new LinkedList<Activity>();
        } else {
            for (Activity activity : ApplyActivityContainer.willClearAct) {
                activity.finish();
            }
        }
        ApplyActivityContainer.willClearAct.add(this);//添加自己

        // Only a masked form of the login id is shown, built by showStar with the arguments 3 and
        // 2.
        tv_loginId.setText(StringUtil.showStar(userInfoSave.userTemp.getLoginId(), 3, 2));
        et_validateCode.addTextChangedListener(new MyTextWatcher(et_validateCode));

        /*与更多布局条目的命名保持一致*/
        OptionUtil.getInstance().initData();
        // Menu entries are enabled from the stored flags through toInt, so "1" enables an entry
        // and "0" or any other number disables it. Account switching is always offered.
        OptionUtil.getInstance().putData("指纹登录", StringUtil.toInt(userInfoSave.userTemp.getIsFingerprintLogin()) == 1);
        OptionUtil.getInstance().putData("手势登录", StringUtil.toInt(userInfoSave.userTemp.getCanGestureLogin()) == 1);
        OptionUtil.getInstance().putData("账号切换", true);
        //弹出键盘
        CommonUtil.showKeyboard(et_validateCode);
    }

    private FingerprintCore2 mFingerprintCore;
    /**
     * Fingerprint results only raise toasts here, and the start-of-authentication result is
     * ignored.
     */
    private FingerprintCore2.IFingerprintResultListener mResultListener = new FingerprintCore2.IFingerprintResultListener() {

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

        @Override
        public void onStartAuthenticateResult(boolean isSuccess) {
        }
    };

    /**
     * The reply is a list of maps whose PV values are JSON strings. Index 0 holds the success
     * flag, 1 the code and 2 the message, and each is parsed with Gson. A list shorter than three
     * entries would throw on get(2).
     */
    private void sendValidate() {
        JsonRequest request = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> data) {
                boolean success = GsonUtil.jsonToObject(StringUtil.toString(data.get(0).get("PV")), new TypeToken<Boolean>() {
                });
                String msg = GsonUtil.jsonToObject(StringUtil.toString(data.get(2).get("PV")), new TypeToken<String>() {
                });
                if (success) {
                    code = GsonUtil.jsonToObject(StringUtil.toString(data.get(1).get("PV")), new TypeToken<String>() {
                    });
                    if (userInfoSave.isAutoValidateCode) {
                        // Filling the box fires MyTextWatcher, which turns on the login button
                        // without any typing.
                        et_validateCode.setText(code);
                    }
                } else {
                    toastError(msg);
                }
            }

            @Override
            public void onTimeout() {
                // A timeout stops the countdown so the user can ask for a new code at once.
                sendValidate.reset();
            }
        });
        // The countdown starts before the request goes out, so repeated taps cannot send several
        // requests while one is pending.
        sendValidate.startDown();
        loginId = userInfoSave.userTemp.getLoginId();
        // The phone field carries the plain login id, unlike doLogin, which encrypts it.
        request.requestNoLoad("OnLineServiceMS_BLL.APPAPIBLL.SendSmsPwd",
                "phone", loginId,
                "refPwd", "",
                "key", 4,
                "note", "",
                "waitSeconds", 0);
    }

    private void doLogin() {
        JsonRequest request = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> data) {
                // Index 0 holds the user as JSON and index 1 the message. Login counts as
                // successful only when the parsed user is non-null and has a non-empty UserID.
                UserInfo userInfo = GsonUtil.jsonToObject(StringUtil.toString(data.get(0).get("PV")), new TypeToken<UserInfo>() {
                });
                String msg = GsonUtil.jsonToObject(StringUtil.toString(data.get(1).get("PV")), new TypeToken<String>() {
                });
                if (userInfo != null && StringUtil.isNotEmpty(userInfo.getUserID())) {
                    userInfoSave.user = userInfo;
                    // When the stored flags show neither gesture nor fingerprint unlock is on, a
                    // confirm-only dialog pushes the user to set one up.
                    if (StringUtil.toInt(userInfoSave.userTemp.getCanGestureLogin()) == 0 &&
                            userInfoSave.userTemp.getIsFingerprintLogin() == 0) {
                        PopDialogUtil.getInstance().initDialog(mAct).setTitleText("温馨提示").setContentText("为保障您的个人隐私及信息安全，请至少开启一种快捷解锁方式。").setCancelText("取消").setConfirmText("确定")
                                .showCancelButton(false).setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                                // Fingerprint setup is chosen only if the device supports it, has
                                // enrolled prints and holds USE_FINGERPRINT. Only that branch
                                // calls end(true). Without hardware support or enrolled prints,
                                // the user is sent to gesture setup.
                                if (mFingerprintCore.isSupport() && mFingerprintCore.isHasEnrolledFingerprints()) {
                                    if (ActivityCompat.checkSelfPermission(mAct, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                                        FingerprintLoginActivity.currentFingerprintLoginType = TypeContainer.FingerprintLoginType.VALIDATE;
                                        Intent intent = new Intent(mContext, FingerprintLoginActivity.class);
                                        intent.putExtra("isFirstLogin", true);
                                        startActivity(intent);
                                        end(true);
                                    }
                                } else {
                                    Intent intent = new Intent(mContext, SetGestureActivity.class);
                                    intent.putExtra("isFirstLogin", true);
                                    startActivity(intent);
                                }
                            }
                        }).showDialog();
                    } else {
                        // The clone keeps the history entry apart from userInfoSave.user. The
                        // loginId and fingerprint flag are copied from userTemp because the
                        // server's UserInfo may not carry them.
                        UserInfo loginUser = userInfoSave.user.clone();
                        loginUser.setLoginId(loginId);
                        loginUser.setIsFingerprintLogin(userInfoSave.userTemp.getIsFingerprintLogin());
                        app.lastLoginUser = loginUser;
                        // Removing and then inserting at index 0 puts the newest login first and
                        // drops any entry equal to it.
                        app.historyLoginUsers.remove(loginUser);
                        app.historyLoginUsers.add(0, loginUser);
                        // Both values are written to Hawk under fixed keys, so the last user and
                        // the history list are saved beyond this screen.
                        Hawk.put("lastLoginUser", app.lastLoginUser);
                        Hawk.put("historyLoginUsers", app.historyLoginUsers);
                        // Since UserID was checked as non-empty above, this sets isLogin to true.
                        userInfoSave.isLogin = StringUtil.isNotEmpty(userInfoSave.user.getUserID());
                        end(true);
                    }
                } else {
                    toastError(StringUtil.toString(msg));
                }
            }

            @Override
            public void onTimeout() {

            }
        });
        loginId = userInfoSave.userTemp.getLoginId();
        pwd = et_validateCode.getText().toString();
        // The request object is already built, but nothing is sent when the code fails the format
        // check.
        if (!StringUtil.isValideValidateCode(pwd)) {
            toastWarning("请输入正确的短信验证码！");
            return;
        }

        // Both the id and the SMS code are encrypted with SM4 in ECB mode under SM4Utils' default
        // setup before sending.
        SM4Utils sm4 = new SM4Utils();
        String encrypted_loginId = sm4.encryptData_ECB(loginId);
        String encrypted_pwd = sm4.encryptData_ECB(pwd);

        request.request("OnLineServiceMS_BLL.APPAPIBLL.Login",
                "APPLoginWay", 0,
                "phone", encrypted_loginId,
                "smsPwd", encrypted_pwd,
                "gesturePwd", "",
                "note", "");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //在这里直接返回了true，那么Back键就没有采取任何作用
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() < KeyEvent.ACTION_UP) {
            end(false);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * A failure with an earlier login restores app.lastLoginUser, which undoes any change to
     * userInfoSave.user. A failure without one resets both user objects and isLogin.
     */
    private void end(boolean isSuccess) {
        if (!isSuccess) {
            if (userInfoSave.isLogin) {
                userInfoSave.user = app.lastLoginUser;
            } else {
                userInfoSave.user = new UserInfo();
                userInfoSave.userTemp = new UserInfo();
                userInfoSave.isLogin = false;
            }
        }
        // An account switch counts as done only when one was being prepared and this login
        // succeeded. The prepare flag is cleared on every exit.
        if (userInfoSave.isAccountChangePrepare && isSuccess) {
            userInfoSave.isAccountChangeSuccess = true;
        }
        userInfoSave.isAccountChangePrepare = false;
        // The launching intent is reused as the result data, with login_success added, and passed
        // to the frame's finish together with 1000.
        Intent data = getIntent();
        data.putExtra("login_success", isSuccess);
        finish(1000, data);
    }

    /**
     * Only afterTextChanged does any work: it records whether the code box is non-empty and
     * enables the login button to match. For example, deleting the last digit disables login.
     */
    class MyTextWatcher implements TextWatcher {

        private EditText editText;

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editText == et_validateCode) {
                hasValue = StringUtil.isNotEmpty(s.toString());
            }
            login.setEnabled(hasValue);
        }
    }
}

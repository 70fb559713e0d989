/*
 * Unlocks the app for the account in userInfoSave.userTemp by drawing a gesture pattern. A
 * finished pattern of at least four characters goes to doLogin. doLogin MD5-hashes the pattern,
 * SM4-encrypts it and the login ID in ECB mode, and posts both to the APPLoginWay server call. A
 * returned user becomes userInfoSave.user, moves to the head of app.historyLoginUsers and is saved
 * to Hawk with lastLoginUser. The back key, the title back button and a successful login all leave
 * through end, which settles the account-change flags. The More button offers code login,
 * fingerprint login or account change instead.
 */
package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.milaria.encrypt.Md5Utils;
import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.component.MLImageView;
import com.selrovex.frame.component.SingleClickListener;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.frame.util.sm4_encryption.SM4Utils;
import com.selrovex.gesturelibrary.GestureLockView;
import com.selrovex.gesturelibrary.listener.OnGestureLockListener;
import com.selrovex.gesturelibrary.util.DimensionUtil;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.apply.ApplyActivityContainer;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.utils.OptionUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Inject(R.layout.a_gesture_login)
public class GestureLoginActivity extends ClickActivity {
    private static final String TAG = "GestureLoginActivity";

    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;
    @Inject(R.id.default_head)
    private MLImageView iv_default_head;
    @Inject(R.id.loginId)
    private TextView tv_loginId;
    @Inject(click = true, value = R.id.more)
    private TextView tv_more;
    @Inject(R.id.tips)
    private TextView tv_tips;
    @Inject(R.id.glv)
    private GestureLockView mGestureLockView;

    /**
     * Plaintext login ID, captured in doLogin before phone is overwritten with its encrypted form.
     * onSuccess puts it on the saved history entry.
     */
    private String loginId;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        GDBarTool.StatusBarLightMode(this);
    }

    @Override
    public void onSingleClick(View v) {
        if(v.getId() == R.id.more){
            OptionUtil.getInstance().initData();

            OptionUtil.getInstance().putData("验证码登录");
            // The fingerprint option gets a second argument that is true only when userTemp's
            // fingerprint flag equals 1.
            OptionUtil.getInstance().putData("指纹登录", StringUtil.toInt(userInfoSave.userTemp.getIsFingerprintLogin()) == 1);
            OptionUtil.getInstance().putData("账号切换");

            OptionUtil.getInstance().showPopWin(this, "更多", "", new OptionUtil.OnOptionItemClickListener() {
                @Override
                public void onClickOptionItem(Map<String, Object> item, String optionName, String optionValue) {

                    // Options are matched by their display text, so these strings must equal the
                    // ones passed to putData above.
                    if("验证码登录".equals(optionName)){
                        jump2Activity(LoginedActivity.class);
                        finish();
                    } else if("指纹登录".equals(optionName)){
                        FingerprintLoginActivity.currentFingerprintLoginType = TypeContainer.FingerprintLoginType.LOGIN;
                        jump2Activity(FingerprintLoginActivity.class);
                        finish();
                    } else if("账号切换".equals(optionName)){
                        // Unlike the other two choices, account change does not finish this
                        // screen, so it stays underneath AccountChangeActivity.
                        jump2Activity(AccountChangeActivity.class);
                    }

                }
            });
        }
    }

    @Override
    protected void init() {
        // The title back button and the back key both leave through end(false).
        baseTitleView.getLinearLayoutLeft().setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                end(false);
            }
        });

        // Any activity registered earlier, such as an open AccountChangeActivity, is finished
        // before this one adds itself.
        if (ApplyActivityContainer.willClearAct == null) {
            ApplyActivityContainer.willClearAct = new LinkedList<>();
        } else {
            for (Activity activity : ApplyActivityContainer.willClearAct) {
                activity.finish();
            }
        }

        ApplyActivityContainer.willClearAct.add(this);

        initGestureLockView();

        tv_loginId.setText(StringUtil.showStar(userInfoSave.userTemp.getLoginId(),3,2));
    }

    private void initGestureLockView() {

        mGestureLockView.setShowLine(true);
        mGestureLockView.setLineTop(true);

        // 是否开启放大动画
        mGestureLockView.setUseAnim(false);
        // 动画执行时间
        mGestureLockView.setAnimationDuration(200);
        // 动画缩放模式
        mGestureLockView.setAnimationScaleMode(0);
        // 动画缩放比例
        mGestureLockView.setAnimationScaleRate(1.5f);

        // 是否开启震动
        mGestureLockView.setUseVibrate(false);
        // 震动时间
        mGestureLockView.setVibrateDuration(40);

        // 点的半径比例
        mGestureLockView.setRadiusRatio(0.6f);

        // 线的宽度
        mGestureLockView.setLineThickness(DimensionUtil.dp2px(this, 2f));

        mGestureLockView.setGestureLockListener(new OnGestureLockListener() {
            @Override
            public void onStarted() {
                tv_tips.setText("");

                // While app.isFirstDisabledGestureTimer is set, touching the pad opens a dialog
                // that offers code login instead, and onComplete ignores the pattern.
                if(app.isFirstDisabledGestureTimer){
                    PopDialogUtil.getInstance().initDialog(mAct)
                            .setTitleText("温馨提示")
                            .setContentText("多次验证失败，请30秒后再试！")
                            .setCancelText("取消")
                            .setConfirmText("验证码登录")
                            .showCancelButton(true)
                            .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener(){
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                    jump2Activity(LoginedActivity.class);
                                    finish();
                                }
                            }).showDialog();
                }
            }

            @Override
            public void onProgress(String password) {
                Log.d(TAG, "onProgress");
            }

            @Override
            public void onComplete(String password, List<Integer> passList) {
                // Patterns are dropped while gesture login is disabled or when nothing was
                // entered.
                if (app.isFirstDisabledGestureTimer || TextUtils.isEmpty(password)) {
                    return;
                }

                // A password string shorter than 4 characters, e.g. length 3, is rejected locally
                // with a tip and a cleared pad, and no request is sent.
                if (password.length() < 4) {
                    tv_tips.setText("至少连接4个点，请重新输入");
                    mGestureLockView.clearView();
                    return;
                }

                doLogin(password);
            }
        });
    }

    /**
     * The callback is built first; then the inputs are encrypted and the request is sent. The
     * callback reads PV from the first two maps of the reply: a UserInfo JSON and an error text.
     */
    private void doLogin(String gesture) {
        JsonRequest gesturePwdRequest = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> data) {

                UserInfo user = GsonUtil.jsonToObject(StringUtil.toString(data.get(0).get("PV")), new TypeToken<UserInfo>(){});
                String errorInfo = GsonUtil.jsonToObject(StringUtil.toString(data.get(1).get("PV")), new TypeToken<String>(){});

                // A user with a non-empty ID counts as success. Anything else shows the returned
                // error and puts the pad into its error state.
                if(user != null && StringUtil.isNotEmpty(user.getUserID())){
                    mGestureLockView.clearView();

                    userInfoSave.user = user;
                    // The history entry is a clone of the server user that carries the plaintext
                    // login ID and userTemp's fingerprint flag.
                    UserInfo newInfo = userInfoSave.user.clone();
                    newInfo.setLoginId(loginId);
                    newInfo.setIsFingerprintLogin(userInfoSave.userTemp.getIsFingerprintLogin());
                    app.lastLoginUser = newInfo;
                    // Removing before inserting at index 0 moves a matching entry to the head
                    // instead of listing it twice. What counts as matching depends on UserInfo
                    // equality.
                    app.historyLoginUsers.remove(newInfo);
                    app.historyLoginUsers.add(0, newInfo);

                    // These keys are the ones AccountChangeActivity saves and reads from app, so
                    // the stored history stays in line with memory.
                    Hawk.put("lastLoginUser",app.lastLoginUser);
                    Hawk.put("historyLoginUsers",app.historyLoginUsers);

                    userInfoSave.isLogin = StringUtil.isNotEmpty(userInfoSave.user.getUserID());
                    end(true);
                } else {
                    toastError(StringUtil.toString(errorInfo));
                    mGestureLockView.showErrorStatus(500);
                }
            }

            @Override
            public void onTimeout() {
                mGestureLockView.clearView();
            }
        });

        String phone = userInfoSave.userTemp.getLoginId();
        loginId = phone;
        SM4Utils sm4Utils = new SM4Utils();
        phone = sm4Utils.encryptData_ECB(phone);
        // The gesture is hashed with MD5 and that hash is SM4-encrypted; the phone is only
        // SM4-encrypted.
        gesture = Md5Utils.getMd5(gesture);
        gesture = sm4Utils.encryptData_ECB(gesture);

        // smsPwd and note are sent empty because this path uses only the gesture credential.
        gesturePwdRequest.request("OnLineServiceMS_BLL.APPAPIBLL.Login", "APPLoginWay", 1,
                "phone",phone,"smsPwd","","gesturePwd",gesture,"note","");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_DOWN is 0 and ACTION_UP is 1, so only the key-down of back calls end(false) and
        // consumes the event. Other keys and actions reach super.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() < KeyEvent.ACTION_UP){
            end(false);
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    private void end(boolean isSuccess){
        // isAccountChangeSuccess is set only when an account change was being prepared and this
        // login succeeded. The prepare flag is cleared on every call, success or not.
        if (userInfoSave.isAccountChangePrepare && isSuccess) {
            userInfoSave.isAccountChangeSuccess = true;
        }

        userInfoSave.isAccountChangePrepare = false;

        // The result is the launching intent with login_success added, passed to the framework's
        // finish(int, Intent).
        Intent intent = getIntent();
        intent.putExtra("login_success",isSuccess);
        finish(1000,intent);
    }
}

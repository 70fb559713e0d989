/*
 * Runs fingerprint sign-in, or in VALIDATE mode turns fingerprint login on for the current user,
 * depending on the static currentFingerprintLoginType. init reads the isFirstLogin extra and
 * registers the screen in ApplyActivityContainer.willClearAct. In LOGIN mode it may stop early
 * with a fingerprint-changed dialog; otherwise doStart shows the PopFingerUtil popup. onResume
 * attaches mResultListener to a FingerprintCore2, and that listener handles every recognition
 * result, but only while the popup is in the onStart state. A LOGIN success calls doLogin, which
 * posts the SM4-encrypted login id, stores the returned user in app state and Hawk, and calls
 * end(true). A one-second timer counts idle seconds and shows the timeout popup at 60.
 */
package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.apply.ApplyActivityContainer;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.utils.JumpActivityPrepareUtil;
import com.selrovex.jzrealestateregistrationapp.utils.OptionUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopFingerUtil;
import com.selrovex.jzrealestateregistrationapp.utils.finger.FingerprintCore2;
import com.selrovex.jzrealestateregistrationapp.utils.finger.FingerprintUtil;
import com.orhanobut.logger.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import static com.selrovex.jzrealestateregistrationapp.apply.TypeContainer.FingerprintLoginType.LOGIN;
import static com.selrovex.jzrealestateregistrationapp.apply.TypeContainer.FingerprintLoginType.VALIDATE;
import static com.selrovex.jzrealestateregistrationapp.utils.PopFingerUtil.PopType.onFailure;
import static com.selrovex.jzrealestateregistrationapp.utils.PopFingerUtil.PopType.onStart;
import static com.selrovex.jzrealestateregistrationapp.utils.PopFingerUtil.PopType.onTimeout;

/**
 * 指纹登入页面
 */

@Inject(R.layout.a_fingerprint_login)
public class FingerprintLoginActivity extends ClickActivity{
    // 指纹被禁用的秒数
    private static final int disabledTime = 30;

    /**
     * Filled in init from StringUtil.showStar(userTemp login id, 3, 2).
     */
    @Inject(R.id.loginId)
    private TextView tv_loginId;
    @Inject(R.id.default_head)
    private MLImageView iv_default_head;
    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;
    /**
     * Visible only when isFirstLogin is true; a click opens SetGestureActivity.
     */
    @Inject(value = R.id.jumpSetGesture,click = true)
    private TextView tv_jumpSetGesture;
    /**
     * Shown in LOGIN mode; a click opens the "更多" option popup handled in onSingleClick.
     */
    @Inject(value = R.id.more,click = true)
    private TextView tv_more;
    /**
     * A click runs doStart(false), which starts recognition itself, unlike the first show from
     * init.
     */
    @Inject(value = R.id.fingerprint_container, click = true)
    private LinearLayout ll_fingerprint_container;

    /**
     * Read from the "isFirstLogin" intent extra in init. It selects the VALIDATE success branch,
     * the back handling and the buttons of the lockout dialogs.
     */
    private boolean isFirstLogin;

    /**
     * Becomes true on the first onResume, so the fingerprint core and its listener are set up only
     * once per instance.
     */
    private boolean isFirst;

    /**
     * Created on first resume, or lazily by start/cancel when still null. Released and nulled in
     * onDestroy.
     */
    private FingerprintCore2 mFingerprintCore;

    // 即将登入的登入名
    private String loginId;

    /**
     * 指纹识别成功与失败的回调
     */
    private FingerprintCore2.IFingerprintResultListener mResultListener = new FingerprintCore2.IFingerprintResultListener() {

        // 指纹识别成功回调函数
        @Override
        public void onAuthenticateSuccess() {
            Logger.d("指纹识别成功");
            // Results are acted on only while PopFingerUtil reports the onStart pop type. A
            // success arriving while the popup shows the failure or timeout state is dropped until
            // something shows it again in onStart.
            if(PopFingerUtil.getInstance().getCurrentPopType() != onStart)return;
            PopFingerUtil.getInstance().hideDialog();
            // Recognition is cancelled, which also zeroes the idle timer, only while fewer than 60
            // idle seconds have been counted. After that, doLogin is sent without the cancel.
            if(currentFingerprintLoginType == LOGIN){
                if(noActionTime < 60)cancelFingerprintRecognition();
                doLogin();
            }else if(currentFingerprintLoginType == VALIDATE){
                // First-time enabling: a clone of the logged-in user gets the temporary login id
                // and fingerprint flag 1. It becomes lastLoginUser and is moved to the head of
                // history; removing before add(0) keeps an equal entry from being listed twice.
                // Both values are then written through Hawk.
                if(isFirstLogin){
                    UserInfo user = userInfoSave.user.clone();
                    user.setLoginId(userInfoSave.userTemp.getLoginId());
                    user.setIsFingerprintLogin(1);
                    app.lastLoginUser = user;
                    app.historyLoginUsers.remove(user);
                    app.historyLoginUsers.add(0,user);
                    Hawk.put("lastLoginUser",app.lastLoginUser);
                    Hawk.put("historyLoginUsers",app.historyLoginUsers);
                    // isLogin is derived, not set: true exactly when the user's id is non-empty.
                    userInfoSave.isLogin = StringUtil.isNotEmpty(userInfoSave.user.getUserID());
                }else{
                    // Otherwise the existing last user is already in history, so only its flag is
                    // set and it alone is persisted.
                    app.lastLoginUser.setIsFingerprintLogin(1);
                    Hawk.put("lastLoginUser", app.lastLoginUser);
                }
                JumpActivityPrepareUtil.getInstance().updateFingerprints(mAct);
                toastSuccess("指纹登录开启成功！");
                finish();
            }
        }

        // 指纹识别失败回调函数
        @Override
        public void onAuthenticateFailed(int code) {
            Logger.d("指纹识别失败");
            // Same onStart gate as the success callback, so failures reported while another popup
            // state is showing are ignored.
            if(PopFingerUtil.getInstance().getCurrentPopType() != onStart)return;
            if(currentFingerprintLoginType == LOGIN){
                // Any failure stops and zeroes the idle count; nothing in this branch restarts it.
                if(noActionTime < 60)cancelNoActionTimer();
                // The counter lives on app, so it keeps its value across instances of this screen.
                // Failures 1 to 3 only switch the popup to the failure state; the fourth hides the
                // popup and cancels recognition.
                app.failureFingerprintCount ++;
                if(app.failureFingerprintCount >= 4){
                    PopFingerUtil.getInstance().hideDialog();
                    cancelFingerprintRecognition();
                    // The first time the limit is hit, the dialog offers a retry or code login.
                    // Later hits show the disabled message with the remaining seconds, e.g.
                    // disabledFingerprintTime 12 gives 30 - 12 = 18.
                    if(!app.isFirstFingerprintFailure){
                        app.isFirstFingerprintFailure = true;
                        PopDialogUtil.getInstance().initDialog(mAct)
                                .setTitleText("温馨提示")
                                .setContentText("多次验证失败，请使用验证码登录！")
                                .setCancelText("再试一次")
                                .setConfirmText("验证码登录").showCancelButton(true)
                                .setCancelClickListener(new PopDialogUtil.OnDialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        dialog.dismiss();
                                        // PopDialogUtil is a shared instance, so the retry runs
                                        // only while its current cancel text is still the retry
                                        // label this dialog set.
                                        if(PopDialogUtil.getInstance().getCancelText().equals("再试一次")){
                                            // Recognition restarts and the popup is put back into
                                            // onStart so the gate admits results again. The count
                                            // is already at least 4 and the first-failure flag is
                                            // set, so the next failure takes the disabled branch.
                                            startFingerprintRecognition();
                                            PopFingerUtil.getInstance().showPopWin(FingerprintLoginActivity.this, onStart,currentFingerprintLoginType);
                                        }
                                    }
                                })
                                .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        dialog.dismiss();
                                        jump2Activity(LoginedActivity.class);
                                        finish();
                                    }
                                }).showDialog();
                    }else{
                        PopDialogUtil.getInstance().initDialog(mAct)
                                .setTitleText("温馨提示")
                                .setContentText("指纹错误次数过多，设备指纹被禁用，请" +(disabledTime - app.disabledFingerprintTime) + "秒后再试！")
                                .setCancelText("取消")
                                .setConfirmText("验证码登录").showCancelButton(true)
                                .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        dialog.dismiss();
                                        jump2Activity(LoginedActivity.class);
                                        finish();
                                    }
                                }).showDialog();
                        // The app-wide flag lets the 30-second countdown be started only once,
                        // whichever path reaches it first.
                        if(!app.isFirstDisabledFingerprintTimer) {
                            app.isFirstDisabledFingerprintTimer = true;
                            app.disabledFingerprintCountDown(FingerprintLoginActivity.this,disabledTime);
                        }
                    }
                }else{
                    // Below the limit the popup only switches to onFailure; that also makes the
                    // gate ignore further results until it is shown in onStart again.
                    PopFingerUtil.getInstance().showPopWin(FingerprintLoginActivity.this, onFailure,currentFingerprintLoginType);
                }
            }else if(currentFingerprintLoginType == VALIDATE){
                // Failures in VALIDATE mode are not counted and never lead to the disabled
                // dialogs.
                PopFingerUtil.getInstance().showPopWin(FingerprintLoginActivity.this, onFailure,currentFingerprintLoginType);
            }
        }

        // 指纹操作错误回调函数
        @Override
        public void onAuthenticateError(int errorcode) {
            // A cancel error while the popup is in its start state hides it and cancels
            // recognition. Execution then continues into the mode-specific handling below.
            if(errorcode == FingerprintManager.FINGERPRINT_ERROR_CANCELED){
                if(PopFingerUtil.getInstance().getCurrentPopType() == onStart){
                    PopFingerUtil.getInstance().hideDialog();
                    cancelFingerprintRecognition();
                }
            }
            Logger.d("指纹识别错误，等待几秒之后再重试");
            if(currentFingerprintLoginType == LOGIN){
                // In LOGIN mode every error code zeroes the idle count, not only a lockout.
                if(noActionTime < 60)cancelNoActionTimer();
                // On lockout, the confirm button depends on isFirstLogin. In the first-login flow
                // it reads "确定", has no cancel button and only dismisses; otherwise it opens
                // LoginedActivity and finishes.
                if (errorcode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    cancelFingerprintRecognition();
                    PopFingerUtil.getInstance().hideDialog();
                    PopDialogUtil.getInstance().initDialog(mAct)
                            .setTitleText("温馨提示")
                            .setContentText("指纹错误次数过多，设备指纹被禁用，请" +(disabledTime - app.disabledFingerprintTime) + "秒后再试！")
                            .setCancelText("取消")
                            .setConfirmText(isFirstLogin?"确定":"验证码登录").showCancelButton(!isFirstLogin)
                            .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                    if(!isFirstLogin){
                                        jump2Activity(LoginedActivity.class);
                                        finish();
                                    }
                                }
                            }).showDialog();
                    if(!app.isFirstDisabledFingerprintTimer) {
                        app.isFirstDisabledFingerprintTimer = true;
                        app.disabledFingerprintCountDown(FingerprintLoginActivity.this,disabledTime);
                    }
                }
            }else if(currentFingerprintLoginType == VALIDATE){
                // VALIDATE lockout uses the same dialog and countdown guard as LOGIN, but leaves
                // the idle timer alone.
                if (errorcode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    cancelFingerprintRecognition();
                    PopFingerUtil.getInstance().hideDialog();
                    PopDialogUtil.getInstance().initDialog(mAct)
                            .setTitleText("温馨提示")
                            .setContentText("指纹错误次数过多，设备指纹被禁用，请" +(disabledTime - app.disabledFingerprintTime) + "秒后再试！")
                            .setCancelText("取消")
                            .setConfirmText(isFirstLogin?"确定":"验证码登录").showCancelButton(!isFirstLogin)
                            .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                    if(!isFirstLogin){
                                        jump2Activity(LoginedActivity.class);
                                        finish();
                                    }
                                }
                            }).showDialog();
                    if(!app.isFirstDisabledFingerprintTimer) {
                        app.isFirstDisabledFingerprintTimer = true;
                        app.disabledFingerprintCountDown(FingerprintLoginActivity.this,disabledTime);
                    }
                }
            }
        }

        // 开启指纹识别时候回调函数
        @Override
        public void onStartAuthenticateResult(boolean success) {
            // Only prints whether starting authentication succeeded; no state changes.
            System.out.println("" + "onStartAuthenticateResult" + success);
        }
    };

    /**当前页面用途：指纹登录或指纹验证*/
    public static TypeContainer.FingerprintLoginType currentFingerprintLoginType  = TypeContainer.FingerprintLoginType.LOGIN;

    /**
     * Incremented on the timer thread and read on the main thread by the callbacks. Reset to 0 by
     * cancelNoActionTimer; 60 is the timeout threshold.
     */
    private int noActionTime;
    /**
     * Both timer objects are replaced together by noActionCountDown and nulled together by
     * cancelNoActionTimer.
     */
    private Timer noActionTimer;
    private TimerTask noActionTimerTask;

    /**状态栏设为浅色模式*/
    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        GDBarTool.StatusBarLightMode(this);
    }

    /**控件点击事件*/
    @Override
    public void onSingleClick(View v) {
        switch (v.getId())
        {
            case R.id.fingerprint_container:
                // false makes doStart call startFingerprintRecognition before showing the popup.
                doStart(false);
                break;
            case R.id.jumpSetGesture:
                Intent intent = new Intent(mContext, SetGestureActivity.class);
                // isFirstLogin true is passed to SetGestureActivity; this screen stays open.
                intent.putExtra("isFirstLogin",true);
                startActivity(intent);
                break;
            case R.id.more:
                // initData runs before the putData calls. The gesture entry gets a flag that is
                // true only when the temporary user's canGestureLogin converts to 1.
                OptionUtil.getInstance().initData();
                OptionUtil.getInstance().putData("验证码登录");
                OptionUtil.getInstance().putData("手势登录", StringUtil.toInt(userInfoSave.userTemp.getCanGestureLogin()) == 1);
                OptionUtil.getInstance().putData("账号切换");
                OptionUtil.getInstance().showPopWin(this, "更多", "", new OptionUtil.OnOptionItemClickListener() {
                    @Override
                    public void onClickOptionItem(Map<String, Object> itemData, String itemName, String value) {
                        if("手势登录".equals(itemName)){
                            jump2Activity(GestureLoginActivity.class);
                            finish();
                        }else if("验证码登录".equals(itemName)){
                            jump2Activity(LoginedActivity.class);
                            finish();
                        }else if("账号切换".equals(itemName)){
                            // Unlike the other two choices, switching account keeps this activity
                            // alive.
                            jump2Activity(AccountChangeActivity.class);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume builds the core. It is built with a null listener and
        // mResultListener is attached through the setter, whereas the lazy paths pass the listener
        // to the constructor.
        if(!isFirst){
            isFirst = true;
            mFingerprintCore = new FingerprintCore2(this,true,null);
            mFingerprintCore.setFingerprintResultListener(mResultListener);
        }
    }
    /**初始化*/
    @Override
    protected void init() {
        isFirstLogin = getIntent().getBooleanExtra("isFirstLogin",false);
        baseTitleView.getLinearLayoutLeft().setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // end(false) is called first. Then, in the first-login flow, the session falls
                // back to lastLoginUser if logged in, or is cleared to empty users and isLogin
                // false.
                end(false);
                if(isFirstLogin){
                    if(userInfoSave.isLogin){
                        userInfoSave.user = app.lastLoginUser;
                    }else{
                        userInfoSave.user = new UserInfo();
                        userInfoSave.userTemp = new UserInfo();
                        userInfoSave.isLogin = false;
                    }
                }
            }
        });
        if (isFirstLogin){
            // In the first-login flow the list is created if needed and this screen is added to
            // it.
            if(ApplyActivityContainer.willClearAct == null)ApplyActivityContainer.willClearAct = new LinkedList<>();
            ApplyActivityContainer.willClearAct.add(this);
        }
        tv_jumpSetGesture.setVisibility(isFirstLogin ? View.VISIBLE :View.GONE);
        tv_loginId.setText(StringUtil.showStar(userInfoSave.userTemp.getLoginId(),3,2));
        // In LOGIN mode every activity already in the list is finished, then this one is appended;
        // a freshly created list has nothing to finish.
        if(currentFingerprintLoginType == LOGIN){
            if(ApplyActivityContainer.willClearAct == null)ApplyActivityContainer.willClearAct = new LinkedList<>();
            else {
                for(Activity activity:ApplyActivityContainer.willClearAct){
                    activity.finish();
                }
            }
            ApplyActivityContainer.willClearAct.add(this);
            tv_more.setVisibility(View.VISIBLE);
            // When the device fingerprints have changed, fingerprint login is switched off and the
            // screen stops here. Both buttons set the flag to 0 on lastLoginUser and on every
            // history entry after moving it to the front, persist both, and finish. Confirm also
            // opens GestureLoginActivity when canGestureLogin is 1, else LoginedActivity.
            if(FingerprintUtil.fingerprintChange(this)){
                JumpActivityPrepareUtil.getInstance().updateFingerprints(mAct);
                PopDialogUtil.getInstance().initDialog(this)
                        .setTitleText("温馨提示")
                        .setContentText("手机指纹已变化，请用其他方式登录后重新开启指纹登录！")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(true)
                        .setCancelClickListener(new PopDialogUtil.OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                // The cancel path turns the flags off and finishes, but does not
                                // call dismiss on the dialog.
                                app.lastLoginUser.setIsFingerprintLogin(0);
                                app.historyLoginUsers.remove(app.lastLoginUser);
                                app.historyLoginUsers.add(0,app.lastLoginUser);
                                for (UserInfo user : app.historyLoginUsers) {
                                    user.setIsFingerprintLogin(0);
                                }
                                Hawk.put("lastLoginUser",app.lastLoginUser);
                                Hawk.put("historyLoginUsers",app.historyLoginUsers);
                                finish();
                            }
                        }).setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                        app.lastLoginUser.setIsFingerprintLogin(0);
                        app.historyLoginUsers.remove(app.lastLoginUser);
                        app.historyLoginUsers.add(0,app.lastLoginUser);
                        for (UserInfo user : app.historyLoginUsers) {
                            user.setIsFingerprintLogin(0);
                        }
                        Hawk.put("lastLoginUser",app.lastLoginUser);
                        Hawk.put("historyLoginUsers",app.historyLoginUsers);
                        if(StringUtil.toInt(userInfoSave.userTemp.getCanGestureLogin()) == 1)jump2Activity(GestureLoginActivity.class);
                        else jump2Activity(LoginedActivity.class);
                        finish();
                    }
                }).showDialog();
                // Returning here skips doStart, so no popup or idle timer is started after the
                // fingerprint-changed dialog.
                return;
            }
        }
        // true here means doStart shows the popup, and in LOGIN mode arms the idle timer, without
        // calling startFingerprintRecognition.
        doStart(true);
    }

    // 进入指纹识别事项
    private void doStart(boolean isFirstShow){
        // Once the app-wide first-failure flag is set, a tap only shows the disabled dialog with
        // 30 minus the elapsed countdown seconds; recognition is not started.
        if(app.isFirstFingerprintFailure){
            PopDialogUtil.getInstance().initDialog(this)
                    .setTitleText("温馨提示")
                    .setContentText("指纹错误次数过多，设备指纹被禁用，请" +(disabledTime - app.disabledFingerprintTime) + "秒后再试！")
                    .setCancelText("取消")
                    .setConfirmText(isFirstLogin?"确定":"验证码登录").showCancelButton(!isFirstLogin)
                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            if(!isFirstLogin){
                                jump2Activity(LoginedActivity.class);
                                finish();
                            }
                        }
                    }).showDialog();
        }else if(currentFingerprintLoginType == LOGIN){
            // Only LOGIN mode arms the idle timeout after showing the popup in onStart; VALIDATE
            // shows the same popup without it.
            if(!isFirstShow)startFingerprintRecognition();
            PopFingerUtil.getInstance().showPopWin(FingerprintLoginActivity.this, onStart,currentFingerprintLoginType);
            noActionCountDown();
        }else if(currentFingerprintLoginType == VALIDATE){
            if(!isFirstShow)startFingerprintRecognition();
            PopFingerUtil.getInstance().showPopWin(FingerprintLoginActivity.this, onStart,currentFingerprintLoginType);
        }
    }

    /**开始识别指纹*/
    public void startFingerprintRecognition(){
        // A call that finds no core only creates one with the listener and returns, so that call
        // does not start authentication.
        if(mFingerprintCore == null) {
            mFingerprintCore = new FingerprintCore2(this, true, mResultListener);
            return;
        }
        // Checks run in order: device support (toast), enrolled fingerprints (dialog leading to
        // the settings page), USE_FINGERPRINT permission (silent return). Any one failing stops
        // the start.
        if (!mFingerprintCore.isSupport()) {
            toastWarning("此设备不支持指纹解锁");
            return;
        }
        if (!mFingerprintCore.isHasEnrolledFingerprints()) {
            PopDialogUtil.getInstance().initDialog(this)
                    .setTitleText("温馨提示")
                    .setContentText("请先设置本机指纹")
                    .setCancelText("取消")
                    .setConfirmText("去设置").showCancelButton(true)
                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            FingerprintUtil.openFingerPrintSettingPage(FingerprintLoginActivity.this);
                        }
                    }).showDialog();
            return;
        }

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Skips a second start while one is already running.
        if(mFingerprintCore.isAuthenticating())return;
        mFingerprintCore.startAuthenticate();
    }
    /**停止识别指纹*/
    public void cancelFingerprintRecognition() {
        // The idle timer is reset before any of the early returns, so every call to this method
        // stops the timeout count.
        cancelNoActionTimer();
        if(mFingerprintCore == null){
            Logger.d("mFingerprintCore == null");
            // Same lazy creation as in start: the core is built with the listener and nothing is
            // cancelled on this call.
            mFingerprintCore = new FingerprintCore2(this,true,mResultListener);
            return;
        }
        if (!mFingerprintCore.isSupport()) {
            toastWarning("此设备不支持指纹解锁");
            return;
        }
        if (!mFingerprintCore.isHasEnrolledFingerprints()) {
            PopDialogUtil.getInstance().initDialog(this)
                    .setTitleText("温馨提示")
                    .setContentText("请先设置本机指纹")
                    .setCancelText("取消")
                    .setConfirmText("去设置").showCancelButton(true)
                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            FingerprintUtil.openFingerPrintSettingPage(FingerprintLoginActivity.this);
                        }
                    }).showDialog();
            return;
        }
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Reached only after the same support, enrolment and permission checks as
        // startFingerprintRecognition.
        mFingerprintCore.cancelAuthenticate();
    }

    // 无操作计时，60秒后提示超时
    private void noActionCountDown(){
        // Clearing first leaves at most one timer running and restarts the count at 0.
        cancelNoActionTimer();
        // true makes the timer thread a daemon thread.
        noActionTimer = new Timer(true);
        noActionTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread every 1000 ms, with the first run at once. The count
                // reaches 1 immediately and 60 about 59 seconds later. Only the exact value 60
                // posts the timeout popup, and the task keeps counting afterwards.
                noActionTime++;
                if(noActionTime == 60){
                    // The popup is posted to the main looper because this code runs on the timer
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            PopFingerUtil.getInstance().showPopWin(FingerprintLoginActivity.this, onTimeout,currentFingerprintLoginType);
                        }
                    });
                }
            }
        };
        noActionTimer.schedule(noActionTimerTask,0,1000);
    }
    private void cancelNoActionTimer() {
        // The count is zeroed even when no timer exists; callers rely on this when they read
        // noActionTime < 60 right after.
        noActionTime = 0;
        if (noActionTimer != null) {
            noActionTimer.cancel();
            noActionTimer = null;
        }
        if(noActionTimerTask != null){
            noActionTimerTask.cancel();
            noActionTimerTask = null;
        }
    }
    // 发送登入请求
    private void doLogin(){
        // Expects at least two result maps: the "PV" of index 0 holds the user JSON and the "PV"
        // of index 1 holds an error string, both parsed with GsonUtil.
        JsonRequest request = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {

            @Override
            public void onSuccess(List<Map<String, Object>> result) {
                UserInfo user = GsonUtil.jsonToObject(StringUtil.toString(result.get(0).get("PV")), new TypeToken<UserInfo>() {});
                String error = GsonUtil.jsonToObject(StringUtil.toString(result.get(1).get("PV")), new TypeToken<String>() {});
                // Login counts as successful only for a parsed user with a non-empty user id.
                // Otherwise the error text is logged and shown as a toast.
                if (user != null && StringUtil.isNotEmpty(user.getUserID())) {
                    userInfoSave.user = user;
                    UserInfo userInfo = userInfoSave.user.clone();
                    // loginId was set just before the request went out, so the stored copy carries
                    // the plain login id rather than the encrypted one.
                    userInfo.setLoginId(loginId);
                    userInfo.setIsFingerprintLogin(1);
                    app.lastLoginUser = userInfo;
                    app.historyLoginUsers.remove(userInfo);
                    app.historyLoginUsers.add(0,userInfo);
                    Hawk.put("lastLoginUser",app.lastLoginUser);
                    Hawk.put("historyLoginUsers",app.historyLoginUsers);
                    userInfoSave.isLogin = StringUtil.isNotEmpty(userInfoSave.user.getUserID());
                    // Reports success to end, which also completes a pending account change.
                    end(true);
                } else {
                    Log.e("FingerprintLogin", "onSuccess: error:"+ StringUtil.toString(error));
                    toastError(StringUtil.toString(error));
                }
            }

            @Override
            public void onTimeout() {

            }
        });
        // The callback is built first and the request is sent last, after loginId is captured and
        // encrypted.
        loginId = userInfoSave.userTemp.getLoginId();
        // The login id is sent as the "phone" value after SM4 ECB encryption.
        String phone = new SM4Utils().encryptData_ECB(loginId);
        // Login way 2 with empty SMS, gesture and note values; the encrypted phone is the only
        // credential field filled.
        request.request("OnLineServiceMS_BLL.APPAPIBLL.Login", "APPLoginWay", 2,"phone", phone,"smsPwd","","gesturePwd","","note","");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_DOWN is 0 and ACTION_UP is 1, so only the key-down of Back is handled here.
        // Returning true keeps the default back handling from running. The first-login state is
        // restored before end(false), the reverse of the title-bar order.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() < KeyEvent.ACTION_UP){
            if(isFirstLogin){
                if(userInfoSave.isLogin){
                    userInfoSave.user = app.lastLoginUser;
                }else{
                    userInfoSave.user = new UserInfo();
                    userInfoSave.userTemp = new UserInfo();
                    userInfoSave.isLogin = false;
                }
            }
            end(false);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    private void end(boolean isSucc){

        // An account change is marked successful only when one was pending and login succeeded;
        // the pending flag is cleared in every case.
        if(userInfoSave.isAccountChangePrepare && isSucc){
            userInfoSave.isAccountChangeSuccess = true;
        }
        userInfoSave.isAccountChangePrepare = false;

        // The launching intent is reused and given the "login_success" extra before being handed
        // to the base class finish(1000, intent).
        Intent intent = getIntent();
        intent.putExtra("login_success",isSucc);
        finish(1000,intent);
    }

    @Override
    protected void onDestroy() {
        // Teardown stops the idle timer, releases and nulls the fingerprint core, and hides both
        // dialogs. The dialogs come from getInstance, so they are hidden here rather than left
        // pointing at this activity.
        cancelNoActionTimer();
        if(mFingerprintCore != null){
            mFingerprintCore.onDestroy();
            mFingerprintCore = null;
        }
        PopDialogUtil.getInstance().hideDialog();
        PopFingerUtil.getInstance().hideDialog();
        super.onDestroy();
    }


}

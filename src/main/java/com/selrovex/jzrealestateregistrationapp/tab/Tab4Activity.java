/*
 * Builds an account tab as a fragment: each lazy load shows either a login prompt or the signed-in
 * user's name, masked phone and account rows, depending on whether the saved user has a user ID.
 * When the saved "isGranted" flag is true it also creates one FingerprintCore2 and wires the
 * fingerprint and gesture login switches. The switch listeners refuse to turn off the last enabled
 * unlock method, and otherwise confirm through dialogs before changing stored flags or calling the
 * server. Clicks route rows to other screens; delete-account and logout both confirm first and can
 * end in doLogout. onActivityResult chains an image pick into CropImageActivity, then compresses
 * the cropped file and passes it to uploadPic.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.MLImageView;
import com.selrovex.frame.component.SwitchButton;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.fragment.BaseFragment;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.PhotoUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.filepicker.filter.entity.ImageFile;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.login.AccountChangeActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.FingerprintLoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.SetGestureActivity;
import com.selrovex.jzrealestateregistrationapp.activity.main.CropImageActivity;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.activity.mine.AboutUsActivity;
import com.selrovex.jzrealestateregistrationapp.activity.mine.RecommendActivity;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.utils.JumpActivityPrepareUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopDialogUtil;
import com.selrovex.jzrealestateregistrationapp.utils.PopValidateUtil;
import com.selrovex.jzrealestateregistrationapp.utils.finger.FingerprintCore2;
import com.selrovex.jzrealestateregistrationapp.utils.finger.FingerprintUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The Inject annotation names the layout, and each annotated field below is bound to the view with
 * that id; fields marked click = true send their taps to onSingleClick.
 */
@Inject(R.layout.a_tab4)
public class Tab4Activity extends BaseFragment{
    /**
     * Set from onAttach(Context) and used as the Context for the crop Intent and the JsonRequest.
     */
    private Context      mContext;
    /**
     * Set from onAttach(Activity) and used wherever an Activity is needed: dialogs, permission
     * checks, fingerprint utilities, casts to BaseActivity and finish() on logout.
     */
    private Activity     mAct;
    /**
     * Guards mFingerprintCore so lazyLoad creates it at most once, however often the tab is
     * loaded.
     */
    private boolean      isFingerprintCoreCreated;
    /**
     * Stays null until a lazyLoad sees "isGranted" true; initSb and the switch listeners
     * dereference it only after the same flag check.
     */
    private FingerprintCore2     mFingerprintCore;

    @Inject(R.id.bottom_container)
    private LinearLayout  ll_bottom_container;
    @Inject(R.id.top_container)
    private LinearLayout ll_top_container;
    @Inject(R.id.account_manage_container)
    private LinearLayout ll_account_manage_container;
    @Inject(R.id.fingerprint_container)
    private LinearLayout ll_fingerprint_container;
    @Inject(click = true, value = R.id.deleteAccount_container)
    private LinearLayout  ll_deleteAccount_container;
    @Inject(click = true, value = R.id.logout_container)
    private LinearLayout  ll_logout_container;
    @Inject(click = true, value = R.id.go_aboutUs)
    private LinearLayout  ll_go_aboutUs;
    @Inject(click = true, value = R.id.go_recommend)
    private LinearLayout  ll_go_recommend;

    @Inject(click = true, value = R.id.changeAccount_container)
    private LinearLayout ll_changeAccount_container;
    @Inject(R.id.sb_finger)
    private SwitchButton sb_finger;
    @Inject(R.id.sb_gesture)
    private SwitchButton sb_gesture;
    @Inject(click = true, value = R.id.changeGesturePwd_container)
    private LinearLayout ll_changeGesturePwd_container;

    @Inject(R.id.name)
    private TextView   tv_name;
    @Inject(R.id.loginId)
    private TextView   tv_loginId;
    @Inject(click = true, value = R.id.go_login)
    private TextView   tv_go_login;
    @Inject(click = true, value = R.id.go_edit)
    private ImageView   iv_go_edit;


    @Inject(click = true, value = R.id.default_head)
    private MLImageView iv_default_head;


    /**
     * Shared result callback attached to mFingerprintCore. It only shows a toast for success,
     * failure or error, and ignores the start-of-authentication result.
     */
    private FingerprintCore2.IFingerprintResultListener mResultListener = new FingerprintCore2.IFingerprintResultListener() {
        @Override
        public void onAuthenticateSuccess() {
            toast("指纹识别成功");
        }

        @Override
        public void onAuthenticateFailed(int code) {
            toast("指纹识别失败，请重试！");
        }

        @Override
        public void onAuthenticateError(int code) {
            toast("指纹识别错误，等待几秒之后再重试");
        }

        @Override
        public void onStartAuthenticateResult(boolean isSuccess) {
        }
    };


    /**
     * Both onAttach overloads are overridden so that mContext and mAct are each captured from
     * their own callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAct = activity;
    }

    @Override
    protected void init() {

    }


    /**
     * <方法描述> 懒加载
     */
    @Override
    public void lazyLoad() {
        // Makes the status bar transparent for this fragment before any view visibility is
        // adjusted.
        StatusBarUtil.setTransparentForImageViewInFragment(mAct,null);
        // Reads the same "isGranted" flag that initSb checks. Creating the fingerprint core here,
        // before initSb runs later in this method, is what lets initSb call isSupport() without a
        // null check.
        if(userInfoSave.getBoolean("isGranted")){
            ll_changeAccount_container.setVisibility(View.VISIBLE);

            // Example: with the flag true on the first load, the core is built and the listener
            // attached; on later loads this block is skipped and the same instance is reused.
            if(!isFingerprintCoreCreated) {
                isFingerprintCoreCreated = true;
                mFingerprintCore = new FingerprintCore2(mAct, false, null);
                mFingerprintCore.setFingerprintResultListener(mResultListener);
            }
        }else{
            ll_changeAccount_container.setVisibility(View.GONE);

        }
        // A non-empty user ID is taken as "logged in". It selects between the account layout and
        // the bare login prompt, and initSb runs only on this branch.
        if(StringUtil.isNotEmpty(userInfoSave.user.getUserID())){
            tv_go_login.setVisibility(View.GONE);
            ll_account_manage_container.setVisibility(View.VISIBLE);
            iv_go_edit.setVisibility(View.VISIBLE);
            ll_top_container.setVisibility(View.VISIBLE);
            ll_bottom_container.setVisibility(View.VISIBLE);

            // With a real name, the name is the title and the masked phone is the subtitle.
            // Without one, the masked phone becomes the title and the subtitle prompts the user to
            // complete their profile.
            if(StringUtil.isNotEmpty(userInfoSave.user.getRealName())){
                tv_name.setText(StringUtil.toString(userInfoSave.user.getRealName()));
                // showStar receives the phone together with the counts 3 and 2, which control how
                // the phone is masked.
                tv_loginId.setText(StringUtil.showStar(userInfoSave.user.getPhone(),3,2));
            }else{
                tv_name.setText(StringUtil.showStar(userInfoSave.user.getPhone(),3,2));
                tv_loginId.setText("尽快完善个人资料");
            }

            //界面初始化完毕，初始化指纹库与手势开关的显示
            initSb();

        }else{
            tv_go_login.setVisibility(View.VISIBLE);
            ll_account_manage_container.setVisibility(View.GONE);
            iv_go_edit.setVisibility(View.GONE);

            ll_top_container.setVisibility(View.GONE);
            ll_bottom_container.setVisibility(View.GONE);

        }
    }

    /**
     * Dispatches taps from every view registered with click = true. Ids without a case fall to the
     * default branch and do nothing.
     */
    @Override
    public void onSingleClick(View view) {
        switch (view.getId()){

            case R.id.go_login:
                // Starts login for a result through the hosting activity, so mAct must be a
                // BaseActivity here.
                JumpActivityPrepareUtil.getInstance().jumpLoginForResult((BaseActivity)mAct,null);
                break;
            case R.id.go_edit:
                // WebActivity reads a static url, so it has to be set before the jump. The url is
                // the stored docViewUrl with "/Web/PersonalInfo" appended.
                WebActivity.url=userInfoSave.docViewUrl+"/Web/PersonalInfo";
                jump2Activity(WebActivity.class);
                break;

            case R.id.changeAccount_container:
                jump2Activity(AccountChangeActivity.class);
                break;

            case R.id.changeGesturePwd_container:
                jump2Activity(SetGestureActivity.class);
                break;

            case R.id.go_aboutUs:
                jump2Activity(AboutUsActivity.class);
                break;
            case R.id.go_recommend:
                jump2Activity(RecommendActivity.class);
                break;
            case R.id.deleteAccount_container:
                // Deletion goes through two steps: this confirm dialog, then the validation popup
                // in doDeleteAccount. The user can abandon at either step.
                PopDialogUtil.getInstance().initDialog(mAct)
                        .setTitleText("温馨提示")
                        .setContentText("注销后此用户的所有数据都将清除，确定要注销吗？")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(true)
                        .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                                doDeleteAccount();
                            }
                        })
                        .showDialog();
                break;

            case R.id.logout_container:
                // Logout happens only after the confirm button; cancelling just closes the dialog.
                PopDialogUtil.getInstance().initDialog(mAct)
                        .setTitleText("温馨提示")
                        .setContentText("确定要退出登录吗？")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .showCancelButton(true)
                        .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                                doLogout();
                            }
                        })
                        .showDialog();
                break;
            default:break;
        }
    }

    /**
     * <方法描述>初始化手势及指纹开关显示
     */
    private void initSb() {
        // Without the grant, the fingerprint row, the gesture-password row and the whole top
        // container are hidden. Returning early also avoids touching mFingerprintCore, which may
        // be null in that case.
        if(!userInfoSave.getBoolean("isGranted")){//1.如果没有授权，隐藏指纹和手势开关
            ll_fingerprint_container.setVisibility(View.GONE);
            ll_changeGesturePwd_container.setVisibility(View.GONE);
            ll_top_container.setVisibility(View.GONE);
            return;
        }

        //1.指纹登录开关
        if(!mFingerprintCore.isSupport()){  //1.1不支持指纹解锁
            // On a device without fingerprint support the row is hidden, but the switch below is
            // still initialised from the stored flag.
            ll_fingerprint_container.setVisibility(View.GONE);
        }else{//1.2支持指纹解锁
            ll_fingerprint_container.setVisibility(View.VISIBLE);
            // When the enrolled fingerprints have changed, fingerprint login is switched off for
            // the last user and for every remembered user. Both entries are then written back
            // through Hawk, so the switch set just below shows off.
            if(FingerprintUtil.fingerprintChange(mAct)){
                JumpActivityPrepareUtil.getInstance().updateFingerprints((BaseActivity)mAct);
                app.lastLoginUser.setIsFingerprintLogin(0);
                // List.remove(Object) drops the first element equal to lastLoginUser, and add(0,
                // …) puts it back at the front. If no element was equal, the list simply grows by
                // one.
                app.historyLoginUsers.remove(app.lastLoginUser);
                app.historyLoginUsers.add(0,app.lastLoginUser);
                // Clears the flag on every history entry, including the one just moved to index 0.
                for (UserInfo userInfo : app.historyLoginUsers) {
                    userInfo.setIsFingerprintLogin(0);
                }
                Hawk.put("lastLoginUser",app.lastLoginUser);
                Hawk.put("historyLoginUsers",app.historyLoginUsers);
            }

        }

        // The switch mirrors the stored flag: only the value 1 counts as on, and anything else,
        // including values toInt turns into 0, shows off.
        sb_finger.setCurrentState(StringUtil.toInt(app.lastLoginUser.getIsFingerprintLogin()) ==1);
        sb_finger.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                // Turning on requires, in order: device support, at least one enrolled
                // fingerprint, the USE_FINGERPRINT permission and a password check in the
                // validation popup. Each failed step leaves the switch state decided by the branch
                // it stops in.
                if(state){
                    if(mFingerprintCore.isSupport()){
                        // With no enrolled fingerprint, a dialog offers the system fingerprint
                        // settings, and the switch is reset from the stored flag at once, without
                        // waiting for the dialog.
                        if(!mFingerprintCore.isHasEnrolledFingerprints()){
                            PopDialogUtil.getInstance().initDialog(mAct)
                                    .setTitleText("温馨提示")
                                    .setContentText("请先设置本机指纹")
                                    .setCancelText("取消")
                                    .setConfirmText("去设置")
                                    .showCancelButton(true)
                                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            FingerprintUtil.openFingerPrintSettingPage(mAct);
                                        }
                                    })
                                    .showDialog();
                            sb_finger.setCurrentState(StringUtil.toInt(app.lastLoginUser.getIsFingerprintLogin()) ==1? true:false);
                            return;
                        }
                        if (ActivityCompat.checkSelfPermission(mAct, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // Only after the password popup finishes is FingerprintLoginActivity
                        // opened. Its static login type is set to VALIDATE first, because that
                        // screen reads the field when it starts.
                        PopValidateUtil.getInstance().showPopWinByValidateLogin(mAct, new PopValidateUtil.OnValidateLoginByMineListener() {
                            @Override
                            public void onFinish() {
                                FingerprintLoginActivity.currentFingerprintLoginType= TypeContainer.FingerprintLoginType.VALIDATE;
                                jump2Activity(FingerprintLoginActivity.class);
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling the password popup puts the switch back to the stored
                                // flag. Example: if the flag is 0, the switch returns to off.
                                sb_finger.setCurrentState(StringUtil.toInt(app.lastLoginUser.getIsFingerprintLogin()) ==1? true:false);
                            }
                        });
                    }else{
                        // Without device support the switch cannot be turned on; it is reset from
                        // the stored flag after the warning.
                        toastWarning("此设备不支持指纹解锁");
                        sb_finger.setCurrentState(StringUtil.toInt(app.lastLoginUser.getIsFingerprintLogin()) ==1? true:false);
                        return;
                    }
                }else{
                    // Fingerprint login may be turned off only while gesture login is enabled (a
                    // non-zero flag), so at least one unlock method stays on. With gesture
                    // disabled, the else branch resets the switch and shows a warning.
                    if(StringUtil.toInt(userInfoSave.user.getCanGestureLogin())!=0){
                        PopDialogUtil.getInstance().initDialog(mAct)
                                .setTitleText("温馨提示")
                                .setContentText("确定关闭指纹登录吗？")
                                .setCancelText("取消")
                                .setConfirmText("确定")
                                .showCancelButton(true)
                                .setCancelClickListener(new PopDialogUtil.OnDialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        dialog.dismiss();
                                        sb_finger.setCurrentState(StringUtil.toInt(app.lastLoginUser.getIsFingerprintLogin()) ==1? true:false);
                                    }
                                })
                                .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        dialog.dismiss();
                                        //清除lastUser及useInfoSave历史登录的指纹信息
                                        app.lastLoginUser.setIsFingerprintLogin(0);
                                        // Same move-to-front and clear-all sequence as the
                                        // fingerprint-change handling above, followed by the same
                                        // two Hawk writes.
                                        app.historyLoginUsers.remove(app.lastLoginUser);
                                        app.historyLoginUsers.add(0,app.lastLoginUser);
                                        for (UserInfo userInfo : app.historyLoginUsers) {
                                            userInfo.setIsFingerprintLogin(0);
                                        }
                                        Hawk.put("lastLoginUser",app.lastLoginUser);
                                        Hawk.put("historyLoginUsers",app.historyLoginUsers);
                                        toastSuccess("指纹登录关闭成功！");
                                    }
                                })
                                .showDialog();

                    }else{
                        // Restores the switch from the stored fingerprint flag, because turning
                        // fingerprint off is refused here.
                        sb_finger.setCurrentState(StringUtil.toInt(app.lastLoginUser.getIsFingerprintLogin()) ==1? true:false);
                        toastWarning("为保障您的个人隐私及信息安全，请至少开启一种解锁方式。！");
                    }

                }
            }
        });


        //1.手势登录开关
        ll_changeGesturePwd_container.setVisibility(StringUtil.toInt(userInfoSave.user.getCanGestureLogin())==1?View.VISIBLE:View.GONE);
        // The switch and the change-gesture-password row both follow the user's gesture flag: the
        // row is visible only when the flag is exactly 1.
        sb_gesture.setCurrentState(StringUtil.toInt(userInfoSave.user.getCanGestureLogin())==1?true:false);

        // Gesture login and fingerprint login keep each other's rule: each may be turned off only
        // while the other one is on.
        sb_gesture.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                // Turning on only asks for the password; SetGestureActivity is opened after
                // validation, and cancelling resets both the switch and the row from the stored
                // flag.
                if(state){// 状态改变为  true
                    //这种情况下显示弹框验证密码：
                    PopValidateUtil.getInstance().showPopWinByValidateLogin(mAct, new PopValidateUtil.OnValidateLoginByMineListener() {
                        @Override
                        public void onFinish() {
                            jump2Activity(SetGestureActivity.class);

                        }

                        @Override
                        public void onCancel() {
                            sb_gesture.setCurrentState(StringUtil.toInt(userInfoSave.user.getCanGestureLogin())==1?true:false);
                            ll_changeGesturePwd_container.setVisibility(StringUtil.toInt(userInfoSave.user.getCanGestureLogin())==1?View.VISIBLE:View.GONE);
                        }
                    });

                }else{
                    // A fingerprint flag of 0 means gesture is the only unlock method left, so
                    // turning it off is refused and the switch is reset.
                    if(StringUtil.toInt(app.lastLoginUser.getIsFingerprintLogin()) ==0){
                        sb_gesture.setCurrentState(StringUtil.toInt(userInfoSave.user.getCanGestureLogin())==1?true:false);
                        toastWarning("为保障您的个人隐私及信息安全，请至少开启一种解锁方式。！");
                    }else{
                        // Cancel restores the switch and row from the stored gesture flag; confirm
                        // sends an empty gesture password to the server.
                        PopDialogUtil.getInstance().initDialog(mAct)
                                .setTitleText("温馨提示")
                                .setContentText("确定关闭手势登录吗？")
                                .setCancelText("取消")
                                .setConfirmText("确定")
                                .showCancelButton(true)
                                .setCancelClickListener(new PopDialogUtil.OnDialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        dialog.dismiss();
                                        sb_gesture.setCurrentState(StringUtil.toInt(userInfoSave.user.getCanGestureLogin())==1?true:false);
                                        ll_changeGesturePwd_container.setVisibility(StringUtil.toInt(userInfoSave.user.getCanGestureLogin())==1?View.VISIBLE:View.GONE);
                                    }
                                })
                                .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        dialog.dismiss();
                                        //这种情况下，关闭手势解锁
                                        JsonRequest request = new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>(){
                                            @Override
                                            public void onSuccess(List<Map<String, Object>> maps) {
                                                // The reply is read by position: entry 0 carries the
                                                // success flag as JSON in "PV", and entry 1 carries
                                                // the message shown on failure. The list must
                                                // therefore hold at least two entries.
                                                boolean saveSuccess = GsonUtil.jsonToObject(StringUtil.toString(maps.get(0).get("PV")), new TypeToken<Boolean>() {
                                                });
                                                String message = GsonUtil.jsonToObject(StringUtil.toString(maps.get(1).get("PV")), new TypeToken<String>() {
                                                });
                                                // Only a successful save clears the local gesture
                                                // flag and password; on failure the stored flag
                                                // stays at its old value.
                                                if(saveSuccess){
                                                    toastSuccess("手势登录关闭成功！");
                                                    userInfoSave.user.setCanGestureLogin(0);
                                                    userInfoSave.user.setGesturesPwd("");

                                                }else{
                                                    toastError(message);
                                                }
                                                // The row visibility is recomputed from the stored
                                                // flag after either outcome. Example: on success the
                                                // flag is 0, so the row is hidden.
                                                ll_changeGesturePwd_container.setVisibility(StringUtil.toInt(userInfoSave.user.getCanGestureLogin())==1?View.VISIBLE:View.GONE);
                                            }

                                            @Override
                                            public void onTimeout() {

                                            }
                                        });
                                        // Arguments after the service name are alternating key and
                                        // value pairs: phone, an empty gesturePwd and an empty
                                        // note.
                                        request.request("OnLineServiceMS_BLL.APPAPIBLL.SaveGesturePwd", "phone", userInfoSave.user.getPhone(),"gesturePwd", "","note","");

                                    }
                                })
                                .showDialog();
                    }
                }
            }
        });

    }


    /**
     * <方法描述> 注销用户
     */
    private void doDeleteAccount() {
        // Account deletion itself is handled inside the validation popup. Only its onFinish
        // continues here, with a success toast and a logout; cancelling leaves the user logged in.
        PopValidateUtil.getInstance().showPopWinByDeleteAccount(mAct, new PopValidateUtil.OnDeleteAccountListener() {
            @Override
            public void onFinish() {
                toastSuccess("注销成功");
                doLogout();
            }

            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * <方法描述> 退出登录
     */
    private void doLogout() {
        // Replaces the in-memory user with an empty UserInfo and marks it logged out. This does
        // not touch the "lastLoginUser" and "historyLoginUsers" entries written through Hawk.
        userInfoSave.user = new UserInfo();
        userInfoSave.isLogin=false;
        // The static tab index must be set before the jump so that the new MainTabActivity opens
        // on tab 3.
        MainTabActivity.tabId=3;
        jump2Activity(MainTabActivity.class);//跳转回首页
        // Other activities are closed through the application after the new main screen is
        // started, and this fragment's own activity is finished last.
        WhawkApplication.application.killBefore();
        mAct.finish();
    }

    /**
     * <方法描述> 图片选择后的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both paths start empty. Only the pick branch (256) can fill sourceImagePath before
        // control reaches the crop-launch block after the switch.
        String sourceImagePath="";
        String saveImagePath="";
        // Codes 256 and 91 break out to the crop-launch block below. Code 2000 handles the crop
        // result and returns, and every other code is passed straight to super.
        switch (requestCode) {
            case 256:
                if (resultCode != Activity.RESULT_OK) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                // Only the first picked image is used. With an empty list the path stays empty and
                // falls back below to PhotoUtil.mTempName.
                List<ImageFile> list = data.getParcelableArrayListExtra("ResultPickImage");
                if(list.size()>0){
                    sourceImagePath=list.get(0).getPath();
                }
                break;

            // Adds nothing of its own; it reaches the crop launch with an empty source path, so
            // the temp-name fallback applies whenever the result is OK.
            case 91:
                break;
            // Result of the crop started below. RESULT_OK carries the cropped file path, and
            // result code 2001 carries a Throwable under "error" whose message is toasted.
            case 2000:
                if (resultCode == Activity.RESULT_OK) {//裁剪成功
                    // Reads the crop output path back from the result rather than from the
                    // saveImagePath local, because that local only lives for the call that
                    // launched the crop.
                    String fileName = data.getStringExtra("saveImagePath");
                    File file = new File(fileName);
                    if(!file.exists()){
                        return;
                    }
                    // The compressed copy gets a new millisecond-stamped name. Example: a clock
                    // value of 1234 gives SDCARD_IMG_PATH + "1234.jpg".
                    String outPath=Constants.SDCARD_IMG_PATH + System.currentTimeMillis() + ".jpg";
                    PhotoUtil.ImageZipStr(fileName,outPath);
                    PhotoUtil.hidePhotoDialog();
                    File outFile = new File(outPath);
                    // uploadPic is reached only if both the cropped file and its compressed copy
                    // exist; otherwise the method returns silently.
                    if(!outFile.exists()){
                        return;
                    }
                    uploadPic(outPath);
                } else if(resultCode == 2001){
                    toast(((Throwable)data.getSerializableExtra("error")).getMessage());
                }
                super.onActivityResult(requestCode, resultCode, data);
                return;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
        // The crop starts only for an OK result from 256 or 91. A source path given by the picker
        // is kept, and the temp name is used otherwise.
        if (resultCode == Activity.RESULT_OK) {
            if (StringUtil.isEmpty(sourceImagePath)) {//相册返回为空
                sourceImagePath = Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName;
            }
            // The crop output gets its own timestamped name, and CropImageActivity returns it
            // under "saveImagePath" to the 2000 case above.
            saveImagePath = Constants.SDCARD_IMG_PATH + System.currentTimeMillis() + ".jpg";
            Intent intent = new Intent(mContext, CropImageActivity.class);
            // isSaveRectangle is passed as true to the crop screen together with the source and
            // target paths.
            intent.putExtra("isSaveRectangle", true);
            intent.putExtra("sourceImagePath", sourceImagePath);
            intent.putExtra("saveImagePath", saveImagePath);
            // Started from the fragment, so the crop result comes back to this onActivityResult
            // with request code 2000.
            startActivityForResult(intent, 2000);

        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Receives the path of the compressed image once the file has been checked to exist.
     */
    private void uploadPic(String outPath) {
    }


}

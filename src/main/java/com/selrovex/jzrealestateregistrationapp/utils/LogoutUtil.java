/*
 * Shows a forced-logout notice when the account has signed in on another device. doResult ignores
 * a false flag and uses the activity's isShowLogout field so that repeated calls while the notice
 * is up show it only once. Before building the notice, any dialog PopDialogUtil is showing is
 * hidden. Confirming dismisses the notice, replaces the stored user with a blank one, marks the
 * app as logged out, clears the flag, sets MainTabActivity.tabId to 0 and opens MainTabActivity.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.app.Dialog;
import android.content.Intent;

import com.selrovex.frame.activity.BaseActivity;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;

/**
 * 强制下线
 */

public class LogoutUtil {
    public static LogoutUtil util;

    public static LogoutUtil getInstance() {
        if (util == null) {
            util = new LogoutUtil();
        }
        return util;
    }

    public void doResult(final BaseActivity mAct, boolean isLoginElsewhere) {
        if (isLoginElsewhere) {
            // Guards against stacking notices when several logout signals arrive before the user
            // confirms.
            if (mAct.isShowLogout) return;
            if (PopDialogUtil.getInstance().getDialog() != null && PopDialogUtil.getInstance().getDialog().isShowing())
                PopDialogUtil.getInstance().hideDialog();

            PopDialogUtil.getInstance()
                    .initDialog(mAct, true)
                    .setTitleText("温馨提示")
                    .setContentText("你的账号已在其他设备登录！")
                    .setCancelText("取消")
                    .setConfirmText("确定")
                    .showCancelButton(false)
                    .setConfirmClickListener(new PopDialogUtil.OnDialogClickListener() {
                        @Override
                        public void onClick(Dialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            WhawkApplication.userInfoSave.user = new UserInfo();
                            WhawkApplication.userInfoSave.isLogin = false;
                            mAct.isShowLogout = false;
                            MainTabActivity.tabId = 0;
                            mAct.startActivity(new Intent(mAct, MainTabActivity.class));
                        }
                    })
                    .showDialog();
            // The flag is set only after the notice is shown, and it is cleared only by the
            // confirm listener, since the cancel button is hidden.
            mAct.isShowLogout = true;
        }
    }

}

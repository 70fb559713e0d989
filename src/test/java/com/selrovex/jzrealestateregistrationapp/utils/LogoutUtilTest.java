/*
 * Checks the forced-logout prompt. LogoutUtil.doResult(screen, flag) shows the "logged in
 * elsewhere" dialog only when flag is true, and only once while it is up. Clicking submit clears
 * the login, sets tabId to 0 and starts MainTabActivity again. The second test runs that logout
 * first, then shows an ordinary PopDialogUtil dialog to check that its submit only closes it.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginScreens;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 强制下线：账号在其他设备登录时提示一次，确定后清除登录用户并回到首页
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutUtilTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void loginElsewhereLogsOutToHome() {
        // Puts the app in a logged-in state so the logout has a user and a flag to clear.
        WhawkApplication.userInfoSave.user = LoginScreens.remember("13800000001", "U0001", 0, 0).clone();
        WhawkApplication.userInfoSave.isLogin = true;
        MainTabActivity.tabId = 3;
        MainTabActivity screen = Robolectric.buildActivity(MainTabActivity.class).setup().get();

        // false must not show the prompt or set isShowLogout.
        LogoutUtil.getInstance().doResult(screen, false);
        assertFalse(screen.isShowLogout);

        LogoutUtil.getInstance().doResult(screen, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("你的账号已在其他设备登录！", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        // Counts the dialogs shown so far; a second true call while the prompt is up must add
        // none.
        int shown = ShadowDialog.getShownDialogs().size();
        LogoutUtil.getInstance().doResult(screen, true);
        assertEquals("只提示一次", shown, ShadowDialog.getShownDialogs().size());

        // Submit must do all of the following together: clear isLogin and the user ID, reset tabId
        // to 0, start the home screen, reset isShowLogout and dismiss the dialog.
        dialog.findViewById(R.id.submit).performClick();
        assertFalse(WhawkApplication.userInfoSave.isLogin);
        assertEquals("", WhawkApplication.userInfoSave.user.getUserID());
        assertEquals(0, MainTabActivity.tabId);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(screen.isShowLogout);
        assertFalse(dialog.isShowing());
    }

    /** 强制下线框之后，没设确定监听的提示框点确定只关闭，不再下线 */
    @Test
    public void laterDialogWithoutListenerOnlyCloses() {
        MainTabActivity screen = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        LogoutUtil.getInstance().doResult(screen, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        // Drains the home intent from the logout, so the later assertNull only sees screens
        // started by the new dialog.
        shadowOf(screen).getNextStartedActivity();
        // Restores the logged-in flag so a second, unwanted logout would be visible.
        WhawkApplication.userInfoSave.isLogin = true;

        PopDialogUtil.getInstance().initDialog(screen).setContentText("已保存").showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.submit).performClick();
        assertFalse(dialog.isShowing());
        // isLogin still being true shows that the earlier logout dialog's submit action did not
        // carry over to this dialog.
        assertTrue(WhawkApplication.userInfoSave.isLogin);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}

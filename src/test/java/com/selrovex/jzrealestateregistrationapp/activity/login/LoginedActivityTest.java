package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.gesturelibrary.GestureLockView;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 记住账号的短信登录：验证码发给记住的账号；没有快捷解锁的账号先设手势
 */
@RunWith(RobolectricTestRunner.class)
public class LoginedActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * 打开页面，取验证码并登录
     */
    private LoginedActivity smsLogin(String phone) throws Exception {
        // userTemp must be set before build, because setup() creates the screen, which shows the
        // masked id that is asserted next.
        WhawkApplication.userInfoSave.userTemp = WhawkApplication.application.lastLoginUser.clone();
        LoginedActivity screen = Robolectric.buildActivity(LoginedActivity.class).setup().get();
        // The mask keeps the first three characters and everything from index 9 on. For an
        // 11-digit number such as 13800000002, that gives "138", six stars and "02".
        assertEquals(phone.substring(0, 3) + "******" + phone.substring(9),
                ((TextView) screen.findViewById(R.id.loginId)).getText().toString());
        screen.findViewById(R.id.sendValidate).performClick();
        StandInServerRule.idleUntil(() -> server.server.lastSmsCode(phone) != null);
        //输入验证码的时间（相隔不足1秒的点击被丢弃）
        Thread.sleep(1100);
        ((EditText) screen.findViewById(R.id.validateCode)).setText(server.server.lastSmsCode(phone));
        screen.findViewById(R.id.login).performClick();
        // Returns right after the login tap without waiting. Each caller waits for its own end
        // state, which is either finishing or a dialog.
        return screen;
    }

    @Test
    public void rememberedGestureAccountLogsInBySms() throws Exception {
        LoginScreens.remember("13800000002", "U0002", 1, 0);

        LoginedActivity screen = smsLogin("13800000002");
        StandInServerRule.idleUntil(screen::isFinishing);

        assertTrue(WhawkApplication.userInfoSave.isLogin);
        assertEquals("U0002", WhawkApplication.userInfoSave.user.getUserID());
        assertEquals("13800000002", WhawkApplication.application.lastLoginUser.getLoginId());
        assertEquals(1000, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("login_success", false));
    }

    @Test
    public void accountWithoutQuickUnlockSetsAGestureFirst() throws Exception {
        LoginScreens.remember("13800000001", "U0001", 0, 0);

        LoginedActivity screen = smsLogin("13800000001");
        // For this account the login reply opens a dialog instead of finishing the screen. The
        // test waits until that dialog is both present and showing.
        StandInServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.dialog_content)).getText().toString().contains("请至少开启一种快捷解锁方式"));
        // The account must not count as logged in while the quick-unlock prompt is open.
        assertFalse(WhawkApplication.userInfoSave.isLogin);

        //本机没有指纹：去设手势
        ask.findViewById(R.id.submit).performClick();
        // The intent that SetGestureActivity is started with is reused to build it. That way the
        // isFirstLogin extra reaches the screen just as the app sent it.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetGestureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFirstLogin", false));

        SetGestureActivity setGesture = Robolectric.buildActivity(SetGestureActivity.class, next).setup().get();
        GestureLockView board = setGesture.findViewById(R.id.glv);
        // Cells 2, 4, 6 and 7 trace the anti-diagonal and then the bottom middle cell, which is
        // exactly four points. Drawing them twice gives the entry and its confirmation.
        LoginScreens.draw(board, 2, 4, 6, 7);
        LoginScreens.draw(board, 2, 4, 6, 7);
        StandInServerRule.idleUntil(setGesture::isFinishing);

        assertEquals("手势登录开启成功！", LoginScreens.lastToast());
        assertTrue(WhawkApplication.userInfoSave.isLogin);
        assertEquals("13800000001", WhawkApplication.application.lastLoginUser.getLoginId());
        assertTrue("登录页随设置手势关闭", screen.isFinishing());
    }

    @Test
    public void moreSheetOffersTheAccountsOtherWaysIn() {
        LoginScreens.remember("13800000002", "U0002", 1, 0);
        WhawkApplication.userInfoSave.userTemp = WhawkApplication.application.lastLoginUser.clone();
        LoginedActivity screen = Robolectric.buildActivity(LoginedActivity.class).setup().get();

        screen.findViewById(R.id.more).performClick();
        // Idling the main looper lets the sheet's list lay out its rows before getChildCount is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        List<String> shown = new ArrayList<>();
        View gesture = null;
        // Only rows that have been laid out are visited. A row counts as shown only if its
        // rootView is VISIBLE. The gesture label is kept for clicking whether or not its row is
        // visible.
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            TextView name = row.findViewById(R.id.btn_item);
            if (row.findViewById(R.id.rootView).getVisibility() == View.VISIBLE) {
                shown.add(name.getText().toString());
            }
            if ("手势登录".contentEquals(name.getText())) {
                gesture = name;
            }
        }
        //没有开启指纹登录的账号不显示“指纹登录”
        assertEquals(Arrays.asList("手势登录", "账号切换"), shown);

        // Tapping the gesture entry must start GestureLoginActivity and finish this screen. It
        // must not log in here.
        gesture.performClick();
        assertEquals(GestureLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}

package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.gesturelibrary.GestureLockView;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.utils.PopValidateUtil;
import com.selrovex.standin.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 修改手势：先证明身份（原手势或短信验证码），再画两次新手势，保存到替身服务器
 */
@RunWith(RobolectricTestRunner.class)
public class SetGestureActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private SetGestureActivity screen;
    private GestureLockView board;

    @Before
    public void openScreen() {
        //已登录、已开启手势登录的用户，从“我的”页的“修改手势密码”进入
        WhawkApplication.userInfoSave.user = LoginScreens.remember("13800000002", "U0002", 1, 0).clone();
        // Logged-in state is set by hand, with no login request to the server.
        WhawkApplication.userInfoSave.isLogin = true;
        screen = Robolectric.buildActivity(SetGestureActivity.class).setup().get();
        board = screen.findViewById(R.id.glv);
    }

    /**
     * Returns the current text of the TextView with the given id on the screen under test.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void oldGestureThenNewGestureTwice() throws Exception {
        assertEquals("请输入原手势密码", text(R.id.note));
        // A wrong old pattern. The reply is asynchronous, so the test waits for any tip text
        // before it checks it.
        LoginScreens.draw(board, 0, 1, 2, 5, 4);
        StandInServerRule.idleUntil(() -> text(R.id.tips).length() > 0);
        assertEquals("密码错误，请重试。", text(R.id.tips));

        // 0,1,2,5,8 is the pattern accepted for this account. Once it is verified, the note
        // switches to asking for a new drawing.
        LoginScreens.draw(board, 0, 1, 2, 5, 8);
        StandInServerRule.idleUntil(() -> text(R.id.note).equals("绘制手势密码"));

        // The first new drawing, the left column then the bottom middle cell, only moves the
        // screen on to the confirmation step.
        LoginScreens.draw(board, 0, 3, 6, 7);
        assertEquals("再次绘制手势图案", text(R.id.note));
        // A confirmation that differs by one extra cell gives the mismatch tip.
        LoginScreens.draw(board, 0, 3, 6, 7, 8);
        assertEquals("两次输入不一致，请重新输入", text(R.id.tips));
        // Drawing the first pattern again completes the change. This shows that the first drawing
        // stays the reference after a mismatch.
        LoginScreens.draw(board, 0, 3, 6, 7);
        StandInServerRule.idleUntil(screen::isFinishing);

        assertEquals("手势登录开启成功！", LoginScreens.lastToast());
        assertEquals(1, (int) WhawkApplication.userInfoSave.user.getCanGestureLogin());
    }

    /** 短信登录后首次设置手势，存下的登录记录已开启手势登录，历史里每个账号一条 */
    @Test
    public void firstLoginGestureIsStoredOn() throws Exception {
        // This is the second remember call in the test, because setup already remembered U0002. So
        // history has two entries, which is why the size check expects 2.
        UserInfo user = LoginScreens.remember("13800000001", "U0001", 0, 0);
        WhawkApplication.userInfoSave.user = user.clone();
        WhawkApplication.userInfoSave.userTemp = user.clone();
        // The screen is rebuilt with isFirstLogin. It reuses the screen and board fields, so later
        // helpers act on this new screen.
        screen = Robolectric.buildActivity(SetGestureActivity.class, new Intent().putExtra("isFirstLogin", true)).setup().get();
        board = screen.findViewById(R.id.glv);
        LoginScreens.draw(board, 0, 3, 6, 7);
        LoginScreens.draw(board, 0, 3, 6, 7);
        StandInServerRule.idleUntil(screen::isFinishing);

        // Reads from Hawk instead of in-memory fields. This checks that the gesture flag was
        // written to storage for lastLoginUser and for the history entry.
        assertEquals(1, (int) Hawk.get("lastLoginUser", new UserInfo()).getCanGestureLogin());
        List<UserInfo> history = Hawk.get("historyLoginUsers", new ArrayList<UserInfo>());
        assertEquals(2, history.size());
        assertEquals(1, (int) history.get(0).getCanGestureLogin());
    }

    @Test
    public void smsCodeInsteadOfOldGesture() throws Exception {
        // Opening the sheet sends an identity-check code at once, so the test waits for the server
        // to record it with no further tap.
        screen.findViewById(R.id.validate).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(PopValidateUtil.getInstance().isShowing());
        //打开即发出身份验证（key 5）的验证码
        StandInServerRule.idleUntil(() -> server.server.lastSmsCode("13800000002") != null);
        String code = server.server.lastSmsCode("13800000002");

        EditText input = sheet.findViewById(R.id.validateCode);
        // Picks a code that cannot equal the real one: "111111" if the real code is "000000", and
        // "000000" otherwise.
        input.setText(code.equals("000000") ? "111111" : "000000");
        sheet.findViewById(R.id.submit).performClick();
        StandInServerRule.idleUntil(() -> LoginScreens.lastToast() != null);
        assertEquals("短信验证码错误或已失效！", LoginScreens.lastToast());
        // A rejected code must leave the sheet open so the user can retry.
        assertTrue(sheet.isShowing());

        // The second submit must come more than a second after the first, or it is dropped.
        Thread.sleep(1100);
        input.setText(code);
        sheet.findViewById(R.id.submit).performClick();
        StandInServerRule.idleUntil(() -> !sheet.isShowing());

        assertFalse(PopValidateUtil.getInstance().isShowing());
        assertEquals("绘制手势密码", text(R.id.note));
        // Once the code is accepted, the drawing grid is shown and the link for verifying by SMS
        // is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.gridView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.validate).getVisibility());
    }
}

package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.gesturelibrary.GestureLockView;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.standin.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 手势登录：记住的账号画手势，替身服务器按手势密码登录
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLoginActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private GestureLoginActivity screen;
    private GestureLockView board;

    @Before
    public void openScreen() {
        //JumpActivityPrepareUtil 选中手势登录时 userTemp 是服务器的用户带上本地的登录名
        LoginScreens.remember("13800000002", "U0002", 1, 0);
        // userTemp must be filled before the activity is built, because setup() creates and
        // resumes the screen in the same call. It gets a clone, not the lastLoginUser object
        // itself.
        WhawkApplication.userInfoSave.userTemp = WhawkApplication.application.lastLoginUser.clone();
        screen = Robolectric.buildActivity(GestureLoginActivity.class).setup().get();
        board = screen.findViewById(R.id.glv);
    }

    @Test
    public void seededGestureLogsIn() throws Exception {
        // Cells are numbered 0 to 8 row by row. So 0,1,2,5,8 is the top row followed by the right
        // column, the pattern this test expects the server to accept for this account.
        LoginScreens.draw(board, 0, 1, 2, 5, 8);
        StandInServerRule.idleUntil(() -> screen.isFinishing());

        assertTrue(WhawkApplication.userInfoSave.isLogin);
        assertEquals("李四", WhawkApplication.userInfoSave.user.getRealName());
        assertEquals("13800000002", WhawkApplication.application.lastLoginUser.getLoginId());
        assertEquals(1000, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("login_success", false));
    }

    @Test
    public void shortOrWrongGestureDoesNotLogIn() throws Exception {
        // Three cells are below the four-point minimum. The tip is asserted right away with no
        // idleUntil, so this check happens on the screen without a server reply.
        LoginScreens.draw(board, 0, 1, 2);
        assertEquals("至少连接4个点，请重新输入", ((TextView) screen.findViewById(R.id.tips)).getText().toString());

        // Five cells pass the length rule, but the path ends in the centre cell (4) instead of the
        // bottom-right cell (8), so it differs from the accepted pattern.
        LoginScreens.draw(board, 0, 1, 2, 5, 4);
        // The wrong-password reply is asynchronous, so the test waits until some toast exists
        // before it compares the text.
        StandInServerRule.idleUntil(() -> LoginScreens.lastToast() != null);
        assertEquals("手势密码错误！", LoginScreens.lastToast());
        assertFalse(WhawkApplication.userInfoSave.isLogin);
        assertFalse(screen.isFinishing());
    }
}

package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.widget.EditText;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * 短信登录：登录页向替身服务器要验证码，用收到的验证码登录，userInfoSave 保存服务器的用户
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();


    @Test
    public void smsCodeLoginStoresTheServersUser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("13800000001");
        login.findViewById(R.id.sendValidate).performClick();
        // The code is read from the server's own record, not from any SMS, so the test needs no
        // message channel. idleUntil lets the send request complete before the lookup.
        StandInServerRule.idleUntil(() -> standIn.server.lastSmsCode("13800000001") != null);
        String code = standIn.server.lastSmsCode("13800000001");
        assertNotNull(code);

        //输入验证码的时间（相隔不足1秒的点击被丢弃）
        Thread.sleep(1100);
        ((EditText) login.findViewById(R.id.validateCode)).setText(code);
        login.findViewById(R.id.login).performClick();
        // The login reply sets isLogin asynchronously, and every assertion below depends on it
        // being set.
        StandInServerRule.idleUntil(() -> WhawkApplication.userInfoSave.isLogin);

        assertTrue(WhawkApplication.userInfoSave.isLogin);
        assertEquals("U0001", WhawkApplication.userInfoSave.user.getUserID());
        assertEquals("张三", WhawkApplication.userInfoSave.user.getRealName());
        assertEquals("13800000001", WhawkApplication.application.lastLoginUser.getLoginId());
        // A successful login must close this screen. A failed one would leave it open.
        assertTrue(login.isFinishing());
    }
}

/*
 * Checks which login screen the Mine tab opens for a remembered account. Each test stores an
 * account with LoginScreens.remember and opens MainTabActivity on tab 3. It then clicks go_login
 * and waits until a screen is started for request code 1000. The assertions compare that screen's
 * class name and check what the choice wrote back to userTemp, to Hawk's lastLoginUser and to
 * historyLoginUsers. The jumpLogin test starts no result screen, so it waits for the login history
 * to be written instead.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.login.FingerprintLoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.GestureLoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginScreens;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginedActivity;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * “我的”页的“登录”：按本地记住的账号和服务器的登录配置选登录页，都以请求码1000打开
 */
@RunWith(RobolectricTestRunner.class)
public class JumpActivityPrepareUtilTest {

    /**
     * A new rule instance per test; its static idleUntil is what the helpers below use to wait for
     * the asynchronous screen choice.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * 在“我的”页点“登录”，返回打开的登录页
     */
    private static ShadowActivity.IntentForResult tapLoginOnMineTab() throws Exception {
        // tabId is static and must be set before the activity is built, so the built screen opens
        // on tab 3, which holds the go_login button.
        MainTabActivity.tabId = 3;
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        tabs.findViewById(R.id.go_login).performClick();
        // One-element array so the lambda can assign the result.
        final ShadowActivity.IntentForResult[] started = {null};
        StandInServerRule.idleUntil(() -> {
            ShadowActivity.IntentForResult next;
            // Each poll drains every started-for-result intent and keeps only one with request
            // code 1000. Screens started for other codes are skipped and do not end the wait. The
            // loop stops when the queue returns null.
            while ((next = shadowOf(tabs).getNextStartedActivityForResult()) != null) {
                if (next.requestCode == 1000) {
                    started[0] = next;
                }
            }
            // Returning true ends idleUntil; if no code-1000 screen ever starts, started[0] stays
            // null.
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * Compared against Class.getName() of the expected activity.
     */
    private static String screen(ShadowActivity.IntentForResult started) {
        return started.intent.getComponent().getClassName();
    }

    @Test
    public void gestureUserGetsGestureLogin() throws Exception {
        // The last two arguments are the flags these tests vary: (1, 0) here leads to the gesture
        // screen, and (0, 1) in the fingerprint tests.
        LoginScreens.remember("13800000002", "U0002", 1, 0);

        ShadowActivity.IntentForResult started = tapLoginOnMineTab();

        assertEquals(GestureLoginActivity.class.getName(), screen(started));
        assertEquals("13800000002", WhawkApplication.userInfoSave.userTemp.getLoginId());
        // The real name is not passed to remember, so choosing the screen also loads the account's
        // details into userTemp.
        assertEquals("李四", WhawkApplication.userInfoSave.userTemp.getRealName());
    }

    @Test
    public void fingerprintUserGetsFingerprintLoginOnAPhoneWithFingerprints() throws Exception {
        // Makes the phone report fingerprints; without this call, the same (0, 1) account goes to
        // LoginedActivity in the next test.
        LoginScreens.fingerprintPhone();
        LoginScreens.remember("13800000001", "U0001", 0, 1);

        ShadowActivity.IntentForResult started = tapLoginOnMineTab();

        assertEquals(FingerprintLoginActivity.class.getName(), screen(started));
        assertEquals(TypeContainer.FingerprintLoginType.LOGIN, FingerprintLoginActivity.currentFingerprintLoginType);
    }

    @Test
    public void fingerprintLoginIsTurnedOffOnAPhoneWithoutFingerprints() throws Exception {
        LoginScreens.remember("13800000001", "U0001", 0, 1);

        ShadowActivity.IntentForResult started = tapLoginOnMineTab();

        assertEquals(LoginedActivity.class.getName(), screen(started));
        // On a phone without fingerprints, the fingerprint flag is cleared in both the stored
        // lastLoginUser and userTemp, and the history still holds exactly one entry.
        assertEquals(0, (int) Hawk.get("lastLoginUser", new UserInfo()).getIsFingerprintLogin());
        assertEquals(0, (int) WhawkApplication.userInfoSave.userTemp.getIsFingerprintLogin());
        assertEquals(1, Hawk.get("historyLoginUsers", new ArrayList<UserInfo>()).size());
    }

    /** jumpLogin（不取结果）：同样关掉指纹登录，历史里当前账号仍只有一条 */
    @Test
    public void jumpLoginKeepsOneHistoryEntryPerAccount() throws Exception {
        LoginScreens.remember("13800000001", "U0001", 0, 1);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();

        JumpActivityPrepareUtil.getInstance().jumpLogin(tabs);
        // jumpLogin starts no result screen, so the wait ends once historyLoginUsers has been
        // written at all.
        StandInServerRule.idleUntil(() -> Hawk.get("historyLoginUsers", null) != null);

        assertEquals(1, Hawk.get("historyLoginUsers", new ArrayList<UserInfo>()).size());
    }

    @Test
    public void unknownAccountIsForgottenAndSmsLoginOpens() throws Exception {
        LoginScreens.remember("13900000009", "U0009", 0, 0);
        // Stores the account in Hawk as well, so the test can check that the stored copy is
        // cleared too.
        Hawk.put("lastLoginUser", WhawkApplication.application.lastLoginUser);

        ShadowActivity.IntentForResult started = tapLoginOnMineTab();

        assertEquals(LoginActivity.class.getName(), screen(started));
        assertEquals("该账号不存在！", LoginScreens.lastToast());
        // Both the in-memory and the stored lastLoginUser end with an empty user ID.
        assertEquals("", WhawkApplication.application.lastLoginUser.getUserID());
        assertEquals("", Hawk.get("lastLoginUser", new UserInfo()).getUserID());
    }
}

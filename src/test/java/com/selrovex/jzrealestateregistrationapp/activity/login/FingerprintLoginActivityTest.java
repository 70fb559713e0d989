/*
 * Tests the fingerprint login screen, with Robolectric's fingerprint manager shadow deciding
 * whether each touch matches. open sets the static login type, builds the activity and then idles
 * the main looper so recognition and its prompt can start. openLogin first remembers an account
 * with fingerprint login turned on and sets it as the temporary user. The tests cover a successful
 * match, a mismatch with fallback to code login, the lockout sequence, the idle counter, missing
 * or changed enrolled fingerprints, and turning fingerprint login on after a first login.
 */
package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.jzrealestateregistrationapp.utils.PopFingerUtil;
import com.selrovex.jzrealestateregistrationapp.utils.h5.H5Page;
import com.selrovex.standin.StandInServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 指纹登录与开启指纹登录：本机指纹由 Robolectric 的 FingerprintManager 模拟通过或不匹配
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * Set up when the test instance is created, before any screen opens, so every test can adjust
     * it before calling open.
     */
    private final ShadowFingerprintManager finger = LoginScreens.fingerprintPhone();

    private ActivityController<FingerprintLoginActivity> controller;

    /**
     * 关闭页面（同时关闭它的指纹提示框，提示框工具是单例）
     */
    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
    }

    /**
     * 打开页面，等指纹识别开始
     */
    private FingerprintLoginActivity open(TypeContainer.FingerprintLoginType type, Intent intent) {
        // Static, so it is set before the activity is built for the new screen to start in that
        // mode. It keeps its value until the next open.
        FingerprintLoginActivity.currentFingerprintLoginType = type;
        controller = Robolectric.buildActivity(FingerprintLoginActivity.class, intent).setup();
        FingerprintLoginActivity screen = controller.get();
        // Idling lets the posted start of recognition and the prompt dialog run before the test
        // inspects them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private FingerprintLoginActivity openLogin() {
        LoginScreens.remember("13800000001", "U0001", 0, 1);
        WhawkApplication.userInfoSave.userTemp = WhawkApplication.application.lastLoginUser.clone();
        return open(TypeContainer.FingerprintLoginType.LOGIN, null);
    }

    private static String prompt() {
        // Reads the content text of the most recent dialog. It only works while that dialog is the
        // fingerprint prompt.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void matchingFingerLogsIn() throws Exception {
        FingerprintLoginActivity screen = openLogin();
        assertEquals("请验证指纹", prompt());

        finger.authenticationSucceeds();
        // Login completes asynchronously, so the test waits until the screen is finishing before
        // checking the stored user state.
        StandInServerRule.idleUntil(screen::isFinishing);

        assertTrue(WhawkApplication.userInfoSave.isLogin);
        assertEquals("张三", WhawkApplication.userInfoSave.user.getRealName());
        assertEquals(1, (int) WhawkApplication.application.lastLoginUser.getIsFingerprintLogin());
        // The result intent tells the caller that login succeeded.
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("login_success", false));
    }

    @Test
    public void mismatchPromptOffersSmsLogin() {
        FingerprintLoginActivity screen = openLogin();

        finger.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("指纹不匹配，请重试", prompt());
        TextView smsLogin = ShadowDialog.getLatestDialog().findViewById(R.id.go_logined);
        assertEquals("验证码登录", smsLogin.getText().toString());

        smsLogin.performClick();
        assertEquals(LoginedActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Leaving for code login also dismisses the singleton prompt.
        assertFalse(PopFingerUtil.getInstance().isShowing());
    }

    @Test
    public void repeatedMismatchesLockFingerprintFor30Seconds() {
        FingerprintLoginActivity screen = openLogin();
        // Three mismatches are each answered with retry. The fourth mismatch then shows the
        // many-failures dialog checked below.
        for (int i = 0; i < 3; i++) {
            finger.authenticationFails();
            shadowOf(Looper.getMainLooper()).idle();
            //“再试一次”
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        finger.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("多次验证失败，请使用验证码登录！", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());

        //再试一次仍不匹配：设备指纹禁用30秒
        dialog.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        finger.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("指纹错误次数过多，设备指纹被禁用，请30秒后再试！", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        // Advancing the looper clock by 30 seconds runs the delayed unlock, which resets the
        // failure count and the first-failure flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, WhawkApplication.application.failureFingerprintCount);
        assertFalse(WhawkApplication.application.isFirstFingerprintFailure);

        // Confirming the lockout dialog sends the user to code login.
        dialog.findViewById(R.id.submit).performClick();
        assertEquals(LoginedActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** 点提示框外关掉提示，再点指纹区：无操作计时重新开始，只有一个计时器在走 */
    @Test
    public void tappingFingerprintAgainRestartsIdleCount() throws Exception {
        FingerprintLoginActivity screen = openLogin();
        // Clicking the dialog root dismisses the prompt, so the next tap on the fingerprint area
        // starts over.
        ShadowDialog.getLatestDialog().findViewById(R.id.rootView).performClick();
        screen.findViewById(R.id.fingerprint_container).performClick();

        Thread.sleep(2500);
        // Sleeping uses real time, and the counter is read by reflection. A bound of 4 after 2.5
        // seconds tolerates one running timer but not a duplicate.
        assertTrue((int) ReflectionHelpers.getField(screen, "noActionTime") <= 4);
    }

    @Test
    public void phoneWithoutEnrolledFingerOffersSettings() {
        // Set before opening so the screen finds no enrolled fingerprints from the start.
        finger.setDefaultFingerprints(0);
        FingerprintLoginActivity screen = openLogin();

        screen.findViewById(R.id.fingerprint_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请先设置本机指纹", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.submit).performClick();
        // Confirming the dialog opens the system settings action so a fingerprint can be enrolled.
        assertEquals("android.settings.SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
    }

    /** 本机录入的指纹有变化时提示用其他方式登录，存下新的指纹并关闭指纹登录 */
    @Test
    public void addedFingerShowsFingerprintsChanged() throws Exception {
        LoginScreens.remember("13800000001", "U0001", 0, 1);
        WhawkApplication.userInfoSave.userTemp = WhawkApplication.application.lastLoginUser.clone();
        // Set after the account is remembered, so the enrolled set on the device differs from the
        // one stored for fingerprint login.
        finger.setDefaultFingerprints(2);
        open(TypeContainer.FingerprintLoginType.LOGIN, null);

        Dialog dialog = H5Page.dialog("手机指纹已变化，请用其他方式登录后重新开启指纹登录！");
        // The new set of two fingerprints is stored before the user confirms, and confirming turns
        // fingerprint login off for the last user.
        assertEquals(2, WhawkApplication.application.fingerprints.size());
        dialog.findViewById(R.id.submit).performClick();
        assertEquals(0, (int) WhawkApplication.application.lastLoginUser.getIsFingerprintLogin());
    }

    /** 删掉指纹后新录的指纹得到同样的名称，按指纹ID仍认出变化 */
    @Test
    public void reEnrolledFingerWithTheSameNameShowsFingerprintsChanged() throws Exception {
        LoginScreens.remember("13800000001", "U0001", 0, 1);
        WhawkApplication.userInfoSave.userTemp = WhawkApplication.application.lastLoginUser.clone();
        // Only the stored ID is changed, to one past the device's first ID, so names still match
        // and the difference lies in the ID alone.
        WhawkApplication.application.fingerprints.get(0).put("fingerId", finger.getFingerprintId(0) + 1);
        open(TypeContainer.FingerprintLoginType.LOGIN, null);
        assertNotNull(H5Page.dialog("手机指纹已变化，请用其他方式登录后重新开启指纹登录！"));
    }

    /** 开启指纹登录时存下本机的每个指纹（名称和ID） */
    @Test
    public void firstLoginTurnsFingerprintLoginOn() throws Exception {
        finger.setDefaultFingerprints(2);
        //短信登录刚通过、还没有快捷解锁方式的用户
        UserInfo user = LoginScreens.remember("13800000001", "U0001", 0, 0);
        WhawkApplication.userInfoSave.user = user.clone();
        WhawkApplication.userInfoSave.userTemp = user.clone();
        // An empty last user means no quick unlock is set up yet.
        WhawkApplication.application.lastLoginUser = new UserInfo();
        FingerprintLoginActivity screen = open(TypeContainer.FingerprintLoginType.VALIDATE,
                new Intent().putExtra("isFirstLogin", true));
        // With the first-login flag set, the option to skip to gesture setup is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.jumpSetGesture).getVisibility());

        finger.authenticationSucceeds();
        StandInServerRule.idleUntil(() -> LoginScreens.lastToast() != null);

        assertEquals("指纹登录开启成功！", LoginScreens.lastToast());
        assertTrue(WhawkApplication.userInfoSave.isLogin);
        assertEquals("13800000001", WhawkApplication.application.lastLoginUser.getLoginId());
        assertEquals(1, (int) WhawkApplication.application.lastLoginUser.getIsFingerprintLogin());
        assertTrue(screen.isFinishing());
        List<Map<String, Object>> stored = WhawkApplication.application.fingerprints;
        assertEquals(2, stored.size());
        // Each device fingerprint is stored in order with its ID and with a name.
        for (int i = 0; i < 2; i++) {
            assertEquals(finger.getFingerprintId(i), stored.get(i).get("fingerId"));
            assertNotNull(stored.get(i).get("name"));
        }
        // The list kept in memory must equal the one persisted under the fingerprints key.
        assertEquals(stored, Hawk.get("fingerprints", null));
    }
}

/*
 * Robolectric tests for the fourth main tab, the "mine" page. Each test writes user state straight
 * into WhawkApplication and then clicks rows, switches and dialog buttons in the tab's view. Calls
 * that need the server go to StandInServerRule's server. Tests use StandInServerRule.idleUntil to
 * wait for a visible effect, such as a recorded SMS code, a login flag or a started activity. They
 * then read the outcome from shadows of the activity, dialogs and toasts. The static
 * MainTabActivity.tabId decides which tab opens and is reset after each test.
 */
package com.selrovex.jzrealestateregistrationapp.tab;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.SwitchButton;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.util.PhotoUtil;
import com.selrovex.frame.util.filepicker.filter.entity.ImageFile;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.login.AccountChangeActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.FingerprintLoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginActivity;
import com.selrovex.jzrealestateregistrationapp.activity.login.LoginScreens;
import com.selrovex.jzrealestateregistrationapp.activity.main.CropImageActivity;
import com.selrovex.jzrealestateregistrationapp.activity.main.WebActivity;
import com.selrovex.jzrealestateregistrationapp.activity.mine.AboutUsActivity;
import com.selrovex.jzrealestateregistrationapp.activity.mine.RecommendActivity;
import com.selrovex.jzrealestateregistrationapp.apply.TypeContainer;
import com.selrovex.standin.StandInServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * “我的”标签：登录状态、退出登录、注销账号、指纹与手势开关、头像裁剪结果
 */
@RunWith(RobolectricTestRunner.class)
public class Tab4ActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private MainTabActivity act;
    private View mine;

    /**
     * Puts one UserInfo object into both userInfoSave.user and lastLoginUser and marks the session
     * logged in, with no server call; gesture is stored as canGestureLogin.
     */
    private void login(String userId, String phone, String name, int gesture) {
        UserInfo user = new UserInfo();
        user.setUserID(userId);
        user.setLoginId(phone);
        user.setPhone(phone);
        user.setRealName(name);
        user.setCanGestureLogin(gesture);
        WhawkApplication.userInfoSave.user = user;
        WhawkApplication.userInfoSave.isLogin = true;
        WhawkApplication.application.lastLoginUser = user;
    }

    /**
     * Index 3 selects the fourth tab. Idling the main looper runs queued tasks before the fragment
     * tagged tab_4 is looked up.
     */
    private void open() {
        MainTabActivity.tabId = 3;
        act = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        mine = act.getSupportFragmentManager().findFragmentByTag("tab_4").getView();
    }

    /**
     * tabId is static and the logout path sets it to 3, so resetting it keeps one test's value
     * from carrying into the next.
     */
    @After
    public void backToHomeTab() {
        MainTabActivity.tabId = 0;
    }

    private Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** 在弹出的短信验证框里填入替身服务器发出的验证码并提交 */
    private void answerSms(String phone) throws Exception {
        // The dialog is taken before the wait, so the code is typed into the dialog open at the
        // call even if another appears while the server is polled. The wait ends once the server
        // has recorded a code for that phone.
        final Dialog pop = latestDialog();
        StandInServerRule.idleUntil(() -> standIn.server.lastSmsCode(phone) != null);
        ((EditText) pop.findViewById(R.id.validateCode)).setText(standIn.server.lastSmsCode(phone));
        pop.findViewById(R.id.submit).performClick();
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns an empty string when no toast has been shown yet.
        return toast == null ? "" : ((TextView) toast.getView()).getText().toString();
    }

    /**
     * Logging out must clear the user id, start a fresh MainTabActivity with tabId at 3, and
     * finish the current activity, so the app reopens on the mine tab.
     */
    private void assertLoggedOutAndBackOnMine() {
        assertFalse(WhawkApplication.userInfoSave.isLogin);
        assertTrue(WhawkApplication.userInfoSave.user.getUserID() == null
                || WhawkApplication.userInfoSave.user.getUserID().isEmpty());
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, MainTabActivity.tabId);
        assertTrue(act.isFinishing());
    }

    @Test
    public void loggedInMineTabShowsUserAndOpensItsRows() throws Exception {
        WhawkApplication.userInfoSave.putBoolean("isGranted", true);
        login("U0001", "13800000001", "张三", 0);
        open();
        assertEquals("张三", ((TextView) mine.findViewById(R.id.name)).getText().toString());
        // The login id is shown masked: the first three and last two digits are kept, and the six
        // in between become asterisks.
        assertEquals("138******01", ((TextView) mine.findViewById(R.id.loginId)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.go_login).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.changeAccount_container).getVisibility());

        mine.findViewById(R.id.go_edit).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // WebActivity's address is checked through a static field rather than the intent, so the
        // field is read after the click.
        assertEquals(WhawkApplication.userInfoSave.docViewUrl + "/Web/PersonalInfo", WebActivity.url);
        // rows and screens are parallel arrays; clicking row i must open screen i.
        int[] rows = {R.id.changeAccount_container, R.id.go_aboutUs, R.id.go_recommend};
        Class<?>[] screens = {AccountChangeActivity.class, AboutUsActivity.class, RecommendActivity.class};
        for (int i = 0; i < rows.length; i++) {
            Thread.sleep(1100);
            mine.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutReopensMineTabLoggedOut() {
        login("U0001", "13800000001", "张三", 0);
        open();
        mine.findViewById(R.id.logout_container).performClick();
        Dialog confirm = latestDialog();
        assertEquals("确定要退出登录吗？", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        confirm.findViewById(R.id.submit).performClick();
        // Idling the main looper lets work queued by the confirm button run before the logged-out
        // state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertLoggedOutAndBackOnMine();

        // The new activity is built without open(), so it opens on the tabId left by logout, which
        // the previous assertion fixed at 3.
        act = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        mine = act.getSupportFragmentManager().findFragmentByTag("tab_4").getView();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.go_login).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.bottom_container).getVisibility());
        mine.findViewById(R.id.go_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAccountWithSmsCodeRemovesAccountAndLogsOut() throws Exception {
        login("U0001", "13800000001", "张三", 0);
        open();
        mine.findViewById(R.id.deleteAccount_container).performClick();
        // The first submit answers the confirmation dialog; answerSms then works on the dialog
        // that follows.
        latestDialog().findViewById(R.id.submit).performClick();
        answerSms("13800000001");
        // Waits until isLogin turns false before the toast and the restart are checked.
        StandInServerRule.idleUntil(() -> !WhawkApplication.userInfoSave.isLogin);

        assertEquals("注销成功", toastText());
        assertLoggedOutAndBackOnMine();
    }

    @Test
    public void fingerprintSwitchOnValidatesBySmsThenOpensFingerprintValidation() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Prepares the Robolectric device for fingerprint use with the feature flag, detected
        // hardware, one enrolled fingerprint and the USE_FINGERPRINT permission. The fingerprint
        // row is asserted visible under these conditions.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager fm = ctx.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager prints = Shadow.extract(fm);
        prints.setIsHardwareDetected(true);
        prints.setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        WhawkApplication.userInfoSave.putBoolean("isGranted", true);
        login("U0001", "13800000001", "张三", 1);
        open();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.fingerprint_container).getVisibility());

        // Turning the switch on goes through SMS validation first. The test waits with
        // peekNextStartedActivity, which does not consume the intent, so the assertion below can
        // still take it.
        mine.findViewById(R.id.sb_finger).performClick();
        answerSms("13800000001");
        StandInServerRule.idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null);

        assertEquals(FingerprintLoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // The mode is read from a static field of FingerprintLoginActivity, not from the intent.
        assertEquals(TypeContainer.FingerprintLoginType.VALIDATE, FingerprintLoginActivity.currentFingerprintLoginType);
    }

    // 关闭指纹登录，历史账号的指纹登录都关掉，当前账号不重复记入
    @Test
    public void fingerprintSwitchOffClearsHistoryOnce() {
        LoginScreens.fingerprintPhone();
        LoginScreens.remember("13800000001", "U0001", 0, 1);
        // The current user is a clone of the second remembered account, so the history holds an
        // equal but separate object. After switching off, the history must still have two entries,
        // not three.
        WhawkApplication.userInfoSave.user = LoginScreens.remember("13800000002", "U0002", 1, 1).clone();
        WhawkApplication.userInfoSave.isLogin = true;
        open();

        mine.findViewById(R.id.sb_finger).performClick();
        latestDialog().findViewById(R.id.submit).performClick();

        // Defaults to an empty list, so a missing key fails on the size check rather than with
        // null.
        List<UserInfo> history = Hawk.get("historyLoginUsers", new ArrayList<UserInfo>());
        assertEquals(2, history.size());
        for (UserInfo user : history) {
            assertEquals(0, (int) user.getIsFingerprintLogin());
        }
    }

    @Test
    public void gestureSwitchOffClearsGestureLoginOnServer() throws Exception {
        WhawkApplication.userInfoSave.putBoolean("isGranted", true);
        login("U0002", "13800000002", "李四", 1);
        // After login() lastLoginUser is the same object as userInfoSave.user, so this also marks
        // the current user for fingerprint login.
        WhawkApplication.application.lastLoginUser.setIsFingerprintLogin(1);
        open();
        SwitchButton gesture = mine.findViewById(R.id.sb_gesture);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.changeGesturePwd_container).getVisibility());

        gesture.performClick();
        latestDialog().findViewById(R.id.submit).performClick();
        // The wait ends once canGestureLogin on the current user has been set to 0.
        StandInServerRule.idleUntil(() -> WhawkApplication.userInfoSave.user.getCanGestureLogin() == 0);

        assertEquals(0, WhawkApplication.userInfoSave.user.getCanGestureLogin().intValue());
        assertEquals("手势登录关闭成功！", toastText());
        assertEquals(View.GONE, mine.findViewById(R.id.changeGesturePwd_container).getVisibility());
    }

    @Test
    public void pickedImageIsCroppedThenCompressed() throws Exception {
        login("U0001", "13800000001", "张三", 0);
        open();
        File picked = new File(Constants.SDCARD_IMG_PATH, "picked.jpg");
        picked.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<ImageFile> list = new ArrayList<>();
        list.add(new ImageFile(picked.getPath()));
        Intent pickResult = new Intent().putParcelableArrayListExtra("ResultPickImage", list);
        Fragment mineTab = act.getSupportFragmentManager().findFragmentByTag("tab_4");
        // The pick result goes to the fragment directly under request code 256. The fragment
        // answers by starting CropImageActivity with source and target paths as extras.
        mineTab.onActivityResult(256, Activity.RESULT_OK, pickResult);

        Intent crop = shadowOf(act).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked.getPath(), crop.getStringExtra("sourceImagePath"));
        String saved = crop.getStringExtra("saveImagePath");
        // CropImageActivity never runs here, so the test writes the cropped image to saveImagePath
        // itself before returning the result.
        try (FileOutputStream out = new FileOutputStream(saved)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The folder is counted after the cropped file exists, so the one expected new entry is
        // the file produced when the crop result is handled.
        int before = new File(Constants.SDCARD_IMG_PATH).list().length;
        shadowOf(act).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("saveImagePath", saved));

        assertEquals(before + 1, new File(Constants.SDCARD_IMG_PATH).list().length);

        // 拍照（91）不带路径：从临时照片裁剪；裁剪出错时提示错误
        mineTab.onActivityResult(91, Activity.RESULT_OK, null);
        crop = shadowOf(act).getNextStartedActivity();
        // With no data intent, the crop source is the temporary photo at Constants.SDCARD_IMG_PATH
        // plus PhotoUtil.mTempName.
        assertEquals(Constants.SDCARD_IMG_PATH + PhotoUtil.mTempName, crop.getStringExtra("sourceImagePath"));
        // Result code 2001 with an exception under error is expected to toast that exception's
        // message.
        shadowOf(act).receiveResult(crop, 2001, new Intent().putExtra("error", new IllegalStateException("裁剪失败")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("裁剪失败", toastText());
    }
}

/*
 * Holds shared steps for the login screen tests. remember seeds the app's stored last-login
 * account and history, and tests call it before building the screen they check. draw turns a list
 * of grid cells into one touch stroke on a GestureLockView. fingerprintPhone sets up Robolectric
 * shadows so the device has fingerprint hardware, and lastToast reads the text of the newest
 * toast.
 */
package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.gesturelibrary.GestureLockView;
import com.selrovex.jzrealestateregistrationapp.utils.finger.FingerprintUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * 登录页测试的共同步骤：记住的账号、在手势板上画图案、本机指纹硬件、最后的提示文字
 */
public class LoginScreens {

    /**
     * 同意隐私政策后登录过的账号（应用本地保存的 lastLoginUser）；开启指纹登录时应用已存下本机指纹
     */
    public static UserInfo remember(String phone, String userId, int canGesture, int fingerprint) {
        // Marks the privacy policy as accepted, then calls initHawk before any account fields are
        // written.
        WhawkApplication.userInfoSave.putBoolean("isGranted", true);
        WhawkApplication.application.initHawk();
        UserInfo user = new UserInfo();
        user.setUserID(userId);
        user.setLoginId(phone);
        user.setPhone(phone);
        // canGesture and fingerprint are used as 0/1 flags. remember("…", "U0002", 1, 0) gives a
        // gesture-only account.
        user.setCanGestureLogin(canGesture);
        user.setIsFingerprintLogin(fingerprint);
        WhawkApplication.application.lastLoginUser = user;
        // Each call appends to historyLoginUsers without removing anything, so two remember calls
        // in one test leave two history entries.
        WhawkApplication.application.historyLoginUsers.add(user);
        // The enrolled fingerprints are copied to the application only when fingerprint is 1 and
        // the list is non-null. Otherwise application.fingerprints keeps its previous value. Call
        // fingerprintPhone first if the list should hold an entry.
        List<Map<String, Object>> prints = FingerprintUtil.getAllEnrolledFingerprints(RuntimeEnvironment.getApplication());
        if (fingerprint == 1 && prints != null) {
            WhawkApplication.application.fingerprints = prints;
        }
        // Returns the same object that is now lastLoginUser. Callers clone it before storing it in
        // other fields.
        return user;
    }

    /**
     * 按下第一个点，依次经过其余的点后抬起（点的位置与 GestureLockView 的九宫格一致）
     */
    public static void draw(GestureLockView view, int... cells) {
        // The grid is the largest square centred inside the padded content area. For example,
        // content of 300 by 400 gives size 300, left equal to paddingLeft and top equal to
        // paddingTop + 50.
        int w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int h = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        float size = Math.min(w, h);
        float left = view.getPaddingLeft() + (w - size) / 2;
        float top = view.getPaddingTop() + (h - size) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // A cell's column is cell % 3 and its row is cell / 3, and its centre sits at (index +
            // 0.5) * size / 3. With size 300, cell 5 is column 2 and row 1, so it lands at left +
            // 250, top + 150.
            float x = left + size / 3 * (cells[i] % 3 + 0.5f);
            float y = top + size / 3 * (cells[i] / 3 + 0.5f);
            // The first cell sends ACTION_DOWN and every later cell sends ACTION_MOVE, so the
            // whole list forms one stroke in the given order. All events share one timestamp, and
            // only their positions vary.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // ACTION_UP ends the stroke. Its position (0,0) is not used to pick a cell here.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * 有指纹硬件、已录入一个指纹、有安全锁屏并已授权的手机
     */
    public static ShadowFingerprintManager fingerprintPhone() {
        // Sets the fingerprint feature, grants USE_FINGERPRINT, makes the keyguard secure, marks
        // the hardware as detected and enrolls one fingerprint. The shadow is returned so a test
        // can drive it further.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        return fingerprints;
    }

    /**
     * 最后一条提示（Toasty）的文字
     */
    public static String lastToast() {
        // Returns null when no toast has been shown. Otherwise it casts the toast's view to
        // TextView, so it reads only toasts whose view is a TextView.
        return ShadowToast.getLatestToast() == null ? null
                : String.valueOf(((TextView) ShadowToast.getLatestToast().getView()).getText());
    }
}

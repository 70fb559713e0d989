package com.selrovex.frame.application;

import android.os.Looper;

import com.selrovex.frame.data.user.CompanyInfo;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.util.savadata.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = WhawkApplication.class)
public class WhawkApplicationTest {

    private static UserInfo user(String id) {
        UserInfo u = new UserInfo();
        u.setUserID(id);
        u.setLoginId("138" + id);
        return u;
    }

    /**
     * Hawk中的值在重启后以原来的类型读回(同意隐私政策后)
     */
    @Test
    public void hawkValuesSurviveARestartWithTheirTypes() {
        WhawkApplication app = WhawkApplication.application;
        WhawkApplication.userInfoSave.putBoolean("isGranted", true);
        app.initHawk();
        List<UserInfo> history = new ArrayList<>();
        history.add(user("2"));
        history.add(user("1"));
        history.add(user("2"));
        Map<String, Object> finger = new HashMap<>();
        finger.put("name", "finger1");
        finger.put("fingerId", 7);
        List<Map<String, Object>> fingerprints = new ArrayList<>();
        fingerprints.add(finger);
        CompanyInfo company = new CompanyInfo();
        company.setCompanyID("c9");
        Hawk.put("lastLoginUser", user("2"));
        Hawk.put("historyLoginUsers", history);
        Hawk.put("lastCompanyInfo", company);
        Hawk.put("fingerprints", fingerprints);

        app.onCreate();

        WhawkApplication restarted = WhawkApplication.application;
        assertEquals("1382", restarted.lastLoginUser.getLoginId());
        assertEquals("c9", restarted.lastCompanyInfo.getCompanyID());
        // 同一用户只留一条
        assertEquals(2, restarted.historyLoginUsers.size());
        assertEquals("2", restarted.historyLoginUsers.get(0).getUserID());
        assertEquals("1", restarted.historyLoginUsers.get(1).getUserID());
        assertEquals(Integer.valueOf(7), restarted.fingerprints.get(0).get("fingerId"));

        // 清空后读回默认值
        Hawk.clear();
        restarted.initHawk();
        restarted.loadLocalData();
        assertEquals("", restarted.lastLoginUser.getUserID());
        assertTrue(restarted.historyLoginUsers.isEmpty());
        assertTrue(restarted.fingerprints.isEmpty());
    }

    /**
     * 指纹禁用到时后恢复验证
     */
    @Test
    public void fingerprintLockoutEndsAfterItsSeconds() {
        WhawkApplication app = WhawkApplication.application;
        app.failureFingerprintCount = 4;
        app.isFirstFingerprintFailure = true;
        app.isFirstDisabledFingerprintTimer = true;
        app.disabledFingerprintCountDown(null, 30);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(10, app.disabledFingerprintTime);
        assertTrue(app.isFirstDisabledFingerprintTimer);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(0, app.disabledFingerprintTime);
        assertEquals(0, app.failureFingerprintCount);
        assertFalse(app.isFirstFingerprintFailure);
        assertFalse(app.isFirstDisabledFingerprintTimer);
    }
}

/*
 * Robolectric test of WhawkApplication's local data kept in Hawk. It writes a last user, a login
 * history with a duplicate, a company and a fingerprint list, then runs onCreate again as a
 * restart. It checks that the fields come back with their types, that the history is deduplicated,
 * and that defaults load after Hawk.clear. WhawkApplication.application is the static instance the
 * test reads before and after onCreate.
 */
package com.selrovex.frame.application;

import com.selrovex.frame.data.user.CompanyInfo;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.util.savadata.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = WhawkApplication.class)
public class WhawkApplicationTest {

    /**
     * Builds a user whose loginId is "138" + id, so user("2") has loginId "1382".
     */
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
        // The consent flag is set in userInfoSave before initHawk, as the test's own comment
        // requires.
        WhawkApplication.userInfoSave.putBoolean("isGranted", true);
        app.initHawk();
        List<UserInfo> history = new ArrayList<>();
        history.add(user("2"));
        history.add(user("1"));
        // User "2" appears twice in the history.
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

        // A second onCreate stands for a restart that reloads everything from Hawk.
        app.onCreate();

        WhawkApplication restarted = WhawkApplication.application;
        assertEquals("1382", restarted.lastLoginUser.getLoginId());
        assertEquals("c9", restarted.lastCompanyInfo.getCompanyID());
        // 同一用户只留一条
        assertEquals(2, restarted.historyLoginUsers.size());
        assertEquals("2", restarted.historyLoginUsers.get(0).getUserID());
        assertEquals("1", restarted.historyLoginUsers.get(1).getUserID());
        // The map value comes back as an Integer 7 and not as some other numeric type.
        assertEquals(Integer.valueOf(7), restarted.fingerprints.get(0).get("fingerId"));

        // 清空后读回默认值
        Hawk.clear();
        // After clear, initHawk and loadLocalData run again, the fields hold empty defaults
        // instead of null.
        restarted.initHawk();
        restarted.loadLocalData();
        assertEquals("", restarted.lastLoginUser.getUserID());
        assertTrue(restarted.historyLoginUsers.isEmpty());
        assertTrue(restarted.fingerprints.isEmpty());
    }
}

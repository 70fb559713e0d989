/*
 * Round-trips UserInfoSave through storage: one instance sets fields and calls save, and a fresh
 * instance calls load and must read the same values back. The context comes from
 * WhawkApplication.application, so the runner is configured with that application class.
 */
package com.selrovex.frame.util;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.data.UserInfoSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * UserInfoSave通过PreferencesUtil保存和读取
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WhawkApplication.class)
public class PreferencesUtilTest {

    @Test
    public void savedFieldsComeBackInANewInstance() {
        UserInfoSave saved = new UserInfoSave(WhawkApplication.application);
        saved.serviceUrl = "http://api.test";
        saved.loutTemplateCode = "102";
        saved.isLogin = true;
        saved.h5PermissionsType = 2;
        saved.timeOut = 45;
        saved.save();

        // A separate instance shows the values come back from storage, not from the fields of the
        // saved object.
        UserInfoSave loaded = new UserInfoSave(WhawkApplication.application);
        loaded.load();
        assertEquals("http://api.test", loaded.serviceUrl);
        assertEquals("102", loaded.loutTemplateCode);
        assertTrue(loaded.isLogin);
        assertEquals(2, loaded.h5PermissionsType);
        assertEquals(45, loaded.timeOut);
        // 没保存过的字段保持默认值
        assertTrue(loaded.isFirstStartApp);
        // frontDeskStayTime was never set, so 300 is the default a new instance starts with.
        assertEquals(300, loaded.frontDeskStayTime);
    }

    @Test
    public void clearDropsFieldsButKeepsFlags() {
        UserInfoSave saved = new UserInfoSave(WhawkApplication.application);
        saved.serviceUrl = "http://api.test";
        saved.save();
        saved.putBoolean("noShowAgreement", true);
        saved.putLong("lastTime", 12L);
        // clear runs after the putBoolean and putLong calls. The reload below still finds those
        // two keys, while serviceUrl, written through save, comes back null.
        saved.clear();

        UserInfoSave loaded = new UserInfoSave(WhawkApplication.application);
        loaded.load();
        assertNull(loaded.serviceUrl);
        assertTrue(loaded.getBoolean("noShowAgreement"));
        assertEquals(12L, loaded.getLong("lastTime"));
        // Keys that were never written read back as false and 0.
        assertFalse(loaded.getBoolean("isGranted"));
        assertEquals(0L, loaded.getLong("unknown"));
    }
}

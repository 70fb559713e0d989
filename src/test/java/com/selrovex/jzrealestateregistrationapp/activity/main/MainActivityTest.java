package com.selrovex.jzrealestateregistrationapp.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.application.GDApplication;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.selrovex.jzrealestateregistrationapp.tab.Tab1Activity;
import com.selrovex.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 启动：从桌面图标进入欢迎页，首次运行同意用户协议后进入首页标签
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, StandInServer.DEFAULT_DATA_DIR, tmp.getRoot());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Test
    public void firstRunAgreementLeadsToHomeTab() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GDApplication);
        assertNotNull(WhawkApplication.userInfoSave);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        Dialog agreement = null;
        for (int i = 0; i < 200 && agreement == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing()) {
                agreement = latest;
            }
            Thread.sleep(50);
        }
        assertNotNull("agreement dialog", agreement);
        assertEquals("http://127.0.0.1:" + server.port() + "/api", WhawkApplication.userInfoSave.serviceUrl);
        assertTrue(WhawkApplication.userInfoSave.getBoolean("noShowAgreement"));

        agreement.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = tabs.getSupportFragmentManager().findFragmentByTag("tab_home");
        assertTrue(home instanceof Tab1Activity);
        assertTrue(home.isVisible());
    }
}

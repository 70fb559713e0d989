package com.selrovex.jzrealestateregistrationapp.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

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
 * 启动：从桌面图标进入欢迎页，首次运行同意用户协议后进入首页标签。
 * -Dapp.server=127.0.0.1:PORT 连到已在运行的替身服务器（README 的启动命令），否则在本进程内启动一个。
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private String address;

    @Before
    public void setUp() throws Exception {
        address = System.getProperty("app.server");
        if (address == null) {
            server = StandInServer.start(0, StandInServer.DEFAULT_DATA_DIR, tmp.getRoot());
            address = "127.0.0.1:" + server.port();
        }
        System.setProperty("http.proxyHost", address.split(":")[0]);
        System.setProperty("http.proxyPort", address.split(":")[1]);
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop();
        }
    }

    private static void show(String screen, CharSequence text) {
        System.out.println("[app] " + screen + ": " + text);
    }

    @Test
    public void firstRunAgreementLeadsToHomeTab() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GDApplication);
        assertNotNull(WhawkApplication.userInfoSave);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        show("welcome", ((TextView) welcome.findViewById(R.id.welcom_place)).getText());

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
        show("dialog", ((TextView) agreement.findViewById(R.id.dialog_title)).getText() + " / "
                + ((TextView) agreement.findViewById(R.id.dialog_content)).getText());
        assertEquals("http://" + address + "/api", WhawkApplication.userInfoSave.serviceUrl);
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
        TextView company = tabs.findViewById(R.id.organName);
        for (int i = 0; i < 200 && company.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        show("home tab", home.getClass().getSimpleName() + ", company " + company.getText());
        assertTrue(company.getText().length() > 0);
    }
}

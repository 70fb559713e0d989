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
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 启动：从桌面图标进入欢迎页，首次运行同意用户协议后进入首页标签（README 的启动命令，见 StandInServerRule）
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    private static void show(String screen, CharSequence text) {
        System.out.println("[app] " + screen + ": " + text);
    }

    @Test
    public void firstRunAgreementLeadsToHomeTab() throws Exception {
        // Confirms that the application Robolectric created is GDApplication and that its setup
        // has filled userInfoSave.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GDApplication);
        assertNotNull(WhawkApplication.userInfoSave);

        // An ACTION_MAIN intent with the launcher category, limited to this package, is the same
        // intent a tap on the home screen icon delivers.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        show("welcome", ((TextView) welcome.findViewById(R.id.welcom_place)).getText());

        StandInServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertNotNull("agreement dialog", agreement);
        show("dialog", ((TextView) agreement.findViewById(R.id.dialog_title)).getText() + " / "
                + ((TextView) agreement.findViewById(R.id.dialog_content)).getText());
        assertEquals("http://" + standIn.address + "/api", WhawkApplication.userInfoSave.serviceUrl);
        //同意之前不记下已同意
        assertFalse(WhawkApplication.userInfoSave.getBoolean("noShowAgreement"));

        agreement.findViewById(R.id.submit).performClick();
        // Runs the work posted by the agree tap, so the stored flag and the next started activity
        // can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WhawkApplication.userInfoSave.getBoolean("noShowAgreement"));

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        // Idling lets the fragment transaction commit, so findFragmentByTag("tab_home") can find
        // the home tab.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = tabs.getSupportFragmentManager().findFragmentByTag("tab_home");
        assertTrue(home instanceof Tab1Activity);
        assertTrue(home.isVisible());
        final TextView company = tabs.findViewById(R.id.organName);
        // The company name arrives from the server asynchronously, so the test waits until the
        // TextView is non-empty.
        StandInServerRule.idleUntil(() -> company.getText().length() > 0);
        show("home tab", home.getClass().getSimpleName() + ", company " + company.getText());
        assertTrue(company.getText().length() > 0);
    }
}

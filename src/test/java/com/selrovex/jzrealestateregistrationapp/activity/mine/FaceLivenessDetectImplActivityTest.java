/*
 * Opens the second main tab and has its web page call getCertificationImage through the JS bridge.
 * It then checks that the liveness screen started by that call shows the SDK's licence-refusal
 * text. When that screen is closed, the page must be answered with an empty image. tabId is
 * static, so the After method resets it to 0 and it cannot leak into later tests.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.selrovex.jzrealestateregistrationapp.tab.Tab2Activity;
import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.DWebView;
import com.selrovex.jzrealestateregistrationapp.utils.h5.H5Page;
import com.selrovex.standin.StandInServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 活体检测：页面经 js 桥 getCertificationImage 打开检测页；授权不通过时不检测，关闭按钮给页面答复 ""
 */
@RunWith(RobolectricTestRunner.class)
public class FaceLivenessDetectImplActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @After
    public void backToHomeTab() {
        MainTabActivity.tabId = 0;
    }

    @Test
    public void refusedLicenceAndCloseAnswersPageWithEmptyImage() throws Exception {
        MainTabActivity.tabId = 1;
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        DWebView wv = null;
        // The loop keeps the web view of the Tab2Activity fragment; wv stays null if no such
        // fragment is attached.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof Tab2Activity) {
                wv = (DWebView) f.getView().findViewById(R.id.webView);
            }
        }
        H5Page.call(wv, "getCertificationImage", "null");
        StandInServerRule.idleUntil(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(FaceLivenessDetectImplActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the captured intent, so the activity receives the extras that the bridge call
        // put there.
        FaceLivenessDetectImplActivity act = Robolectric.buildActivity(FaceLivenessDetectImplActivity.class, intent).setup().get();
        assertFalse(FaceSDKManager.getInstance().isLicensed());
        // With no licence granted in the test environment, the tip view must show exactly the
        // SDK's refusal message.
        assertEquals(FaceSDKManager.getInstance().getLicenseRefusal(),
                ((TextView) act.findViewById(R.id.face_liveness_tip)).getText().toString());

        act.findViewById(R.id.close).performClick();
        assertTrue(act.isFinishing());
        // The last script evaluated in the web view is the bridge reply: callback cb receives code
        // 0 and an empty data string, then the global cb is deleted.
        assertEquals("cb({\"code\":0,\"data\":\"\"}.data);delete window.cb", shadowOf(wv).getLastEvaluatedJavascript());
    }
}

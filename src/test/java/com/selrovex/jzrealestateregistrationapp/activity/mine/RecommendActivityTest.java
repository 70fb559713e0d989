/*
 * Checks that the share screen shows a QR code once the share info arrives from the server.
 * Tapping share must then open a sheet with the weixin option visible and the weibo option hidden.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.standin.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * 推荐给好友：服务器的分享信息生成下载二维码，点分享弹出分享面板
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    @Rule
    public StandInServerRule standIn = new StandInServerRule();

    @Test
    public void shareInfoShowsQrCodeAndShareSheet() throws Exception {
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        final ImageView qr = recommend.findViewById(R.id.qrCode);
        // The QR image becomes visible only after the server response, so the test waits for that
        // before checking that a drawable was set.
        StandInServerRule.idleUntil(() -> qr.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, qr.getVisibility());
        assertNotNull(qr.getDrawable());

        recommend.findViewById(R.id.share_container).performClick();
        // No wait is used here: the sheet must already be showing when performClick returns.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.weixin).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.weibo).getVisibility());
    }
}

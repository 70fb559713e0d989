/*
 * Simulates WeChat returning a share result. A plain Robolectric activity plays WeChat and sends a
 * cancelled SendMessageToWX response through the SDK's message channel to this app's package. The
 * test checks that the launch targets WXEntryActivity, adds the token extra, then creates that
 * activity from the captured intent and expects it to be finishing once create returns.
 */
package com.selrovex.jzrealestateregistrationapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 微信回调：微信把分享结果发给本应用的 .wxapi.WXEntryActivity，SDK 校验后交给 onResp，页面随即关闭
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void shareResultFromWeChatIsHandledAndScreenCloses() {
        // 微信一侧：用 SDK 的消息通道按本应用包名发出分享结果
        Activity weChat = Robolectric.buildActivity(Activity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.transaction = "webpage1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_APP_ID";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(weChat, args));
        // Robolectric records the launch instead of performing it, so this Intent is exactly what
        // the channel would deliver to the app.
        Intent intent = shadowOf(weChat).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        // 微信发回结果时带上的标记
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");

        // Only create() runs here, so isFinishing can be true only if the activity calls finish
        // during onCreate.
        WXEntryActivity act = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        assertTrue(act.isFinishing());
    }
}

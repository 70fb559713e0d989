package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (vendor jar, served by no registry).
 * The QQ client and its share service are not rebuilt: every share answers the listener it is
 * handed as it does when no QQ client is installed, and no result ever comes back to
 * onActivityResultData.
 */
public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerNoClient(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerNoClient(listener);
    }

    /**
     * No share activity is ever started, so no request code here belongs to this SDK.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void answerNoClient(IUiListener listener) {
        listener.onError(new UiError("未安装QQ客户端"));
    }
}

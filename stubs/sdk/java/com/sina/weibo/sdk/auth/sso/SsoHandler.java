package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

/**
 * Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.auth.sso.SsoHandler (vendor aar, served by
 * no registry). The Weibo client and its sign-in service are not rebuilt: authorize answers the
 * listener as it does when no client can sign in, and no sign-in result ever comes back.
 */
public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) {
        listener.onFailure(new WbConnectErrorMessage("未安装微博客户端"));
    }

    /**
     * No sign-in activity is ever started, so there is no result to take.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

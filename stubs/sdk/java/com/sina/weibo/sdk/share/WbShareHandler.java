package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.share.WbShareHandler (vendor aar, served by
 * no registry). The Weibo client is not rebuilt: there is no client to register with or to take a
 * message, so no share starts and no share result ever comes back.
 */
public class WbShareHandler {

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return false;
    }

    /**
     * clientOnly: the share goes to the client alone, and without one it is not started.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }

    /**
     * No share is ever started, so no Intent here carries a share result.
     */
    public void doResultIntent(Intent data, WbShareCallback callback) {
    }
}

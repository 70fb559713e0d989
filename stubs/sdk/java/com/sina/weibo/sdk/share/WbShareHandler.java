package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.share.WbShareHandler (vendor aar, served by
 * no registry). The Weibo client is not rebuilt: there is no client to register with or to take a
 * message, and only an Intent carrying a share response code is answered.
 */
public class WbShareHandler {

    /** 客户端回传的分享结果码 */
    private static final String KEY_ERRCODE = "_weibo_resp_errcode";
    private static final int ERR_OK = 0;
    private static final int ERR_CANCEL = 1;

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return false;
    }

    /**
     * clientOnly: the share goes to the client alone, and without one it is not started.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || callback == null || !data.hasExtra(KEY_ERRCODE)) {
            return;
        }
        int errCode = data.getIntExtra(KEY_ERRCODE, -1);
        if (errCode == ERR_OK) {
            callback.onWbShareSuccess();
        } else if (errCode == ERR_CANCEL) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}

package com.sina.weibo.sdk.share;

/**
 * Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.share.WbShareCallback (vendor aar, served by
 * no registry): how a share answers.
 */
public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}

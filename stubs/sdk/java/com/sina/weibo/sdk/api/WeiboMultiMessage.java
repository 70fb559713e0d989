package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.api.WeiboMultiMessage (vendor aar, served by
 * no registry): the text, image and web page parts of one share.
 */
public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}

package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.api.TextObject (vendor aar, served by no
 * registry): the text part of a share.
 */
public class TextObject {

    public String identify;
    public String title;
    public String description;
    public String text;
    public String actionUrl;
}

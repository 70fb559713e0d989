package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.utils.Utility (vendor aar, served by no
 * registry): a fresh identifier for each share object.
 */
public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}

/*
 * Encodes a string's UTF-8 bytes as standard Base64 on one line, using the platform encoder with
 * NO_WRAP.
 */
package com.selrovex.frame.util.base64;

import java.nio.charset.Charset;

/**
 * Base64编码，结果不含换行
 */
public class Base64 {

    public static String encode(String text) {
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }
}

/*
 * Turns a string into the lowercase hex form of its MD5 digest; null or empty input, or MD5 being
 * unavailable, gives an empty string.
 */
package com.milaria.encrypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Md5加密
 */
public class Md5Utils {

    public static String getMd5(String str) {

        if (null == str || "".equals(str)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bs = digest.digest(str.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bs) {
                // Masking with 0xff keeps a negative byte from being sign-extended, so -1 prints
                // as ff, not ffffffff.
                int i = b & 0xff;
                String hexString = Integer.toHexString(i);
                // Pads single digits so each byte takes two characters: byte 10 gives a, which
                // becomes 0a.
                if (hexString.length() == 1) {
                    hexString = "0" + hexString;
                }
                sb.append(hexString);
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}

/*
 * Checks that getMd5 returns the known lowercase hex digest of "abc", and an empty string for
 * empty or null input.
 */
package com.milaria.encrypt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5UtilsTest {

    @Test
    public void md5IsLowercaseHexAndEmptyForNothing() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.getMd5("abc"));
        assertEquals("", Md5Utils.getMd5(""));
        assertEquals("", Md5Utils.getMd5(null));
    }
}

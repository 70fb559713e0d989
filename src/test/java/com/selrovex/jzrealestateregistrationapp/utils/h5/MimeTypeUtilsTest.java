package com.selrovex.jzrealestateregistrationapp.utils.h5;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * 文件选择的后缀过滤：网页 accept 的类型换成后缀；通配符按大类；认不出或没有类型时给全部后缀
 */
public class MimeTypeUtilsTest {

    /**
     * Sorts the array in place, so the order getSuffixs returns in does not affect the comparison.
     */
    private static String[] sorted(String[] suffixes) {
        Arrays.sort(suffixes);
        return suffixes;
    }

    @Test
    public void acceptTypesBecomeSuffixes() {
        // Three types give four suffixes because the powerpoint type maps to both ppt and pps.
        assertArrayEquals(new String[]{"doc", "pdf", "pps", "ppt"},
                sorted(MimeTypeUtils.getSuffixs(new String[]{"application/pdf", "application/vnd.ms-powerpoint", "application/vnd.ms-word"})));
        assertArrayEquals(new String[]{"bmp", "gif", "jpeg", "jpg", "png", "psd", "tga", "tif", "tiff"},
                sorted(MimeTypeUtils.getSuffixs(new String[]{"image/*"})));

        String[] all = sorted(MimeTypeUtils.getAllSuffixs());
        assertEquals(58, all.length);
        assertArrayEquals(all, sorted(MimeTypeUtils.getSuffixs(new String[]{"application/x-unknown"})));
        assertArrayEquals(all, sorted(MimeTypeUtils.getSuffixs(new String[0])));
        assertArrayEquals(all, sorted(MimeTypeUtils.getSuffixs(null)));
    }
}

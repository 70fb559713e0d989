/*
 * Checks CommonBusinessUtil.readerAssetFile against the same asset read straight from the source
 * tree.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;

/**
 * 读取 assets 文本：各行连成一行；文件不存在时返回空串
 */
@RunWith(RobolectricTestRunner.class)
public class CommonBusinessUtilTest {

    /** readerAssetFile */
    @Test
    public void readsAssetWithoutLineBreaks() throws Exception {
        String file = new String(Files.readAllBytes(Paths.get("src/main/assets/versions_history_data.json")), StandardCharsets.UTF_8);
        CommonBusinessUtil util = CommonBusinessUtil.getInstance();
        // The expected text is the raw file with every LF or CRLF break removed, so the check
        // holds for either line ending. A missing asset gives an empty string, not an exception.
        assertEquals(file.replaceAll("\r?\n", ""), util.readerAssetFile(RuntimeEnvironment.getApplication(), "versions_history_data.json"));
        assertEquals("", util.readerAssetFile(RuntimeEnvironment.getApplication(), "missing.json"));
    }
}

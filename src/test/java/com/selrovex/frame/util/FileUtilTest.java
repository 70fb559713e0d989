/*
 * Tests for FileUtil's content URIs and assets JSON reading, run with the plain framework
 * Application.
 */
package com.selrovex.frame.util;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;

import com.selrovex.frame.constants.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {

    /**
     * 拍照输出、选中文件交给网页时用FileProvider的content://：应用目录下的文件和外部存储中其他位置的文件都能取得
     */
    @Test
    public void getUriGivesFileProviderUrisForAppAndPickedFiles() {
        Application app = RuntimeEnvironment.getApplication();
        //Constants的目录在类加载时取定，外部存储指向它
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.SDCARD).toPath());
        // Files under the app's image folder map to the "app" root of the provider:
        // /app/images/123.jpg.
        Uri photo = FileUtil.getUri(app, new File(Constants.SDCARD_IMG_PATH + "123.jpg"), false);
        assertEquals("content", photo.getScheme());
        assertEquals("com.selrovex.jzrealestateregistrationapp.fileprovider", photo.getAuthority());
        assertEquals("/app/images/123.jpg", photo.getPath());

        // Other files on external storage map to the "external" root, keeping their relative path.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.mp4");
        Uri pickedUri = FileUtil.getUri(app, picked, false);
        assertEquals("/external/DCIM/Camera/a.mp4", pickedUri.getPath());
    }

    /**
     * 版本历史读assets中的json；文件不存在时为""
     */
    @Test
    public void getJsonReadsAssetsOrGivesEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(FileUtil.getJson(app, "versions_history_data.json").trim().startsWith("["));
        // A missing asset gives "" instead of throwing.
        assertEquals("", FileUtil.getJson(app, "no_such_file.json"));
    }
}

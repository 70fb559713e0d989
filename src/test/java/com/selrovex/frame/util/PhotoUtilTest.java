package com.selrovex.frame.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 头像裁剪后的压缩：大图缩到最长边不超过1280、JPEG不超过200KB，写到新目录下；源图无法解码时不生成文件
     */
    @Test
    public void imageZipStrShrinksToAJpegAndSkipsBadSources() throws Exception {
        Bitmap big = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        // 噪点图：按原质量压缩会超过200KB
        int[] pixels = new int[3000 * 2000];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        big.setPixels(pixels, 0, 3000, 0, 0, 3000, 2000);
        File src = tmp.newFile("crop.jpg");
        FileOutputStream fos = new FileOutputStream(src);
        big.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.close();

        File out = new File(tmp.getRoot(), "images/zip.jpg");
        PhotoUtil.ImageZipStr(src.getPath(), out.getPath());
        assertTrue(out.exists());
        assertTrue(out.length() <= 200 * 1024);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(out.getPath(), opts);
        assertEquals("image/jpeg", opts.outMimeType);
        assertEquals(750, opts.outWidth);
        assertEquals(500, opts.outHeight);

        File bad = tmp.newFile("bad.jpg");
        File badOut = new File(tmp.getRoot(), "bad_out.jpg");
        PhotoUtil.ImageZipStr(bad.getPath(), badOut.getPath());
        PhotoUtil.ImageZipStr(new File(tmp.getRoot(), "missing.jpg").getPath(), badOut.getPath());
        assertFalse(badOut.exists());
    }
}

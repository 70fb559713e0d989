/*
 * Tests for BitmapUtil's sample size for the crop page and its EXIF rotation lookup.
 */
package com.selrovex.frame.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/**
 * Runs with the plain framework Application, so the app's own application class is not created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * 裁剪页按屏幕大小取采样率：2的幂，且解码后不小于屏幕
     */
    @Test
    public void sampleSizeKeepsTheImageAtLeastScreenSized() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 4320×7680 against a 1080×1920 screen: a sample size of 4 gives exactly 1080×1920, while
        // 8 would give 540×960, below the screen.
        opts.outWidth = 4320;
        opts.outHeight = 7680;
        assertEquals(4, BitmapUtil.calculateInSampleSize(opts, 1080, 1920));
        // Landscape 4000×3000: halving gives 1500 in height, under 1920, so it stays at 1.
        opts.outWidth = 4000;
        opts.outHeight = 3000;
        assertEquals(1, BitmapUtil.calculateInSampleSize(opts, 1080, 1920));
        // Already smaller than the screen, so no downsampling.
        opts.outWidth = 1000;
        opts.outHeight = 800;
        assertEquals(1, BitmapUtil.calculateInSampleSize(opts, 1080, 1920));
    }

    /**
     * 裁剪页按EXIF方向旋转：90/180/270，没有EXIF或读不了时为0
     */
    @Test
    public void degreeFollowsExifOrientation() throws Exception {
        File jpg = tmp.newFile("photo.jpg");
        FileOutputStream fos = new FileOutputStream(jpg);
        // A freshly encoded JPEG has no orientation tag, so the degree is 0.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
        fos.close();
        assertEquals(0, BitmapUtil.getBitmapDegree(jpg.getPath()));

        // The orientation tag is rewritten in the file itself, and each saveAttributes is read
        // back by the next call.
        ExifInterface exif = new ExifInterface(jpg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, BitmapUtil.getBitmapDegree(jpg.getPath()));
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        assertEquals(270, BitmapUtil.getBitmapDegree(jpg.getPath()));

        // A file that does not exist gives 0, not an exception.
        assertEquals(0, BitmapUtil.getBitmapDegree(new File(tmp.getRoot(), "missing.jpg").getPath()));
    }
}

/*
 * Checks how CameraUtils chooses preview and picture sizes for a portrait screen. It uses
 * parameters from Robolectric's Camera with the size lists overwritten.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.app.Application;
import android.graphics.Point;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraUtilsTest {

    /**
     * Replaces the supported size lists with the given comma-separated values and fixes both
     * current sizes at 640x480.
     */
    private static Camera.Parameters parameters(String previewSizes, String pictureSizes) {
        Camera.Parameters parameters = Camera.open().getParameters();
        parameters.set("preview-size-values", previewSizes);
        parameters.set("preview-size", "640x480");
        parameters.set("picture-size-values", pictureSizes);
        parameters.set("picture-size", "640x480");
        return parameters;
    }

    /** 竖屏的屏幕与横向的相机尺寸按比例比较：有完全相同的用它，否则用比例接近中最大的 */
    @Test
    public void picksSupportedSizeClosestToPortraitScreen() {
        Camera.Parameters p = parameters("640x480,1280x720,1920x1080,2560x1440", "800x600,1440x720,2160x1080,4000x3000");

        // Swapping 1080x1920 gives exactly 1920x1080, which is listed. 1080x1900 has a ratio of
        // about 1.76, closest to the 16:9 sizes, and the largest of those is 2560x1440.
        assertEquals(new Point(1920, 1080), CameraUtils.findBestPreviewSizeValue(p, new Point(1080, 1920)));
        assertEquals(new Point(2560, 1440), CameraUtils.findBestPreviewSizeValue(p, new Point(1080, 1900)));
        // 1000x2000 is 2:1, the same ratio as 1440x720 and 2160x1080, and the larger one is
        // expected.
        assertEquals(new Point(2160, 1080), CameraUtils.findBestPictureSizeValue(p, new Point(1000, 2000)));
        // 没有比例接近的尺寸时取比例最接近的
        assertEquals(new Point(1440, 720), CameraUtils.findBestPictureSizeValue(p, new Point(720, 1800)));
    }
}

/*
 * Robolectric tests for CropImageView saving. A 400×400 view shows a 400×200 bitmap, red on the
 * left and blue on the right. saveBitmapToFile writes the area under the focus frame to a
 * temporary file, which is decoded to check its size, colour and alpha. The result arrives through
 * OnBitmapSaveCompleteListener, and the save helper polls and idles the main looper until success
 * or an error is recorded.
 */
package com.selrovex.frame.component;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropImageViewTest {

    /**
     * TemporaryFolder gives each test a fresh root directory and removes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CropImageView view;
    private File saved;
    private Throwable error;

    @Before
    public void setUp() {
        view = new CropImageView(RuntimeEnvironment.getApplication(), null);
        // The view is measured and laid out to 400×400 before the bitmap is set, which yields the
        // 250 px focus frame checked below.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        // 400×200：左半红、右半蓝；铺满250px的裁剪框时放大1.25倍，框内是原图x=100..300
        int[] colors = new int[400 * 200];
        for (int i = 0; i < colors.length; i++) {
            // i % 400 is the pixel's x column: columns 0–199 are red and 200–399 are blue.
            colors[i] = i % 400 < 200 ? Color.RED : Color.BLUE;
        }
        view.setImageBitmap(Bitmap.createBitmap(colors, 400, 200, Bitmap.Config.ARGB_8888));
        view.setOnBitmapSaveCompleteListener(new CropImageView.OnBitmapSaveCompleteListener() {
            @Override
            public void onBitmapSaveSuccess(File file) {
                saved = file;
            }

            @Override
            public void onBitmapSaveError(Throwable t) {
                error = t;
            }
        });
    }

    private Bitmap save(String name, boolean rectangle) throws Exception {
        // saved is reset so that the polling loop waits for this save and not an earlier one.
        saved = null;
        // The target lies in a "sub" folder that does not exist yet; reading the file back shows
        // the parent was created.
        String path = new File(tmp.getRoot(), "sub/" + name).getPath();
        view.saveBitmapToFile(path, 100, 100, rectangle);
        // Up to 100 rounds of 50 ms, about 5 s; the sleep gives the save time to finish, and idle
        // runs anything posted to the main looper, such as the callback.
        for (int i = 0; i < 100 && saved == null && error == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("saved: " + error, saved);
        assertEquals(path, saved.getPath());
        byte[] bytes = java.nio.file.Files.readAllBytes(saved.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void savesTheAreaUnderTheFocusFrame() throws Exception {
        assertEquals(250, view.getFocusWidth());
        Bitmap out = save("a.jpg", true);
        assertEquals(100, out.getWidth());
        assertEquals(100, out.getHeight());
        // Output x 25 maps back to original x 100 + 25 × 2 = 150, which is red; output x 75 maps
        // to 250, which is blue.
        assertRed(out.getPixel(25, 50), true);
        assertRed(out.getPixel(75, 50), false);

        // 图片右移100px后，框内是原图x=20..220
        long t = SystemClock.uptimeMillis();
        // A 100 px drag to the right moves the frame by 100 / 1.25 = 80 original px, so output x
        // 75 maps to 20 + 150 = 170, which is red.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 200, 0));
        out = save("b.jpg", true);
        assertRed(out.getPixel(75, 50), true);
    }

    @Test
    public void circleCropHasTransparentCorners() throws Exception {
        // false asks for a circle crop; the .png name keeps the alpha channel.
        Bitmap out = save("c.png", false);
        // The corner lies outside the circle and is transparent, while the centre is opaque.
        assertEquals(0, Color.alpha(out.getPixel(2, 2)));
        assertEquals(255, Color.alpha(out.getPixel(50, 50)));
    }

    private static void assertRed(int pixel, boolean red) {
        // The loose 200/60 thresholds leave room for JPEG colour loss; each pixel must be clearly
        // red or clearly blue.
        assertEquals(red, Color.red(pixel) > 200 && Color.blue(pixel) < 60);
        assertEquals(!red, Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }
}

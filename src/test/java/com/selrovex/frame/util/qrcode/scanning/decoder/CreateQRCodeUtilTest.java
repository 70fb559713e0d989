/*
 * Checks that the grid-code generator both shows its image in an ImageView and writes it to
 * external storage as a BMP file. The bitmap is checked by size, and the file only by being
 * non-empty and starting with the BMP signature.
 */
package com.selrovex.frame.util.qrcode.scanning.decoder;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CreateQRCodeUtilTest {

    /** 版本 1 的网格码 18 个模块，加两边各 16 个模块空白，每模块 25 像素：图 1250 x 1250，并存成 BMP */
    @Test
    public void encodesGridMatrixIntoImageViewAndFile() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        new CreateQRCodeUtil().createQRCode(view);

        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertNotNull(bitmap);
        assertEquals(1250, bitmap.getWidth());
        assertEquals(1250, bitmap.getHeight());
        // The file name is set by the generator, so the test looks for it under the external
        // storage root.
        File saved = new File(Environment.getExternalStorageDirectory(), "gmcode.bmp");
        assertTrue(saved.length() > 0);
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(saved)) {
            assertEquals(2, in.read(head));
        }
        // Every BMP file begins with the two ASCII bytes B and M, so these two bytes identify the
        // format without parsing the rest of the file.
        assertEquals("BM", new String(head, "US-ASCII"));
    }
}

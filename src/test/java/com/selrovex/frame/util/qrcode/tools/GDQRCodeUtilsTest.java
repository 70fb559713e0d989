/*
 * Verifies the builder that renders a QR code into an ImageView. The returned bitmap must have the
 * requested side, must be the same object the view displays, and must decode back to the exact
 * input text with the ZXing reader. An empty content string makes into return null instead of an
 * image.
 */
package com.selrovex.frame.util.qrcode.tools;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * 推荐页的二维码：生成的图片能解回原文，空地址不生成
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GDQRCodeUtilsTest {

    @Test
    public void qrCodeDecodesBackToItsText() throws Exception {
        // The text mixes ASCII and Chinese characters, so the round trip also covers non-ASCII
        // content.
        String url = "http://config.example/share/下载?id=42";
        ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
        Bitmap bitmap = GDQRCodeUtils.builder(url)
                .backColor(Color.WHITE)
                .codeColor(0xFF000000)
                .codeSide(300)
                .into(iv);

        // The requested codeSide sets the bitmap width exactly: 300 in, 300 out.
        assertEquals(300, bitmap.getWidth());
        assertSame(bitmap, ((BitmapDrawable) iv.getDrawable()).getBitmap());
        int[] pixels = new int[300 * 300];
        bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        // The ARGB pixels are converted to luminance, and the hybrid binarizer thresholds them
        // locally before QRCodeReader looks for the code.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
        assertEquals(url, new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void emptyContentGivesNoImage() {
        ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
        // An empty string yields null, so callers must handle the case where no bitmap is
        // returned.
        assertNull(GDQRCodeUtils.builder("").codeSide(300).into(iv));
    }
}

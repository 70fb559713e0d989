/*
 * Builds a square QR code bitmap from a string with zxing and shows it in an ImageView. The
 * Builder only collects the content, the colors and the side length. into calls creatQRCode, which
 * encodes the content to a bit matrix, paints set cells in the code color and the rest in the
 * background color, and returns the bitmap or null.
 */
package com.selrovex.frame.util.qrcode.tools;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成工具（zxing）
 * 用法：GDQRCodeUtils.builder(内容).backColor(背景色).codeColor(码色).codeSide(边长px).into(ImageView)
 */
public class GDQRCodeUtils {

    public static Builder builder(String content) {
        return new Builder(content);
    }

    public static class Builder {
        private String content;
        private int backgroundColor = Color.WHITE;
        private int codeColor = Color.BLACK;
        /**
         * Default side of 800 px; into uses it as both width and height.
         */
        private int codeSide = 800;

        public Builder(String content) {
            this.content = content;
        }

        public Builder backColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder codeColor(int codeColor) {
            this.codeColor = codeColor;
            return this;
        }

        public Builder codeSide(int codeSide) {
            this.codeSide = codeSide;
            return this;
        }

        /**
         * 生成二维码并显示到imageView，返回生成的图片；内容为空或生成失败时返回null
         */
        public Bitmap into(ImageView imageView) {
            Bitmap bitmap = creatQRCode(content, codeSide, codeSide, backgroundColor, codeColor);
            // A null result is passed on too, which clears the ImageView.
            imageView.setImageBitmap(bitmap);
            return bitmap;
        }
    }

    /**
     * 生成二维码图片
     */
    private static Bitmap creatQRCode(String content, int width, int height, int backgroundColor, int codeColor) {
        // zxing遇到空内容会抛IllegalArgumentException
        if (content == null || content.length() == 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 so that non-ASCII text such as Chinese encodes intact.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A one-module quiet zone, narrower than zxing's default border.
            hints.put(EncodeHintType.MARGIN, 1);
            // The writer scales the matrix to the requested size, so get(x, y) can be read once
            // per pixel.
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // One int per pixel: the default 800 side needs 640000 entries, about 2.56 MB.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major: pixel (x, y) sits at y * width + x, the layout setPixels reads
                    // with a stride of width.
                    pixels[y * width + x] = bitMatrix.get(x, y) ? codeColor : backgroundColor;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}

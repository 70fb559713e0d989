/*
 * Turns a Bitmap into JPEG bytes sized for a share thumbnail. It first scales the image so its
 * longer side is at most 150 pixels, then lowers JPEG quality in steps of 10 until the data fits
 * 32 KB or quality reaches 10.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 分享用的工具方法
 */
public class Util {

    /**
     * 微信缩略图的大小上限（字节）
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    /**
     * 缩略图长边的最大像素
     */
    private static final int THUMB_MAX_SIDE = 150;

    /**
     * 把图片压缩成字节数组，用作微信分享的缩略图，结果不超过32K。
     *
     * @param bmp         图片，为null时返回null
     * @param needRecycle 是否回收bmp
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        if (bmp == null) {
            return null;
        }
        Bitmap thumb = bmp;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int maxSide = Math.max(width, height);
        // Example: 1000x500 gives scale 0.15 and a 150x75 thumbnail; Math.max(1, ...) keeps a very
        // thin side from rounding to 0.
        if (maxSide > THUMB_MAX_SIDE) {
            float scale = (float) THUMB_MAX_SIDE / maxSide;
            thumb = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        thumb.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // At most nine retries, from 90 down to 10; if quality 10 is still over the limit, those
        // bytes are returned anyway.
        while (output.size() > THUMB_MAX_BYTES && quality > 10) {
            quality -= 10;
            output.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        // Only the scaled copy made here is recycled; the caller's bitmap is recycled only when
        // needRecycle is set.
        if (thumb != bmp) {
            thumb.recycle();
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}

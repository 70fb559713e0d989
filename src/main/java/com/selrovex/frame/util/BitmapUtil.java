/*
 * Decoding helpers: a power-of-two sample size for decoding an image smaller, and the rotation
 * angle stored in an image's EXIF orientation tag.
 */
package com.selrovex.frame.util;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

/**
 * 图片解码相关的工具方法
 */
public class BitmapUtil {

    /**
     * 计算采样率：2的幂，且解码后的宽高仍不小于要求的宽高
     *
     * @param options 已用inJustDecodeBounds取得outWidth/outHeight
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within the requested size in both dimensions keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Halving first means the loop only doubles while the result stays at least the
            // requested size. For a 4000x3000 image with 1000x750 requested, it checks 2000/1500
            // (ok, 2), then 1000/750 (ok, 4), then 500 fails, giving 4 and a 1000x750 decode.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 读取图片EXIF中的旋转角度
     *
     * @return 0、90、180或270，读取失败时为0
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            // A missing or unreadable file makes this throw, and the catch turns that into 0.
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations match no case and also give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }

}

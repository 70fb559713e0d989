/*
 * Compresses a photo in two stages. It first decodes at a power-of-two sample size so the longest
 * side is at most 1280 px, then lowers the JPEG quality until the output is at most 200 KB. The
 * result is then written to the target path.
 */
package com.selrovex.frame.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照、图片压缩相关的工具方法
 */
public class PhotoUtil {

    //最近一次拍照的文件名（在Constants.SDCARD_IMG_PATH下）
    public static String mTempName;

    //压缩后图片的最长边（像素）
    private static final int MAX_SIDE = 1280;
    //压缩后文件大小的上限（KB）
    private static final int MAX_SIZE_KB = 200;

    /**
     * 压缩图片：先按最长边不超过1280缩小，再逐步降低JPEG质量到200KB以内，写到outPath。
     * 失败时不写文件，调用方以outPath是否存在判断
     */
    public static void ImageZipStr(String srcPath, String outPath) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This pass reads only the dimensions, without allocating any pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, opts);
            int side = Math.max(opts.outWidth, opts.outHeight);
            int inSampleSize = 1;
            // A 4000 px side tries 4000 and 2000 (both over 1280) and stops at 4, giving 1000 px;
            // powers of two can land well under 1280.
            while (side / inSampleSize > MAX_SIDE) {
                inSampleSize *= 2;
            }
            opts.inSampleSize = inSampleSize;
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
            // A source that cannot be read or is not an image decodes to null, so nothing is
            // written.
            if (bitmap == null) {
                return;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 90;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Quality steps through 90, 80 and down to 10. The size test uses whole KB, so 200.9
            // KB counts as 200 and passes. At quality 10 the loop stops even if the output is
            // still larger.
            while (baos.size() / 1024 > MAX_SIZE_KB && quality > 10) {
                quality -= 10;
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            // The bitmap is no longer needed once the JPEG bytes are in baos.
            bitmap.recycle();
            File outFile = new File(outPath);
            // Any missing parent directories are created before the file is opened.
            if (outFile.getParentFile() != null && !outFile.getParentFile().exists()) {
                outFile.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(outFile);
            baos.writeTo(fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭选择照片来源的弹框；本应用由调用方自行选择照片，没有此弹框，故无需处理
     */
    public static void hidePhotoDialog() {
    }

}

/*
 * Image variant of the picker: it lists images from the external media store in three columns with
 * downsampled thumbnails. Its capture cell opens the camera with a fixed output file.
 * createCaptureIntent picks a new timestamped JPEG path under Constants.SDCARD_IMG_PATH and stores
 * it in capturePath. getCapturedPath returns that path after the camera reports success, without
 * using the returned Intent.
 */
package com.selrovex.frame.util.filepicker.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.util.FileUtil;
import com.selrovex.frame.util.filepicker.filter.entity.ImageFile;

import java.io.File;

/**
 * 图片选择。extras：IsNeedCamera（拍照格子）、MaxNumber（最多选几张）、isNeedFolderList（文件夹切换）；
 * 结果：ResultPickImage（ArrayList&lt;ImageFile&gt;）
 */
public class ImagePickFilePickerActivity extends BaseFilePickerActivity<ImageFile> {

    /**
     * Target edge length in pixels; decoding keeps halving the image while both sides stay at
     * least this size.
     */
    private static final int THUMB_SIZE = 256;

    /**
     * Set by each createCaptureIntent call and read by getCapturedPath after the result.
     */
    private String capturePath;

    @Override
    protected Uri getContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String getResultKey() {
        return "ResultPickImage";
    }

    @Override
    protected String getPickerTitle() {
        return "选择图片";
    }

    @Override
    protected String getCaptureText() {
        return "拍照";
    }

    @Override
    protected boolean isNeedCapture(Intent intent) {
        return intent.getBooleanExtra("IsNeedCamera", false);
    }

    @Override
    protected String getCapturePermission() {
        return Manifest.permission.CAMERA;
    }

    @Override
    protected Intent createCaptureIntent() {
        File dir = new File(Constants.SDCARD_IMG_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Timestamp names give each capture its own file.
        File out = new File(dir, System.currentTimeMillis() + ".jpg");
        capturePath = out.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output goes to the camera as a Uri from FileUtil.getUri, with read and write grants
        // so the camera app can write to it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUri(this, out, false));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    @Override
    protected String getCapturedPath(Intent data) {
        return capturePath;
    }

    @Override
    protected ImageFile createFile(String path) {
        return new ImageFile(path);
    }

    @Override
    protected int getColumns() {
        return 3;
    }

    @Override
    protected Bitmap createThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, not the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved size still covers THUMB_SIZE on both sides, e.g.
        // 4000x3000 gives 8 (500x375), and a 300 px image stays at 1.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Returns null when the file cannot be decoded, which the base class treats as no
        // thumbnail.
        return BitmapFactory.decodeFile(path, options);
    }
}

/*
 * Video variant of the picker: it lists videos from the external media store in three columns with
 * frame thumbnails. Its capture cell opens the video camera, which writes to a prepared file.
 * createCaptureIntent chooses a new timestamped MP4 path under Constants.SDCARD_VIDEO_PATH and
 * keeps it in capturePath. getCapturedPath returns that path after a successful recording, and the
 * base class then checks that the file exists.
 */
package com.selrovex.frame.util.filepicker.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.util.FileUtil;
import com.selrovex.frame.util.filepicker.filter.entity.VideoFile;

import java.io.File;

/**
 * 视频选择。extras：IsNeedCamera（录像格子）、MaxNumber、isNeedFolderList、IsTakenAutoSelected（录好的视频自动选中）；
 * 结果：ResultPickVideo（ArrayList&lt;VideoFile&gt;）
 */
public class VideoPickFilePickerActivity extends BaseFilePickerActivity<VideoFile> {

    private String capturePath;

    @Override
    protected Uri getContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String getResultKey() {
        return "ResultPickVideo";
    }

    @Override
    protected String getPickerTitle() {
        return "选择视频";
    }

    @Override
    protected String getCaptureText() {
        return "录像";
    }

    @Override
    protected boolean isNeedCapture(Intent intent) {
        // Reads IsNeedCamera, the same extra as the image picker, not the audio picker's
        // IsNeedRecorder.
        return intent.getBooleanExtra("IsNeedCamera", false);
    }

    @Override
    protected String getCapturePermission() {
        return Manifest.permission.CAMERA;
    }

    @Override
    protected Intent createCaptureIntent() {
        File dir = new File(Constants.SDCARD_VIDEO_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Timestamp names give each recording its own file.
        File out = new File(dir, System.currentTimeMillis() + ".mp4");
        capturePath = out.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Read and write grants let the camera app write into the Uri from FileUtil.getUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getUri(this, out, false));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    @Override
    protected String getCapturedPath(Intent data) {
        // The returned Intent is ignored; the path prepared at launch is used.
        return capturePath;
    }

    @Override
    protected VideoFile createFile(String path) {
        return new VideoFile(path);
    }

    @Override
    protected int getColumns() {
        return 3;
    }

    @Override
    protected Bitmap createThumbnail(String path) {
        // MINI_KIND asks for a small frame thumbnail; null when no frame can be extracted, which
        // leaves the cell blank.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}

/*
 * Audio variant of the shared picker: it lists audio from the external media store in a one-column
 * list without thumbnails. Its capture cell launches the system sound recorder. The Uri the
 * recorder returns is turned into a file path, either directly for file Uris or through the media
 * store's data column. The base class then checks that path and adds the file to the list.
 */
package com.selrovex.frame.util.filepicker.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.selrovex.frame.util.filepicker.filter.entity.AudioFile;

/**
 * 音频选择。extras：IsNeedRecorder（录音格子）、MaxNumber、isNeedFolderList、IsTakenAutoSelected（录好的音频自动选中）；
 * 结果：ResultPickAudio（ArrayList&lt;AudioFile&gt;）
 */
public class AudioPickFilePickerActivity extends BaseFilePickerActivity<AudioFile> {

    @Override
    protected Uri getContentUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected String getResultKey() {
        return "ResultPickAudio";
    }

    @Override
    protected String getPickerTitle() {
        return "选择音频";
    }

    @Override
    protected String getCaptureText() {
        return "录音";
    }

    @Override
    protected boolean isNeedCapture(Intent intent) {
        return intent.getBooleanExtra("IsNeedRecorder", false);
    }

    @Override
    protected String getCapturePermission() {
        return Manifest.permission.RECORD_AUDIO;
    }

    @Override
    protected Intent createCaptureIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /** 录音应用返回录音的Uri */
    @Override
    protected String getCapturedPath(Intent data) {
        // A recorder may return no Intent or no Uri; null tells the base class to ignore the
        // result.
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        // file: Uris already carry the path, so no query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Other Uris are resolved to a path through the DATA column; only the first row is
            // read.
            cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // A failed query is logged and ends in null, the same as a missing row.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    protected AudioFile createFile(String path) {
        return new AudioFile(path);
    }

    @Override
    protected int getColumns() {
        return 1;
    }

    @Override
    protected Bitmap createThumbnail(String path) {
        // Audio rows show only the name, so no bitmap is made.
        return null;
    }
}

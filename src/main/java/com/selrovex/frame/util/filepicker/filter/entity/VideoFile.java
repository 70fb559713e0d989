/*
 * Wraps one absolute path as a video selection that can cross a Parcel. Path handling and parcel
 * writing come from BaseFile, and CREATOR rebuilds the object by reading that single string back.
 */
package com.selrovex.frame.util.filepicker.filter.entity;

import android.os.Parcel;

/**
 * 选中的视频文件
 */
public class VideoFile extends BaseFile {

    public VideoFile(String path) {
        super(path);
    }

    protected VideoFile(Parcel in) {
        super(in);
    }

    public static final Creator<VideoFile> CREATOR = new Creator<VideoFile>() {
        @Override
        public VideoFile createFromParcel(Parcel in) {
            // Delegates to BaseFile(Parcel), which reads the path string.
            return new VideoFile(in);
        }

        @Override
        public VideoFile[] newArray(int size) {
            return new VideoFile[size];
        }
    };
}

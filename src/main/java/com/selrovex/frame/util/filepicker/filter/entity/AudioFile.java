/*
 * Wraps one absolute path as an audio selection that can cross a Parcel. Path handling and parcel
 * writing come from BaseFile, and CREATOR rebuilds the object by reading that single string back.
 */
package com.selrovex.frame.util.filepicker.filter.entity;

import android.os.Parcel;

/**
 * 选中的音频文件
 */
public class AudioFile extends BaseFile {

    public AudioFile(String path) {
        super(path);
    }

    protected AudioFile(Parcel in) {
        super(in);
    }

    public static final Creator<AudioFile> CREATOR = new Creator<AudioFile>() {
        @Override
        public AudioFile createFromParcel(Parcel in) {
            // Delegates to BaseFile(Parcel), which reads the path string.
            return new AudioFile(in);
        }

        @Override
        public AudioFile[] newArray(int size) {
            return new AudioFile[size];
        }
    };
}

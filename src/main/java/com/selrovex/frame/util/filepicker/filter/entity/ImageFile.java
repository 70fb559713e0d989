/*
 * Wraps one absolute path as an image selection that can cross a Parcel. Path handling and parcel
 * writing come from BaseFile, and CREATOR rebuilds the object by reading that single string back.
 */
package com.selrovex.frame.util.filepicker.filter.entity;

import android.os.Parcel;

/**
 * 选中的图片文件
 */
public class ImageFile extends BaseFile {

    public ImageFile(String path) {
        super(path);
    }

    protected ImageFile(Parcel in) {
        super(in);
    }

    public static final Creator<ImageFile> CREATOR = new Creator<ImageFile>() {
        @Override
        public ImageFile createFromParcel(Parcel in) {
            // Delegates to BaseFile(Parcel), which reads the path string.
            return new ImageFile(in);
        }

        @Override
        public ImageFile[] newArray(int size) {
            return new ImageFile[size];
        }
    };
}

/*
 * Holds one file path and derives the file name and parent folder name by parsing that path with
 * java.io.File, without touching the disk. The path is the only state written to and read from a
 * Parcel, so each subclass needs only its own CREATOR.
 */
package com.selrovex.frame.util.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * 选择器中的一个文件（绝对路径）
 */
public abstract class BaseFile implements Parcelable {
    private String path;

    protected BaseFile(String path) {
        this.path = path;
    }

    protected BaseFile(Parcel in) {
        // Must read fields in the same order writeToParcel writes them; today that is just the one
        // string.
        path = in.readString();
    }

    /**
     * 文件的绝对路径
     */
    public String getPath() {
        return path;
    }

    /** 文件名 */
    public String getName() {
        return new File(path).getName();
    }

    /** 所在文件夹名 */
    public String getFolderName() {
        File parent = new File(path).getParentFile();
        // A bare name with no separator, such as "a.mp3", has no parent, so an empty folder name
        // is returned instead of null.
        return parent == null ? "" : parent.getName();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * File helpers: build a Uri for a local file that another app can open, picked by API level, and
 * read an asset file into a UTF-8 string.
 */
package com.selrovex.frame.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 文件相关的工具方法
 */
public class FileUtil {

    /**
     * 本地文件的Uri：7.0及以上用FileProvider的content://（file://会抛FileUriExposedException），
     * 以下用file://。FileProvider在AndroidManifest中声明，authority为 包名 + ".fileprovider"，
     * 可访问的目录见res/xml/file_util_paths.xml（外部存储）
     *
     * @param flag 各调用处都传false
     */
    public static Uri getUri(Context ctx, File file, boolean flag) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // configured paths.
            return FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 读取assets下的文本文件（UTF-8）
     *
     * @return 文件内容，失败时为""
     */
    public static String getJson(Context ctx, String fileName) {
        try {
            InputStream is = ctx.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Bytes are collected in 4 KB chunks and decoded only once at the end, so a multi-byte
            // UTF-8 character split across two chunks stays intact.
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            is.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            // A missing asset throws on open and also ends up here.
            e.printStackTrace();
        }
        return "";
    }

}

/*
 * Puts images into ImageViews, either through ImageLoader from an address or from Base64 text, and
 * reads a file's bytes. Only ImageTypeNormal changes the address, by prefixing the configured
 * serviceUrl. Every other type is passed to ImageLoader as given, so its url must already be in a
 * form ImageLoader accepts.
 */
package com.selrovex.frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 图片加载相关的工具方法（ImageLoader需在WhawkApplication中先初始化）
 */
public class ImageUtil {

    /**
     * 图片地址的类型
     */
    public enum ImageType {
        ImageTypeNormal,//相对serviceUrl的路径
        ImageTypeSmall,//相对serviceUrl的路径（小图）
        ImageTypeCustomer,//完整的网络地址
        ImageTypeLocal,//本地文件路径
        ImageTypeLocalRes,//drawable资源id的文本
        ImageTypeByte//Base64编码的图片数据
    }

    /**
     * 异步加载图片，加载中和失败时显示Constants.no_pic。
     * ImageTypeNormal：地址以http开头时原样加载，否则拼在userInfoSave.serviceUrl之后；空地址直接显示Constants.no_pic
     */
    public static void simpleLoadImage(Context ctx, String url, ImageView imageView, ImageType type) {
        String uri = url;
        // Only relative paths get the prefix; saveConfig strips the trailing slash from
        // serviceUrl, so serviceUrl "S" and url "/img/a.jpg" give "S/img/a.jpg".
        if (type == ImageType.ImageTypeNormal && StringUtil.isNotEmpty(url) && !url.startsWith("http")) {
            uri = StringUtil.toString(WhawkApplication.userInfoSave.serviceUrl) + url;
        }
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops transparency; results are cached
        // both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(Constants.no_pic)
                .showImageForEmptyUri(Constants.no_pic)
                .showImageOnFail(Constants.no_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Loading is asynchronous; the placeholder stays until it finishes or fails.
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    /**
     * Base64编码的图片数据解码后显示，无法解码时不处理
     */
    public static void convertStringToIcon(String st, ImageView imageView) {
        try {
            // Bad Base64 throws IllegalArgumentException, and bytes that are not an image give a
            // null bitmap; either way the ImageView stays as it was.
            byte[] bitmapArray = Base64.decode(st, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取文件的全部字节
     *
     * @return 文件内容，失败时为空数组
     */
    public static byte[] readStream(String path) {
        // The whole file is held in memory, and an empty file and a read failure both yield an
        // empty array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream is = new FileInputStream(path);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
        return out.toByteArray();
    }

}

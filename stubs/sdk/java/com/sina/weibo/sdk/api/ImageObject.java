package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.api.ImageObject (vendor aar, served by no
 * registry): the picture of a share, kept as JPEG bytes.
 */
public class ImageObject {

    public byte[] imageData;

    /**
     * A null bitmap (a failed download) leaves the object without a picture.
     */
    public void setImageObject(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}

/*
 * Renders one banner page: the map's "pic" entry is turned into a string, its "type" entry is cast
 * to ImageUtil.ImageType, and both go with the ImageView to ImageUtil.simpleLoadImage.
 */
package com.selrovex.frame.banner.loader;

import android.content.Context;
import android.widget.ImageView;

import com.selrovex.frame.util.ImageUtil;
import com.selrovex.frame.util.StringUtil;

import java.util.Map;

/**
 * banner图片加载器：每页数据为Map，"pic"为图片地址，"type"为ImageUtil.ImageType
 */
public class SimpleImageLoder {

    public void displayImage(Context context, Map<String, Object> image, ImageView imageView) {
        ImageUtil.simpleLoadImage(context, StringUtil.toString(image.get("pic")), imageView,
                (ImageUtil.ImageType) image.get("type"));
    }
}

/*
 * Builds a zoomable single-image page from one entry of an image map. The address is stored as a
 * string under "url" and the image type as a serializable value under "type" in the fragment
 * arguments, ready for the inherited page logic.
 */
package com.selrovex.frame.util.image;

import android.os.Bundle;

import com.selrovex.frame.util.ImageUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.image.fragment.ImageDetailByTabLayoutFragment;
import com.selrovex.frame.util.photo.ShowSelectImageActivity;

import java.util.Map;

/**
 * ShowSelectImageActivity的一页：可缩放的单张图片，显示方式同ImageDetailByTabLayoutFragment（不在其页面下时点击不切换标题栏）。
 */
public class ImageDetailFragment extends ImageDetailByTabLayoutFragment {

    /**
     * map中picUrl对应图片地址，picType对应ImageUtil.ImageType
     */
    public static ImageDetailFragment newInstance(Map<String, Object> map) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        // The map is read with the key constants of ShowSelectImageActivity, so the entry must
        // have been built with those same keys.
        args.putString("url", StringUtil.toString(map.get(ShowSelectImageActivity.picUrl)));
        // The cast throws ClassCastException if another kind of value sits under picType; a
        // missing entry simply stores null.
        args.putSerializable("type", (ImageUtil.ImageType) map.get(ShowSelectImageActivity.picType));
        f.setArguments(args);

        return f;
    }
}

/*
 * Checks which URI ImageUtil hands to the image loader for ImageTypeNormal; nothing has to
 * download.
 */
package com.selrovex.frame.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrovex.frame.application.WhawkApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * WhawkApplication is needed so that its static application and userInfoSave exist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WhawkApplication.class)
public class ImageUtilTest {

    /**
     * 首页各处图片（ImageTypeNormal）：相对路径拼在serviceUrl之后，完整地址原样加载，空地址不发请求
     */
    @Test
    public void normalImagesLoadRelativeToServiceUrl() {
        // Port 9 on localhost; loads are not expected to succeed, since only the URI the loader
        // records is checked.
        WhawkApplication.userInfoSave.serviceUrl = "http://localhost:9";
        ImageView relative = new ImageView(WhawkApplication.application);
        ImageUtil.simpleLoadImage(WhawkApplication.application, "/Upload/a.png", relative, ImageUtil.ImageType.ImageTypeNormal);
        // The recorded URI carries an underscore and size suffix after the address, hence
        // startsWith.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(relative).startsWith("http://localhost:9/Upload/a.png_"));

        ImageView full = new ImageView(WhawkApplication.application);
        ImageUtil.simpleLoadImage(WhawkApplication.application, "http://localhost:9/b.png", full, ImageUtil.ImageType.ImageTypeNormal);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(full).startsWith("http://localhost:9/b.png_"));

        ImageView empty = new ImageView(WhawkApplication.application);
        // An empty address starts no load, yet the view still gets a drawable.
        ImageUtil.simpleLoadImage(WhawkApplication.application, "", empty, ImageUtil.ImageType.ImageTypeNormal);
        assertNull(ImageLoader.getInstance().getLoadingUriForView(empty));
        assertTrue(empty.getDrawable() != null);
    }
}

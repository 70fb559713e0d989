/*
 * Exercises the tabbed image viewer, which reads its input from static fields set before the
 * activity is built. datas maps each tab label to that tab's image maps. indexDatas maps the label
 * plus a position within the tab to a running index across all tabs. The tests read the static
 * title and page text views after tab changes, and check that a load ending after the screen is
 * destroyed shows no toast.
 */
package com.selrovex.frame.util.image;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrovex.frame.R;
import com.selrovex.frame.util.ImageUtil;
import com.selrovex.frame.util.xtablayout.XTabLayout;
import com.selrovex.standin.StandInServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * 分类看图：每类一个标签，标题和“n / 总数”跟随当前标签，页面显示图片
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShowImageByTabLayoutActivityTest {

    /**
     * Builds count entries that point at a bundled mipmap resource id, typed as a local resource,
     * so loading them needs no network.
     */
    private static List<Map<String, Object>> images(int count) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put(ShowImageByTabLayoutActivity.picUrl, String.valueOf(R.mipmap.placeholder_132_132));
            map.put(ShowImageByTabLayoutActivity.picType, ImageUtil.ImageType.ImageTypeLocalRes);
            list.add(map);
        }
        return list;
    }

    @Test
    public void titleAndPageFollowTheSelectedTab() {
        // A LinkedHashMap keeps insertion order, so tab 0 is 现场照片(2) and tab 1 is 证件(1).
        Map<String, List<Map<String, Object>>> datas = new LinkedHashMap<>();
        datas.put("现场照片(2)", images(2));
        datas.put("证件(1)", images(1));
        ShowImageByTabLayoutActivity.datas = datas;
        // Each key is the label followed by the position inside that tab, and the values count
        // across tabs. So 证件(1)0, the first image of the second tab, is index 2, the third image
        // overall.
        Map<String, Integer> index = new LinkedHashMap<>();
        index.put("现场照片(2)0", 0);
        index.put("现场照片(2)1", 1);
        index.put("证件(1)0", 2);
        ShowImageByTabLayoutActivity.indexDatas = index;

        ShowImageByTabLayoutActivity activity = Robolectric.buildActivity(ShowImageByTabLayoutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The title is the label without its "(2)" suffix. The page text is the running index plus
        // 1 over the total: index 0 gives "1 / 3".
        assertEquals("现场照片", ShowImageByTabLayoutActivity.tv_image_title.getText().toString());
        assertEquals("1 / 3", ShowImageByTabLayoutActivity.tv_image_page.getText().toString());

        // The first child of the XTabLayout is a LinearLayout holding the tab views, and clicking
        // its child 1 selects the second tab.
        XTabLayout tabLayout = (XTabLayout) activity.findViewById(R.id.image_tab_layout);
        ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.image_tab_pager)).getCurrentItem());
        assertEquals("证件", ShowImageByTabLayoutActivity.tv_image_title.getText().toString());
        // 证件(1)0 maps to 2, so the page text reads "3 / 3".
        assertEquals("3 / 3", ShowImageByTabLayoutActivity.tv_image_page.getText().toString());

        ImageView image = (ImageView) activity.findViewById(R.id.image);
        assertNotNull(image.getDrawable());
    }

    @Test
    public void failedLoadAfterLeavingShowsNoToast() throws Exception {
        ImageView image;
        // The socket is bound to a free port but never accepts or answers, so the image request
        // gets no response while it is open. Leaving the try block closes it, after the activity
        // has been destroyed.
        try (ServerSocket silent = new ServerSocket(0)) {
            Map<String, Object> map = new HashMap<>();
            // Declared as a customer image, so this entry is fetched from the URL instead of a
            // bundled resource.
            map.put(ShowImageByTabLayoutActivity.picUrl, "http://127.0.0.1:" + silent.getLocalPort() + "/a.png");
            map.put(ShowImageByTabLayoutActivity.picType, ImageUtil.ImageType.ImageTypeCustomer);
            ShowImageByTabLayoutActivity.datas = Collections.singletonMap("现场照片(1)", Collections.singletonList(map));
            ShowImageByTabLayoutActivity.indexDatas = Collections.singletonMap("现场照片(1)0", 0);
            ActivityController<ShowImageByTabLayoutActivity> screen = Robolectric.buildActivity(ShowImageByTabLayoutActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            image = (ImageView) screen.get().findViewById(R.id.image);
            // Pause, stop and destroy run before the socket closes, so the load can end only after
            // the screen is gone.
            screen.pause().stop().destroy();
        }
        // The condition passed to idleUntil is that the view has a drawable, which marks the load
        // as ended. After that, no toast may have been shown.
        StandInServerRule.idleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        assertNull(ShadowToast.getLatestToast());
    }
}

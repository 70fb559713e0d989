/*
 * Robolectric tests for Banner auto-play, looping, click positions and the empty state. setUp puts
 * a Banner in an Activity, takes its first child as the ViewPager, and installs an image loader
 * and a click listener that only record what they receive. Time moves on by idling the main looper
 * with a virtual clock, so posted delays run without real waiting.
 */
package com.selrovex.frame.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.selrovex.frame.banner.listener.OnBannerListener;
import com.selrovex.frame.banner.loader.SimpleImageLoder;
import com.selrovex.frame.banner.transformer.DefaultTransformer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 首页轮播图：自动翻页、循环回到第一张、点击报真实位置、没有图时只显示默认图
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerTest {

    private Banner banner;
    private ViewPager pager;
    /**
     * Holds the "pic" value of each image the banner asked the loader to show.
     */
    private final List<String> loaded = new ArrayList<>();
    /**
     * Holds each position reported to OnBannerClick.
     */
    private final List<Integer> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new Banner(activity, null);
        activity.setContentView(banner);
        // The test relies on the Banner's child 0 being its ViewPager.
        pager = (ViewPager) banner.getChildAt(0);
        banner.setImageLoader(new SimpleImageLoder() {
            @Override
            public void displayImage(Context context, Map<String, Object> image, ImageView imageView) {
                loaded.add((String) image.get("pic"));
            }
        });
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                clicks.add(position);
            }
        });
        banner.setBannerAnimation(DefaultTransformer.class);
    }

    private static List<Map<String, Object>> images(String... pics) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String pic : pics) {
            Map<String, Object> map = new HashMap<>();
            map.put("pic", pic);
            list.add(map);
        }
        return list;
    }

    private void idle(long ms) {
        // idleFor moves the virtual clock and runs every main-looper task that comes due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void autoPlayPagesThroughAndLoopsBackToTheFirstImage() {
        banner.setDelayTime(1000);
        banner.setImages(images("a.png", "b.png", "c.png"));
        banner.start();
        idle(0);
        // Item 1 holds the first image, so pager item k + 1 shows image k, with an extra page
        // before it.
        assertEquals(1, pager.getCurrentItem());

        // 每隔1秒翻一页：第二张、第三张、第一张（尾部假页），然后接着是第二张
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            idle(1000);
            // Maps a pager item to an image index; for example item 4, the tail page, gives (4 - 1
            // + 3) % 3 = 0, and item 0 gives (0 - 1 + 3) % 3 = 2.
            shown.add((pager.getCurrentItem() - 1 + 3) % 3);
        }
        // Items 2, 3 and 4 are followed by item 2 again, which shows that the tail page leads on
        // to the second image.
        assertEquals(Arrays.asList(1, 2, 0, 1), shown);
        assertTrue(loaded.containsAll(Arrays.asList("a.png", "b.png", "c.png")));

        // 点击报图片集合中的位置（假页也报对应的真实位置）
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        assertEquals(new TreeSet<>(Arrays.asList(0, 1, 2)), new TreeSet<>(clicks));

        // 标签不可见时停止轮播
        int current = pager.getCurrentItem();
        banner.stopAutoPlay();
        idle(5000);
        // After stopAutoPlay, five seconds of idling leave the page where it was.
        assertEquals(current, pager.getCurrentItem());
    }

    @Test
    public void restartOnReloadKeepsOneAutoPlay() {
        banner.setDelayTime(1000);
        banner.setImages(images("a.png", "b.png", "c.png"));
        banner.start();
        idle(500);
        // The second start comes 500 ms after the first one.
        banner.start();
        idle(1000);
        // 重新start从第一张开始，且只按一个间隔翻页
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void noImagesShowsOnlyTheDefaultImageWithoutPaging() {
        banner.setBannerDefaultImage(android.R.drawable.ic_menu_gallery);
        banner.setImages(new ArrayList<Map<String, Object>>());
        banner.start();
        idle(10000);
        // With no images the adapter holds a single page for the default image and stays on item
        // 0.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The loader is never called when the image list is empty.
        assertEquals(0, loaded.size());
    }
}

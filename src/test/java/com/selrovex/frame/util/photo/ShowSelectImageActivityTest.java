/*
 * Checks the selection preview activity, configured through static fields (the map key names
 * picUrl and picType, and the datas list) plus the intent extras now and count.
 * Utility.mSelectTemp, a static list, is cleared before each run. With count given, the title
 * reads checked images over the cap, and an accepted check sends the cn.cqspw.photo.select
 * broadcast, which a receiver on the application counts.
 */
package com.selrovex.frame.util.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selrovex.frame.util.ImageUtil;
import com.selrovex.jzrealestateregistrationapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 选图预览：从第 now 张打开，勾选计数不超过 count，每次勾选发出选图广播
 */
@RunWith(RobolectricTestRunner.class)
public class ShowSelectImageActivityTest {

    @Test
    public void checksAreCappedAtCountAndBroadcast() {
        // Sets the key names that each data map below uses for its path and type.
        ShowSelectImageActivity.picUrl = "url";
        ShowSelectImageActivity.picType = "type";
        List<Map<String, Object>> datas = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Map<String, Object> m = new HashMap<>();
            m.put("url", "/sdcard/DCIM/p" + i + ".jpg");
            m.put("type", ImageUtil.ImageType.ImageTypeNormal);
            datas.add(m);
        }
        ShowSelectImageActivity.datas = datas;
        // mSelectTemp is static, so it is cleared to keep earlier selections from counting toward
        // the cap.
        Utility.mSelectTemp.clear();
        final List<Integer> broadcasts = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stores each isSelf extra (0 when absent); only the number of broadcasts is
                // checked.
                broadcasts.add(intent.getIntExtra("isSelf", 0));
            }
        }, new IntentFilter("cn.cqspw.photo.select"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowSelectImageActivity.class)
                .putExtra("now", 2).putExtra("count", 1);
        ShowSelectImageActivity act = Robolectric.buildActivity(ShowSelectImageActivity.class, intent).setup().get();
        ViewPager pager = act.findViewById(R.id.activity_showimage_imagepager);
        TextView title = act.findViewById(R.id.tv_title);
        CheckBox check = act.findViewById(R.id.right_cb);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("0 / 1", title.getText().toString());

        // The first check is accepted: the title becomes "1 / 1" and one broadcast is sent.
        check.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 / 1", title.getText().toString());
        assertEquals(1, broadcasts.size());

        // Moving to item 2 and checking again would exceed the cap of 1. The box is unchecked
        // again, the toast names the limit, and the title stays "1 / 1".
        pager.setCurrentItem(2);
        check.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(check.isChecked());
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("1 / 1", title.getText().toString());
    }

    @Test
    public void withoutCountChecksAreNotCapped() {
        List<Map<String, Object>> datas = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            datas.add(new HashMap<String, Object>());
        }
        ShowSelectImageActivity.datas = datas;
        Utility.mSelectTemp.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowSelectImageActivity.class).putExtra("now", 2);
        ShowSelectImageActivity act = Robolectric.buildActivity(ShowSelectImageActivity.class, intent).setup().get();
        CheckBox check = act.findViewById(R.id.right_cb);
        check.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(check.isChecked());
        assertEquals("2 / 3", ((TextView) act.findViewById(R.id.tv_title)).getText().toString());
    }
}

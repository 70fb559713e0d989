/*
 * Feeds MarqueeView from a MultiItemTypeAdapter. Each setAdapter call replaces the child rows with
 * one view per item, flipping runs only when there is more than one row, and clicking a row passes
 * its position to the adapter's OnItemClickListener. clicked collects the reported positions.
 */
package com.selrovex.frame.util.marqueeview;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.selrovex.frame.util.marqueeview.base.ItemViewDelegate;
import com.selrovex.frame.util.marqueeview.base.MultiItemTypeAdapter;
import com.selrovex.frame.util.marqueeview.base.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 通知滚动栏：每次加载按数据重建行，多行才翻动，点击行报位置
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarqueeViewTest {

    private final List<Integer> clicked = new ArrayList<>();

    /**
     * Builds an adapter over the given rows with one delegate that inflates the platform's
     * simple_list_item_1 and writes each item into text1. Clicks are appended to clicked.
     */
    private MultiItemTypeAdapter<String> adapter(Activity activity, String... rows) {
        MultiItemTypeAdapter<String> adapter = new MultiItemTypeAdapter<>(activity, Arrays.asList(rows));
        adapter.addItemViewDelegate(new ItemViewDelegate<String>() {
            @Override
            public int getItemViewLayoutId() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public boolean isForViewType(String item, int position) {
                // Returning true for every item makes this single delegate handle every row.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, String item, int position) {
                TextView text = holder.getView(android.R.id.text1);
                text.setText(item);
            }
        });
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                clicked.add(position);
            }
        });
        return adapter;
    }

    @Test
    public void rowsAreRebuiltOnEveryLoadAndFlipOnlyWhenMoreThanOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MarqueeView marqueeView = new MarqueeView(activity, null);
        activity.setContentView(marqueeView);

        marqueeView.setAdapter(adapter(activity, "通知一", "通知二", "通知三"));
        // Three items give three children, and child 1 holds the second text.
        assertEquals(3, marqueeView.getChildCount());
        assertEquals("通知二", ((TextView) marqueeView.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        assertTrue(marqueeView.isFlipping());
        // Clicking child 2 reports position 2, so the row index reaches the listener unchanged.
        marqueeView.getChildAt(2).performClick();
        assertEquals(Arrays.asList(2), clicked);

        // The new adapter replaces the rows instead of appending: 1 child rather than 4, and
        // flipping stops.
        marqueeView.setAdapter(adapter(activity, "只有一条"));
        assertEquals(1, marqueeView.getChildCount());
        assertFalse(marqueeView.isFlipping());
    }
}

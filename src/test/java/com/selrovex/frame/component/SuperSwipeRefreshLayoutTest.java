/*
 * Robolectric test of pull-to-refresh in SuperSwipeRefreshLayout. A ListView with a 100 px header
 * view is dragged down 400 px and released. The test checks that the reported pull distance passed
 * the header height, that onRefresh fired once, and that the last distance is 0 once the header
 * has gone back.
 */
package com.selrovex.frame.component;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SuperSwipeRefreshLayoutTest {

    /**
     * Counts onRefresh calls.
     */
    private int refreshes;
    /**
     * Holds every distance passed to onPullDistance, in order; the last one is the current pull.
     */
    private final List<Integer> distances = new ArrayList<>();

    @Test
    public void pullPastHeaderRefreshesAndDistanceEndsAtZero() {
        Application app = RuntimeEnvironment.getApplication();
        final SuperSwipeRefreshLayout layout = new SuperSwipeRefreshLayout(app, null);
        ListView list = new ListView(app);
        list.setAdapter(new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        layout.addView(list);
        View header = new View(app);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        layout.setHeaderView(header);
        // Push-to-load is off, so the drag only takes the pull-down path.
        layout.setPushLoadEnable(false);
        layout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
                // 首页在刷新回调里立即收起头部
                layout.setRefreshing(false);
            }

            @Override
            public void onPullDistance(int distance) {
                distances.add(distance);
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });
        // A 480×800 measure and layout gives the list and the header their sizes before the
        // touches.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);

        long t = SystemClock.uptimeMillis();
        // Index 0 is sent as DOWN and the rest as MOVE, for 400 px of finger travel.
        float[] ys = {100, 200, 300, 400, 500};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        // The final pull distance is greater than the 100 px header height.
        assertTrue(distances.get(distances.size() - 1) > 100);
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
        // Releasing past the header fires onRefresh exactly once.
        assertEquals(1, refreshes);
        // One second of idling lets the header finish going back, and its last reported distance
        // is 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, (int) distances.get(distances.size() - 1));
    }
}

/*
 * Robolectric tests for SwipeMenuListView pull-down refresh, pull-up load-more with its no-more
 * state, and the position reported by a swipe menu. setUp puts a three-row list in an Activity,
 * enables both pulls, counts the listener calls and lays it out at 480×800. Touches go straight to
 * dispatchTouchEvent, and after each step the looper is idled and the layout run again so header
 * and footer sizes settle.
 */
package com.selrovex.frame.component;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwipeMenuListViewTest {

    private SwipeMenuListView listView;
    /**
     * Counts onDTListRefresh calls.
     */
    private int refreshes;
    /**
     * Counts onDTListLoadMore calls.
     */
    private int loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new SwipeMenuListView(activity, null);
        activity.setContentView(listView);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new OnWheelViewListener() {
            @Override
            public void onDTListRefresh() {
                refreshes++;
            }

            @Override
            public void onDTListLoadMore() {
                loads++;
            }
        });
        // A first layout gives the list its rows before any drag.
        layout();
    }

    private void layout() {
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);
    }

    /** Drags from y0 to y1 in a few moves and releases. */
    private void drag(float y0, float y1) {
        // All events share one timestamp; only the action and position matter to these gestures.
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, y0);
        for (int i = 1; i <= 4; i++) {
            // Four evenly spaced moves: from 20 to 400 they land at 115, 210, 305 and 400.
            touch(t, MotionEvent.ACTION_MOVE, y0 + (y1 - y0) * i / 4);
            // Laying out between moves applies any header or footer height set by the previous
            // move.
            layout();
        }
        touch(t, MotionEvent.ACTION_UP, y1);
        // One second of idling after the release lets any scroll-back finish before the counts are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout();
    }

    private void touch(long t, int action, float y) {
        touch(t, action, 100, y);
    }

    private void touch(long t, int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
        listView.dispatchTouchEvent(ev);
        // The event goes back to the MotionEvent pool once it has been dispatched.
        ev.recycle();
    }

    @Test
    public void pullDownRefreshesOnceUntilStopped() {
        drag(20, 400);
        // A 380 px pull down starts exactly one refresh.
        assertEquals(1, refreshes);
        // 刷新中再次下拉不会重复回调
        drag(20, 400);
        assertEquals(1, refreshes);
        // stopRefresh ends the refresh; after settling, child 0, the header, has height 0.
        listView.stopRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout();
        assertEquals(0, listView.getChildAt(0).getHeight());
        drag(20, 400);
        // Once stopped, a new pull refreshes again.
        assertEquals(2, refreshes);
        // 禁用后下拉不刷新，头部仍是列表唯一的header
        listView.stopRefresh();
        listView.setPullRefreshEnable(false);
        drag(20, 400);
        assertEquals(2, refreshes);
        // Turning refresh off leaves a single header in the list.
        assertEquals(1, listView.getHeaderViewsCount());
    }

    @Test
    public void pullUpLoadsMoreUntilNoMore() {
        // A 280 px pull up loads more and does not count as a refresh.
        drag(300, 20);
        assertEquals(1, loads);
        assertEquals(0, refreshes);
        listView.stopLoadMore();
        // stopLoadMore allows the next pull up to load again.
        drag(300, 20);
        assertEquals(2, loads);
        listView.setNoMore();
        // After setNoMore a pull up makes no load call.
        drag(300, 20);
        assertEquals(2, loads);
        // 重新开启加载更多（下拉刷新时调用者这样做）清除“没有更多”
        listView.setPullLoadEnable(true);
        drag(300, 20);
        assertEquals(3, loads);
    }

    @Test
    public void menuOfSwipedRowReportsAdapterPosition() {
        // Holds the reported position and menu index; -1 means no callback came.
        final int[] clicked = {-1, -1};
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(listView.getContext());
                // The menu is 90 px wide, so once open it covers x 390–480 on the right of the 480
                // px list.
                item.setWidth(90);
                item.setTitle("删除");
                menu.addMenuItem(item);
            }

            @Override
            public boolean isSwipeEnable(int position) {
                // Row 0 cannot be swiped; the loop below checks that it gives no callback.
                return position != 0;
            }
        });
        listView.setSwipeMenuEnable(true);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                clicked[0] = position;
                clicked[1] = index;
                return false;
            }
        });
        listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        layout();
        // 第二行（适配器位置1）的中线
        View row = listView.getChildAt(2);
        float y = (row.getTop() + row.getBottom()) / 2f;
        // A point 5 px below the top of the first data row.
        float first = listView.getChildAt(1).getTop() + 5;
        long t = SystemClock.uptimeMillis();
        // 第一行不可侧滑：向左滑后点菜单区域没有回调
        for (float rowY : new float[]{first, y}) {
            // A 200 px swipe left, from x 300 to 100, is wider than the 90 px menu.
            touch(t, MotionEvent.ACTION_DOWN, 300, rowY);
            touch(t, MotionEvent.ACTION_MOVE, 250, rowY);
            touch(t, MotionEvent.ACTION_MOVE, 100, rowY);
            touch(t, MotionEvent.ACTION_UP, 100, rowY);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            layout();
        }
        // A tap at x 440 falls inside the open menu of position 1.
        touch(t, MotionEvent.ACTION_DOWN, 440, y);
        touch(t, MotionEvent.ACTION_UP, 440, y);
        shadowOf(Looper.getMainLooper()).idle();
        // The reported position is the adapter position, 1 and not child index 2, and the index is
        // the first menu item.
        assertEquals(1, clicked[0]);
        assertEquals(0, clicked[1]);
    }
}

/*
 * Tests the gesture lock view on a 300 by 300 layout. The draw helper treats that layout as a 3 by
 * 3 grid of 100-pixel cells, numbered row by row from 0. Each draw sends a down, one move per
 * further cell and an up at the corner. The listener keeps the last completed password and index
 * list and counts starts. The tests cover ordered reporting, points passed over being joined in,
 * revisits being ignored, and a touch that hits no point.
 */
package com.selrovex.gesturelibrary;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selrovex.gesturelibrary.listener.OnGestureLockListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GestureLockViewTest {

    private GestureLockView view;
    private String password;
    private List<Integer> indices;
    /**
     * Counts onStarted calls, so the tests can check one start per gesture.
     */
    private int started;

    @Before
    public void setUp() {
        view = new GestureLockView(RuntimeEnvironment.getApplication(), null);
        view.setRadiusRatio(0.6f);
        // Measured and laid out by hand because the view is never attached to a window. The
        // arithmetic in draw assumes exactly these 300 pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setGestureLockListener(new OnGestureLockListener() {
            @Override
            public void onStarted() {
                started++;
            }

            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onComplete(String pwd, List<Integer> list) {
                password = pwd;
                indices = list;
            }
        });
    }

    /** Touches down on the first cell, moves through the others (cells of 100 px) and releases. */
    private void draw(int... cells) {
        long t = SystemClock.uptimeMillis();
        List<MotionEvent> events = new ArrayList<>();
        for (int i = 0; i < cells.length; i++) {
            // Cell centres are found from column = index % 3 and row = index / 3, each times 100
            // plus 50. For example, cell 5 is column 2, row 1, and lies at (250, 150).
            float x = cells[i] % 3 * 100 + 50;
            float y = cells[i] / 3 * 100 + 50;
            events.add(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up is sent at (0, 0); the tests expect the pattern to be reported on release
        // regardless of that position.
        events.add(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        for (MotionEvent ev : events) {
            view.dispatchTouchEvent(ev);
        }
    }

    @Test
    public void reportsDrawnPatternInOrder() {
        draw(6, 3, 0, 1, 5);
        assertEquals("63015", password);
        assertEquals(Arrays.asList(6, 3, 0, 1, 5), indices);
        // One down-to-up gesture triggers onStarted exactly once.
        assertEquals(1, started);
    }

    @Test
    public void passedOverPointJoinsAndRevisitCountsOnce() {
        // 0→8跨过4，8→2跨过5，再经过4不重复
        draw(0, 8, 4, 2);
        assertEquals("04852", password);
        // A second draw starts a fresh pattern. Going from 2 to 0 passes over 1, so 1 is joined at
        // that point, and the final touch on 1 adds nothing, giving 210.
        draw(2, 0, 1);
        assertEquals("210", password);
    }

    @Test
    public void touchMissingEveryPointReportsEmptyPassword() {
        draw(4);
        assertEquals("4", password);
        // 按下和抬起都不在点上
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        // A gesture that touches no point still completes, reporting an empty password and an
        // empty index list.
        assertEquals("", password);
        assertEquals(0, indices.size());
    }
}

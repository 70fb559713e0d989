/*
 * Checks the download progress dialog from PopDownloadProgressUtil, which showPopWin opens and
 * ShadowDialog.getLatestDialog finds. Each test counts OnCancelListener calls in a one-element
 * array. The first test drives setProgress and the back keys. The second clicks the cancel view.
 */
package com.selrovex.frame.util;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.selrovex.frame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopDownloadProgressUtilTest {

    /**
     * 下载进度弹框：不可取消，进度到100时自动关闭（调用方下载完成后不再关闭它）
     */
    @Test
    public void progressShowsAndClosesAtHundred() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An array holds the counter so the anonymous listener can increment it. Here it must stay
        // 0, because reaching 100 closes the dialog without reporting a cancel.
        final int[] cancels = {0};
        PopDownloadProgressUtil util = PopDownloadProgressUtil.getNewInstance();
        util.showPopWin(activity, new PopDownloadProgressUtil.OnCancelListener() {
            @Override
            public void cancel() {
                cancels[0]++;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.pop_download_progress_bar);
        util.setProgress(42);
        assertEquals(42, bar.getProgress());
        assertTrue(dialog.isShowing());
        // Both the activity's back press and the dialog's back press are tried, and the dialog
        // must still be showing after both, so neither route dismisses it mid-download.
        activity.onBackPressed();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        util.setProgress(100);
        assertFalse(dialog.isShowing());
        // A second setProgress(100) on the already closed dialog must neither throw nor fire the
        // cancel callback.
        util.setProgress(100);
        assertEquals(0, cancels[0]);
    }

    /**
     * 点取消：关闭弹框并回调一次cancel（调用方据此停止下载）
     */
    @Test
    public void cancelClosesAndTellsTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] cancels = {0};
        PopDownloadProgressUtil util = PopDownloadProgressUtil.getNewInstance();
        util.showPopWin(activity, new PopDownloadProgressUtil.OnCancelListener() {
            @Override
            public void cancel() {
                cancels[0]++;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // One click both dismisses the dialog and calls cancel exactly once.
        dialog.findViewById(R.id.pop_download_progress_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, cancels[0]);
    }
}

/*
 * Runs the standard video player through play, fullscreen, back press, the close click and
 * release. ShadowMediaPlayer gets media info for the path, and the player is the second child of a
 * LinearLayout. A listener records playing and exit events in order. backPress and
 * releaseAllVideos are called on the class, not on the player instance.
 */
package com.selrovex.frame.util.jcvideoplayerlib;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovex.frame.R;
import com.selrovex.frame.util.jcvideoplayerlib.customview.JCVideoPlayerStandard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 录像回放：播放报告状态，全屏时返回键先退出全屏并放回原处，关闭按钮请宿主关闭，释放后回到初始状态
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JCVideoPlayerTest {

    @Test
    public void playFullscreenBackAndRelease() {
        String path = "/sdcard/jzrealestateregistrationapp/videos/verify.mp4";
        // Registers a 5000 ms duration with a 0 ms preparation delay for this data source, so the
        // shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        // The TextView goes first, so the player sits at index 1, the slot it must return to after
        // fullscreen.
        root.addView(new TextView(activity));
        JCVideoPlayerStandard player = new JCVideoPlayerStandard(activity, null);
        root.addView(player, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        activity.setContentView(root);

        final List<String> events = new ArrayList<>();
        player.setmOnPlayingListener(new JCVideoPlayer.OnPlayingListener() {
            @Override
            public void getValue(boolean isPlaying) {
                events.add("playing " + isPlaying);
            }

            @Override
            public void exit() {
                events.add("exit");
            }
        });
        assertTrue(player.setUp(path, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, ""));
        player.isOnlyTinyScreen();
        JCVideoPlayer.setJcBuriedPoint(new MyJCBuriedPointStandard());
        player.startPlayLogic();
        // Idling runs the posted prepare and start callbacks before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JCVideoPlayer.CURRENT_STATE_PLAYING, player.currentState);

        // 不在全屏时返回键不处理
        assertFalse(JCVideoPlayer.backPress());
        // Entering fullscreen reparents the player under android.R.id.content.
        player.enterFullscreen(0);
        assertSame(activity.findViewById(android.R.id.content), player.getParent());
        // The first back press leaves fullscreen and returns true, putting the player back into
        // root at index 1. A second press, with no fullscreen left, returns false.
        assertTrue(JCVideoPlayer.backPress());
        assertSame(root, player.getParent());
        assertEquals(1, root.indexOfChild(player));
        assertFalse(JCVideoPlayer.backPress());

        // The close view must report exit to the host, right after the single "playing true" event
        // from start.
        player.findViewById(R.id.jc_back).performClick();
        assertEquals(Arrays.asList("playing true", "exit"), events);

        // Release returns the player to its initial state.
        JCVideoPlayer.releaseAllVideos();
        assertEquals(JCVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
    }
}

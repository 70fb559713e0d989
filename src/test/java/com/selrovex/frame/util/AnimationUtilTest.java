/*
 * Tests for the loading animation driven by AnimationUtil and for the Code captcha. The animation
 * swaps the ImageView background through frames sp1 to sp44, one every 50 ms of main looper time.
 * frame() reads which drawable resource the current background came from, so the tests can step
 * the looper and name each frame. Closing the loading dialog, or removing the animation, must
 * clear the background, and a removed view must be able to play again from the start.
 */
package com.selrovex.frame.util;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.activity.mine.FunctionIntroductionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * loading 框的逐帧动画（sp1..sp44，每50毫秒一帧，关闭时清除）；图形验证码（100×35，4位 2-9 的数字）
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationUtilTest {

    /**
     * Needs a background to be set; the result is the drawable's resource id.
     */
    private static int frame(ImageView view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void loadingSpinnerCyclesFramesUntilDismissed() {
        FunctionIntroductionActivity act = Robolectric.buildActivity(FunctionIntroductionActivity.class).setup().get();
        act.showProgress();
        ImageView spinner = act.progress.findViewById(R.id.loading);
        java.util.Set<String> frames = new java.util.HashSet<>();
        // 44 steps of 50 ms collect 44 distinct names, so each frame is shown once per cycle.
        for (int i = 0; i < 44; i++) {
            frames.add(act.getResources().getResourceEntryName(frame(spinner)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(44, frames.size());
        assertTrue(frames.contains("sp1") && frames.contains("sp44"));
        // Hiding the dialog must stop the animation and leave no background.
        act.hideProgress();
        assertNull(spinner.getBackground());
    }

    @Test
    public void singletonPlaysAgainAfterRemove() {
        ImageView view = new ImageView(Robolectric.buildActivity(FunctionIntroductionActivity.class).setup().get());
        // Play, remove, play on the shared instance: the second play must start over.
        AnimationUtil.getInstance().playAnimation(view);
        AnimationUtil.getInstance().removeAnimation(view);
        AnimationUtil.getInstance().playAnimation(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // One 50 ms step after restarting is at sp2, so the replay began at sp1.
        assertEquals("sp2", view.getResources().getResourceEntryName(frame(view)));
        AnimationUtil.getInstance().removeAnimation(view);
    }

    @Test
    public void captchaBitmapAndCode() {
        // The code is read after the bitmap is drawn; the test expects four digits from 2 to 9 and
        // a 100×35 image.
        Bitmap bitmap = Code.getInstance().createBitmap();
        assertEquals(100, bitmap.getWidth());
        assertEquals(35, bitmap.getHeight());
        assertTrue(Code.getInstance().getCode(), Code.getInstance().getCode().matches("[2-9]{4}"));
    }
}

/*
 * Drives the evidence-video screen from the second main tab. The web page calls takeVideo through
 * the JS bridge, the test builds RecordVideoActivity from the intent that call starts, and it then
 * plays the system's part by firing the preview surface callbacks and writing the file a recorder
 * would produce. openFromPage sets up cameras and permissions, stores the tab's web view in wv and
 * the controller in screen, and runs first in every test. The tests cover upload with the reply
 * "ok", a missing front camera, background mid-recording, sensor cleanup and leaving without
 * upload.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.constants.Constants;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.tab.MainTabActivity;
import com.selrovex.jzrealestateregistrationapp.tab.Tab2Activity;
import com.selrovex.jzrealestateregistrationapp.utils.dsbridge.DWebView;
import com.selrovex.jzrealestateregistrationapp.utils.h5.H5Page;
import com.selrovex.standin.StandInServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 录制证据视频：页面经 js 桥 takeVideo 打开录像页，录制、完成、提交，服务器存下视频后页面得到 "ok"
 */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    @After
    public void backToHomeTab() {
        MainTabActivity.tabId = 0;
    }

    /**
     * Set by openFromPage; its last evaluated script carries the reply sent back to the page.
     */
    private DWebView wv;
    /**
     * Kept so a test can take the activity through pause, stop and destroy after setup.
     */
    private ActivityController<RecordVideoActivity> screen;

    /** “我的办件”标签页的网页调用 takeVideo，打开录像页；手机有 cameras 个摄像头 */
    private RecordVideoActivity openFromPage(int cameras) throws Exception {
        // 后置 0 号、前置 1 号摄像头
        ShadowCamera.clearCameraInfo();
        // Each camera's facing equals its id, so cameras = 1 registers only the back camera and
        // cameras = 2 adds a front one.
        for (int id = 0; id < cameras; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Granted up front so the activity finds storage, camera and audio permissions already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainTabActivity.tabId = 1;
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        StandInServerRule.idleUntil(() -> !StringUtil.isEmpty(WhawkApplication.userInfoSave.docViewUrl));
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof Tab2Activity) {
                wv = (DWebView) f.getView().findViewById(R.id.webView);
            }
        }
        // videoMinTime 1 is what the completeRecord waits below depend on; onlyOrderId ORD-7 comes
        // back as the prefix of the stored file name.
        H5Page.call(wv, "takeVideo", "{\"videoMinTime\":\"1\",\"videoTime\":\"30\",\"videoDes\":\"本人自愿申请登记\",\"onlyOrderId\":\"ORD-7\"}");
        StandInServerRule.idleUntil(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(RecordVideoActivity.class, intent).setup();
        return screen.get();
    }

    /** 系统建好（created）或销毁预览画面 */
    private static void surface(RecordVideoActivity act, boolean created) {
        SurfaceView view = act.findViewById(R.id.surfaceView);
        // Robolectric creates no real surface, so every callback the activity registered on the
        // shadow holder is invoked by hand with the view's holder.
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) cb.surfaceCreated(view.getHolder());
            else cb.surfaceDestroyed(view.getHolder());
        }
    }

    @Test
    public void recordedVideoIsUploadedAndPageGetsOk() throws Exception {
        RecordVideoActivity act = openFromPage(2);
        assertEquals("本人自愿申请登记", ((TextView) act.findViewById(R.id.videoDes)).getText().toString());
        surface(act, true);

        act.findViewById(R.id.ll_start).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.again).getVisibility());
        // 录像机写入的文件
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        String path = Constants.SDCARD_VIDEO_PATH + "verify.mp4";
        // The bytes go where the activity looks for the recording, and media info with a 2000 ms
        // duration lets the preview player accept that path.
        Files.write(new File(path).toPath(), video);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));

        // 到了最短时长才可完成
        final View complete = act.findViewById(R.id.completeRecord);
        StandInServerRule.idleUntil(() -> complete.getVisibility() == View.VISIBLE);
        // lastClickTime is cleared before each click so an earlier click's time is not carried
        // into this one.
        act.lastClickTime = 0;
        complete.performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.jc_video).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.submit).getVisibility());

        act.lastClickTime = 0;
        act.findViewById(R.id.submit).performClick();
        // Submitting uploads the file, and the activity finishes only after that, so the page
        // reply and the server's files are checked only after this wait.
        StandInServerRule.idleUntil(() -> act.isFinishing());
        assertTrue(act.isFinishing());
        assertEquals("cb({\"code\":0,\"data\":\"ok\"}.data);delete window.cb", shadowOf(wv).getLastEvaluatedJavascript());
        // The server keeps uploads under videos in its work folder; exactly one file, its name
        // starting with ORD-7_ and holding the same twelve bytes, must be there.
        File[] stored = new File(server.work.getRoot(), "videos").listFiles();
        assertEquals(1, stored.length);
        assertTrue(stored[0].getName().startsWith("ORD-7_"));
        assertArrayEquals(video, Files.readAllBytes(stored[0].toPath()));
    }

    /** 没有前置摄像头：点两次开始都不录制，也不出错 */
    @Test
    public void startWithoutFrontCameraDoesNothing() throws Exception {
        RecordVideoActivity act = openFromPage(1);
        surface(act, true);
        act.findViewById(R.id.ll_start).performClick();
        act.lastClickTime = 0;
        // With only the back camera present, neither click starts recording, so ll_start stays
        // visible.
        act.findViewById(R.id.ll_start).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_start).getVisibility());
    }

    /** 录制中切到后台：录制和倒计时一起停下，回到前台重新录制 */
    @Test
    public void backgroundStopsCountdownAndReturnRecordsAgain() throws Exception {
        RecordVideoActivity act = openFromPage(2);
        surface(act, true);
        act.findViewById(R.id.ll_start).performClick();
        // Destroying the surface, as happens when the app goes to background, must stop both
        // recording and countdown.
        surface(act, false);
        // The 2.5 s real wait plus a looper idle passes the minimum of 1, so completeRecord would
        // be showing if the countdown had kept running.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        View complete = act.findViewById(R.id.completeRecord);
        assertEquals(View.GONE, complete.getVisibility());

        // Re-creating the surface restarts recording, and completeRecord appears once the minimum
        // is reached again.
        surface(act, true);
        StandInServerRule.idleUntil(() -> complete.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, complete.getVisibility());
    }

    /** 预览没在播放（出错结束）时关闭页面：重力感应监听也注销 */
    @Test
    public void closingAfterPreviewRemovesSensorListener() throws Exception {
        RecordVideoActivity act = openFromPage(2);
        surface(act, true);
        act.findViewById(R.id.ll_start).performClick();
        View complete = act.findViewById(R.id.completeRecord);
        StandInServerRule.idleUntil(() -> complete.getVisibility() == View.VISIBLE);
        act.lastClickTime = 0;
        complete.performClick();
        SensorManager sensors = act.getSystemService(SensorManager.class);
        // The preview after completion registers one sensor listener; destroying through the
        // controller must remove it even though playback is no longer running.
        assertEquals(1, shadowOf(sensors).getListeners().size());

        screen.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /** 未上传就返回：页面得到 "" */
    @Test
    public void leavingWithoutUploadAnswersEmpty() throws Exception {
        RecordVideoActivity act = openFromPage(2);
        // Back is pressed before any recording, so the page must be answered with an empty data
        // string.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(act.isFinishing());
        assertEquals("cb({\"code\":0,\"data\":\"\"}.data);delete window.cb", shadowOf(wv).getLastEvaluatedJavascript());
    }
}

/*
 * Records a front-camera video under a countdown, plays it back for review, and uploads it for an
 * order. init reads the time limits from the intent and registers for surface events.
 * surfaceCreated or the permission callbacks open the camera through initCamera. start sets up a
 * MediaRecorder that writes to a fixed file, and recordCountDown ticks once a second on the UI
 * thread: it shows the complete button after the minimum time and stops recording at the maximum.
 * stop releases both the recorder and the camera, so initCamera must run again before the next
 * start. initVideo previews the file and doSubmit uploads it, reporting the outcome through
 * GDApplication.handler.
 */
package com.selrovex.jzrealestateregistrationapp.activity.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.BaseRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.request.MapRequest;
import com.selrovex.frame.statebar.StatusBarUtil;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.jcvideoplayerlib.JCVideoPlayer;
import com.selrovex.frame.util.jcvideoplayerlib.MyJCBuriedPointStandard;
import com.selrovex.frame.util.jcvideoplayerlib.customview.JCVideoPlayerStandard;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.application.GDApplication;
import com.selrovex.jzrealestateregistrationapp.utils.CameraUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Countdown state, recorder and camera are shared by the click handlers, the surface callbacks and
 * the timer task; the task touches them only through runOnUiThread, so every change happens on the
 * UI thread.
 */
@Inject(R.layout.a_record_video)
public class RecordVideoActivity extends ClickActivity implements SurfaceHolder.Callback, EasyPermissions.PermissionCallbacks {

    private static final String TAG = RecordVideoActivity.class.getSimpleName();

    @Inject(value = R.id.surfaceView)
    private SurfaceView surfaceView;

    /**
     * 状态栏
     */
    @Inject(value = R.id.stateView)
    private View stateView;

    /**
     * 时间
     */
    @Inject(value = R.id.timeCountText)
    private TextView tv_timeCountText;
    /**
     * 时间
     */
    @Inject(value = R.id.timeCount)
    private TextView tv_timeCount;
    /**
     * 预览窗口
     */
    @Inject(value = R.id.jc_video)
    private JCVideoPlayerStandard jcVideoPlayerStandard;
    /**
     * 视频检查项
     */
    @Inject(value = R.id.videoDes)
    private TextView tv_videoDes;

    /**
     * nav_left
     */
    @Inject(value = R.id.nav_left, click = true)
    private LinearLayout ll_nav_left;
    /**
     * 开始录制
     */
    @Inject(value = R.id.ll_start, click = true)
    private LinearLayout ll_start;
    /**
     * 重新录制
     */
    @Inject(value = R.id.again, click = true)
    private LinearLayout ll_again;
    /**
     * 完成录制
     */
    @Inject(value = R.id.completeRecord, click = true)
    private LinearLayout ll_completeRecord;

    /**
     * 提交
     */
    @Inject(value = R.id.submit, click = true)
    private LinearLayout ll_submit;

    /**
     * 检查项
     */
    private String videoDes;
    /**
     * onlyOrderId
     */
    private String onlyOrderId;
    /**
     * videoTime
     */
    private int videoTime;
    /**
     * videoMinTime
     */
    private int videoMinTime;
    /**
     * 录制时间
     */
    private int recordTotalTime = 30;
    /**
     * 禁用时间
     */
    private int disableTotalTime = 1;
    /**
     * Non-null only from recordCountDown until cancelRecordTimer, so surfaceDestroyed reads it to
     * tell whether a recording was running.
     */
    private Timer recordTimer;
    private TimerTask recordTimerTask;

    private SurfaceHolder surfaceHolder;
    /**
     * Screen size in pixels, passed to CameraUtils to pick preview and picture sizes.
     */
    private Point mScreenResolution; // 屏幕长宽

    private MediaRecorder mediaRecorder;
    private int videoWidth;
    private int videoHeight;
    private Camera mCamera;

    /**
     * Set by start and then read by the preview and by the upload; every start reuses the same
     * path.
     */
    private String mVideoPath;

    /**
     * Kept in a field so onDestroy can hide the loading indicator of an upload still in flight.
     */
    private MapRequest mapRequest;

    /**
     * Updated by the player's listener and by initVideo; the back key closes the preview when it
     * is true and leaves the screen when it is false.
     */
    private boolean isPlaying;

    /**
     * Set when the surface goes away during a recording, so surfaceCreated restarts the recording
     * from the full times.
     */
    private boolean isRecordBreak;

    /***视频播放配置*/

    private SensorManager sensorManager;
    private JCVideoPlayer.JCAutoFullscreenListener sensorEventListener;

    /**
     * All four must be held before the camera opens or recording starts; both checks pass the
     * whole array.
     */
    private String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,};

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        // The status bar becomes transparent here, and init then sizes stateView to the bar's
        // height to stand in for it.
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.nav_left:
                // An empty result marks a cancel, unlike the "ok" sent after a successful upload.
                GDApplication.handler.complete("");
                finish();
                break;
            case R.id.ll_start:
                doStart();
                break;
            case R.id.again:
                // Leaves any player fullscreen and closes the preview before the camera is
                // reopened for a new take.
                JCVideoPlayer.backPress();
                if (isPlaying) {
                    closeVideo();
                }
                cancelRecordTimer();
                stop();
                // Restores both counters from the intent values, because the previous countdown
                // has used them up.
                recordTotalTime = videoTime;
                disableTotalTime = videoMinTime;
                // stop released the camera, so it has to be reopened before doStart can record.
                initCamera();
                doStart();
                break;
            case R.id.completeRecord:
                ll_completeRecord.setVisibility(View.GONE);
                cancelRecordTimer();
                stop();
                // Plays back the file just finished; the submit button appears inside initVideo.
                initVideo(mVideoPath);
                break;
            case R.id.submit:
                doSubmit();
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void init() {

        LinearLayout.LayoutParams rlParams = (LinearLayout.LayoutParams) stateView.getLayoutParams();
        rlParams.height = StatusBarUtil.getStatusBarHeight(mContext);
        stateView.setLayoutParams(rlParams);


        // Missing extras fall back to the field defaults: 1 second minimum and 30 seconds maximum.
        // The copies in videoMinTime and videoTime are kept so later takes can reset the counters.
        videoMinTime = getIntent().getIntExtra("videoMinTime", disableTotalTime);
        disableTotalTime = videoMinTime;
        videoTime = getIntent().getIntExtra("videoTime", recordTotalTime);
        recordTotalTime = videoTime;
        videoDes = getIntent().getStringExtra("videoDes");
        onlyOrderId = getIntent().getStringExtra("onlyOrderId");
        tv_timeCountText.setText("请于" + recordTotalTime + "秒内对着镜头读出以下文字内容并录制视频：");
        if (StringUtil.isNotEmpty(videoDes)) {
            tv_videoDes.setText(videoDes);
        }

        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point theScreenResolution = new Point();
        display.getSize(theScreenResolution);
        mScreenResolution = theScreenResolution;

        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        // Needed for camera preview only on old platform versions; newer ones ignore it.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // The camera opens only with every permission held; otherwise the request uses code 123,
        // and onPermissionsGranted opens the camera and starts recording.
        if (EasyPermissions.hasPermissions(RecordVideoActivity.this, permissions)) {
            initCamera();
            // Restarts an interrupted recording from the full limits, which overwrites the partial
            // file.
            if (isRecordBreak) {
                isRecordBreak = false;
                recordTotalTime = videoTime;
                disableTotalTime = videoMinTime;
                start();
            }
        } else {
            EasyPermissions.requestPermissions(RecordVideoActivity.this,
                    getString(R.string.app_name) + "需要您的授权才能正常使用录制视频功能，是否继续？", 123, permissions);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 释放摄像头
        surfaceView = null;
        // surfaceHolder is cleared so a later surfaceCreated supplies the new holder to initCamera
        // and start.
        surfaceHolder = null;
        surfaceView = null;
        // A recording in progress stops with its countdown, and starts again with the surface.
        isRecordBreak = recordTimer != null;
        cancelRecordTimer();
        stop();
    }

    /**
     * 初始化Camera
     */

    private void initCamera() {
        if (!checkFrontCamera()) {
            toastWarning("无前置摄像头");
            return;
        }
        // The camera is opened once and then reused until stop releases it and sets it to null.
        if (mCamera == null) {
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT); // 1--前置，0--后置
            // Rotates the preview 90 degrees so it shows upright in portrait.
            mCamera.setDisplayOrientation(90);
        }
        if (mCamera != null) {
            try {
                // An IOException here is only logged, which leaves the camera open but without a
                // preview.
                mCamera.setPreviewDisplay(surfaceHolder);
                Camera.Parameters parameters = mCamera.getParameters();
                Point bestPreviewSizeValue = CameraUtils.findBestPreviewSizeValue(parameters, mScreenResolution);
                videoWidth = bestPreviewSizeValue.x;
                videoHeight = bestPreviewSizeValue.y;
                parameters.setPreviewSize(bestPreviewSizeValue.x, bestPreviewSizeValue.y);

                Point bestPictureSizeValue = CameraUtils.findBestPictureSizeValue(parameters, mScreenResolution);
                parameters.setPictureSize(bestPictureSizeValue.x, bestPictureSizeValue.y);

                parameters.setJpegQuality(100);
                mCamera.setParameters(parameters);
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Scans each camera's info and returns true at the first front-facing one; with zero cameras
     * it returns false.
     */
    private boolean checkFrontCamera() {
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
                return true;
            }
        }
        return false;
    }

    private void doStart() {
        if (EasyPermissions.hasPermissions(RecordVideoActivity.this, permissions)) {
            start();
        } else {
            EasyPermissions.requestPermissions(RecordVideoActivity.this,
                    getString(R.string.app_name) + "需要您的授权才能正常使用录制视频功能，是否继续？", 123, permissions);
        }
    }

    /**
     * 提交
     */
    private void doSubmit() {
        // Stops any recording still running so the file is finished before it is uploaded.
        cancelRecordTimer();
        stop();

        new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onTimeout() {
            }

            @Override
            public void onSuccess(List<Map<String, Object>> data) {
                Map<String, Object> map = GsonUtil.jsonToObject(StringUtil.toString(data.get(0).get("PV")), new TypeToken<Map<String, Object>>() {
                });
                if (map != null) {
                    if (StringUtil.toBoolean(map.get("Result"))) {
                        toastSuccess("上传成功！");
                        GDApplication.handler.complete("ok");
                        finish();
                    } else {
                        toastError(StringUtil.toString(map.get("Msg")));
                    }
                }
            }

        });

        mapRequest = new MapRequest(mContext, new BaseRequest.CallBack<Map<String, Object>>() {
            @Override
            public void onTimeout() {

            }

            @Override
            public void onError(int statusCode, Object error) {

            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                if (data != null) {
                    if (StringUtil.toBoolean(data.get("Result"))) {
                        toastSuccess("上传成功！");
                        GDApplication.handler.complete("ok");
                        finish();
                    } else {
                        toastError(StringUtil.toString(data.get("Msg")));
                    }
                }
            }
        });

        // Sends the file as the "video" part along with onlyOrderId. Only a Result of true closes
        // the screen with "ok"; otherwise Msg is shown, and a timeout or an error does nothing.
        mapRequest.requestCustomerByFile(userInfoSave.docViewUrl + "/FileOperate/SaveEvidenceVideo", "video", new File(mVideoPath),
                "onlyOrderId", onlyOrderId);

    }

    /**
     * 开始录制
     */
    private void start() {
        // The fixed file name means each take replaces the previous one, and the delete just below
        // clears any old copy before recording.
        mVideoPath = Constants.SDCARD_VIDEO_PATH + "verify.mp4";
        String videoDir = Constants.SDCARD_VIDEO_PATH;

        File file = new File(videoDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        File video = new File(mVideoPath);
        if (video.exists()) video.delete();

        // stop always sets the recorder to null, so each take after a stop builds and configures a
        // new one here.
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
            // Without an open camera, for example when no front camera was found, the new recorder
            // is released and nothing is recorded or shown.
            if (mCamera == null) {
                mediaRecorder.release();
                mediaRecorder = null;
                return;
            }
            mediaRecorder.setCamera(mCamera);

            // 这两项需要放在setOutputFormat之前
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // 设置输出文件的格式、视频编码和音频编码
            mediaRecorder.setOrientationHint(270);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 设置视频录制的分辨率。必须放在设置编码和格式的后面，否则报错
            mediaRecorder.setVideoSize(640, 480);
            // 3 × 640 × 480 gives 921,600 bits per second.
            mediaRecorder.setVideoEncodingBitRate(3 * 640 * 480);
            // 设置视频文件输出的路径
            mediaRecorder.setOutputFile(mVideoPath);
            // 设置捕获视频图像的预览界面
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        }
        // unlock lets the media service take over the camera; prepare fails if this process still
        // holds the camera lock.
        mCamera.lock();
        mCamera.unlock();
        try {
            // If prepare or start throws, the error is only logged and no countdown begins, so the
            // buttons stay as they were.
            mediaRecorder.prepare();
            mediaRecorder.start();
            //启动录制倒计时
            recordCountDown();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 停止录制
     */
    private void stop() {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {
                // stop throws a RuntimeException when no valid data was recorded, such as right
                // after start; catching it lets release still run.
                mediaRecorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mCamera != null) {
            // The camera is released along with the recorder, so initCamera must run before any
            // new recording.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 录制倒计时
     */
    @SuppressLint("SetTextI18n")
    private void recordCountDown() {
        // Switches to the recording layout: restart shown, start and submit hidden, and complete
        // hidden until the minimum time passes.
        ll_start.setVisibility(View.GONE);
        ll_again.setVisibility(View.VISIBLE);
        ll_completeRecord.setVisibility(View.GONE);
        ll_submit.setVisibility(View.GONE);
        tv_timeCount.setVisibility(View.VISIBLE);
        // A daemon timer, so its thread does not keep the process alive.
        recordTimer = new Timer(true);
        // Each tick decrements before it displays, and the first tick fires at once, so both
        // counters are raised by one first. With 30 seconds, 31 becomes 30 at once and is
        // displayed as "30s", then reaches 0 thirty ticks later.
        recordTotalTime = recordTotalTime + 1;
        disableTotalTime = disableTotalTime + 1;
        recordTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void run() {
                        recordTotalTime = recordTotalTime - 1;
                        disableTotalTime = disableTotalTime - 1;
                        tv_timeCount.setText(StringUtil.toString(recordTotalTime) + "s");
                        // With the default minimum of 1, the counter goes 2, then 1 on the first
                        // tick, then 0 one second later, when complete appears. A minimum of 0
                        // shows it on the first tick.
                        if (disableTotalTime == 0) {
                            ll_completeRecord.setVisibility(View.VISIBLE);
                        }
                        // At 0 the recording stops on its own and the preview opens, just as the
                        // complete button does.
                        if (recordTotalTime == 0) {
                            ll_completeRecord.setVisibility(View.GONE);
                            cancelRecordTimer();
                            stop();
                            initVideo(mVideoPath);
                        }
                    }
                });
            }
        };
        recordTimer.schedule(recordTimerTask, 0, 1000);
    }

    /**
     * Both fields are set to null, which is how surfaceDestroyed knows that no countdown is
     * running.
     */
    private void cancelRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
    }

    /*视频播放*/

    private void initVideo(String videoSrc) {
        // Submit appears only once a recorded file is ready to preview.
        ll_submit.setVisibility(View.VISIBLE);
        jcVideoPlayerStandard.setVisibility(View.VISIBLE);
        jcVideoPlayerStandard.setmOnPlayingListener(new JCVideoPlayer.OnPlayingListener() {
            @Override
            public void getValue(boolean isPlaying) {
                // Keeps the activity's flag in step with the player, so the back key and onDestroy
                // know whether to close the preview.
                RecordVideoActivity.this.isPlaying = isPlaying;
            }

            @Override
            public void exit() {
                closeVideo();
            }
        });
        jcVideoPlayerStandard.setUp(videoSrc, 0, "");
        jcVideoPlayerStandard.isOnlyTinyScreen();
        JCVideoPlayer.setJcBuriedPoint(new MyJCBuriedPointStandard());
        // The accelerometer drives the player's auto-fullscreen. closeVideo, the next preview and
        // onDestroy unregister it.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.unregisterListener(sensorEventListener);
        sensorEventListener = new JCVideoPlayer.JCAutoFullscreenListener();
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        // isPlaying is set ahead of the player's callback, so a second call does not start
        // playback twice; an empty path skips playback.
        if (!isPlaying && StringUtil.isNotEmpty(videoSrc)) {
            isPlaying = true;
            jcVideoPlayerStandard.startPlayLogic();
        }
    }

    // 关闭视频
    private void closeVideo() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        // Releases the player's resources and hides it; recording controls are not touched.
        JCVideoPlayer.releaseAllVideos();
        jcVideoPlayerStandard.setVisibility(View.GONE);
        isPlaying = false;
    }


    /**
     * 析构函数
     */
    @Override
    protected void onDestroy() {
        if (mapRequest != null) {
            // An upload still running keeps its callbacks, but its loading indicator is hidden
            // before the activity goes away.
            mapRequest.hideLoading();
        }
        // Clears the player's state before the accelerometer listener, the countdown, the recorder
        // and the camera are released.
        JCVideoPlayer.backPress();
        if (isPlaying) {
            closeVideo();
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        cancelRecordTimer();
        stop();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // A value below ACTION_UP is ACTION_DOWN, so each back press is handled once and the
            // matching UP is not.
            if (event.getAction() < KeyEvent.ACTION_UP) {
                // The player gets the first chance to handle the key; if it does, the activity
                // neither closes the preview nor finishes.
                if (JCVideoPlayer.backPress()) {
                    return true;
                }
                if (isPlaying) {
                    closeVideo();
                    return true;
                } else {
                    GDApplication.handler.complete("");
                    finish();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        // Only a grant that covers every requested permission opens the camera and starts
        // recording straight away.
        if (permissions.length == perms.size()) {
            initCamera();
            start();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // Any denial closes the screen without reporting a result to GDApplication.handler.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从系统设置页返回
        if (requestCode == 16061) {
            // Returning with every permission opens the camera and starts recording, and otherwise
            // the screen closes.
            if (EasyPermissions.hasPermissions(RecordVideoActivity.this, permissions)) {
                initCamera();
                start();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}

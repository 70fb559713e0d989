/*
 * Base video view that plays one url through a MediaPlayer rendering into a TextureView, which it
 * creates inside the subclass's textureViewContainer. A static currentPlayer marks the single
 * active instance: startPlayLogic releases whichever player was active first, then prepares
 * asynchronously. currentState then moves through PREPARING, PLAYING, PAUSE, AUTO_COMPLETE or
 * ERROR, each change passing through setState to the subclass's onStateChanged. While playing or
 * paused, a main-thread task reports progress every 300 ms. Fullscreen moves this view into the
 * activity's content frame and restores the parent, index, layout params, orientation and system
 * UI flags on exit; the accelerometer listener and backPress drive the same methods.
 */
package com.selrovex.frame.util.jcvideoplayerlib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * 视频播放器基类：MediaPlayer + TextureView，同一时间只有一个播放器在播放（currentPlayer）。
 * 全屏时把播放器移到Activity的内容层并横屏，退出全屏时放回原处。
 * 子类负责界面（JCVideoPlayerStandard）。
 */
public abstract class JCVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final String TAG = "JCVideoPlayer";

    public static final int SCREEN_LAYOUT_NORMAL = 0;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;
    public static final int SCREEN_WINDOW_TINY = 3;

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    // 自动全屏的最小间隔
    private static final long AUTO_FULLSCREEN_INTERVAL = 2000;
    /**
     * Progress polling period in milliseconds.
     */
    private static final long PROGRESS_INTERVAL = 300;

    /** 正在使用的播放器 */
    protected static JCVideoPlayer currentPlayer;
    /**
     * Shared by all players; every analytics callback below is skipped while it is null.
     */
    private static JCBuriedPoint jcBuriedPoint;
    /**
     * Static, so the auto-fullscreen throttle applies across all players, not per view.
     */
    private static long lastAutoFullscreenTime;

    public int currentState = CURRENT_STATE_NORMAL;
    public int currentScreen = SCREEN_LAYOUT_NORMAL;
    /**
     * After setUp this is never null; a null url becomes the empty string.
     */
    public String url = "";
    /**
     * Passed unchanged to every jcBuriedPoint callback.
     */
    public Object[] objects;

    protected OnPlayingListener mOnPlayingListener;

    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    /**
     * Held on purpose so the video frame survives the view being moved; see
     * onSurfaceTextureDestroyed.
     */
    private SurfaceTexture savedSurfaceTexture;
    private Surface surface;
    protected ViewGroup textureViewContainer;

    // 全屏前的位置
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalLayoutParams;
    private int normalOrientation;
    private int normalSystemUiVisibility;

    /**
     * Bound to the main looper so progress callbacks run on the UI thread.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task stops rescheduling once the state leaves PLAYING or PAUSE or the player is
            // released, and setState also removes pending runs.
            if (mediaPlayer != null && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE)) {
                onProgress(getCurrentPositionWhenPlaying(), getDuration());
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init runs from this constructor, before any subclass field initializers, so an
        // initializer on a field that init assigns would overwrite the value.
        init(context);
    }

    /** 初始化界面，子类在此生成控件并给出textureViewContainer */
    protected abstract void init(Context context);

    /** 状态改变后刷新界面 */
    protected abstract void onStateChanged();

    /** 播放进度（毫秒） */
    protected abstract void onProgress(int position, int duration);

    /**
     * @param url     视频地址（本地路径或网络地址）
     * @param screen  SCREEN_LAYOUT_NORMAL等
     * @param objects objects[0]为标题
     * @return false表示同一视频正在播放，没有重新设置
     */
    public boolean setUp(String url, int screen, Object... objects) {
        // Returns false only when this active player already has the same url playing or paused.
        // While preparing, completed or after an error, the same url is set up again.
        if (currentPlayer == this && url != null && url.equals(this.url)
                && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE)) {
            return false;
        }
        this.url = url == null ? "" : url;
        this.currentScreen = screen;
        this.objects = objects;
        setState(CURRENT_STATE_NORMAL);
        return true;
    }

    public void setmOnPlayingListener(OnPlayingListener onPlayingListener) {
        this.mOnPlayingListener = onPlayingListener;
    }

    /** 是否为小窗播放 */
    public boolean isOnlyTinyScreen() {
        return currentScreen == SCREEN_WINDOW_TINY;
    }

    /** 开始播放 */
    public void startPlayLogic() {
        // Also releases this player if it is already current, so a restart discards the old
        // MediaPlayer and texture.
        releaseAllVideos();
        currentPlayer = this;
        // The surface may not be ready yet. If it is still null at the check below,
        // onSurfaceTextureAvailable attaches it once the texture exists.
        addTextureView();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ignores callbacks from a MediaPlayer that has since been released or replaced.
                if (mp != mediaPlayer) {
                    return;
                }
                mp.start();
                setState(CURRENT_STATE_PLAYING);
                mHandler.removeCallbacks(progressTask);
                mHandler.post(progressTask);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                // Reports the full duration so the progress display ends at the end, even if the
                // last poll came earlier.
                onProgress(getDuration(), getDuration());
                setState(CURRENT_STATE_AUTO_COMPLETE);
                if (jcBuriedPoint != null) {
                    jcBuriedPoint.onAutoComplete(url, objects);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "onError " + what + " " + extra);
                onPlayError();
                // Returning true marks the error as handled, so MediaPlayer does not follow it
                // with onCompletion.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "prepare failed", e);
            onPlayError();
            // Returns before PREPARING, so on failure the state stays ERROR and no start callbacks
            // fire.
            return;
        }
        setState(CURRENT_STATE_PREPARING);
        if (jcBuriedPoint != null) {
            jcBuriedPoint.onStartPlay(url, objects);
        }
        if (mOnPlayingListener != null) {
            // Reports true as soon as preparation starts, not when frames begin.
            mOnPlayingListener.getValue(true);
        }
    }

    private void onPlayError() {
        // Releases the MediaPlayer and stops polling; the texture view stays attached until
        // release or the next start.
        releaseMediaPlayer();
        setState(CURRENT_STATE_ERROR);
        if (mOnPlayingListener != null) {
            mOnPlayingListener.getValue(false);
        }
    }

    /** 播放/暂停切换 */
    protected void togglePlay() {
        // From NORMAL, AUTO_COMPLETE or ERROR a toggle starts fresh through startPlayLogic; while
        // PREPARING it does nothing.
        if (currentState == CURRENT_STATE_PLAYING) {
            mediaPlayer.pause();
            setState(CURRENT_STATE_PAUSE);
            if (jcBuriedPoint != null) {
                jcBuriedPoint.onPause(url, objects);
            }
        } else if (currentState == CURRENT_STATE_PAUSE) {
            mediaPlayer.start();
            setState(CURRENT_STATE_PLAYING);
            // Removing before posting keeps at most one progress loop queued.
            mHandler.removeCallbacks(progressTask);
            mHandler.post(progressTask);
            if (jcBuriedPoint != null) {
                jcBuriedPoint.onResume(url, objects);
            }
        } else if (currentState != CURRENT_STATE_PREPARING) {
            startPlayLogic();
        }
    }

    protected void seekTo(int position) {
        // Seeks are ignored while preparing, completed, stopped or without a player.
        if (mediaPlayer != null && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE)) {
            mediaPlayer.seekTo(position);
        }
    }

    public int getCurrentPositionWhenPlaying() {
        if (mediaPlayer == null) {
            return 0;
        }
        try {
            return mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public int getDuration() {
        if (mediaPlayer == null) {
            return 0;
        }
        try {
            return mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    protected void setState(int state) {
        currentState = state;
        // Leaving PLAYING or PAUSE stops polling here, but entering PLAYING does not start it;
        // callers post progressTask themselves.
        if (state != CURRENT_STATE_PLAYING && state != CURRENT_STATE_PAUSE) {
            mHandler.removeCallbacks(progressTask);
        }
        onStateChanged();
    }

    private void addTextureView() {
        // Clearing first releases the old Surface and texture and nulls savedSurfaceTexture, so
        // the new view's first availability creates a fresh Surface.
        removeTextureView();
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        // Index 0 puts the video beneath the subclass's controls in the container.
        textureViewContainer.addView(textureView, 0, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void removeTextureView() {
        if (textureView != null) {
            textureViewContainer.removeView(textureView);
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (savedSurfaceTexture != null) {
            savedSurfaceTexture.release();
            savedSurfaceTexture = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // On first availability the texture is kept and wrapped in a Surface; a MediaPlayer
        // created before this moment is attached here.
        if (savedSurfaceTexture == null) {
            savedSurfaceTexture = surfaceTexture;
            surface = new Surface(surfaceTexture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        } else if (textureView != null) {
            // 全屏切换后重新挂上原来的画面
            textureView.setSurfaceTexture(savedSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // 自己保留SurfaceTexture，移动播放器（全屏切换）时画面不丢失
        return savedSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void releaseMediaPlayer() {
        mHandler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            // release can throw; the reference is cleared either way so later calls see no player.
            try {
                mediaPlayer.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "release failed", e);
            }
            mediaPlayer = null;
        }
    }

    /** 释放播放资源，回到初始状态 */
    protected void release() {
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            // Leaves fullscreen first so the view is back in its original parent and orientation
            // before resources go.
            quitFullscreen();
        }
        releaseMediaPlayer();
        removeTextureView();
        setState(CURRENT_STATE_NORMAL);
    }

    /** 当前是否在播放（包括准备中） */
    protected boolean isPlayingState() {
        // Preparing counts as playing and paused does not; the auto-fullscreen listener uses this
        // check.
        return currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PREPARING;
    }

    private Activity getActivity() {
        Context context = getContext();
        // Walks the ContextWrapper chain, such as themed wrappers, until an Activity turns up; an
        // application context yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** 进入全屏：放到Activity内容层最上面并横屏 */
    public void enterFullscreen(int orientation) {
        Activity activity = getActivity();
        // Needs a ViewGroup parent to come back to; a repeated call while fullscreen does nothing.
        if (activity == null || currentScreen == SCREEN_WINDOW_FULLSCREEN || !(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        normalParent = (ViewGroup) getParent();
        // Index and layout params are saved so quitFullscreen reinserts the view at the same slot
        // with the same sizing.
        normalIndex = normalParent.indexOfChild(this);
        normalLayoutParams = getLayoutParams();
        normalOrientation = activity.getRequestedOrientation();
        normalSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        // A view can have only one parent, so it is removed before being added to the content
        // frame.
        normalParent.removeView(this);
        content.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setRequestedOrientation(orientation);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        currentScreen = SCREEN_WINDOW_FULLSCREEN;
        onStateChanged();
        if (jcBuriedPoint != null) {
            jcBuriedPoint.onEnterFullscreen(url, objects);
        }
    }

    /** 退出全屏：放回原来的位置 */
    public void quitFullscreen() {
        Activity activity = getActivity();
        // With no saved parent there is nothing to restore into.
        if (currentScreen != SCREEN_WINDOW_FULLSCREEN || normalParent == null) {
            return;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Clamps the saved index if the parent lost children meanwhile: saved index 3 with 2
        // children appends at 2.
        normalParent.addView(this, Math.min(normalIndex, normalParent.getChildCount()), normalLayoutParams);
        // Cleared so that a second call returns early.
        normalParent = null;
        if (activity != null) {
            activity.setRequestedOrientation(normalOrientation);
            activity.getWindow().getDecorView().setSystemUiVisibility(normalSystemUiVisibility);
        }
        currentScreen = SCREEN_LAYOUT_NORMAL;
        onStateChanged();
        if (jcBuriedPoint != null) {
            jcBuriedPoint.onQuitFullscreen(url, objects);
        }
    }

    /**
     * 返回键：全屏时退出全屏并返回true，否则返回false
     */
    public static boolean backPress() {
        // Only the active player is considered; other instances stay in whatever screen mode they
        // are in.
        if (currentPlayer != null && currentPlayer.currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            currentPlayer.quitFullscreen();
            return true;
        }
        return false;
    }

    /** 停止并释放所有播放 */
    public static void releaseAllVideos() {
        if (currentPlayer != null) {
            JCVideoPlayer player = currentPlayer;
            // Cleared before release, so no stale active player remains even if release throws.
            currentPlayer = null;
            player.release();
        }
    }

    public static void setJcBuriedPoint(JCBuriedPoint buriedPoint) {
        jcBuriedPoint = buriedPoint;
    }

    /**
     * 重力感应自动全屏：正在播放时手机横过来进入全屏，竖回去退出
     */
    public static class JCAutoFullscreenListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only accelerometer readings are used, so the caller must register this listener for
            // that sensor.
            if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            JCVideoPlayer player = currentPlayer;
            if (player == null || !player.isPlayingState()) {
                return;
            }
            long now = System.currentTimeMillis();
            // Throttles switches to one per 2000 ms; entering fullscreen at t = 0 ignores any
            // reversal until t = 2000.
            if (now - lastAutoFullscreenTime < AUTO_FULLSCREEN_INTERVAL) {
                return;
            }
            // Gravity of about 9.8 m/s² dominates the axis pointing down, so these thresholds tell
            // sideways from upright.
            float x = event.values[0];
            float y = event.values[1];
            // Sideways means |x| > 7 with |y| < 4; the sign of x picks normal or reverse
            // landscape.
            if (Math.abs(x) > 7 && Math.abs(y) < 4 && player.currentScreen != SCREEN_WINDOW_FULLSCREEN) {
                lastAutoFullscreenTime = now;
                player.enterFullscreen(x > 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (Math.abs(y) > 7 && Math.abs(x) < 4 && player.currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                lastAutoFullscreenTime = now;
                player.quitFullscreen();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * 播放状态回调
     */
    public interface OnPlayingListener {
        /** 是否有视频在播放（开始播放时为true，播放出错时为false） */
        void getValue(boolean isPlaying);

        /** 用户点了关闭，请宿主关闭播放器 */
        void exit();
    }
}

/*
 * Starts focusing as soon as it is built and keeps a cycle going on a main-thread handler: each
 * focus completion schedules the next attempt two seconds later, and a failed call retries after
 * the same delay. The synchronized stopped and focusing flags keep requests from overlapping and
 * end the cycle once stop runs.
 */
package com.selrovex.frame.util.qrcode.scanning.decoder;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 自动对焦管理：对焦模式为AUTO或MACRO时，每次对焦回调后隔一段时间再次对焦，直到stop
 */
public final class AutoFocusManager implements Camera.AutoFocusCallback {

    private static final String TAG = "AutoFocusManager";
    // 两次对焦的间隔
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private final Camera camera;
    private final boolean useAutoFocus;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopped;
    private boolean focusing;

    private final Runnable focusTask = new Runnable() {
        @Override
        public void run() {
            autoFocus();
        }
    };

    public AutoFocusManager(Camera camera) {
        this.camera = camera;
        String mode = null;
        try {
            mode = camera.getParameters().getFocusMode();
        } catch (RuntimeException re) {
            Log.w(TAG, "getFocusMode failed", re);
        }
        // Any other focus mode, or a mode that could not be read, turns the whole cycle off.
        useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
        autoFocus();
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera theCamera) {
        // Success and failure alike just schedule the next try.
        focusing = false;
        if (!stopped) {
            handler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
        }
    }

    private synchronized void autoFocus() {
        // focusing keeps a second request from starting before the camera answers the first.
        if (!useAutoFocus || stopped || focusing) {
            return;
        }
        try {
            camera.autoFocus(this);
            focusing = true;
        } catch (RuntimeException re) {
            // 部分机型对焦会抛异常，稍后再试
            Log.w(TAG, "autoFocus failed", re);
            handler.postDelayed(focusTask, AUTO_FOCUS_INTERVAL_MS);
        }
    }

    public synchronized void stop() {
        stopped = true;
        // Drops a scheduled retry, so nothing restarts focus after stop.
        handler.removeCallbacks(focusTask);
        if (useAutoFocus) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException re) {
                Log.w(TAG, "cancelAutoFocus failed", re);
            }
        }
        focusing = false;
    }
}

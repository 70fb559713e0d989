/*
 * Keeps one frame request in flight at a time. requestFrame asks the camera for a single preview
 * frame, the callback posts it to a background decode thread, and decode either posts success to
 * the main thread or posts requestFrameTask to ask for the next frame. The camera opens in
 * onResume once the preview surface exists, either at once or from surfaceCreated, and closes in
 * onPause; the decode thread lives from onCreate to onDestroy. success and fail share the
 * resultSent flag, so the listener hears exactly one outcome before the activity finishes.
 */
package com.selrovex.frame.util.qrcode.scanning;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selrovex.frame.R;
import com.selrovex.frame.util.qrcode.scanning.decoder.CameraManager;
import com.selrovex.frame.util.qrcode.scanning.decoder.ViewfinderView;

/**
 * 扫码界面：后置摄像头预览，每帧取解码区域用zxing识别。
 * 识别成功回调onSuccess并关闭；打不开相机或用户返回时回调onFail（H5页面只通过这个监听得到结果）。
 */
public class ScannerCodeActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private static final String TAG = "ScannerCodeActivity";

    /**
     * Static, so it outlives each activity; with none set, the screen just closes without
     * reporting.
     */
    private static OnRxScannerListener mScannerListener;

    /**
     * 每次打开扫码界面前设置
     */
    public static void setScannerListener(OnRxScannerListener scannerListener) {
        mScannerListener = scannerListener;
    }

    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private CameraManager cameraManager;
    private boolean hasSurface;
    // 结果已回调（只回调一次）
    private boolean resultSent;

    /**
     * Used only on the decode thread, which runs one decode at a time.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread decodeThread;
    private Handler decodeHandler;

    /** 预览帧回调：在解码线程中识别 */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            // Frames that arrive after onPause cleared cameraManager, or after onDestroy cleared
            // the handler, are dropped.
            if (cameraManager == null || decodeHandler == null || data == null) {
                return;
            }
            // Read before posting, so the decode thread never touches cameraManager.
            final Point res = cameraManager.getCameraResolution(false);
            final Rect rect = cameraManager.getDecodeRect(false);
            decodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    decode(data, res, rect);
                }
            });
        }
    };

    /**
     * Kept as a field so onPause can cancel it with removeCallbacks.
     */
    private final Runnable requestFrameTask = new Runnable() {
        @Override
        public void run() {
            requestFrame();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_code);
        surfaceView = (SurfaceView) findViewById(R.id.scanner_preview);
        viewfinderView = (ViewfinderView) findViewById(R.id.scanner_viewfinder);
        findViewById(R.id.scanner_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        decodeThread = new HandlerThread("scanner-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh manager on each resume, because onPause closes the camera and drops the old
        // manager.
        cameraManager = new CameraManager();
        SurfaceHolder holder = surfaceView.getHolder();
        // If the surface survived the pause the camera opens now; otherwise surfaceCreated opens
        // it.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // Stops a queued request from restarting the loop against a closed camera.
        mainHandler.removeCallbacks(requestFrameTask);
        viewfinderView.stopScan();
        if (cameraManager != null) {
            cameraManager.closeCamera();
            cameraManager = null;
        }
        // Unregisters only when no surface arrived; with a surface, the callback stays so
        // surfaceDestroyed can clear hasSurface.
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back reports a cancel through onFail with an empty type, then finishes.
        fail("", "已取消扫描");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Prevents a repeated surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void initCamera(SurfaceHolder holder) {
        // No camera after a result was sent, or after onPause.
        if (cameraManager == null || resultSent) {
            return;
        }
        boolean opened;
        try {
            // A thrown exception and a false return both count as failure and end the screen
            // through onFail.
            opened = cameraManager.openCamera(getWindowManager().getDefaultDisplay().getRotation(), holder);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera failed", e);
            opened = false;
        }
        if (!opened || cameraManager.getCamera() == null) {
            fail("", "打开相机失败，请检查相机权限");
            return;
        }
        cameraManager.startPreview();
        viewfinderView.setDecodeRect(cameraManager.getDecodeRect(true), cameraManager.getCameraResolution(true));
        viewfinderView.startScan();
        requestFrame();
    }

    /** 请求下一帧 */
    private void requestFrame() {
        if (resultSent || cameraManager == null) {
            return;
        }
        Camera camera = cameraManager.getCamera();
        if (camera != null) {
            // A one-shot callback delivers one frame and then unregisters, so every further frame
            // needs this call again.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** 识别解码区域内的亮度数据（NV21的前width*height字节） */
    private void decode(byte[] data, Point res, Rect rect) {
        Result result = null;
        try {
            // Crops the decode rect from the full frame, reading only the luminance plane; the
            // final false means no horizontal flip.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, res.x, res.y,
                    rect.left, rect.top, rect.width(), rect.height(), false);
            result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // 本帧没有识别到
        } finally {
            // The reader keeps state between decodeWithState calls, so it is reset after every
            // frame, whether or not a code was found.
            multiFormatReader.reset();
        }
        if (result != null) {
            final Result found = result;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    success(found);
                }
            });
        } else {
            mainHandler.post(requestFrameTask);
        }
    }

    private void success(Result result) {
        // A decode posted after fail or after an earlier success is ignored.
        if (resultSent) {
            return;
        }
        resultSent = true;
        if (mScannerListener != null) {
            mScannerListener.onSuccess(result.getBarcodeFormat().toString(), result);
        }
        finish();
    }

    private void fail(String type, String message) {
        if (resultSent) {
            return;
        }
        resultSent = true;
        if (mScannerListener != null) {
            mScannerListener.onFail(type, message);
        }
        finish();
    }
}

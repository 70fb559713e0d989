/*
 * Owns one Camera and runs the scanning loop on it. openCamera picks the first back-facing camera
 * and configures it through CameraConfigurationManager. It caches the preview resolution and
 * decode rect, then sets the display orientation and the last zoom and attaches the surface.
 * startPreview and stopPreview switch the preview and its AutoFocusManager on and off.
 * decodeOneFrame arms a one-shot callback that measures brightness inside the decode rect, nudges
 * exposure, and passes the frame to GMYDecoder. The order of calls is openCamera, then
 * startPreview, then decodeOneFrame once per frame wanted.
 */
package com.selrovex.frame.util.qrcode.scanning.decoder;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.garrovo.decoder.GMYDecoder;

import java.io.IOException;

public final class CameraManager {

    // 照相机
    public Camera camera;
    // 自动对焦管理
    private AutoFocusManager autoFocusManager;
    // 是否正在预览
    private boolean previewing;
    // 旋转角度
    private int rotation;
    // 图像分辨率
    private Point imgRes;
    // 解码区域
    private Rect decRect;
    // 缩放
    private int mZoom;

    /** 解码时回调 */
    private final Camera.PreviewCallback previewCallback = (data, camera) -> {
    	// The frame is read as rows of imgRes.x grey bytes. imgRes and decRect come from
    	// openCamera, so the callback depends on openCamera having finished.
    	int bright = calc_brightness(data,imgRes.x, imgRes.y, decRect);
        adjustExposure(bright);
        GMYDecoder.grayImageDecode(data, imgRes.x, imgRes.y, decRect, "");
    };

    /** 计算图像亮度 */
    private int calc_brightness(byte[] image_gray, int width, int height, Rect rect) {
        // Builds a 256-bin histogram of the bytes inside rect; the & 0xff turns signed bytes into
        // 0..255.
        int[] hist = new int[256];
        for (int i = 0; i < 256; i++)
            hist[i] = 0;
        for (int i = rect.top; i < rect.bottom; i++) {
            int offset = i * width;
            for (int j = rect.left; j < rect.right; j++) {
                hist[image_gray[offset + j] & 0xff]++;
            }
        }
        int bright;
        int sum = 0;
        // t is 1/32 of the rect's pixel count; for a 480x480 rect it is 7200. The loop below
        // counts down from 255 until that many pixels are reached, so the result is the level
        // where the brightest 1/32 begins. If t is never reached, the result is 0.
        int t = (rect.bottom - rect.top) * (rect.right - rect.left) / 32;
        // 从最亮处向下累加，直到达到区域像素数的1/32
        for (bright = 255; bright > 0; bright--) {
            sum += hist[bright];
            if (sum >= t) {
                break;
            }
        }
        return bright;
    }

    /** 调节曝光度 */
    private void adjustExposure(int bright) {
        // This runs on every decoded frame, so exposure moves by at most one step per frame, using
        // the same thresholds as the static version in CameraConfigurationManager.
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        int mMinExp = parameters.getMinExposureCompensation();
        int mMaxExp = parameters.getMaxExposureCompensation();
        int mAreaPerUnit = (mMaxExp - mMinExp) / 6;
        mAreaPerUnit = Math.max(mAreaPerUnit, 1);
        int exposure = parameters.getExposureCompensation();
        if (bright < 100) {
            // 大幅度提高曝光度
            exposure += mAreaPerUnit;
            if (exposure > mMaxExp)
                exposure = mMaxExp;
        } else if (bright > 200) {
            // 大幅度降低曝光度
            exposure -= mAreaPerUnit;
            if (exposure < mMinExp)
                exposure = mMinExp;
        }
        parameters.setExposureCompensation(exposure);
        camera.setParameters(parameters);
    }

    /** 设置旋转角度 */
    private void setRotation(Camera.CameraInfo info, int rotation) {
        // Turns the Surface rotation constant into degrees; any unknown value counts as 0.
        int degree = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
            default:
                break;
        }
        // The front camera is mirrored, so its angle is reversed. For a back camera with
        // orientation 90 at ROTATION_0 the result is 90; for a front camera with orientation 270
        // it is (360-270)%360 = 90.
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degree) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degree + 360) % 360;
        }
        // Uses the camera field, so this must run after the camera has been opened.
        camera.setDisplayOrientation(result);
    }

    public boolean openCamera(final int rotation, SurfaceHolder surface) {
        // If a camera is already open, only the preview surface is re-attached and nothing is
        // configured again.
        if (camera != null) {
            if (surface == null) {
                return true;
            }
            try {
                camera.setPreviewDisplay(surface);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return false;
            }
            return true;
        }
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount == 0) return false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // 优先选取后置摄像头
        int index;
        // When no back camera exists the loop ends with index == cameraCount, and camera 0 is
        // used.
        for (index = 0; index < cameraCount; index++) {
            Camera.getCameraInfo(index, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                break;
        }
        // index < cameraCount means the loop above stopped at a back-facing camera.
        if (index < cameraCount) {
            camera = Camera.open(index);
            Camera.getCameraInfo(index, info);
        } else {
            camera = Camera.open(0);
            Camera.getCameraInfo(0, info);
        }
        if (camera == null) {
            return false;
        }
        // Parameters must be set before the resolution and decode rect are read, because both
        // depend on the preview size chosen here.
        CameraConfigurationManager.initCameraParameters(camera);
        imgRes = CameraConfigurationManager.getPreviewRes(camera);
        decRect = CameraConfigurationManager.getDecodeRect(camera);
        this.rotation = rotation;
        setRotation(info, rotation);
        // Applies the last stored zoom again (0 before any setZoom), so a reopened camera keeps
        // the user's zoom.
        setZoom(mZoom);
        // A null surface is allowed: the camera is set up and the caller attaches a display later.
        if (surface == null) {
            return true;
        }
        try {
            camera.setPreviewDisplay(surface);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        }
        return true;

    }

    /** 关闭相应 */
    public synchronized void closeCamera() {
        // Preview and autofocus are stopped before release, so the camera is not used after it is
        // released.
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** 打开预览 */
    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            // A new AutoFocusManager is created on each start; stopPreview stops it and clears it.
            autoFocusManager = new AutoFocusManager(camera);
        }
    }

    /** 停止预览 */
    public synchronized void stopPreview() {
        if (autoFocusManager != null) {
            autoFocusManager.stop();
            autoFocusManager = null;
        }
        if (camera != null && previewing) {
            camera.stopPreview();
        }
        // Cleared even without a camera, so a later startPreview is not blocked by a stale flag.
        previewing = false;
    }

    /** 设置是否开启闪光灯 */
    public void setTorch(boolean newSetting) {
        CameraConfigurationManager.setTorch(camera, newSetting);
    }

    /** 解码一帧图像 */
    public void decodeOneFrame() {
        if (camera != null && previewing) {
            // A one-shot callback fires for a single frame only, so the caller must call this
            // again for each frame it wants decoded.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** 获取相机 */
    public Camera getCamera() {
        return camera;
    }

    /**
     * 获取预览分辨率
     *
     * @param rotated 是否根据系统旋转角度调整分辨率宽高
     */
    public Point getCameraResolution(boolean rotated) {
        Point p = CameraConfigurationManager.getPreviewRes(camera);
        // 根据系统旋转角度调整分辨率
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && rotated) {
            int m = p.x;
            p.x = p.y;
            p.y = m;
        }
        return p;
    }

    /**
     * 获取解码区域
     *
     * @param rotated 是否根据系统旋转角度调整解码区域
     */
    public Rect getDecodeRect(boolean rotated) {
        Rect r = CameraConfigurationManager.getDecodeRect(camera);
        // 根据系统旋转角度调整解码区域
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && rotated) {
            // Swaps x with y to transpose the rect; for example (400,120,880,600) becomes
            // (120,400,600,880).
            int m = r.left;
            r.left = r.top;
            r.top = m;
            m = r.right;
            r.right = r.bottom;
            r.bottom = m;
        }
        return r;
    }

    /** 设置预览界面缩放(并重载) */
    public void setZoom(int zoom) {
        // The camera must be open. The value is clamped to 0..maxZoom and kept in mZoom, which
        // openCamera applies again.
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported())
            return;
        int maxZoom = parameters.getMaxZoom();
        zoom = zoom > maxZoom ? maxZoom : zoom;
        zoom = zoom < 0 ? 0 : zoom;
        mZoom = zoom;
        parameters.setZoom(mZoom);
        camera.setParameters(parameters);
    }

    /** 获取预览界面缩放 */
    public int getZoom() {
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported())
            return 0;
        return parameters.getZoom();
    }

    /** 调整预览界面缩放比例(并重载) */
    public void adjustZoom(int zoom, float factor) {
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported())
            return;
        int maxZoom = parameters.getMaxZoom();
        // Moves by factor times a quarter of maxZoom, rounded. With maxZoom 60, zoom 10 and factor
        // 0.5 the result is (int)(18.0) = 18.
        int scroll = (int) (zoom + factor * maxZoom / 4 + 0.5);
        // If a gesture larger than ±0.1 rounds back to the same value, it is forced one step. With
        // maxZoom 4, zoom 3 and factor 0.15 the rounding gives 3, so the result becomes 4.
        if (factor < -0.1 && scroll == zoom)
            scroll--;
        else if (factor > 0.1 && scroll == zoom)
            scroll++;
        zoom = scroll > maxZoom ? maxZoom : scroll;
        zoom = zoom < 0 ? 0 : zoom;
        mZoom = zoom;
        parameters.setZoom(mZoom);
        camera.setParameters(parameters);
    }

}

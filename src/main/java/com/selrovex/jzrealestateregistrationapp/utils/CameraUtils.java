/*
 * Picks a camera preview or picture size whose shape best fits the screen. Camera sizes are
 * landscape while the screen may be portrait, so both public methods pass the supported list and
 * current size from Camera.Parameters to findBestSize, which compares long side over short side
 * and returns width and height as a Point.
 */
package com.selrovex.jzrealestateregistrationapp.utils;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * 相机尺寸选择
 */
public class CameraUtils {

    /**
     * 宽高比与屏幕相差不超过此值时算作接近
     */
    private static final double MAX_ASPECT_DISTORTION = 0.15;

    /**
     * 从支持的预览尺寸中选出与屏幕宽高比最接近的尺寸（相机横向的宽、高）
     */
    public static Point findBestPreviewSizeValue(Camera.Parameters parameters, Point screenResolution) {
        return findBestSize(parameters.getSupportedPreviewSizes(), parameters.getPreviewSize(), screenResolution);
    }

    /**
     * 从支持的拍照尺寸中选出与屏幕宽高比最接近的尺寸（相机横向的宽、高）
     */
    public static Point findBestPictureSizeValue(Camera.Parameters parameters, Point screenResolution) {
        return findBestSize(parameters.getSupportedPictureSizes(), parameters.getPictureSize(), screenResolution);
    }

    /**
     * 屏幕是竖向的，相机尺寸是横向的，所以都按长边/短边比较。
     * 优先与屏幕完全相同的尺寸，其次是比例接近中最大的，再次是比例最接近的，都没有时用当前尺寸。
     */
    private static Point findBestSize(List<Camera.Size> sizes, Camera.Size defaultSize, Point screenResolution) {
        // With no supported sizes to choose from, the camera's current size is returned unchanged.
        if (sizes == null || sizes.isEmpty()) {
            return new Point(defaultSize.width, defaultSize.height);
        }
        int screenLong = Math.max(screenResolution.x, screenResolution.y);
        int screenShort = Math.min(screenResolution.x, screenResolution.y);
        // Example: a 1080x1920 screen gives 1920 / 1080 ≈ 1.778.
        double screenRatio = (double) screenLong / screenShort;

        Camera.Size bestClose = null;
        Camera.Size nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int sizeLong = Math.max(size.width, size.height);
            int sizeShort = Math.min(size.width, size.height);
            // An exact match wins at once; on that screen a 1920x1080 size returns before any
            // ratio is compared.
            if (sizeLong == screenLong && sizeShort == screenShort) {
                return new Point(size.width, size.height);
            }
            double distance = Math.abs((double) sizeLong / sizeShort - screenRatio);
            // A 1280x720 size has ratio 1.778 and distance near 0, so it qualifies; 1440x1080 has
            // 1.333 and distance 0.444, so it is never kept here. Among qualifying sizes the one
            // with the most pixels wins.
            if (distance <= MAX_ASPECT_DISTORTION
                    && (bestClose == null || size.width * size.height > bestClose.width * bestClose.height)) {
                bestClose = size;
            }
            // This is tracked without the 0.15 limit, so a size is still chosen when none
            // qualifies; on a tie the earlier size stays.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = size;
            }
        }
        Camera.Size best = bestClose != null ? bestClose : nearest;
        return new Point(best.width, best.height);
    }
}

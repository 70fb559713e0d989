/*
 * Static helpers that set up an android.hardware.Camera for barcode scanning and work out the
 * square area that gets decoded. initCameraParameters reads the camera's Parameters and picks a
 * focus mode, the largest preview and picture sizes, and one focus/metering area over the decode
 * square. It writes all of these back with a single setParameters call. getDecodeRect(Point) holds
 * the shared geometry that setExpFocusArea and getDecodeRect(Camera) both build on. Every method
 * is static synchronized, so all calls share the class lock.
 */
package com.selrovex.frame.util.qrcode.scanning.decoder;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CameraConfigurationManager {

    /** 设置camera的对焦模式 */
    private static synchronized void setFocusMode(Camera.Parameters parameters, boolean auto) {
        String mode;
        // With auto=false the order of preference is auto, continuous-picture, then
        // continuous-video; with auto=true only auto is tried. If nothing matches, the focus mode
        // already in the Parameters is left as it is.
        if (auto) {
            mode = findSettableValue(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_AUTO);
        } else {
            mode = findSettableValue(parameters.getSupportedFocusModes(),
                    Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        // The macro/EDOF fallback is tried only in the non-auto path, after the three general
        // modes are all unsupported.
        if (!auto && mode == null)
            mode = findSettableValue(parameters.getSupportedFocusModes(), Camera.Parameters.FOCUS_MODE_MACRO,
                    Camera.Parameters.FOCUS_MODE_EDOF);
        if (mode != null) {
            parameters.setFocusMode(mode);
        }
    }

    /** 设置camera对焦区域 */
    private static synchronized void setExpFocusArea(Camera.Parameters parameters) {
        // Reads the preview size already stored in the Parameters, so the caller must set the
        // preview size first or the area will fit the old size.
        Camera.Size size = parameters.getPreviewSize();
        Point res = new Point(size.width, size.height);
        Rect rect = getDecodeRect(res);
        // Camera.Area uses -1000..1000 across the preview, so each pixel edge is mapped into that
        // range. For a 1280x720 preview the decode rect (400,120,880,600) becomes
        // (-375,-667,375,666).
        rect.left = rect.left * 2000 / res.x - 1000;
        rect.right = rect.right * 2000 / res.x - 1000;
        rect.top = rect.top * 2000 / res.y - 1000;
        rect.bottom = rect.bottom * 2000 / res.y - 1000;
        // A weight of 1000 is the top of the Camera.Area weight range.
        Camera.Area area = new Camera.Area(rect, 1000);
        List<Camera.Area> list = new ArrayList<>();
        list.add(area);
        // Focus and metering areas are set only when the device reports that it supports at least
        // one such area.
        if (parameters.getMaxNumFocusAreas() > 0)
            parameters.setFocusAreas(list);
        if (parameters.getMaxNumMeteringAreas() > 0)
            parameters.setMeteringAreas(list);
    }

    /** 找出宽高乘积最大的尺寸 */
    private static synchronized Point findMaxSize(List<Camera.Size> sizes) {
        // Only a strictly larger area replaces the best so far, so on a tie the first size in the
        // list wins. An empty list gives (0,0).
        int maxProduct = 0;
        int maxWidth = 0;
        int maxHeight = 0;
        for (Camera.Size size : sizes) {
            int product = size.width * size.height;
            if (product > maxProduct) {
                maxProduct = product;
                maxWidth = size.width;
                maxHeight = size.height;
            }
        }
        return new Point(maxWidth, maxHeight);
    }

    /** 找出宽高乘积最大的尺寸 */
    private static synchronized Point findBestPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
        // If the device gives no list of supported sizes, the current preview size is kept as the
        // result.
        if (sizeList == null) {
            Camera.Size def = parameters.getPreviewSize();
            return new Point(def.width, def.height);
        } else {
            return findMaxSize(sizeList);
        }
    }

    /** 找出宽高乘积最大的尺寸 */
    private static synchronized Point findBestPictureSize(Camera.Parameters parameters) {
        List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
        if (sizeList == null) {
            Camera.Size def = parameters.getPictureSize();
            return new Point(def.width, def.height);
        } else {
            return findMaxSize(sizeList);
        }
    }

    /**
     * 从集合中选出一个符合的值
     *
     * @param supportedValues 备选项
     * @param desiredValues   候选项值
     */
    private static synchronized String findSettableValue(Collection<String> supportedValues,
                                                         String... desiredValues) {
        // Returns the first entry of desiredValues, in the caller's order of preference, that
        // appears in supportedValues. It returns null when supportedValues is null or nothing
        // matches.
        String result = null;
        if (supportedValues != null) {
            for (String desiredValue : desiredValues) {
                if (supportedValues.contains(desiredValue)) {
                    result = desiredValue;
                    break;
                }
            }
        }
        return result;
    }

    /** 设置是否开启闪光灯 */
    public static synchronized void setTorch(Camera camera, boolean newSetting) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        String flashMode;
        // Torch is preferred over flash-on. If neither is supported, flashMode stays null and the
        // unchanged Parameters are still written back.
        if (newSetting) {
            flashMode = findSettableValue(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_TORCH,
                    Camera.Parameters.FLASH_MODE_ON);
        } else {
            flashMode = findSettableValue(parameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_OFF);
        }
        if (flashMode != null) {
            parameters.setFlashMode(flashMode);
        }
        camera.setParameters(parameters);
    }

    /**
     * 获取条码识别区域矩形边框
     *
     * @param screen 当前显示界面的宽高
     */
    public static synchronized Rect getDecodeRect(Point screen) {
        if (screen == null) return null;
        // Each side is two thirds of the screen, rounded up to a multiple of 40; the square then
        // takes the smaller side and is centred. For 1280x720: 853→880 and 480→480, the side is
        // 480, and the result is (400,120,880,600).
        int width = screen.x * 2 / 3;
        int height = screen.y * 2 / 3;
        width = (width + 39) / 40 * 40;
        height = (height + 39) / 40 * 40;
        // After these two lines width equals height, so the rect is always a square.
        if (width > height) width = height;
        if (height > width) height = width;
        int leftOffset = (screen.x - width) / 2;
        int topOffset = (screen.y - height) / 2;
        Rect framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
        return framingRect;
    }

    /** 初始化camera的参数 */
    public static synchronized void initCameraParameters(Camera camera) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        // If the first attempt throws, only plain auto focus is tried. If that throws as well, the
        // focus mode stays as the camera had it.
        try {
            // 先尝试自动或连续对焦的模式
            setFocusMode(parameters, false);
        } catch (RuntimeException re) {
            re.printStackTrace();
            try {
                // 不行在设置自动对焦
                setFocusMode(parameters, true);
            } catch (RuntimeException re2) {
                re2.printStackTrace();
            }
        }
        // 查找支持的camera预览尺寸中最大的尺寸
        Point best = findBestPreviewSize(parameters);
        // 查找支持的camera照片尺寸中最大的尺寸
        Point p = findBestPictureSize(parameters);
        // 设置预览尺寸
        parameters.setPreviewSize(best.x, best.y);
        // 设置照片尺寸
        parameters.setPictureSize(p.x, p.y);
        // 设置对焦区域
        setExpFocusArea(parameters);
        // The order above matters: the preview size must be set before setExpFocusArea, because
        // that method reads getPreviewSize. Everything takes effect only here.
        camera.setParameters(parameters);
    }

    /** 获取预览分辨率 */
    public static synchronized Point getPreviewRes(Camera camera) {
        // Returns null when there is no camera; the Point is in preview-image pixels, with no
        // rotation applied.
        if (camera == null) return null;
        Camera.Parameters p = camera.getParameters();
        Camera.Size size = p.getPreviewSize();
        return new Point(size.width, size.height);
    }

    /** 获取条码识别区域矩形边框 */
    public static synchronized Rect getDecodeRect(Camera camera) {
        if (camera == null) return null;
        // The result is in preview-image pixel coordinates, which is what the decoder and the
        // brightness histogram index into.
        Point res = getPreviewRes(camera);
        return getDecodeRect(res);
    }

    /** 调节camera的曝光 */
    public static synchronized void adjustExposure(Camera camera, int bright) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        int mMinExp = parameters.getMinExposureCompensation();
        int mMaxExp = parameters.getMaxExposureCompensation();
        // The step is one sixth of the compensation range, and at least 1; for a range of -12..12
        // the step is 4. A brightness below 100 raises exposure by one step and above 200 lowers
        // it, clamped to the range. Values from 100 to 200 leave it unchanged, but it is still
        // written back.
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
}

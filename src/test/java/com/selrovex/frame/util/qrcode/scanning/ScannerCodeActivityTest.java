/*
 * Drives the QR scanner screen under Robolectric. setUp registers a back-facing shadow camera and
 * installs a static listener that records each success or failure as a string. startWithSurface
 * builds the activity and fires surfaceCreated by hand so the camera can open. One test pushes a
 * synthetic NV21 frame carrying a generated QR code through the shadow camera's preview callback,
 * then pumps the main looper until a callback arrives. The other presses back without scanning.
 * Both tests expect exactly one callback and a finishing screen.
 */
package com.selrovex.frame.util.qrcode.scanning;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.selrovex.frame.R;
import com.selrovex.frame.util.qrcode.scanning.decoder.CameraManager;
import com.selrovex.frame.util.qrcode.tools.GDQRCodeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 扫码（H5的scanQrCode）：相机帧里的二维码解出后回调一次并关闭；返回键回调失败，页面不会一直等
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerCodeActivityTest {

    /**
     * Callback log that the listener writes to and the assertions read. JUnit creates a new test
     * instance per test, so every test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // With no registered camera info the shadow has no camera to open. tearDown clears the
        // registration so it does not carry over into the next test.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // The listener is static on the activity, so it is installed before the activity is built
        // and stays in place after it.
        ScannerCodeActivity.setScannerListener(new OnRxScannerListener() {
            @Override
            public void onSuccess(String type, Result result) {
                calls.add("success " + type + " " + result.getText());
            }

            @Override
            public void onFail(String type, String message) {
                calls.add("fail " + message);
            }
        });
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    private ScannerCodeActivity startWithSurface() {
        ScannerCodeActivity activity = Robolectric.buildActivity(ScannerCodeActivity.class).setup().get();
        SurfaceView surfaceView = (SurfaceView) activity.findViewById(R.id.scanner_preview);
        // The fake surface never reports creation on its own, so each callback is invoked here.
        // The list is copied first so the loop does not depend on the holder's own list while the
        // callbacks run.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surfaceView.getHolder());
        }
        return activity;
    }

    /** NV21帧：白底，中央是二维码 */
    private static byte[] frameWithQrCode(int width, int height, String text) {
        // NV21 holds width*height luma bytes followed by interleaved chroma at a quarter of that
        // per channel, which is 1.5 bytes per pixel; for example, 640x480 gives 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, (byte) 0xFF);
        // A chroma value of 128 means no colour, so only the luma plane carries the image.
        Arrays.fill(data, width * height, data.length, (byte) 128);
        // The code takes half of the shorter side and is centred, which leaves a white margin
        // around it as a quiet zone.
        int side = Math.min(width, height) / 2;
        Bitmap qr = GDQRCodeUtils.builder(text).backColor(Color.WHITE).codeColor(Color.BLACK).codeSide(side).into(new ImageView(RuntimeEnvironment.getApplication()));
        int[] pixels = new int[side * side];
        qr.getPixels(pixels, 0, side, 0, 0, side, side);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Each generated pixel becomes a luma value: exact black maps to 0 and everything
                // else maps to 255.
                data[(top + y) * width + left + x] = (byte) (pixels[y * side + x] == Color.BLACK ? 0 : 255);
            }
        }
        return data;
    }

    @Test
    public void qrCodeInAPreviewFrameIsReportedOnceAndClosesTheScreen() throws Exception {
        ScannerCodeActivity activity = startWithSurface();
        // The camera is only reachable through this private field, which is read by reflection, so
        // renaming the field breaks the test.
        Field field = ScannerCodeActivity.class.getDeclaredField("cameraManager");
        field.setAccessible(true);
        Camera camera = ((CameraManager) field.get(activity)).getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();

        shadowOf(camera).invokePreviewCallback(frameWithQrCode(size.width, size.height, "GD-2024-000123"));
        // Decoding runs off the main thread, so the loop alternates between idling the main looper
        // and sleeping. It runs for at most 300 rounds of 10 ms (about 3 s) and stops as soon as a
        // callback is logged.
        for (int i = 0; i < 300 && calls.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(Arrays.asList("success QR_CODE GD-2024-000123"), calls);
        assertTrue(activity.isFinishing());
        // Pressing back after a successful scan must not add a failure callback.
        activity.onBackPressed();
        assertEquals(1, calls.size());
    }

    @Test
    public void leavingWithBackReportsFailure() {
        ScannerCodeActivity activity = startWithSurface();
        activity.onBackPressed();
        // Leaving by back reports the cancellation message through onFail.
        assertEquals(Arrays.asList("fail 已取消扫描"), calls);
        assertTrue(activity.isFinishing());
    }
}

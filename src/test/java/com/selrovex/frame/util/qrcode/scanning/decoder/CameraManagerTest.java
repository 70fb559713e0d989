/*
 * Exercises the scanning camera wrapper against a shadow camera, with no activity involved. The
 * first test initialises the decoder with a main-looper handler that records message codes. It
 * then opens, starts preview, requests one frame and injects a black frame, expecting a single
 * DECODE_FAIL message and a raised exposure compensation. The second test checks that, in
 * landscape rotation, the boolean argument changes neither the resolution nor the decode
 * rectangle. Each test closes the camera itself, and tearDown clears the registered camera info.
 */
package com.selrovex.frame.util.qrcode.scanning.decoder;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.garrovo.decoder.GMYDecoder;
import com.selrovex.standin.StandInServerRule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 扫码相机（无调用方）：打开相机并预览，取一帧交给本地解码库；暗帧提高曝光补偿
 */
@RunWith(RobolectricTestRunner.class)
public class CameraManagerTest {

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void oneFrameGoesToTheNativeDecoder() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        final List<Integer> whats = new ArrayList<>();
        // Decoder results arrive as messages on this handler, and only their what codes are kept
        // for the assertion.
        GMYDecoder.init_jni(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                whats.add(msg.what);
            }
        }, "");

        CameraManager manager = new CameraManager();
        assertTrue(manager.openCamera(Surface.ROTATION_0, null));
        manager.startPreview();
        // Requested after the preview has started and before the frame is injected, so that this
        // frame is the one handed to the decoder.
        manager.decodeOneFrame();
        Camera.Size size = manager.getCamera().getParameters().getPreviewSize();
        // Read before the frame is injected so the expected step can be added to it afterwards.
        int before = manager.getCamera().getParameters().getExposureCompensation();
        // A new byte array is all zeros, which is a completely black frame at 1.5 bytes per pixel.
        shadowOf(manager.getCamera()).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // The decoder answers asynchronously, so the test waits until the handler has logged a
        // message.
        StandInServerRule.idleUntil(() -> !whats.isEmpty());
        assertEquals("[" + GMYDecoder.DECODE_FAIL + "]", whats.toString());
        Camera.Parameters p = manager.getCamera().getParameters();
        //全黑的帧：曝光补偿提高一档（范围的1/6）
        assertEquals(before + (p.getMaxExposureCompensation() - p.getMinExposureCompensation()) / 6, p.getExposureCompensation());
        manager.closeCamera();
        GMYDecoder.release_jni();
    }

    @Test
    public void landscapeKeepsResolutionUnswapped() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraManager manager = new CameraManager();
        assertTrue(manager.openCamera(Surface.ROTATION_90, null));
        // With ROTATION_90 the flag must not swap width and height, so both calls return equal
        // values.
        assertEquals(manager.getCameraResolution(false), manager.getCameraResolution(true));
        assertEquals(manager.getDecodeRect(false), manager.getDecodeRect(true));
        manager.closeCamera();
    }
}

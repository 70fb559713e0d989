package com.garrovo.decoder;

import android.app.Application;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GMYDecoderTest {

    /** 没有网格码识别库：每次识别都经 init 给的 Handler 报 DECODE_FAIL */
    @Test
    public void reportsEachDecodeAsFailedThroughHandler() throws Exception {
        final List<Integer> whats = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                whats.add(msg.what);
            }
        };
        assertEquals(0, GMYDecoder.init_jni(RuntimeEnvironment.getApplication(), handler, ""));

        GMYDecoder.grayImageDecode(new byte[64], 8, 8, new Rect(0, 0, 8, 8), "");
        GMYDecoder.yuv420spImageDecode(new byte[96], 8, 8, new Rect(0, 0, 8, 8), "");
        for (int i = 0; i < 100 && whats.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        GMYDecoder.release_jni();

        assertEquals(2, whats.size());
        assertEquals(GMYDecoder.DECODE_FAIL, (int) whats.get(0));
        assertEquals(GMYDecoder.DECODE_FAIL, (int) whats.get(1));
    }
}

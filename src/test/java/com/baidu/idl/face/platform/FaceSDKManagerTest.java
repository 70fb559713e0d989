package com.baidu.idl.face.platform;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.baidu.idl.face.platform.ui.FaceLivenessDetectActivity;
import com.selrovex.jzrealestateregistrationapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceSDKManagerTest {

    /** 授权校验始终不通过：记录原因，检测页不开始检测，只显示原因，关闭按钮仍可点 */
    @Test
    public void licenceIsRefusedAndDetectScreenStartsNothing() {
        FaceSDKManager manager = FaceSDKManager.getInstance();
        manager.initialize(RuntimeEnvironment.getApplication(), "YOUR_LICENSE_ID", "idl-license.face-android");

        assertFalse(manager.isLicensed());
        assertEquals("授权文件不存在：idl-license.face-android", manager.getLicenseRefusal());

        FaceLivenessDetectActivity activity = Robolectric.buildActivity(FaceLivenessDetectActivity.class).setup().get();
        TextView tip = (TextView) activity.findViewById(R.id.face_liveness_tip);
        assertEquals(manager.getLicenseRefusal(), tip.getText().toString());
        View close = activity.findViewById(R.id.close);
        assertTrue(close.isClickable());
    }
}

package pub.devrel.easypermissions;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasyPermissionsTest {

    public static class HostActivity extends Activity implements EasyPermissions.PermissionCallbacks {
        final List<String> answers = new ArrayList<>();

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            answers.add(requestCode + " granted " + perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            answers.add(requestCode + " denied " + perms);
        }
    }

    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /** 系统的回答按授予/拒绝分成两组，先报授予再报拒绝，只交给实现了回调的接收者 */
    @Test
    public void splitsResultsIntoGrantedAndDenied() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};

        EasyPermissions.onRequestPermissionsResult(8001, perms, results, new Object(), host);

        assertEquals(Arrays.asList("8001 granted [android.permission.CAMERA, android.permission.READ_PHONE_STATE]",
                "8001 denied [android.permission.RECORD_AUDIO]"), host.answers);
    }

    /** 未授权时交给系统申请；已全部授权时立即报全部授予 */
    @Test
    public void asksPlatformOnlyForMissingPermissions() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        assertFalse(EasyPermissions.hasPermissions(host, PERMS));

        EasyPermissions.requestPermissions(host, "rationale", android.R.string.ok, android.R.string.cancel, 8001, PERMS);
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(8001, request.requestCode);
        assertArrayEquals(PERMS, request.requestedPermissions);
        assertTrue(host.answers.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        assertTrue(EasyPermissions.hasPermissions(host, PERMS));
        EasyPermissions.requestPermissions(host, "rationale", 123, PERMS);
        assertEquals(Arrays.asList("123 granted [android.permission.CAMERA, android.permission.RECORD_AUDIO]"), host.answers);
    }
}

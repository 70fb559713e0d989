/*
 * Static helpers that open the system settings screen, read the enrolled fingerprints through a
 * short-lived FingerprintCore2 created without auto-start or a listener, and decide whether the
 * enrolled set differs from the list held in WhawkApplication.application.fingerprints.
 */
package com.selrovex.jzrealestateregistrationapp.utils.finger;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selrovex.frame.application.WhawkApplication;

import java.util.List;
import java.util.Map;

public class FingerprintUtil {

    private static final String ACTION_SETTING = "android.settings.SETTINGS";

    public static void openFingerPrintSettingPage(Context context) {
        Intent intent = new Intent(ACTION_SETTING);
        // NEW_TASK lets a non-Activity context start the screen; any failure to launch is ignored.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static List<Map<String, Object>> getAllEnrolledFingerprints(Context context) {
        FingerprintCore2 core = new FingerprintCore2(context, false, null);
        // Returns null early only when there is no hardware and also nothing enrolled; otherwise
        // the reflective read may still return null.
        if (!core.isSupport() && !core.isHasEnrolledFingerprints()) {
            return null;
        }
        return core.printEnrolledFingerprints();
    }

    public static boolean fingerprintChange(Context context) {
        FingerprintCore2 core = new FingerprintCore2(context, false, null);
        List<Map<String, Object>> fingerprints = null;
        if (core.isSupport() || core.isHasEnrolledFingerprints()) {
            fingerprints = core.printEnrolledFingerprints();
            // On API 23 and up, when the reflective read gives null, the cipher check decides
            // alone and the stored list is not consulted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprints == null) {
                return core.isChange();
            }
        }
        // With no current list but a non-empty stored list, the set counts as changed.
        if (fingerprints == null && WhawkApplication.application.fingerprints.size() > 0) {
            return true;
        }
        if (fingerprints != null) {
            // Different counts mean a change; with equal counts every current entry must find a
            // match. For example, current [{name A, fingerId 1}] against stored [{name A, fingerId
            // 2}] finds no match and returns true.
            if (fingerprints.size() != WhawkApplication.application.fingerprints.size()) {
                return true;
            }
            boolean hasFinger;
            for (Map<String, Object> finger : fingerprints) {
                hasFinger = false;
                for (Map<String, Object> fingerprint : WhawkApplication.application.fingerprints) {
                    // An entry counts as present when its fingerId matches a stored entry; only a
                    // stored entry without a fingerId is matched by its name.
                    if (fingerprint.get("fingerId") != null ? finger.get("fingerId").equals(fingerprint.get("fingerId")) : finger.get("name").equals(fingerprint.get("name"))) {
                        hasFinger = true;
                        break;
                    }
                }
                if (!hasFinger) {
                    return true;
                }
            }
        }
        return false;
    }

}

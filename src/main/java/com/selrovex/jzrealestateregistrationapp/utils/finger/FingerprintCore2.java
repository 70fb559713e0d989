/*
 * Wraps Android fingerprint authentication and reports each outcome to a listener. The constructor
 * checks for hardware; on API 23 and up it creates a cipher, and it creates a key when no enrolled
 * fingerprints can be read. When hardware, permission, a secure lock screen and an enrolled
 * fingerprint are all present, it builds a CryptoObjectCreator2, which can start authentication as
 * soon as its crypto object is ready. Each start lazily creates the shared cancellation signal and
 * the callback, then calls authenticate. The callback's results flow through the notify methods to
 * a weakly held listener, and mState follows start, cancel and callback events.
 */
package com.selrovex.jzrealestateregistrationapp.utils.finger;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.util.Log;

import com.selrovex.jzrealestateregistrationapp.activity.login.FingerprintLoginActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

@TargetApi(23)
public class FingerprintCore2 {
    private static final int NONE = 0;
    private static final int CANCEL = 1;
    private static final int AUTHENTICATING = 2;
    private static final String TAG = FingerprintCore2.class.getSimpleName();
    private Context mContext;
    private FingerprintManagerCompat mFingerprintManagerCompat;
    private FingerprintManager mFingerprintManager;
    private CancellationSignal mCancellationSignal;
    private FingerprintManagerCompat.AuthenticationCallback mAuthCallback;
    /**
     * Held weakly so this helper does not keep the listener alive; every notify method checks both
     * the reference and its referent before calling it.
     */
    private WeakReference<IFingerprintResultListener> mFpResultListener;
    private Cipher mCipher;

    /**
     * Set to AUTHENTICATING on each start, to CANCEL by cancelAuthenticate and back to NONE by
     * every callback; only isAuthenticating reads it.
     */
    private int mState = NONE;
    private KeyguardManager mKeyguardManager;
    private CryptoObjectCreator2 mCryptoObjectCreator;

    private int mFailedTimes = 0;
    private boolean isSupport = false;
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mFailedRetryRunnable = new Runnable() {
        @Override
        public void run() {
            startAuthenticate(mCryptoObjectCreator.getCryptoObject());
        }
    };

    /**
     * resultListener may be null, and then nothing is notified until setFingerprintResultListener
     * is called. If no hardware is detected the constructor returns early, leaving mCipher and
     * mCryptoObjectCreator null, so the no-argument startAuthenticate and isChange rely on
     * construction having got past that point.
     */
    public FingerprintCore2(Context context, boolean autoStart, IFingerprintResultListener resultListener) {
        mContext = context;
        if (resultListener != null) {
            setFingerprintResultListener(resultListener);
        }
        mKeyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        mFingerprintManager = getFingerprintManager(context);
        mFingerprintManagerCompat = FingerprintManagerCompat.from(context);
        isSupport = isHardwareDetected();
        System.out.println("fingerprint isSupport: " + isSupport);
        if (!isSupport) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mCipher = CipherHelper.getInstance().createCipher();
            List<Map<String, Object>> fingerprints = printEnrolledFingerprints();
            // printEnrolledFingerprints returns null both when nothing is enrolled and when
            // reflection fails, and either case leads to key creation here.
            if (fingerprints == null) {
                CipherHelper.getInstance().createKey(context, false);
            }
        }
        // The crypto object is built only when every check passes; otherwise mCryptoObjectCreator
        // stays null.
        if (checkFingerprintEnabled(context)) {
            initCryptoObject(autoStart);
        }

    }

    /**
     * Checks run in order and stop at the first failure: hardware present, USE_FINGERPRINT
     * granted, keyguard secure, at least one fingerprint enrolled.
     */
    private boolean checkFingerprintEnabled(Context context) {
        if (!mFingerprintManagerCompat.isHardwareDetected()) {
            return false;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (!mKeyguardManager.isKeyguardSecure()) {
            return false;
        }
        if (!mFingerprintManagerCompat.hasEnrolledFingerprints()) {
            return false;
        }

        return true;
    }

    /**
     * Any Throwable while building the creator is only logged, leaving mCryptoObjectCreator null.
     * With isStart true, authentication begins from onDataPrepared with the crypto object the
     * creator delivers.
     */
    private void initCryptoObject(final boolean isStart) {
        try {
            mCryptoObjectCreator = new CryptoObjectCreator2(new CryptoObjectCreator2.ICryptoObjectCreateListener() {
                @Override
                public void onDataPrepared(FingerprintManagerCompat.CryptoObject cryptoObject) {
                    if (isStart) {
                        startAuthenticate(cryptoObject);
                    }
                }
            });
        } catch (Throwable e) {
            System.out.println("create cryptoObject failed!");
        }
    }

    public void setFingerprintResultListener(IFingerprintResultListener resultListener) {
        mFpResultListener = new WeakReference<>(resultListener);
    }

    /**
     * Uses the creator's current crypto object, so the creator must already exist.
     */
    public void startAuthenticate() {
        startAuthenticate(mCryptoObjectCreator.getCryptoObject());
    }

    public boolean isAuthenticating() {
        return mState == AUTHENTICATING;
    }

    /**
     * prepareData runs first so the signal and the callback exist before authenticate, and the
     * state is set before the call so a synchronous callback can reset it to NONE.
     */
    private void startAuthenticate(FingerprintManagerCompat.CryptoObject cryptoObject) {
        prepareData();
        mState = AUTHENTICATING;
        SecurityException error;
        try {
            try {
                mFingerprintManagerCompat.authenticate(cryptoObject, 0/*flags*/, mCancellationSignal,
                        mAuthCallback, null/*handler*/);
                notifyStartAuthenticateResult(true, "");
                return;
            } catch (SecurityException e) {
                // When authenticating with the crypto object throws SecurityException, the call is
                // repeated without one, so a success here is not tied to the cipher.
                try {
                    mFingerprintManagerCompat.authenticate(null, 0, mCancellationSignal,
                            mAuthCallback, null);
                    notifyStartAuthenticateResult(true, "");
                    return;
                } catch (SecurityException e2) {
                    // Only a second SecurityException reaches the failure report below, with its
                    // stack trace as text.
                    error = e2;
                }
            }
        } catch (Throwable ignore) {
            // Any other throwable ends the attempt with no notification, and mState stays
            // AUTHENTICATING.
            return;
        }
        notifyStartAuthenticateResult(false, Log.getStackTraceString(error));
    }

    /**
     * The listener receives only the boolean; errInfo goes to the log alone.
     */
    private void notifyStartAuthenticateResult(boolean result, String errInfo) {
        if (result) {
            System.out.println("start authenticate...");
            if (mFpResultListener != null && mFpResultListener.get() != null) {
                mFpResultListener.get().onStartAuthenticateResult(true);
            }
        } else {
            System.out.println("startListening, Exception" + errInfo);
            if (mFpResultListener != null && mFpResultListener.get() != null) {
                mFpResultListener.get().onStartAuthenticateResult(false);
            }
        }
    }

    private void notifyAuthenticationSucceeded() {
        System.out.println("onAuthenticationSucceeded");
        // A success clears the failure counter.
        mFailedTimes = 0;
        if(mFpResultListener != null  && mFpResultListener.get() != null) {
            mFpResultListener.get().onAuthenticateSuccess();
        }
    }

    private void notifyAuthenticationError(int errMsgId, CharSequence errString) {
        //authenticationError
        System.out.println("onAuthenticationError, errId:" + errMsgId + ", err:" + errString
                + ", retry after " + 30 + " seconds");
        // The listener receives only the numeric id; errString is logged and dropped.
        if (mFpResultListener != null && mFpResultListener.get() != null) {
            mFpResultListener.get().onAuthenticateError(errMsgId);
        }
    }

    /**
     * Serves both help events, which pass their own id, and plain mismatches, which pass 0.
     */
    private void notifyAuthenticationFailed(int helpMsgId, String helpString) {
        System.out.println("onAuthenticationFailed, msdId: " + helpMsgId + " errString: " + helpString);
        if (mFpResultListener != null && mFpResultListener.get() != null) {
            mFpResultListener.get().onAuthenticateFailed(helpMsgId);
        }
    }

    private void prepareData() {
        // Reuses a live signal; after cancelAuthenticate has set it to null, a fresh one is
        // created for the next start.
        if (mCancellationSignal == null) {
            mCancellationSignal = new CancellationSignal();
        }
        // Replaced on each start; on cancel it calls back into the context only when that context
        // is a FingerprintLoginActivity.
        mCancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                if (mContext instanceof FingerprintLoginActivity) {
                    ((FingerprintLoginActivity) mContext).cancelFingerprintRecognition();
                }
            }
        });

        // Created once and reused for every later start.
        if (mAuthCallback == null) {
            mAuthCallback = new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    // Each callback sets NONE before notifying, so isAuthenticating already
                    // returns false inside the listener.
                    mState = NONE;
                    notifyAuthenticationError(errMsgId, errString);
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    mState = NONE;
                    // Help messages are reported as failures, carrying the framework's help id and
                    // text.
                    notifyAuthenticationFailed(helpMsgId, helpString.toString());
                }

                /**
                 * Called when a fingerprint is recognized.
                 * @param result An object containing authentication-related data
                 */
                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    mState = NONE;
                    notifyAuthenticationSucceeded();
                }

                @Override
                public void onAuthenticationFailed() {
                    mState = NONE;
                    notifyAuthenticationFailed(0, "onAuthenticationFailed");
                }
            };
        }
    }

    /**
     * Does nothing if authentication never started or was already cancelled. Nulling the signal
     * makes the next prepareData create a new one, since a cancelled signal is not reused.
     */
    public void cancelAuthenticate() {
        if (mCancellationSignal != null && mState != CANCEL) {
            System.out.println("cancelAuthenticate...");
            mState = CANCEL;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    private void onFailedRetry(int helpMsgId, String helpString) {
        mFailedTimes++;
        System.out.println("on failed retry time " + mFailedTimes);
        if (mFailedTimes > 5) {
            System.out.println("on failed retry time more than 5 times");
            return;
        }
        System.out.println("onFailedRetry: msgId " + helpMsgId + " helpString: " + helpString);
        cancelAuthenticate();
        mHandler.removeCallbacks(mFailedRetryRunnable);
        mHandler.postDelayed(mFailedRetryRunnable, 300);
    }

    /**
     * onAuthenticateFailed receives a help id, or 0 for an unrecognised finger;
     * onAuthenticateError receives the framework error id.
     */
    public interface IFingerprintResultListener {
        void onAuthenticateSuccess();

        void onAuthenticateFailed(int helpMsgId);

        void onAuthenticateError(int errMsgId);

        void onStartAuthenticateResult(boolean isSuccess);
    }

    /**
     * Reflects the hardware check made once in the constructor; it is not re-read.
     */
    public boolean isSupport() {
        return isSupport;
    }

    /*通过反射读取已录入的指纹*/
    public List<Map<String, Object>> printEnrolledFingerprints() {

        // Stays null unless at least one non-null entry is found, so callers see null rather than
        // an empty list.
        List<Map<String, Object>> fingerprints = null;

        try {

            Class fingerprintManagerClass = Class.forName("android.hardware.fingerprint.FingerprintManager");
            //获取指纹数组，类型是Fingerprint的ArrayList
            Method getEnrolledFingerprints = fingerprintManagerClass.getMethod("getEnrolledFingerprints");
            getEnrolledFingerprints.setAccessible(true);

            Object object = getEnrolledFingerprints.invoke(mFingerprintManager);

            Class fingerClass = Class.forName("android.hardware.fingerprint.Fingerprint");
            // 新系统中这些方法在父类中声明，指纹ID改名为getBiometricId
            Method getName = fingerClass.getMethod("getName");
            Method fingerId;
            try {
                // If getFingerId is absent, getBiometricId is used in its place.
                fingerId = fingerClass.getMethod("getFingerId");
            } catch (NoSuchMethodException e) {
                fingerId = fingerClass.getMethod("getBiometricId");
            }
            Method groupId = fingerClass.getMethod("getGroupId");
            Method deviceId =fingerClass.getMethod("getDeviceId");

            // Each non-null entry becomes one map with the keys "name" and "fingerId"; group and
            // device ids are read only for logging.
            if (object != null) {

                for (int i = 0; i < ((ArrayList) object).size(); i++) {
                    Object itemObject = ((ArrayList) object).get(i);
                    if (itemObject != null) {
                        if (fingerprints == null) {
                            fingerprints = new ArrayList<>();
                        }
                        CharSequence filterName = (CharSequence) getName.invoke(itemObject);
                        int filterFingerID = (Integer) fingerId.invoke(itemObject);
                        int filterGroupID = (Integer) groupId.invoke(itemObject);
                        long filterDeviceId = (Long) deviceId.invoke(itemObject);
                        Map<String, Object> fingerprint = new HashMap<>();
                        fingerprint.put("name", filterName.toString());
                        fingerprint.put("fingerId", filterFingerID);
                        fingerprints.add(fingerprint);
                        Log.d(TAG, "name: " + filterName);
                        Log.d(TAG, "fingerId: " + filterFingerID);
                        Log.d(TAG, "groupId: " + filterGroupID);
                        Log.d(TAG, "deviceId: " + filterDeviceId);
                    }
                }
            }

        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
            // Reflection failures of the listed kinds are printed, and whatever was collected so
            // far, possibly null, is returned.
            e.printStackTrace();
        }
        return fingerprints;
    }

    public boolean isChange() {
        // Returns CipherHelper's verdict for the cipher created in the constructor.
        return CipherHelper.getInstance().initCipher(mCipher);
    }

    public boolean isHardwareDetected() {
        // Any throwable from the compat manager counts as no hardware.
        try {
            return mFingerprintManagerCompat.isHardwareDetected();
        } catch (Throwable ignore) {
            return false;
        }
    }

    public boolean isHasEnrolledFingerprints() {
        try {
            // Any throwable counts as nothing enrolled.
            return mFingerprintManagerCompat.hasEnrolledFingerprints();
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * Returns null when the system service lookup throws.
     */
    public static FingerprintManager getFingerprintManager(Context context) {
        FingerprintManager manager = null;
        try {
            manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (Throwable ignore) {
            System.out.println("have not class FingerprintManager");
        }
        return manager;
    }

    public void onDestroy() {
        // Cancellation runs first, while the signal is still held; the references are dropped
        // afterwards, so the instance is not meant for reuse after this call.
        cancelAuthenticate();
        mHandler = null;
        mAuthCallback = null;
        mFpResultListener = null;
        mCancellationSignal = null;
        mFingerprintManagerCompat = null;
        if (mCryptoObjectCreator != null) {
            mCryptoObjectCreator.onDestroy();
            mCryptoObjectCreator = null;
        }
    }
}

/*
 * Builds the CryptoObject for fingerprint authentication and hands it to a listener on the main
 * thread. The constructor does all the work. createInitedCipher loads or creates the key under
 * this class's own alias and initialises an encrypt-mode Cipher, retrying once with a new key when
 * the old one was invalidated. Any failure leaves the CryptoObject null, and null is still
 * delivered. onDestroy clears both the listener and the object.
 */
package com.selrovex.jzrealestateregistrationapp.utils.finger;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * 生成指纹认证用的CryptoObject：用要求用户验证的AES密钥初始化加密模式的Cipher。
 * 使用自己的密钥别名，重建密钥不影响CipherHelper的指纹变化检测。
 */
@TargetApi(23)
public class CryptoObjectCreator2 {

    private static final String KEYSTORE_NAME = "AndroidKeyStore";
    private static final String KEY_ALIAS = "fingerprint_auth_key";
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    private FingerprintManagerCompat.CryptoObject mCryptoObject;
    private ICryptoObjectCreateListener mCreateListener;

    public interface ICryptoObjectCreateListener {
        void onDataPrepared(FingerprintManagerCompat.CryptoObject cryptoObject);
    }

    public CryptoObjectCreator2(ICryptoObjectCreateListener listener) {
        mCreateListener = listener;
        try {
            Cipher cipher = createInitedCipher();
            if (cipher != null) {
                mCryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
            }
        } catch (Throwable e) {
            // 没有CryptoObject也可以认证（authenticate接受null）
            mCryptoObject = null;
        }
        // 回调里会开始认证，放到主线程执行
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posting defers this until after the constructor has returned, even when the
                // object is built on the main thread. After onDestroy the listener is null, so a
                // post still in the queue delivers nothing.
                if (mCreateListener != null) {
                    mCreateListener.onDataPrepared(mCryptoObject);
                }
            }
        });
    }

    public FingerprintManagerCompat.CryptoObject getCryptoObject() {
        return mCryptoObject;
    }

    public void onDestroy() {
        mCreateListener = null;
        mCryptoObject = null;
    }

    /**
     * 初始化Cipher，密钥失效或不可用时重建自己的密钥再试一次
     */
    private Cipher createInitedCipher() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE_NAME);
        keyStore.load(null);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            createKey(keyStore);
        }
        // A key that fails with any other exception is not rebuilt. The exception reaches the
        // constructor, and the object stays null.
        try {
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(KEY_ALIAS, null));
        } catch (KeyPermanentlyInvalidatedException e) {
            createKey(keyStore);
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(KEY_ALIAS, null));
        }
        return cipher;
    }

    private void createKey(KeyStore keyStore) throws Exception {
        // Deleting first lets the same method serve both the missing-key case and the
        // invalidated-key case.
        if (keyStore.containsAlias(KEY_ALIAS)) {
            keyStore.deleteEntry(KEY_ALIAS);
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_NAME);
        keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build());
        keyGenerator.generateKey();
    }
}

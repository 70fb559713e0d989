/*
 * Detects fingerprint enrollment changes through one AES key in the Android key store that
 * requires user authentication. Callers run createKey first, then pass a Cipher from createCipher
 * to initCipher. All three go through the single lazily built instance, and the only shared state
 * is the key stored under KEY_ALIAS. Because createKey without force keeps an existing key, a key
 * invalidated by a new enrollment survives until initCipher can report it; createKey with force
 * true then replaces it. Every failure is printed and turned into null or false rather than
 * thrown.
 */
package com.selrovex.jzrealestateregistrationapp.utils.finger;

import android.annotation.TargetApi;
import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * 指纹变化检测用的密钥和Cipher。密钥要求用户验证，录入新指纹后系统会使其失效，
 * 此时initCipher抛出KeyPermanentlyInvalidatedException，即可得知指纹有变化。
 */
@TargetApi(23)
public class CipherHelper {

    private static final String KEYSTORE_NAME = "AndroidKeyStore";
    private static final String KEY_ALIAS = "fingerprint_change_key";
    /**
     * Must match the block mode and padding authorised on the key in createKey, or Cipher.init
     * rejects the key.
     */
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    private static CipherHelper instance;

    private CipherHelper() {
    }

    public static synchronized CipherHelper getInstance() {
        if (instance == null) {
            instance = new CipherHelper();
        }
        return instance;
    }

    /**
     * 创建Cipher，失败时返回null
     */
    public Cipher createCipher() {
        try {
            return Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 生成密钥。force为false时只在没有密钥时生成（已失效的密钥也保留，以便检测指纹变化）；
     * force为true时删除旧密钥并重新生成。
     */
    public void createKey(Context context, boolean force) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_NAME);
            // The Android key store has to be loaded, with no parameters, before its aliases can
            // be queried.
            keyStore.load(null);
            if (keyStore.containsAlias(KEY_ALIAS)) {
                if (!force) {
                    return;
                }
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
        } catch (Throwable e) {
            // 没有录入指纹或没有安全锁屏时无法生成要求验证的密钥
            e.printStackTrace();
        }
    }

    /**
     * 用密钥初始化Cipher。只有密钥因指纹变化而失效时返回true，其余情况（成功、无密钥、出错）返回false。
     */
    public boolean initCipher(Cipher cipher) {
        if (cipher == null) {
            return false;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_NAME);
            keyStore.load(null);
            // The Android key store takes no password, hence the null. A missing key means
            // createKey never succeeded, and that is reported as no change.
            Key key = keyStore.getKey(KEY_ALIAS, null);
            if (key == null) {
                return false;
            }
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // A successful init means the key is still valid, so no change is reported.
            return false;
        } catch (KeyPermanentlyInvalidatedException e) {
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}

package com.milaria.encrypt;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES、3DES加解密，结果为Base64字符串
 */
public class DesUtils {

    static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 生成随机密钥（DES、3DES、AES通用）
     *
     * @return 密钥字符串
     */
    public static String generateKey() {

        byte[] bytes = new byte[18];
        new SecureRandom().nextBytes(bytes);
        return new BASE64Encoder().encode(bytes);
    }

    /**
     * DES加密
     *
     * @param key  密钥
     * @param data 明文
     * @return 加密后的Base64字符串，失败时为空串
     */
    public static String encode(String key, String data) {
        return encrypt("DES", 8, key, data);
    }

    /**
     * DES解密
     *
     * @param key  密钥
     * @param data 加密后的Base64字符串
     * @return 明文，失败时为空串
     */
    public static String decode(String key, String data) {
        return decrypt("DES", 8, key, data);
    }

    /**
     * 3DES加密
     *
     * @param key  密钥
     * @param data 明文
     * @return 加密后的Base64字符串，失败时为空串
     */
    public static String encrypt(String key, String data) {
        return encrypt("DESede", 24, key, data);
    }

    /**
     * 3DES解密
     *
     * @param key  密钥
     * @param data 加密后的Base64字符串
     * @return 明文，失败时为空串
     */
    public static String decrypt(String key, String data) {
        return decrypt("DESede", 24, key, data);
    }

    /**
     * 由任意密钥字符串得到指定长度的密钥：取其SHA-256摘要的前keyLength个字节
     */
    static SecretKeySpec keySpec(String algorithm, int keyLength, String key) throws Exception {

        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
        byte[] keyBytes = new byte[keyLength];
        for (int i = 0; i < keyLength; i++) {
            // 3DES需要24字节，超出摘要长度的部分从头循环取
            keyBytes[i] = digest[i % digest.length];
        }
        return new SecretKeySpec(keyBytes, algorithm);
    }

    static String encrypt(String algorithm, int keyLength, String key, String data) {

        try {
            Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(algorithm, keyLength, key));
            return new BASE64Encoder().encode(cipher.doFinal(data.getBytes(UTF_8)));
        } catch (Exception ignored) {
        }
        return "";
    }

    static String decrypt(String algorithm, int keyLength, String key, String data) {

        try {
            Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec(algorithm, keyLength, key));
            return new String(cipher.doFinal(new BASE64Decoder().decodeBuffer(data)), UTF_8);
        } catch (Exception ignored) {
        }
        return "";
    }

}

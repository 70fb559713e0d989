package com.milaria.encrypt;

/**
 * AES加解密，结果为Base64字符串
 */
public class AesUtils {

    /**
     * AES加密
     *
     * @param key  密钥
     * @param data 明文
     * @return 加密后的Base64字符串，失败时为空串
     */
    public static String encrypt(String key, String data) {
        return DesUtils.encrypt("AES", 16, key, data);
    }

    /**
     * AES解密
     *
     * @param key  密钥
     * @param data 加密后的Base64字符串
     * @return 明文，失败时为空串
     */
    public static String decrypt(String key, String data) {
        return DesUtils.decrypt("AES", 16, key, data);
    }

}

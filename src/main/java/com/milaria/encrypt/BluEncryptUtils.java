package com.milaria.encrypt;

/**
 * 异或加解密（内置固定密钥），结果为Base64字符串
 */
public class BluEncryptUtils {

    private static final byte[] KEY = "BluEncrypt".getBytes(DesUtils.UTF_8);

    /**
     * 异或加密
     *
     * @param data 明文
     * @return 加密后的Base64字符串
     */
    public static String encrypt(String data) {
        return new BASE64Encoder().encode(xor(data.getBytes(DesUtils.UTF_8)));
    }

    /**
     * 异或解密
     *
     * @param data 加密后的Base64字符串
     * @return 明文，失败时为空串
     */
    public static String decrypt(String data) {

        try {
            return new String(xor(new BASE64Decoder().decodeBuffer(data)), DesUtils.UTF_8);
        } catch (Exception ignored) {
        }
        return "";
    }

    private static byte[] xor(byte[] bytes) {

        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = (byte) (bytes[i] ^ KEY[i % KEY.length]);
        }
        return result;
    }

}

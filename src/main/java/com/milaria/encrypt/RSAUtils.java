/*
 * Generates 2048-bit RSA key pairs as Base64 strings, and encrypts or decrypts text with either
 * key of a pair, cutting the input into blocks that each fit one RSA operation. genKeyPair
 * produces the Base64 key strings that the four cipher methods decode back into keys, so text
 * encrypted with one key is decrypted with the other. All methods read the shared static
 * block-size fields. They catch every exception and return null or an empty string instead.
 */
package com.milaria.encrypt;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密
 */
public class RSAUtils {

    //密钥长度  于原文长度对应 以后解密时将按此密钥长度来 超出的话会不够加密，所以自己按需设置大小
    public static int KEY_LENGTH = 2048;
    //加密时候的 原内容分段的长度, 密钥字节数减去PKCS1填充的11字节
    public static int MAX_ENCRYPT_BLOCK = KEY_LENGTH / 8 - 11;
    //解密时候的 原内容分段的长度, 此值与密钥相关，等于密钥字节数
    public static int MAX_DECRYPT_BLOCK = KEY_LENGTH / 8;

    /**
     * 获取密钥对
     *
     * @return 密钥对
     */
    public static BluRsa genKeyPair() {

        // Any failure, such as RSA being unavailable, falls into the empty catch and makes the
        // method return null, so callers must check the result.
        try {
            SecureRandom random = new SecureRandom();
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            // 初始化密钥对生成器
            keyPairGenerator.initialize(KEY_LENGTH, random);

            // 生成一个密钥对，保存在keyPair中
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            // 得到公钥
            Key publicKey = keyPair.getPublic();
            // 得到私钥
            Key privateKey = keyPair.getPrivate();

            // getEncoded gives the public key in X.509 form and the private key in PKCS#8 form,
            // the same forms the cipher methods parse back.
            byte[] publicKeyEncoded = publicKey.getEncoded();
            byte[] privateKeyEncoded = privateKey.getEncoded();

            String publicKeyStr = new BASE64Encoder().encode(publicKeyEncoded);
            String privateKeyStr = new BASE64Encoder().encode(privateKeyEncoded);

            return new BluRsa(publicKeyStr, privateKeyStr);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 用公钥加密
     *
     * @param plainTextData 明文数据
     * @param publicKey     公钥
     * @return 加密后的字符串，失败时为空串
     */
    public static String encryptByPublicKey(String plainTextData, String publicKey) {

        try {
            // base64编码的公钥
            byte[] publicKeyDecoded = new BASE64Decoder().decodeBuffer(publicKey);
            // The string must be Base64 of an X.509 public key, as genKeyPair produces; a
            // malformed or null key throws, which ends in the empty string.
            Key pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyDecoded));
            // RSA加密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            //实现初始化
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);

            // Bytes come from the platform default charset, which the decrypt methods also use in
            // new String, so round trips match on one machine.
            byte[] data = plainTextData.getBytes();
            int inputLen = data.length;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (inputLen - offSet > 0) {
                // Each PKCS#1 v1.5 block carries at most 245 bytes with a 2048-bit key, so longer
                // text is split: 600 bytes go as 245, 245 and 110, each giving a 256-byte block,
                // 768 bytes in all.
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                byteArrayOutputStream.write(cache, 0, cache.length);
                i++;
                // Offsets step by whole blocks (0, 245, 490), so the last pass takes only the
                // remainder; empty input skips the loop and encodes no bytes.
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
            byte[] encryptedData = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();

            // 获取加密内容使用base64进行编码
            // 加密后的字符串
            return new BASE64Encoder().encode(encryptedData);
        } catch (Exception ignored) {
        }
        // Reached only after an exception, so the caller sees an empty string rather than the
        // cause.
        return "";
    }

    /**
     * 私钥加密
     *
     * @param plainTextData 明文数据
     * @param privateKey    私钥
     * @return 加密后的字符串，失败时为空串
     */
    public static String encryptByPrivateKey(String plainTextData, String privateKey) {

        try {
            // base64编码的私钥
            byte[] privateKeyDecoded = new BASE64Decoder().decodeBuffer(privateKey);
            // Expects Base64 of a PKCS#8 private key; the output is meant for decryptByPublicKey,
            // as Test pairs them.
            Key priKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKeyDecoded));
            // RSA加密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            //实现初始化
            cipher.init(Cipher.ENCRYPT_MODE, priKey);

            byte[] data = plainTextData.getBytes();
            int inputLen = data.length;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            while (inputLen - offSet > 0) {
                // Same 245-byte chunking as encryptByPublicKey, with each chunk becoming one
                // 256-byte block.
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                byteArrayOutputStream.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
            byte[] encryptedData = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();

            // 获取加密内容使用base64进行编码
            // 加密后的字符串
            return new BASE64Encoder().encode(encryptedData);
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * 公钥解密
     *
     * @param encryptedData 已加密数据
     * @param publicKey     公钥
     * @return 解密后的字符串，失败时为空串
     */
    public static String decryptByPublicKey(String encryptedData, String publicKey) {

        try {
            // base64编码的公钥
            byte[] publicKeyDecoded = new BASE64Decoder().decodeBuffer(publicKey);
            Key pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyDecoded));
            // RSA解密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            //实现初始化
            cipher.init(Cipher.DECRYPT_MODE, pubKey);

            // The ciphertext is Base64-decoded first, whereas the encrypt methods take the
            // plaintext bytes directly.
            byte[] data = new BASE64Decoder().decodeBuffer(encryptedData);
            int inputLen = data.length;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段解密
            while (inputLen - offSet > 0) {
                // Ciphertext is read in 256-byte blocks, one per RSA operation; the 768 bytes from
                // a 600-byte message decrypt as three blocks back to 245, 245 and 110 bytes.
                if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_DECRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                byteArrayOutputStream.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_DECRYPT_BLOCK;
            }
            byte[] decryptedData = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();

            // 解密后的字符串
            return new String(decryptedData);
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * 私钥解密
     *
     * @param encryptedData 已加密数据
     * @param privateKey    私钥
     * @return 解密后的字符串，失败时为空串
     */
    public static String decryptByPrivateKey(String encryptedData, String privateKey) {

        try {
            // base64编码的私钥
            byte[] privateKeyDecoded = new BASE64Decoder().decodeBuffer(privateKey);
            // Parses a PKCS#8 private key, for data produced by encryptByPublicKey.
            Key priKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKeyDecoded));

            // RSA解密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            //实现初始化
            cipher.init(Cipher.DECRYPT_MODE, priKey);

            byte[] data = new BASE64Decoder().decodeBuffer(encryptedData);
            int inputLen = data.length;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段解密
            while (inputLen - offSet > 0) {
                // Same 256-byte blocking as decryptByPublicKey.
                if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_DECRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                byteArrayOutputStream.write(cache, 0, cache.length);
                i++;
                offSet = i * MAX_DECRYPT_BLOCK;
            }
            byte[] decryptedData = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();

            // 解密后的字符串
            return new String(decryptedData);
        } catch (Exception ignored) {
        }
        // Failures in Base64 decoding, key parsing or padding checks all end here as an empty
        // string.
        return "";
    }

}

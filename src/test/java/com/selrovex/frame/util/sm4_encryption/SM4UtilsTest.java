package com.selrovex.frame.util.sm4_encryption;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * SM4Utils的密文用独立的SM4实现(BouncyCastle)和约定的密钥解密
 */
public class SM4UtilsTest {

    @Test
    public void ciphertextDecryptsWithTheAgreedKey() {
        SM4Utils sm4 = new SM4Utils();
        for (String plain : new String[]{"13812345678", "123456", "e10adc3949ba59abbe56e057f20f883e", "不动产登记"}) {
            String hex = sm4.encryptData_ECB(plain);
            assertTrue(hex, hex.matches("([0-9a-f]{32})+"));
            assertEquals(plain, decrypt(hex));
        }
        // 16字节整倍数的明文补一整块
        assertEquals(96, sm4.encryptData_ECB("e10adc3949ba59abbe56e057f20f883e").length());
    }

    private static String decrypt(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        SM4Engine engine = new SM4Engine();
        engine.init(false, new KeyParameter(SM4Utils.SECRET_KEY.getBytes(StandardCharsets.UTF_8)));
        byte[] plain = new byte[data.length];
        for (int offset = 0; offset < data.length; offset += 16) {
            engine.processBlock(data, offset, plain, offset);
        }
        int pad = plain[plain.length - 1];
        return new String(plain, 0, plain.length - pad, StandardCharsets.UTF_8);
    }
}

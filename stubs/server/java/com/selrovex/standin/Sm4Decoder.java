package com.selrovex.standin;

import com.selrovex.frame.util.sm4_encryption.SM4Utils;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;

/**
 * 替代：服务端对 SM4Utils.encryptData_ECB 密文的解密（SM4/ECB/PKCS7，十六进制密文，密钥 SM4Utils.SECRET_KEY）。
 * 分组运算用 BouncyCastle 的 SM4Engine（测试类路径上已有），与应用的实现相互独立。
 */
class Sm4Decoder {

    String decrypt(String hex) {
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
        //PKCS7：末字节为填充长度
        int pad = plain[plain.length - 1] & 0xff;
        return new String(plain, 0, plain.length - pad, StandardCharsets.UTF_8);
    }
}

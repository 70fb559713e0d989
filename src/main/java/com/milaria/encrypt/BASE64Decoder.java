package com.milaria.encrypt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64解码（跳过空白和换行）
 */
public class BASE64Decoder {

    public BASE64Decoder() {
    }

    /**
     * 解码
     *
     * @param s Base64字符串
     * @return 原始字节
     * @throws IOException 含非法字符或长度不对时
     */
    public byte[] decodeBuffer(String s) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        int count = 0;
        int pad = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            if (c == '=') {
                pad++;
                count++;
                continue;
            }
            int v = indexOf(c);
            if (v < 0 || pad > 0) {
                throw new IOException("非法的Base64字符：" + c);
            }
            buffer = (buffer << 6 | v) & 0xffffff;
            bits += 6;
            count++;
            if (bits >= 8) {
                bits -= 8;
                out.write(buffer >> bits & 0xff);
            }
        }
        if (count % 4 != 0 || pad > 2) {
            throw new IOException("Base64长度不对");
        }
        return out.toByteArray();
    }

    private static int indexOf(char c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        }
        if (c >= 'a' && c <= 'z') {
            return c - 'a' + 26;
        }
        if (c >= '0' && c <= '9') {
            return c - '0' + 52;
        }
        if (c == '+') {
            return 62;
        }
        if (c == '/') {
            return 63;
        }
        return -1;
    }

}

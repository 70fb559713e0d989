package com.milaria.encrypt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * 文件加解密、分割合并、文本读写
 */
public class FileUtils {

    /**
     * 用密钥AES加密文件
     *
     * @return 是否成功
     */
    public static boolean encryptFile(String key, File in, File out) {
        return cryptFile(Cipher.ENCRYPT_MODE, key, in, out);
    }

    /**
     * 用密钥AES解密文件（encryptFile的逆过程）
     *
     * @return 是否成功
     */
    public static boolean decryptFile(String key, File in, File out) {
        return cryptFile(Cipher.DECRYPT_MODE, key, in, out);
    }

    private static boolean cryptFile(int mode, String key, File in, File out) {

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, DesUtils.keySpec("AES", 16, key));
            try (InputStream is = new FileInputStream(in);
                 OutputStream os = new CipherOutputStream(new FileOutputStream(out), cipher)) {
                copy(is, os);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 每个字节与key异或，同一key再做一次即还原
     *
     * @return 是否成功
     */
    public static boolean EncOrDecFile(File in, File out, int key) {

        try (InputStream is = new FileInputStream(in);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                for (int i = 0; i < len; i++) {
                    buffer[i] = (byte) (buffer[i] ^ key);
                }
                os.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteFileOrDirs(File file) {

        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrDirs(child);
            }
        }
        file.delete();
    }

    /**
     * 复制文件
     *
     * @param overwrite 目标已存在时是否覆盖
     * @return 是否复制了
     */
    public static boolean copyFile(String srcPath, String destPath, boolean overwrite) {

        File dest = new File(destPath);
        if (dest.exists() && !overwrite) {
            return false;
        }
        try (InputStream is = new FileInputStream(srcPath);
             OutputStream os = new FileOutputStream(dest)) {
            copy(is, os);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 按大小分割文件，分块与原文件同目录，名为 原文件名.序号.part（序号等宽，按名排序即为顺序）
     *
     * @param byteSize 每块字节数
     * @return 各分块的路径，按顺序
     */
    public static List<String> splitFileBySize(File file, int byteSize) {

        List<String> parts = new ArrayList<>();
        long length = file.length();
        int count = (int) ((length + byteSize - 1) / byteSize);
        int width = String.valueOf(Math.max(count, 1)).length();
        try (InputStream is = new FileInputStream(file)) {
            byte[] buffer = new byte[byteSize];
            for (int i = 1; i <= count; i++) {
                int len = readFully(is, buffer);
                File part = new File(file.getParentFile(),
                        file.getName() + "." + String.format("%0" + width + "d", i) + ".part");
                try (OutputStream os = new FileOutputStream(part)) {
                    os.write(buffer, 0, len);
                }
                parts.add(part.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parts;
    }

    /**
     * 按文件名顺序把目录中以partSuffix结尾的分块合并为一个文件
     *
     * @param partSize 分块大小，用作读缓冲
     * @return 是否成功
     */
    public static boolean mergePartFiles(String dirPath, String partSuffix, int partSize, String mergedFilePath) {

        File[] parts = new File(dirPath).listFiles();
        if (parts == null) {
            return false;
        }
        List<File> partList = new ArrayList<>();
        for (File part : parts) {
            if (part.isFile() && part.getName().endsWith(partSuffix)) {
                partList.add(part);
            }
        }
        File[] sorted = partList.toArray(new File[0]);
        Arrays.sort(sorted);
        try (OutputStream os = new FileOutputStream(mergedFilePath)) {
            byte[] buffer = new byte[partSize];
            for (File part : sorted) {
                try (InputStream is = new FileInputStream(part)) {
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 按编码读取整个文本文件
     *
     * @return 文本，失败时为空串
     */
    public static String readTxt(String path, String charset) {

        StringBuilder sb = new StringBuilder();
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(path), charset)) {
            char[] buffer = new char[4096];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stripBom(sb.toString());
    }

    /**
     * 按编码逐行读取文本文件
     *
     * @return 各行，失败时为已读到的行
     */
    public static List<String> readTxtAsLines(String path, String charset) {

        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(lines.isEmpty() ? stripBom(line) : line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    /**
     * 按编码写文本文件（覆盖）
     */
    public static boolean writeTxt(String text, String path, String charset) {
        return write(text, path, charset, false);
    }

    /**
     * 按编码追加文本
     */
    public static boolean appendTxt(String text, String path, String charset) {
        return write(text, path, charset, true);
    }

    private static boolean write(String text, String path, String charset, boolean append) {

        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path, append), charset)) {
            writer.write(text);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String stripBom(String text) {
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }

    private static int readFully(InputStream is, byte[] buffer) throws java.io.IOException {

        int total = 0;
        int len;
        while (total < buffer.length && (len = is.read(buffer, total, buffer.length - total)) != -1) {
            total += len;
        }
        return total;
    }

    private static void copy(InputStream is, OutputStream os) throws java.io.IOException {

        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
    }

}

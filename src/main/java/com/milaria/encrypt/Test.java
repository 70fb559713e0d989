/*
 * Runs each helper in turn on one sample text and prints the results. It covers DES, triple DES
 * and AES with one generated key, RSA in both key directions, MD5, BluEncryptUtils and BluUUID,
 * then file encryption, splitting, merging, charset detection and text file reading and writing
 * under a fixed folder. Each encrypt output is passed straight to its matching decrypt call, so
 * each printed pair shows whether that round trip returns the input.
 */
package com.milaria.encrypt;

import com.milaria.encrypt.charset.CharSetUtils;

import java.io.File;
import java.util.List;

/**
 * 加解密测试
 */
public class Test {

    public static void main(String[] args) {

        String rawData = "hello word!";
        // One key string is reused for DES, triple DES, AES and the file methods, so all of them
        // must accept the same key format.
        String password = DesUtils.generateKey();
        System.out.println("DES、AES加解密密钥：" + password);

        //DES加密
        String desEncode = DesUtils.encode(password, rawData);
        System.out.println("DES加密后的结果是：" + desEncode);
        //DES解密
        String desDecode = DesUtils.decode(password, desEncode);
        System.out.println("DES解密后的结果是：" + desDecode);

        //3DES加密
        String threeDesEncrypt = DesUtils.encrypt(password, rawData);
        System.out.println("3DES加密后的结果是：" + threeDesEncrypt);
        //3DES解密
        String threeDesDecrypt = DesUtils.decrypt(password, threeDesEncrypt);
        System.out.println("3DES解密后的结果是：" + threeDesDecrypt);

        //AES加密
        String aesEncrypt = AesUtils.encrypt(password, rawData);
        System.out.println("AES加密后的结果是：" + aesEncrypt);
        //AES解密
        String aesDecrypt = AesUtils.decrypt(password, aesEncrypt);
        System.out.println("AES解密后的结果是：" + aesDecrypt);

        //RSA获取密钥对
        BluRsa bluRsa = RSAUtils.genKeyPair();
        System.out.println("RSA公钥：" + bluRsa.getPublicKey());
        System.out.println("RSA私钥：" + bluRsa.getPrivateKey());

        //RSA公钥加密
        String rsaPublicEncrypt = RSAUtils.encryptByPublicKey(rawData, bluRsa.getPublicKey());
        System.out.println("RSA公钥加密后的结果是：" + rsaPublicEncrypt);
        //RSA私钥解密
        String rsaPrivateDecrypt = RSAUtils.decryptByPrivateKey(rsaPublicEncrypt, bluRsa.getPrivateKey());
        System.out.println("RSA私钥解密后的结果是：" + rsaPrivateDecrypt);

        //RSA私钥加密
        String rsaPrivateEncrypt = RSAUtils.encryptByPrivateKey(rawData, bluRsa.getPrivateKey());
        System.out.println("RSA私钥加密后的结果是：" + rsaPrivateEncrypt);
        //RSA公钥解密
        String rsaPublicDecrypt = RSAUtils.decryptByPublicKey(rsaPrivateEncrypt, bluRsa.getPublicKey());
        System.out.println("RSA公钥解密后的结果是：" + rsaPublicDecrypt);

        //MD5加密
        String md5 = Md5Utils.getMd5(rawData);
        System.out.println("MD5加密后的结果是：" + md5);

        //异或加密
        String xorEncrypt = BluEncryptUtils.encrypt(rawData);
        System.out.println("异或加密后的结果是：" + xorEncrypt);
        //异或解密
        String xorDecrypt = BluEncryptUtils.decrypt(xorEncrypt);
        System.out.println("异或解密后的结果是：" + xorDecrypt);

        String uuid = BluUUID.getUUID();
        System.out.println("BluUUID：" + uuid);

        // On Unix this is /Users/demo/Documents/; logo.jpg, uimaker.rar and blu.txt are read from
        // there.
        String originalPath = File.separator + "Users" + File.separator + "demo"
                + File.separator + "Documents" + File.separator;
        File encryptInFile = new File(originalPath + "logo.jpg");
        File encryptOutFile = new File(originalPath + "a.txt");
        //文件加密
        FileUtils.encryptFile(password, encryptInFile, encryptOutFile);
        File decryptInFile = new File(originalPath + "a.txt");
        File decryptOutFile = new File(originalPath + "b.jpg");
        //文件解密
        FileUtils.decryptFile(password, decryptInFile, decryptOutFile);
        //以密钥5对文件加密，再用同一密钥解密
        File xorIn = new File(originalPath + "logo.jpg");
        File xorOut = new File(originalPath + "c.txt");
        FileUtils.EncOrDecFile(xorIn, xorOut, 5);
        File xorInDe = new File(originalPath + "c.txt");
        File xorOutDe = new File(originalPath + "d.jpg");
        FileUtils.EncOrDecFile(xorInDe, xorOutDe, 5);

        // a.txt and c.txt are deleted only after both decrypt steps have read them; b.jpg stays
        // because the copy below reads it.
        FileUtils.deleteFileOrDirs(new File(originalPath + "a.txt"));
        FileUtils.deleteFileOrDirs(new File(originalPath + "c.txt"));
        FileUtils.copyFile(originalPath + "b.jpg", originalPath + "e.jpg", false);

        File file = new File(originalPath + "uimaker.rar");
        // 500 * 1024 is 512,000 bytes, passed as the part size; each returned entry is printed on
        // its own line.
        List<String> filelist = FileUtils.splitFileBySize(file, 500 * 1024);
        for (String part : filelist) {
            System.out.println(part);
        }

        // The merge gets the same folder, the .part suffix and the same 512,000-byte size as the
        // split.
        FileUtils.mergePartFiles(originalPath, ".part", 500 * 1024, originalPath + "testa.rar");

        // The detected charset is passed to every read and write below, so the text is read and
        // written with one encoding.
        String charSet = CharSetUtils.getFileCharset(originalPath + "blu.txt");
        System.out.println("文件的编码是：" + charSet);

        String txtString = FileUtils.readTxt(originalPath + "blu.txt", charSet);
        System.out.println(txtString);

        List<String> txtList = FileUtils.readTxtAsLines(originalPath + "blu.txt", charSet);
        System.out.println("文件共有" + txtList.size() + "行");
        for (String line : txtList) {
            System.out.println(line);
        }

        // The writes come after all the reads, so the printed text is the file's content before
        // this run changes it.
        FileUtils.writeTxt("第一行\n第二行", originalPath + "blu.txt", charSet);
        FileUtils.appendTxt("\n第三行", originalPath + "blu.txt", charSet);

    }

}

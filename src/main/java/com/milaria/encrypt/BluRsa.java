package com.milaria.encrypt;

/**
 * RSA密钥对（Base64编码的X.509公钥和PKCS#8私钥）
 */
public class BluRsa {

    private String publicKey;
    private String privateKey;

    public BluRsa(String publicKey, String privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

}

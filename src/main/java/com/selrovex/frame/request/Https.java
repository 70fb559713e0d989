/*
 * Builds a TLS socket factory whose trust decisions come from the X.509 certificates read out of a
 * stream. getSSLSocketFactory asks trustManagerForCertificates for a trust manager. That method
 * places every certificate from the stream into an empty key store made by newEmptyKeyStore and
 * derives the trust manager from it. Errors are printed rather than thrown, so getSSLSocketFactory
 * returns null when setup fails.
 */
package com.selrovex.frame.request;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL证书验证
 */
public class Https {

    //认证后使用
    public static SSLSocketFactory getSSLSocketFactory(InputStream certificates, String certpwd) {
        // Stays null if any step below throws.
        SSLSocketFactory socketFactory = null;
        try {
            X509TrustManager trustManager = trustManagerForCertificates(certificates, certpwd);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers means no client certificate is offered; a null SecureRandom lets the
            // context use its default.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            socketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
           e.printStackTrace();
        }
        return socketFactory;
    }

    public static X509TrustManager trustManagerForCertificates(InputStream in,String certpwd) {
        TrustManager[] trustManagers = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Reads every certificate in the stream, so one stream can hold several.
            Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(in);
            if (certificates.isEmpty()) {
                // Thrown inside the try, so the catch below prints it like any other failure.
                throw new IllegalArgumentException("expected non-empty set of trusted certificates");
            }
            // Put the certificates a key store.
            char[] password = certpwd.toCharArray();
            // The same password opens the empty key store and initialises the key manager factory.
            KeyStore keyStore = newEmptyKeyStore(password);
            int index = 0;
            Iterator<? extends Certificate> iterator = certificates.iterator();
            while (iterator.hasNext()) {
                Certificate certificate = iterator.next();
                // Aliases are the running index: "0", "1" and "2" for three certificates.
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificate);
            }
            // Use it to build an X509 trust manager.
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, password);
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            trustManagers = trustManagerFactory.getTrustManagers();
            // Exactly one X509TrustManager is expected from the default factory; anything else is
            // treated as a failure.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"+ Arrays.toString(trustManagers));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (X509TrustManager) trustManagers[0];
    }

    private static KeyStore newEmptyKeyStore(char[] password) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream in = null; // By convention, 'null' creates an empty key store.
            keyStore.load(in, password);
            return keyStore;
        } catch (Exception e) {
            // AssertionError is an Error, so the catch (Exception) in trustManagerForCertificates
            // does not intercept it.
            throw new AssertionError(e);
        }
    }
}

/*
 * An X509TrustManager that accepts a server chain only if every certificate is within its validity
 * period and the platform's default trust store accepts the chain. Any failure, from an expired
 * certificate to an untrusted issuer, surfaces as one CertificateException with a fixed message.
 */
package com.gardavex.whiteboardsdk.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MyX509TrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            for (X509Certificate cert : chain) {
                cert.checkValidity();
            }
            // 证书链交由系统默认的信任库校验
            systemTrustManager().checkServerTrusted(chain, authType);
        } catch (Exception ce) {
            throw new CertificateException("Certificate not valid or trusted.");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    /**
     * Builds a TrustManagerFactory with the default algorithm and a null KeyStore, which loads the
     * system trust anchors, and returns its first X509TrustManager; setup errors are rethrown as
     * CertificateException.
     */
    static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No system X509TrustManager");
    }
}

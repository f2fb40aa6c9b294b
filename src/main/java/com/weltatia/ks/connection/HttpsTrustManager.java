/*
 * Sets process-wide HTTPS defaults for HttpsURLConnection: a host name verifier that accepts only
 * listed hosts, and an SSL socket factory built on this trust manager. The trust manager passes
 * server chain checks to the platform's default trust manager. installTrustSettings must run
 * before connections are created for these defaults to apply to them.
 */
package com.weltatia.ks.connection;

import com.weltatia.ks.utils.Logger;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsTrustManager implements X509TrustManager {

    /**
     * Shared empty result returned by getAcceptedIssuers.
     */
    private static final X509Certificate[] noCertificates = new X509Certificate[0];

    /**
     * Created on the first installTrustSettings call and reused on later calls.
     */
    private static X509TrustManager[] trustManagers;

    public static void installTrustSettings() {
        // Hosts on the list are still checked by the platform's own verifier
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

            @Override
            public boolean verify(String hostName,
                                  SSLSession session) {
                Logger.debug("HttpsTrustManager", "HostnameVerifier: " + hostName);

                // Hosts are matched by substring, so any host name that contains an entry is
                // passed on to the default verifier; all other hosts are rejected outright.
                String[] allowed_hosts = {"server.example", "graph.facebook.com", "googleusercontent.com"};

                for(int i = 0; i < allowed_hosts.length; i++) {
                    if(hostName.contains(allowed_hosts[i])) {
                        return defaultVerifier.verify(hostName, session);
                    }
                }
                return false;
            }
        });

        if (trustManagers == null) {
            trustManagers = new X509TrustManager[]{ new HttpsTrustManager() };
        }

        // Install this trust manager as the default for HTTPS connections
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate is offered; only the trust managers
            // decide which servers are accepted.
            sc.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        SSLSocketFactory sslSocketFactory = null;
        if(sc != null) {
            sslSocketFactory = sc.getSocketFactory();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
    }

    /**
     * Initialising the factory with a null KeyStore loads the platform's default trust store. The
     * first X509 manager found is returned; if there is none, a CertificateException is thrown.
     */
    private static X509TrustManager getSystemTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new CertificateException("No system trust manager");
    }

    @Override
    public void checkClientTrusted(java.security.cert.X509Certificate[] arg0, String arg1)
            throws CertificateException {

    }

    @Override
    public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType)
            throws CertificateException {
        Logger.debug("HttpsTrustManager", "checkServerTrusted: " + authType);
        // A missing or empty chain is rejected before the system check runs.
        if(certs == null || certs.length == 0) {
            throw new CertificateException("No certificate");
        }

        // Validate the chain against the system trust store
        X509TrustManager systemTrustManager;
        try {
            systemTrustManager = getSystemTrustManager();
        } catch (GeneralSecurityException e) {
            // Lookup failures are wrapped so that callers only ever see a CertificateException.
            throw new CertificateException(e);
        }
        systemTrustManager.checkServerTrusted(certs, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return noCertificates;
    }

}

/*
 * An SSLSocketFactory for an HttpsURLConnection whose socket may target an address other than the
 * name in its Host request property. The layered createSocket reopens the connection as TLS to the
 * same address and port, sends the Host value as the SNI name, limits protocols to non-SSL
 * versions, and rejects the socket unless the certificate matches that name.
 */
package com.gardavex.whiteboardsdk.net;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class WebviewTlsSniSocketFactory extends javax.net.ssl.SSLSocketFactory {
    public final String tag = WebviewTlsSniSocketFactory.class.getSimpleName();
    /**
     * Its Host request property, when set, supplies the name used for SNI and the hostname check.
     */
    public HttpsURLConnection connection;
    public HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public WebviewTlsSniSocketFactory(HttpsURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public Socket createSocket() throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i1) throws IOException, UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int i1) throws IOException {
        return null;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[0];
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Now put the SNI stuff in
        String peerHost = this.connection.getRequestProperty("Host");
        // Without a Host request property the host passed in is used for both SNI and
        // verification.
        if (peerHost == null)
            peerHost = host;
        Log.i(tag, "customized createSocket. host: " + peerHost);
        // Only the address is kept from the plain socket; the TLS socket opened below connects to
        // it anew, so with autoClose the original is closed first.
        InetAddress address = s.getInetAddress();
        if (autoClose) {
            // we don't need the plaintext socket
            s.close();
        }
        // Create an SSL socket to the same address
        SSLCertificateSocketFactory socketFactory =
                (SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
        // getDefault(0) sets no handshake timeout, and the socket connects to the address and port
        // directly, so no name lookup is done.
        SSLSocket ss = (SSLSocket) socketFactory.createSocket(address, port);
        // Enable supported protocols except obsolete SSL versions
        ss.setEnabledProtocols(withoutSsl(ss.getSupportedProtocols()));
        // Enable SNI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Log.i(tag, "Setting SNI hostname");
            socketFactory.setHostname(ss, peerHost);
        } else {
            Log.d(tag, "No documented SNI support on Android <4.2, trying with reflection");
            // If reflection fails, the warning is logged and the handshake proceeds without SNI.
            try {
                java.lang.reflect.Method setHostnameMethod = ss.getClass().getMethod("setHostname", String.class);
                setHostnameMethod.invoke(ss, peerHost);
            } catch (Exception e) {
                Log.w(tag, "SNI not useable", e);
            }
        }
        // verify hostname and certificate
        SSLSession session = ss.getSession();
        // The session comes from the handshake that getSession triggers; a name mismatch closes
        // the socket and throws, so no socket that failed the check is returned.
        if (!hostnameVerifier.verify(peerHost, session)) {
            ss.close();
            throw new SSLPeerUnverifiedException("Cannot verify hostname: " + peerHost);
        }
        Log.i(tag, "Established " + session.getProtocol() + " connection with " + session.getPeerHost() +
                " using " + session.getCipherSuite());
        return ss;
    }

    /**
     * Drops every protocol name starting with "SSL": ["SSLv3","TLSv1","TLSv1.2"] becomes
     * ["TLSv1","TLSv1.2"].
     */
    private static String[] withoutSsl(String[] protocols) {
        java.util.List<String> kept = new java.util.ArrayList<String>();
        for (String p : protocols) {
            if (!p.startsWith("SSL")) kept.add(p);
        }
        return kept.toArray(new String[0]);
    }
}

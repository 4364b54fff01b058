/*
 * The setting that points the app at the stand-ins on this machine, called by the tests and by
 * the start; it is not part of the app. The names the app calls resolve to 127.0.0.1 through
 * stubs/server/hosts (-Djdk.net.hosts.file). This starts the stand-in server on the ports that
 * the app's URLs name, 80 for http and 443 for https with the certificate that the build made
 * (target/stand-in), points the HttpDNS look-up that the app makes by IP address at it, and gives
 * HTTPS the host-name check that Android's default verifier makes.
 */
package server;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.gardavex.whiteboardsdk.net.HttpdnsKSCacheUtil;

import okhttp3.internal.tls.OkHostnameVerifier;

public final class LocalSetting {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static StandInServer server;

    private LocalSetting() {
    }

    /** Starts the stand-in server with a fresh copy of its data, unless it is running. */
    public static synchronized StandInServer start() throws Exception {
        if (server == null) {
            HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
            HttpdnsKSCacheUtil.dnsServer = "127.0.0.1"; // the one host the app names by its IP
            StandInServer started = new StandInServer();
            started.start("stubs/server/data.json", 80);
            started.listen(443, serverTls());
            server = started;
        }
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private static SSLContext serverTls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/stand-in/server.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        return tls;
    }
}

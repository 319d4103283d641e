/*
 * Opens an HttpURLConnection for a URL string with the given request method, following redirects
 * and disallowing user interaction. Addresses starting with "https" go through openHttps.
 * openHttps first installs a fresh TLS context as the process-wide default socket factory and sets
 * the platform default hostname verifier. Any other address is opened as a plain URL connection.
 * The caller still has to connect and read the connection.
 */
package app.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public abstract class HttpsConnections {
    /**
     * Captured once, when the class loads.
     */
    private static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public static HttpsURLConnection openHttps(String httpAddress, String method) throws IOException {
        URL url = new URL(httpAddress);
        // Runs on every HTTPS open and replaces the default factory each time. This affects every
        // later HttpsURLConnection in the process.
        initSslContext();
        HttpsURLConnection huc = (HttpsURLConnection) url.openConnection();
        huc.setHostnameVerifier(hostnameVerifier);
        huc.setAllowUserInteraction(false);
        huc.setInstanceFollowRedirects(true);
        huc.setRequestMethod(method);
        return huc;
    }

    public static HttpURLConnection openConnection(String httpAddress, String method) throws IOException {
        URL url;
        // An empty address is rejected with IOException; a null address throws
        // NullPointerException at this call.
        if (httpAddress.length() == 0) {
            throw new IOException("uri not null");
        }
        HttpURLConnection httpsConn;
        if (httpAddress.indexOf("https") == 0) {
            httpsConn = openHttps(httpAddress, method);
        } else {
            url = new URL(httpAddress);
            httpsConn = (HttpURLConnection) url.openConnection();
            httpsConn.setAllowUserInteraction(false);
            httpsConn.setInstanceFollowRedirects(true);
            httpsConn.setRequestMethod(method);
        }
        return httpsConn;
    }

    // 使用系统默认的证书校验初始化 TLS 上下文。
    private static void initSslContext() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust manager arguments make the provider use its default managers.
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

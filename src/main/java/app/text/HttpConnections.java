package app.text;

import android.net.TrafficStats;

import app.imageload.ImageLoader2;
import app.log.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTP connection utility that provides HTTP/HTTPS client helpers
 * and a GET request method.
 */
public abstract class HttpConnections {

	/**
	 * Open the address by HttpsURLConnection.
	 * 
	 * @param address the URL address.
	 * @param method  the method GET, POST, etc.
	 * @return HttpsURLConnection
	 * @throws IOException
	 */
	public static HttpsURLConnection openHttps(String address, String method) throws IOException {
		URL url = new URL(address);
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		connection.setAllowUserInteraction(false);
		connection.setInstanceFollowRedirects(true);
		connection.setRequestMethod(method);
		
		String referer = ImageLoader2.cacheName;
		if (referer != null && referer.length() > 0) {
			connection.setRequestProperty("referer", referer);
		}
		
		return connection;
	}

	/**
	 * Open the address by HttpURLConnection. Returns null on the main thread;
	 * "https" addresses are opened by {@link #openHttps(String, String)}.
	 * 
	 * @param address the URL address.
	 * @param method  the method GET, POST, etc.
	 * @return HttpURLConnection
	 * @throws IOException
	 */
	public static HttpURLConnection openConnection(String address, String method) throws IOException {
		if (Thread.currentThread().getName().equals("main")) {
			return null;
		}
		if (address.length() == 0) {
			throw new IOException("uri not null");
		}
		if (address.indexOf("https") == 0) {
			return openHttps(address, method);
		}

		AppLog.reset("httpURLConnection->" + address);
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setAllowUserInteraction(false);
		connection.setInstanceFollowRedirects(true);
		connection.setRequestMethod(method);
		
		String referer = ImageLoader2.cacheName;
		if (referer != null && referer.length() > 0) {
			connection.setRequestProperty("referer", referer);
		}
		
		return connection;
	}

	/**
	 * Perform an HTTP GET request.
	 * 
	 * @param uri the URI.
	 */
	public static String httpGet(String uri) {
		HttpURLConnection conn = null;
		InputStream in = null;
		BufferedReader reader = null;
		String result = "";

		TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());
		try {
			conn = openConnection(uri, "GET");
			if (conn == null) {
				return result;
			}
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				AppLog.logRecord("", " " + "ResponseCode" + " " + code);
			}
			in = conn.getInputStream();
			reader = new BufferedReader(new InputStreamReader(in));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
			reader.close();
			in.close();
			conn.disconnect();
		} catch (RuntimeException e) {
			AppLog.logError("httpget", "rt " + uri);
			System.err.println("请求异常");
			e.printStackTrace();
		} catch (InterruptedIOException e) {
		} catch (Exception e) {
			AppLog.logError("httpget", "e " + uri);
			e.printStackTrace();
		} catch (Throwable e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}

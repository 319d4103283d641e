package app.text;

import app.api.JsonBeanUtil;

import android.net.TrafficStats;
import android.os.SystemClock;

import app.log.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP POST client.
 */
public abstract class HttpPoster {
	/** RFC 1123 style date format. */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);

	/** Server time from the last response, in milliseconds. */
	private static long serverTimeBase = 0;
	private static long elapsedBase = 0;
	private static long syncOffset = 0;
	private static String endpoint;

	public static void setEndpoint(String url) {
		endpoint = url;
	}

	/**
	 * Posts body content to the given URL and returns the response.
	 *
	 * @param uri the target URL
	 * @param body the request body
	 * @param multiplier timeout multiplier; actual timeout = 10000 * multiplier ms
	 * @return the response JSON string, or a JSON error string on failure
	 */
	public static String post(String uri, String body, int multiplier) {
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		BufferedReader reader = null;
		String result = "{\"error\":\"-100\",\"msg\":\"网络请求失败，请稍后重试\"}";

		if (FormatUtils.nullToEmpty(uri).length() == 0) {
			return result;
		}

		TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());

		try {
			conn = HttpConnections.openConnection(uri, "POST");
			if (conn == null) {
				return result;
			}

			conn.setDoOutput(true);
			conn.setDoInput(true);
			final int timeoutMs = 10000 * multiplier;
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setUseCaches(false);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Length", String.valueOf(body.getBytes().length));
			conn.connect();

			out = conn.getOutputStream();
			out.write(body.getBytes());
			out.flush();
			out.close();

			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				in = conn.getErrorStream();
			} else {
				in = conn.getInputStream();
			}

			reader = new BufferedReader(new InputStreamReader(in));
			StringBuffer sb = new StringBuffer();
			while (!Thread.currentThread().isInterrupted()) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				sb.append(line);
			}

			result = sb.toString();
			JSONObject json = JsonBeanUtil.parseJsonObject(result);
			if (json != null) {
				syncServerTime(JsonBeanUtil.getString(json, "stime"));
			} else {
				json = JsonBeanUtil.parseJsonObject("{\"error\":\"-100\",\"msg\":\"网络请求失败，请稍后重试\"}");
			}
			JsonBeanUtil.putObject(json, "ResponseCode", responseCode);
			result = json.toString();
		} catch (OutOfMemoryError e) {
			AppLog.printError("HTTPPost", e);
		} catch (InterruptedIOException e) {
			AppLog.printError("HTTPPost", e);
		} catch (IOException e) {
			AppLog.printError("HTTPPost", e);
		} catch (Exception e) {
			AppLog.printError("HTTPPost", e);
		} catch (Throwable e) {
			// any other failure returns the last result
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					AppLog.printError("HTTPPost", e);
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					AppLog.printError("HTTPPost", e);
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					AppLog.printError("HTTPPost", e);
				}
			}
		}

		return result;
	}

	/**
	 * Posts form parameters to the given URL as key=value pairs.
	 *
	 * @param uri the target URL
	 * @param params map of form parameters
	 * @param multiplier timeout multiplier; actual timeout = 10000 * multiplier ms
	 * @return the response JSON string, or a JSON error string on failure
	 */
	public static String postParams(String uri, HashMap params, int multiplier) {
		StringBuffer body = new StringBuffer();
		Iterator iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			String val = (String) entry.getValue();
			if (body.length() > 0) {
				body.append("&");
			}
			body.append(key);
			body.append("=");
			body.append(val);
		}
		return post(uri, body.toString(), multiplier);
	}

	/**
	 * Records the server time from a response's stime value.
	 *
	 * @param httpDate the server time in seconds (10 digits) or milliseconds
	 */
	public static void syncServerTime(String httpDate) {
		if (httpDate != null && httpDate.length() != 0) {
			serverTimeBase = FormatUtils.parseLong(httpDate);
			serverTimeBase = serverTimeBase * (httpDate.length() == 10 ? 1000 : 1);
			elapsedBase = SystemClock.elapsedRealtime();
		}
	}
}

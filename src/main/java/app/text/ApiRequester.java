package app.text;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import app.login.GuestSession;
import app.login.LoginThread;
import app.api.JsonBeanUtil;
import app.ui.SharedState;
import cn.pelranor.zsyl.qmdd.Thread.GetUrlThread;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ApiRequester extends HttpPoster {
	private static long serverTime = 0;
	private static long localTimeBase = 0;
	private static long lastServerSecond = 0;
	private static JSONObject errorResponse = null;

	/**
	 * Records the server time from a response's stime value if it is newer than the last one.
	 *
	 * @param httpDate the server time in seconds (10 digits) or milliseconds
	 */
	public static void syncServerTime(String httpDate) {
		if (httpDate == null || httpDate.length() == 0) {
			return;
		}

		long candidateServerTime = FormatUtils.parseLong(httpDate);
		candidateServerTime = candidateServerTime * (httpDate.length() == 10 ? 1000 : 1);
		if (candidateServerTime > serverTime) {
			serverTime = candidateServerTime;
			localTimeBase = SystemClock.elapsedRealtime();
			lastServerSecond = SharedState.timestamp;
		}
	}

	/**
	 * Fetches a URL and parses the JSON response; on failure retries up to 3 times
	 * unless the URL configuration has been refreshed.
	 *
	 * @param url the URL to fetch
	 * @return the parsed JSONObject, or null on failure
	 */
	public static JSONObject fetchJson(String url) {
		return fetchWithRetry(url, 0);
	}

	private static JSONObject fetchWithRetry(String url, int retryCount) {
		String body = FormatUtils.nullToEmpty(HttpConnections.httpGet(url));
		JSONObject json = JsonBeanUtil.parseJsonObject(body);
		if (json != null) {
			return json;
		}

		if (retryCount < 3) {
			Context context = DateTimeUtils.getCurrentContext();
			if (GetUrlThread.fetchUrlConfig(context, true)) {
				return null;
			}
			return fetchWithRetry(url, retryCount + 1);
		}

		return null;
	}

	/**
	 * Returns the current server time in milliseconds, interpolated from the last sync.
	 *
	 * @return the current server time in ms
	 */
	public static long currentServerTime() {
		if (serverTime == 0) {
			return System.currentTimeMillis();
		}

		long elapsed = SystemClock.elapsedRealtime() - localTimeBase;
		long expectedElapsed = (SharedState.timestamp - lastServerSecond) * 1000;
		long time = serverTime + elapsed;
		if (elapsed > expectedElapsed + 1000 || elapsed < expectedElapsed - 1000) {
			time = serverTime + expectedElapsed;
			serverTime = time;
			localTimeBase = SystemClock.elapsedRealtime();
			lastServerSecond = SharedState.timestamp;
		}
		return time;
	}

	public static long getServerTime() {
		return currentServerTime();
	}

	/**
	 * Sends an HTTP request and handles app-specific error processing.
	 *
	 * @param url the server URL
	 * @param params the request parameters
	 * @return the parsed and processed JSONObject response
	 */
	public static JSONObject requestJson(String url, SecureRequestParams params) {
		return requestWithRetry(url, params, 1, 0);
	}

	/**
	 * Sends an HTTP request with retry support and app-specific error handling.
	 *
	 * @param url the server URL
	 * @param params the request parameters
	 * @param multiplier timeout multiplier
	 * @param retryCount current retry attempt count
	 * @return the parsed and processed JSONObject response
	 */
	public static JSONObject requestWithRetry(String url, SecureRequestParams params, int multiplier, int retryCount) {
		if (errorResponse == null) {
			errorResponse = new JSONObject();
			JsonBeanUtil.putObject(errorResponse, "error", -100);
			JsonBeanUtil.putString(errorResponse, "msg", "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
		}

		if (retryCount >= 3) {
			return errorResponse;
		}

		HashMap requestParams = null;
		if (params != null) {
			requestParams = params.buildParams();
		}
		String body = FormatUtils.nullToEmpty(postParams(url, requestParams, multiplier));
		JSONObject result = JsonBeanUtil.parseJsonObject(body);

		if (result != null) {
			if (params.getAppSecret().length() == 0) {
				return result;
			}

			JSONObject decrypted = JsonBeanUtil.decryptToJsonObject(result, "endata", params.getAppSecret(), false);
			if (decrypted == null) {
				decrypted = result;
			}

			JsonBeanUtil.putObject(decrypted, "ResponseCode", JsonBeanUtil.getInt(result, "ResponseCode"));

			int error = JsonBeanUtil.getIntOrDefault(decrypted, "error", 1);
			if (error == 101) {
				String action = params.get("action");
				boolean isLoginAction = false;
				if (action.equals("login_reget") || action.equals("login_phone")) {
					isLoginAction = true;
				}
				Log.e("http", isLoginAction + " islogin gfid=" + AppState.userId + " " + AppState.userAccount
						+ "  uid=" + FormatUtils.nullToEmpty(GuestSession.userId) + "\uff0c" + FormatUtils.nullToEmpty(AppState.loginSignId));
				if (isLoginAction) {
					GuestSession.userId = null;
					GuestSession.loginSignKey = null;
				}
				GuestSession.getInstance().relogin();
				if (!isLoginAction && AppState.userId > 0 && AppState.userAccount > 0) {
					AppState.loginSignId = "";
					AppState.loginSignKey = "";
					LoginThread.doLogin();
				}
				params.withCredentials(AppState.loginSignId, AppState.loginSignKey);
				return requestWithRetry(url, params, multiplier, retryCount + 1);
			}

			String serverTime = JsonBeanUtil.getString(result, "stime");
			syncServerTime(serverTime);

			error = JsonBeanUtil.getIntOrDefault(decrypted, "error", 1);
			if (error == 102 && retryCount < 1) {
				updateTime(JsonBeanUtil.getString(decrypted, "tt"), true);
				return requestWithRetry(url, params, multiplier, retryCount + 1);
			}

			return decrypted;
		}

		if (retryCount < 3) {
			Context context = DateTimeUtils.getCurrentContext();
			if (GetUrlThread.fetchUrlConfig(context, true)) {
				GuestSession.getInstance().relogin();
				String action = params.get("action");
				if (!action.equals("login_reget") && !action.equals("login_phone") && AppState.userId > 0 && AppState.userAccount > 0) {
					LoginThread.doLogin();
				}
				params.withCredentials(AppState.loginSignId, AppState.loginSignKey);
				return requestWithRetry(url, params, multiplier, retryCount + 1);
			}
			return requestWithRetry(url, params, multiplier, retryCount + 1);
		}

		return errorResponse;
	}

	/**
	 * Sends the plain request parameters and returns the parsed JSON response.
	 *
	 * @param url the server URL
	 * @param params the request parameters
	 * @return the parsed JSONObject response, or null on failure
	 */
	public static JSONObject requestJsonNoRetry(String url, SecureRequestParams params) {
		return requestOnce(url, params, 1);
	}

	/**
	 * Sends the plain request parameters with the given timeout multiplier;
	 * the request is sent again after the URL configuration has been refreshed.
	 *
	 * @param url the server URL
	 * @param params the request parameters
	 * @param multiplier timeout multiplier
	 * @return the parsed JSONObject response, or null on failure
	 */
	public static JSONObject requestOnce(String url, SecureRequestParams params, int multiplier) {
		HashMap requestParams = null;
		if (params != null) {
			requestParams = params.getEncodedParams();
		}
		String body = FormatUtils.nullToEmpty(postParams(url, requestParams, multiplier));
		JSONObject result = JsonBeanUtil.parseJsonObject(body);
		if (result == null) {
			Context context = DateTimeUtils.getCurrentContext();
			if (GetUrlThread.fetchUrlConfig(context, true)) {
				return requestJsonNoRetry(url, params);
			}
		}
		return result;
	}

	public static void updateTime(String timeString, boolean adjustClock) {
		syncServerTime(timeString);
	}
}

/*
 * Replaces plain request parameters with a signed or encrypted payload before sending.
 * withCredentials picks the id and secret and snapshots the current params. buildParams or
 * buildSignedQuery then calls buildRequest, which rewrites params in place, so all parameters must
 * be set before either is called.
 */
package app.text;

import app.api.JsonBeanUtil;
import app.login.GuestSession;
import app.login.LoginTask;
import app.login.LoginThread;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.HashMap;

public class SecureRequestParams extends RequestParams {
	/**
	 * Taken on the first withCredentials call; when present, this snapshot, not the live params,
	 * becomes the payload.
	 */
	private HashMap overrideParams = null;
	private boolean encrypted = false;
	private String paramKey = "enparams";

	private void buildRequest() {
		long now = ApiRequester.getServerTime();
		String visitId = getAppId();
		String signKey = getAppSecret();

		HashMap minimals = new HashMap();
		minimals.put("action", get("action"));
		if (params.get("db_num") != null) {
			minimals.put("db_num", get("db_num"));
		}

		// With a secret under 16 characters no payload is built, and the request carries only
		// action, an optional db_num, visit_id and gf_id.
		if (signKey == null || signKey.length() < 16) {
			clear();
			putAll(minimals);
			putString("visit_id", visitId);
			putInt("gf_id", AppState.userId);
		} else {
			putLong("ts", now);
			remove("visit_id");
			remove("ts");
			remove(paramKey);

			HashMap signable = overrideParams;
			String payload;
			if (signable == null) {
				payload = JsonBeanUtil.mapToJsonString(params);
			} else {
				signable.put("ts", String.valueOf(now));
				payload = JsonBeanUtil.mapToJsonString(overrideParams);
			}

			String signed;
			// Encrypted mode passes the JSON as it is, while the other mode Base64-encodes it
			// first. Both use the secret's first 16 and last 16 characters as the two key
			// arguments.
			if (encrypted) {
				signed = Base64Codec.encrypt(payload,
						signKey.substring(0, 16),
						signKey.substring(signKey.length() - 16, signKey.length()));
			} else {
				signed = Base64Codec.encrypt(TextHelper.encodeBase64String(payload),
						signKey.substring(0, 16),
						signKey.substring(signKey.length() - 16, signKey.length()));
			}

			clear();
			putAll(minimals);
			putString("visit_id", visitId);
			putLong("ts", now);
			putString(paramKey, signed);
		}
	}

	public SecureRequestParams withCredentials(String userId, String token) {
		String credential = token;
		// A missing or short token is replaced by the logged-in user's credentials, or by the
		// guest session's when there is no user account or a login is already running.
		if (credential == null || credential.length() < 16) {
			if (AppState.userId > 0 && AppState.userAccount > 0 && !LoginTask.loggingIn) {
				LoginThread.doLogin();
				userId = AppState.loginSignId;
				credential = AppState.loginSignKey;
			} else {
				GuestSession.ensureLoggedIn();
				userId = GuestSession.userId;
				credential = GuestSession.loginSignKey;
			}
		}
		setAppCredentials(userId, credential);
		if (overrideParams == null) {
			overrideParams = JsonBeanUtil.parseStringToMap(getQueryString());
		}
		return this;
	}

	public void put(String key, Object value) {
		putString(key, String.valueOf(value));
	}

	public String getQueryString() {
		return JsonBeanUtil.mapToJsonString(params);
	}

	public HashMap buildParams() {
		buildRequest();
		return getEncodedParams();
	}

	public String buildSignedQuery() {
		buildRequest();
		return toSortedQuery();
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
		paramKey = encrypted ? "data" : "enparams";
	}
}

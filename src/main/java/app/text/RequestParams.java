/*
 * Holds request parameters as string keys and values, plus an app id and secret, and turns them
 * into a copied map or a sorted query string. Subclasses fill params through the put methods and
 * set credentials with setAppCredentials, then read the result through getEncodedParams or
 * toSortedQuery.
 */
package app.text;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class RequestParams {
	HashMap params = new HashMap();
	private String appId = "";
	private String appSecret = "";
	HashMap encodedParams = new HashMap();

	private void putEncoded(String key, String value) {
		encodedParams.put(key, value);
	}

	public void putAll(HashMap map) {
		params.putAll(map);
	}

	public void putDouble(String key, double value) {
		params.put(key, String.valueOf(value));
	}

	public void putInt(String key, int value) {
		params.put(key, String.valueOf(value));
	}

	public void putLong(String key, long value) {
		params.put(key, String.valueOf(value));
	}

	public void putString(String key, String value) {
		params.put(key, value);
	}

	public void clear() {
		encodedParams.clear();
		params.clear();
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	/**
	 * Rebuilds encodedParams as a plain copy of params and returns that same internal map, so a
	 * later call or clear() changes what an earlier caller holds.
	 */
	public HashMap getEncodedParams() {
		encodedParams.clear();
		Iterator keys = params.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String value = (String) params.get(key);
			putEncoded(key, value);
		}
		return encodedParams;
	}

	/**
	 * Keys are sorted in natural String order, so {b=2, a=1} gives a=1&b=2; values are appended
	 * without escaping.
	 */
	public String toSortedQuery() {
		StringBuffer stringBuffer = new StringBuffer();
		LinkedList keys = new LinkedList();
		keys.addAll(params.keySet());
		Collections.sort(keys);
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			if (stringBuffer.length() > 0) {
				stringBuffer.append("&");
			}
			String key = (String) iter.next();
			stringBuffer.append(key);
			stringBuffer.append("=");
			stringBuffer.append(String.valueOf(params.get(key)));
		}
		return stringBuffer.toString();
	}

	/**
	 * A missing key yields the text "null" rather than a null reference.
	 */
	public String get(String key) {
		return String.valueOf(params.get(key));
	}

	public void remove(String key) {
		params.remove(key);
	}

	public void setAppCredentials(String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}
}

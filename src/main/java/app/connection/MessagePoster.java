/*
 * Posts chat message data to a server over HTTP and returns the response body as one string. When
 * TimeBase.isDebug is off, sendMessage posts nothing and returns an empty string. With a device id
 * longer than 16 characters, sendMessage packs the fields into JSON. buildSignedRequest then
 * stamps the server time, encrypts the JSON with keys cut from the device id and form-posts it
 * through postRequest, with retries. Otherwise the raw content bytes are posted as the body. Most
 * failures are logged and give an empty or partial response instead of an exception.
 */
package app.connection;

import app.text.Base64Codec;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class MessagePoster {

	MessagePoster() {
	}

	/**
	 * Writes the current server time into data as "ts" on every call, so a retry with the same
	 * object carries a fresh stamp, then sends visit_id, ts and the encrypted data as form fields.
	 * The key pieces are the first and last 16 characters of deviceId: for a 20-character id they
	 * are characters 0–15 and 4–19, which overlap. An id under 16 characters throws
	 * IndexOutOfBoundsException, which is logged and yields "".
	 */
	private String buildSignedRequest(String url, JSONObject data, String deviceId, String userToken) {
		long ts = TimeBase.getServerTime();
		String result = "";
		try {
			data.put("ts", ts);
			// Because urgent is false, postRequest returns "" unless TimeBase.isDebug is set.
			result = postRequest(url, "visit_id=" + userToken + "&ts=" + ts
					+ "&data="
					+ Base64Codec.encrypt(data.toString(),
							deviceId.substring(0, 16),
							deviceId.substring(deviceId.length() - 16, deviceId.length())), false);
		} catch (IndexOutOfBoundsException e) {
			MqttSdk.logger.logError("mqtt_sdk", e);
		} catch (JSONException e) {
			MqttSdk.logger.logError("mqtt_sdk", e);
		}
		return result;
	}

	/**
	 * Returns "" when isDebug is off. The JSON path returns the last response text even if it
	 * still reports an error. The raw path returns the body it read, or "" if no connection
	 * opened.
	 */
	public String sendMessage(String url, int sGfid, int sWeltetec, int rGfid, int rWeltetec, int mType, String fType, int sLen, int sG, long sendtag, byte[] content, int isCustomerSend, String channelId, String deviceId, String userToken) throws IOException, JSONException {

		if (TimeBase.isDebug == false) {
			return "";
		}
		String responseContent = "";

		// Length must exceed 16, so an id of exactly 16 characters falls through to the raw byte
		// post instead of the encrypted one.
		if (deviceId != null && deviceId.length() > 16) {
			JSONObject data = new JSONObject();
			data.put("s_gfid", sGfid);
			data.put("s_weltetec", sWeltetec);
			data.put("r_gfid", rGfid);
			data.put("r_weltetec", rWeltetec);
			data.put("m_type", mType);
			data.put("f_type", fType);
			data.put("s_len", sLen);
			data.put("s_g", sG);
			data.put("send_tag", sendtag);
			data.put("device", 5);
			// The bytes are decoded with the platform default charset.
			data.put("content", new String(content));
			data.put("isCustomerSend", isCustomerSend);
			data.put("service_id", channelId);
			String ret = buildSignedRequest(url, data, deviceId, userToken);

			JSONObject jsonObj = JsonHelper.parseJsonObject(ret);
			// error 102: take the server time from "tt" and send again
			if (jsonObj != null && JsonHelper.getInt(jsonObj, "error") == 102) {
				TimeBase.setServerTimeBase(ByteConverter.parseLongSafe(JsonHelper.getString(jsonObj, "tt")));
				ret = buildSignedRequest(url, data, deviceId, userToken);
				jsonObj = JsonHelper.parseJsonObject(ret);
			}

			// Makes up to three further attempts while the reply is unparseable or its error is
			// not 0. These attempts do not resync time, so a repeated 102 is simply resent;
			// counting the 102 resend, one message can cause at most five posts.
			for (int i = 0; i < 3 && (jsonObj == null || JsonHelper.getInt(jsonObj, "error") != 0); i++) {
				ret = buildSignedRequest(url, data, deviceId, userToken);
				jsonObj = JsonHelper.parseJsonObject(ret);
			}
			return ret;
		}
		// Raw path: content is posted unchanged, with no signing, timestamp or encryption.
		byte[] bytes = content;

		OutputStream baos = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		BufferedReader br = null;

		try {
			String testUrl = url;
			conn = HttpsConnections.openConnection(testUrl, "POST");
			// A null connection from HttpsConnections ends the call with an empty result.
			if (conn != null) {
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				// Connecting may wait up to 60 seconds and each read up to 300 seconds.
				conn.setConnectTimeout(60000);
				conn.setReadTimeout(300000);
				conn.setUseCaches(false);
				conn.setRequestProperty("Content-Type", "multipart/form-data;");
				conn.connect();
				baos = conn.getOutputStream();
				MqttSdk.logger.logDebug("send", "post begin write");
				baos.write(bytes);
				baos.flush();

				is = conn.getInputStream();
				baos.close();
				br = new BufferedReader(new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String temp;
				MqttSdk.logger.logDebug("mqtt_sdk", "post begin read");
				// readLine drops line breaks, so a multi-line response is joined into one line.
				while ((temp = br.readLine()) != null) {
					sb.append(temp);
				}
				responseContent = sb.toString();

				baos.close();
				br.close();
				if (is != null) {
					is.close();
				}
				conn.disconnect();
			} else {
				if (conn != null) {
					conn.disconnect();
				}
				return "";
			}
		} catch (OutOfMemoryError e) {
			// Each catch below leaves the result empty unless the body was already read. An
			// InterruptedIOException, such as a socket read timeout, is dropped without a log
			// entry.
			MqttSdk.logger.logError("mqtt_sdk", e);
		} catch (InterruptedIOException e) {
		} catch (IOException e) {
			MqttSdk.logger.logError("mqtt_sdk", e);
		} catch (Exception e) {
			MqttSdk.logger.logError("mqtt_sdk", e);
		} finally {
			// These closes are not wrapped in try, so an IOException from them leaves sendMessage
			// as a thrown exception, unlike in postRequest.
			if (baos != null) {
				baos.close();
			}
			if (br != null) {
				br.close();
			}
			if (is != null) {
				is.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return responseContent;
	}

	/**
	 * Sends params as a form body and returns the response lines joined. Returns "" without
	 * network use when neither isDebug nor urgent is set, or when no connection opens. Exceptions,
	 * including those from closing, are logged instead of thrown.
	 */
	public String postRequest(String url, String params, boolean urgent) {
		 MqttSdk.logger.logInfo("mqtt_ " + url);

		if (TimeBase.isDebug == false && urgent == false) {

			return "";
		}

		HttpURLConnection conn = null;
		InputStream is = null;
		BufferedReader br = null;
		String responseContent = "";
		OutputStream out = null;

		try {
			conn = HttpsConnections.openConnection(url, "POST");
			if (conn != null) {
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(60000);
				conn.setReadTimeout(300000);
				conn.setUseCaches(false);
				// Content-Length counts bytes in the platform default charset, the same encoding
				// used for the bytes written below.
				conn.setRequestProperty("Content-Length", String.valueOf(params.getBytes().length));
				conn.connect();

				out = conn.getOutputStream();
				out.write(params.getBytes());
				out.flush();
				// The output is closed before the response is read; the later closes repeat this
				// on a stream already closed.
				out.close();
				is = conn.getInputStream();
				br = new BufferedReader(new InputStreamReader(is));

				StringBuffer sbBuffer = new StringBuffer();

				String temp;
				while ((temp = br.readLine()) != null) {
					sbBuffer.append(temp);
				}

				responseContent = sbBuffer.toString();

				out.close();
				br.close();
				if (is != null) {
					is.close();
				}
				conn.disconnect();
			} else {
				if (conn != null) {
					conn.disconnect();
				}
				return "";
			}
		} catch (OutOfMemoryError e) {
			MqttSdk.logger.logError("mqtt_sdk", e);
		} catch (InterruptedIOException e) {
		} catch (IOException e) {

			MqttSdk.logger.logError("mqtt_sdk", e);
		} catch (Exception e) {
			MqttSdk.logger.logError("mqtt_sdk", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {

					MqttSdk.logger.logError("mqtt_sdk", e);
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					MqttSdk.logger.logError("mqtt_sdk", e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					MqttSdk.logger.logError("mqtt_sdk", e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return responseContent;
	}

}

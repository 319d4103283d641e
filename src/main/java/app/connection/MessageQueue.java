/*
 * Sends queued read-state reports for messages on a background worker. enqueue adds a String[]
 * record to the pending list under its lock. A feeder thread, started by the constructor, moves
 * one record at a time into the blocking queue and sleeps a second whenever none moved. run(),
 * which executes only once this thread itself is started, takes each record, encrypts a JSON
 * report keyed by TimeBase.deviceId and posts it through MqttSdk.queue.postRequest. On error 102
 * it resets the local time base from "tt" and sends the record once more.
 */
package app.connection;

import app.text.Base64Codec;
import android.util.Base64;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

class MessageQueue extends Thread {
	/**
	 * Mirrors the size of pending. Only enqueue and the feeder change it, each while holding the
	 * pending lock.
	 */
	protected int pendingCount;
	protected Thread feederThread;

	/**
	 * Unbounded, so offer accepts any non-null record, and take blocks run() until one arrives.
	 */
	public BlockingQueue queue = new LinkedBlockingQueue();
	/**
	 * Guarded by synchronizing on the list itself; holds String[] records not yet handed to queue.
	 */
	protected LinkedList pending;

	public MessageQueue() {
		this.pending = new LinkedList();

		Runnable r = new QueueFeeder();
		this.feederThread = new Thread(r);
		// Only the feeder starts here; the worker loop in run() needs a separate start() call on
		// this object.
		this.feederThread.start();
	}

	/**
	 * fields needs at least eight entries, with integers at 1, 2 and 4–7; fields[5] is parsed only to check
	 * it. A NumberFormatException is caught neither here nor in run(), so it ends this thread.
	 * Returns null when key slicing or JSON building fails.
	 */
	private String buildAndSend(String[] fields) {
		String message_id = fields[0];
		int sender_id = Integer.parseInt(fields[1]);
		int receiver_id = Integer.parseInt(fields[2]);
		int sendState = Integer.parseInt(fields[4]);
		Integer.parseInt(fields[5]);
		int msgType = Integer.parseInt(fields[6]);
		int readFlag = Integer.parseInt(fields[7]);

		String result = null;
		String url = TimeBase.serverHost;
		try {
			long ts = TimeBase.getLocalTime();
			JSONObject json;
			// A record whose fields[2] equals fields[6] while fields[1] differs is not posted; a
			// local {"error":0} is returned, so run() does not retry. For fields 1, 2 and 6 of 7,
			// 9, 9 the post is skipped; for 9, 9, 9 it is sent.
			if (receiver_id == msgType && sender_id != msgType) {
				json = new JSONObject();
				JsonHelper.putSafe(json, "error", 0);
				result = json.toString();
				return result;
			}
			json = new JSONObject();
			json.put("msg_id", message_id);
			json.put("S_G", sendState);
			json.put("target_gfid", sender_id);
			// rec_gfid takes fields[6], the value used in the skip check above.
			json.put("rec_gfid", msgType);
			json.put("read", readFlag);
			// The JSON is Base64-encoded without line wraps, then encrypted with the first and
			// last 16 characters of the device id. An id shorter than 16 characters throws, and
			// the method returns null.
			String ex = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
			String devicetoken = TimeBase.deviceId.substring(0, 16);
			String key2 = TimeBase.deviceId.substring(TimeBase.deviceId.length() - 16, TimeBase.deviceId.length());
			String enparams = Base64Codec.encrypt(ex, devicetoken, key2);
			String str_params = "visit_id=" + TimeBase.userToken + "&ts=" + ts + "&enparams=" + enparams;
			// Because urgent is true, this posts even when TimeBase.isDebug is false.
			result = MqttSdk.queue.postRequest(url, str_params, true);
		} catch (IndexOutOfBoundsException e) {
			MqttSdk.logger.logError("mqtt_sdk", e);
		} catch (JSONException e) {
			MqttSdk.logger.logError("mqtt_sdk", e);
		}

		return result;
	}

	public void enqueue(String[] fields) {
		synchronized (this.pending) {
			this.pending.add(fields);
			++this.pendingCount;
		}
	}

	@Override
	public void run() {
		while(true) {
			try {
				while(true) {
					String[] fields = (String[])this.queue.take();
					String response = this.buildAndSend(fields);
					// A null response comes from a local build failure and is not retried.
					if (response != null) {
						JSONObject json = JsonHelper.parseJsonObject(response);
						if (json != null && JsonHelper.getInt(json, "error") == 102) {
							TimeBase.setLocalTimeBase(ByteConverter.parseLongSafe(JsonHelper.getString(json, "tt")));
							// The second attempt's response is not examined, so one record is sent
							// at most twice.
							this.buildAndSend(fields);
						}
					}
				}
			} catch (InterruptedException e) {
				// Interruption is logged and the outer loop resumes waiting, so interrupting does
				// not stop this thread.
				MqttSdk.logger.logError("mqtt_sdk", e);
			}
		}
	}

	protected class QueueFeeder implements Runnable {
		protected QueueFeeder() {
			super();
		}

		@Override
		public void run() {
			while(true) {
				boolean successful = false;
				synchronized (MessageQueue.this.pending) {
				if (!MessageQueue.this.pending.isEmpty() && MessageQueue.this.pendingCount > 0) {
					try {
						// Moves one record per pass. The list lock is held only for this step, so
						// enqueue is not blocked during the sleep below.
						successful = MessageQueue.this.queue.offer((String[])MessageQueue.this.pending.removeFirst());
						--MessageQueue.this.pendingCount;
					} catch (NoSuchElementException e) {
						MqttSdk.logger.logError("mqtt_sdk", e);
					} catch (IllegalStateException e) {
						MqttSdk.logger.logError("mqtt_sdk", e);
					} catch (ClassCastException e) {
						MqttSdk.logger.logError("mqtt_sdk", e);
					} catch (NullPointerException e) {
						MqttSdk.logger.logError("mqtt_sdk", e);
					} catch (IllegalArgumentException e) {
						MqttSdk.logger.logError("mqtt_sdk", e);
					} catch (Exception e) {
						MqttSdk.logger.logError("mqtt_sdk", e);
					}
				}
				}

				// Sleeps one second only when nothing moved, so a backlog drains without delay.
				if (!successful) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						MqttSdk.logger.logError("mqtt_sdk", e);
					}
				}
			}
		}
	}
}

/*
 * Runs network requests and file uploads on one lazily created fixed thread pool and reports each
 * result back to the caller. Request results arrive as a Message posted to the caller's Handler,
 * and upload results arrive through an ItemClickListener callback invoked on the pool thread.
 */
package app.text;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.api.JsonBeanUtil;
import app.upload.FileUploader;
import app.ui2.ItemClickListener;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BackgroundTaskRunner {
	private static BackgroundTaskRunner sInstance;
	private ExecutorService executor = null;

	/**
	 * The message starts with arg1 = 1 and arg2 = 1; a parsed reply overwrites arg1 with its
	 * "error" field (1 if missing) and sets obj to its "msg" string. The bundle always carries
	 * "ask" (the request params as JSON) and "data" (the raw reply, or null when no JSON came
	 * back), so handlers should check for a null "data".
	 */
	public static void sendRequestMessage(final String url, final SecureRequestParams request, final Handler handler, final int what) {
		getInstance().executor.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(what, 1, 1);
				Bundle b = new Bundle();
				String ask = JsonBeanUtil.mapToJsonString(request.params);
				b.putString("ask", ask);
				// Credentials are read from AppState when the task runs, not when it is queued.
				SecureRequestParams data = request.withCredentials(AppState.loginSignId, AppState.loginSignKey);
				JSONObject json = ApiRequester.requestJson(url, data);
				if (json != null) {
					int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
					String info = JsonBeanUtil.getString(json, "msg");
					msg.arg1 = error;
					msg.obj = info;
				}
				b.putString("data", json == null ? null : json.toString());
				msg.setData(b);
				handler.sendMessage(msg);

			}
		});
	}

	/**
	 * Creates the singleton and its executor on first use; later calls reuse both.
	 */
	private static BackgroundTaskRunner getInstance() {
		if (sInstance == null) {
			sInstance = new BackgroundTaskRunner();
		}
		if (sInstance.executor == null) {
			// Pool size example: 8 cores gives 8/2 = 4, then 4/3 = 1 thread; 12 cores gives 6,
			// then 2; 6 or fewer cores use 3, then 1. Above six cores cores/2 is at least 3, so
			// the pool always has at least one thread.
			int cores = Runtime.getRuntime().availableProcessors();
			if (cores > 6) {
				cores /= 2;
			} else {
				cores = 3;
			}
			sInstance.executor = Executors.newFixedThreadPool(cores / 3);

		}
		return sInstance;
	}

	public static void runTask(final String url, final String file, final String imageinfo, final int fileSize, final int id, final int live,
							   final String addwater, final ItemClickListener listener) {
		getInstance().executor.execute(new Runnable() {
			@Override
			public void run() {
				// If uploadWithRetry throws, the listener still receives code 1.
				int code = 1;
				try {
					code = FileUploader.uploadWithRetry(url, file, imageinfo, fileSize, id, live, addwater);
				} catch (Exception e) {
					e.printStackTrace();
				}
				listener.onItemClick(code, live);
			}
		});
	}
}

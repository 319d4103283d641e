/*
 * Sends subscribe or unsubscribe requests for one item in a sector and spreads successful changes
 * to registered listeners. The static subscribeControl makes the request, notifies the callbacks
 * registered under that sector id, and for sector "9" mirrors the change into the local attention
 * table; ClubSubscribeTask uses it too. When run as a thread, the task inverts its current control
 * value, calls subscribeControl, and reports the result to the handler with a bundle. The listener
 * map is static state guarded by the class lock.
 */
package app.subscribe.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;
import app.download.JsonCallback;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SectorSubscribeTask extends Thread {
	int position;
	private String sectorId;
	private String infoId;
	private int control;
	private Handler handler;
	private int what;
	
	/**
	 * Maps a sector id to callbacks keyed by each callback's toString(). addListener creates it
	 * lazily.
	 */
	private static HashMap<String, HashMap<String, JsonCallback>> listeners;
	public SectorSubscribeTask(String sectorId, String infoId, int position, int control, Handler handler, int what) {
		this.sectorId = sectorId;
		this.infoId = infoId;
		this.position = position;
		this.control = control;
		this.handler = handler;
		this.what = what;
	}
	
	public static JSONObject subscribeControl(String sectorId, String infoId, int control) {
		SecureRequestParams p = new SecureRequestParams();
		p.putInt("control", control);
		p.putString("sector_id", sectorId);
		p.putString("info_id", infoId);
		String url = ApiUrls.getPublicUrl("sector_infor_subscribe_control");
		JSONObject json = ApiRequester.requestJson(url, p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		
		if(JsonBeanUtil.getIntOrDefault(json, "error", 1) == 0) {
			ArrayList<JsonCallback> targets = null;
			synchronized (SectorSubscribeTask.class) {
				if(listeners != null && listeners.containsKey(sectorId))
					targets = new ArrayList<JsonCallback>(listeners.get(sectorId).values());
			}
			if(targets != null) {
				JSONObject j = new JSONObject();
				JsonBeanUtil.putString(j, "sector_id", sectorId);
				JsonBeanUtil.putString(j, "id", infoId);
				// is_subscribe carries the control value sent. 0 means unsubscribed, matching the
				// branch below that deletes the attention row for 0.
				JsonBeanUtil.putObject(j, "is_subscribe", control);
				
				for(JsonCallback cb : targets) {
					cb.onResult(j);
				}
			}
		}
		
		// The local attention table changes only after a reply with error 0.
		if(sectorId.equals("9") && json != null) {
			int iserror = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			if(iserror == 0) {
				if(control == 0)
					ChatDao.deleteAttention(DateTimeUtils.getCurrentContext(), AppState.userId, infoId);
				else
					ChatDao.saveAttention(DateTimeUtils.getCurrentContext(), AppState.userId, infoId, "", "", "", 0, DateUtil.formatNow(DateTimeUtils.getCurrentContext()), 0);
			}
		}
		
		return json;
	}
	
	public static void addListener(String key, JsonCallback callback) {
		if(callback == null) return;
		synchronized (SectorSubscribeTask.class) {
		HashMap<String, HashMap<String, JsonCallback>> map = listeners != null ? listeners : new HashMap<String, HashMap<String, JsonCallback>>();
		listeners = map;
		
		HashMap<String, JsonCallback> m = listeners.get(key);
		if(m == null) {
			m = new HashMap<String, JsonCallback>();
			listeners.put(key, m);
		}
		
		// Entries are keyed by toString(), so registering the same callback twice keeps one entry.
		// removeListener must pass an object with the same toString() value.
		m.put(callback.toString(), callback);
		}
	}
	
	public static void removeListener(String key, JsonCallback callback) {
		if(callback == null) return;
		synchronized (SectorSubscribeTask.class) {
		if(listeners == null || listeners.get(key) == null) return;
		listeners.get(key).remove(callback.toString());
		}
	}
	
	public void run() {
		Message msg = handler.obtainMessage(what, 1, 1);
		Bundle b = new Bundle();
		b.putInt("pos", position);
		b.putString("id", infoId);
		b.putString("news_id", infoId);
		b.putString("sector_id", sectorId);
		b.putInt("control", control);
		msg.setData(b);
		
		// control is the current state: 1 sends 0 to cancel, and any other value sends 1. The
		// bundle keeps the original value.
		JSONObject json = subscribeControl(sectorId, infoId, control == 1 ? 0 : 1);
		if(json != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
		}
		
		// arg1 starts at 1, so a null reply counts as a failure. When no server text is present,
		// the fallback text depends on the original control: the cancel failure text for 1, the
		// subscribe failure text otherwise.
		if(msg.arg1 != 0 && (msg.obj == null || msg.obj.toString().equals(""))) {
			if(control == 1)
				msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.cancel_subscribe_failure_retry);
			else
				msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.subscribe_failure_retry);
		}
		
		handler.sendMessage(msg);
	}
}

/*
 * Sends a club subscribe or unsubscribe request on a worker thread through
 * SectorSubscribeTask.subscribeControl with sector "9", then reports back to the handler, with
 * arg1 set to the control value and arg2 set to the list position.
 */
package app.subscribe.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.api.JsonBeanUtil;

import org.json.JSONObject;

public class ClubSubscribeTask extends Thread {
	private String clubId;
	private int arg1;
	private int arg2;
	private Handler handler;
	private boolean notify;
	public ClubSubscribeTask(String clubId, int control, Handler handler, boolean notify) {
		this(clubId, control, handler, notify, 0);
	}
	
	public ClubSubscribeTask(String clubId, int control, Handler handler, boolean notify, int position) {
		this.clubId = clubId;
		this.arg1= control;
		this.handler = handler;
		this.notify = notify;
		arg2 = position;
	}
	
	public void run() {
		Bundle b = new Bundle();
		b.putString("club_id", clubId);
		// The message starts with what 32. It is sent unchanged when the reply is null or carries
		// an error, so the handler hears back in both cases.
		Message msg = handler.obtainMessage(32, arg1, arg2);
		JSONObject json = SectorSubscribeTask.subscribeControl("9", clubId, arg1);
		if(json != null) {
			int errno = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			// Only a zero error switches what to 31 and attaches the club_id bundle. A missing
			// error field counts as 1.
			if(errno == 0) {
				msg.what = 31;
				msg.setData(b);
			}
		}
		
		handler.sendMessage(msg);
	}
}

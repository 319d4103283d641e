/*
 * Sends a praise (like) action for one news item to Set_praise on a worker thread and reports the
 * outcome to the handler. arg1 carries the error code, and arg2 carries the action type actually
 * sent. On success, a bundle holds the action, position, sector and news ids, the add flag and the
 * new liked count.
 */
package app.subscribe.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class PraiseTask extends Thread {
	private int actionType;
	private Handler handler;
	int what;
	int position;
	String sectorId;
	String newsId;
	public PraiseTask(String sectorId, String newsId, int actionType, int what, Handler handler, int position) {
		this.actionType = actionType;
		this.handler = handler;
		this.what = what;
		this.sectorId = sectorId;
		this.newsId = newsId;
		this.position = position;
	}
	public void run() {
		
		SecureRequestParams p = new SecureRequestParams();
		p.putString("sector_id", sectorId);
		p.putString("news_id", newsId);
		p.putInt("actionType", actionType);
		
		// 板块5：动作改由add_likes传递，actionType置为0
		if(sectorId.equals("5")) {
			p.putInt("add_likes", actionType);
			// Resetting the field also changes arg2 and the bundle's action value below, so for
			// sector 5 the handler sees action 0.
			actionType = 0;
			p.putInt("actionType", actionType);
		}
		
		String url = ApiUrls.getPublicUrl("Set_praise");
		JSONObject result = ApiRequester.requestJson(url, p.withCredentials(AppState.loginSignId, AppState.loginSignKey) );
		// The request is still sent when handler is null; only the reply is dropped.
		if(handler == null) return;
		// The default message carries a timeout text with arg1 1. A null reply is reported with
		// this text.
		Message msg = handler.obtainMessage(what, 1, actionType, QmddApplication.context.getString(R.string.link_outtime2));
		if(result != null){
			msg.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
			msg.obj = JsonBeanUtil.getString(result, "msg");
			
			if(msg.arg1 == 0) {
				Bundle b = new Bundle();
				b.putInt("action", actionType);
				b.putInt("add", JsonBeanUtil.getIntOrDefault(result, "add", 0));
				b.putInt("pos", position);
				b.putString("type", sectorId);
				b.putString("id", newsId);
				b.putInt("liked_num", JsonBeanUtil.getInt(result, "liked_num"));
				msg.setData(b);
			}
		}
		handler.sendMessage(msg);
	}
}

/*
 * Sends a set-reminder request for one live program on a background thread and answers with one
 * message. arg1 holds the error code, and arg2 echoes the caller's extra value unchanged. obj
 * holds the server text, and a data Bundle returns actionType under "if_remind" along with the
 * liveId, so the handler can update that program's reminder state.
 */
package app.live.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class LiveRemindSetter extends Thread
{
	private Handler handler;
	int what;
	String liveId;
	int actionType;
	int projectId;
	/**
	 * Never sent to the server; its only use is to round-trip through arg2 of the reply.
	 */
	int extra;

	//设置提醒
	public LiveRemindSetter(String live_id, int type,int project_id,int extra_int,Handler mhander, int iWhat)
	{
		handler = mhander;
		what = iWhat;
		liveId = live_id;
		this.actionType = type;
		this.projectId = project_id;
		this.extra = extra_int;
	}

	public void run()
	{
		SecureRequestParams param = new SecureRequestParams();
		param.putString("live_program_id", liveId);
		param.putInt("actionType",actionType);
		param.putInt("project_id",projectId);

		JSONObject json = ApiRequester.requestJson(ApiUrls.getLiveUrl("set_live_remind"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
			int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			String msgStr = JsonBeanUtil.getString(json, "msg");
			Message msg = handler.obtainMessage(what, error, extra, msgStr);
			Bundle b = new Bundle();
			b.putInt("if_remind", actionType);
			b.putString("liveId", liveId);
			msg.setData(b);
			handler.sendMessage(msg);
	}
}

/*
 * Sends one praise for a rank entry on a worker thread and reports the result through the Handler.
 * The message's Bundle echoes position, id and praise count so the handler can tell which row the
 * reply belongs to. arg1 carries the server's error code, or 1 when no reply arrived.
 */
package app.rank;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONObject;

/**
 * 俱乐部风云榜点赞
 *
 */
public class PraisePostThread extends Thread{
	private Handler handler;
	private int what;
	
	/**
	 * 投送赞数的id
	 */
	private String rankId;
	
	/**
	 * 俱乐部id 自己的id
	 */
	private String clubId;
	
	/**
	 * 投送的赞数
	 */
	private int praiseNum;
	
	/**
	 * 操作的position
	 */
	int position;
	
	public PraisePostThread(String rankId, String clubId, int position, int praiseNum, Handler handler, int what) {
		this.rankId = rankId;
		this.clubId = clubId;
		this.position = position;
		this.praiseNum = praiseNum;
		this.handler = handler;
		this.what = what;
	}
	
	@Override
	public void run() {
		Message msg = handler.obtainMessage(what, 1, 1);
		Bundle bundle = new Bundle();
		bundle.putInt("pos", position);
		bundle.putString("id", rankId);
		bundle.putInt("praise_num", praiseNum);
		msg.setData(bundle);
		SecureRequestParams params = new SecureRequestParams();
		params.putString("rank_id", rankId);
		params.putString("club_id", clubId);
		params.putInt("praise_num", praiseNum);
		String request = ApiUrls.getRankUrl("rank_praise");
		JSONObject resultJson = ApiRequester.requestJson(request,
				params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (resultJson != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(resultJson, "error", 1);
			msg.obj = JsonBeanUtil.getString(resultJson, "msg");
		} 
		// A failure with no message, including a missing reply where obj stays null, gets the
		// link_outtime2 string so the handler always has text to show.
		if(msg.arg1 != 0 && (msg.obj == null || msg.obj.toString().equals(""))) {
			msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime2);
		}
		handler.sendMessage(msg);
	}
}

/*
 * Casts votes for a rank entry on a worker thread through one of two paid endpoints and reports
 * through the Handler. The message's Bundle echoes position, id, vote count and vote type, and
 * adds the order number, type and price from the reply. arg1 is the server's error code, or 1 when
 * no reply arrived.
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
 * rank投票
 */
public class VotePostThread extends Thread {
	private Handler handler;
	private int what;
	
	/**
	 * 投送票数的id
	 */
	private String rankId;
	
	/**
	 * 俱乐部id 自己的id
	 */
	private String clubId;
	
	/**
	 * 投送的票数
	 */
	private int votesNum;
	
	/**
	 * 操作的position
	 */
	int position;
	
	int voteType;
	
	String payPassword;
	
	public VotePostThread(int type, String rankId, String clubId, int position, int votesNum, String payPassword, Handler handler, int what) {
		this.voteType = type;
		this.rankId = rankId;
		this.clubId = clubId;
		this.position = position;
		this.votesNum = votesNum;
		this.payPassword = payPassword;
		this.handler = handler;
		this.what = what;
	}
	
	@Override
	public void run() {
		Message msg = handler.obtainMessage(what, 1, 1);
		Bundle bundle = new Bundle();
		bundle.putInt("pos", position);
		bundle.putString("id", rankId);
		bundle.putInt("votes_num", votesNum);
		bundle.putInt("type", voteType);
		
		SecureRequestParams params = new SecureRequestParams();
		params.putString("rank_id", rankId);
		params.putString("club_id", clubId);
		params.putInt("votes_num", votesNum);
		String request = null;
		// Type 770 uses vote_by_cash with no password; every other type uses vote_by_bean and
		// sends payPassword as pay_psw.
		if(voteType == 770) {
			request = ApiUrls.getRankUrl("vote_by_cash");
		}
		else {
			params.putString("pay_psw", payPassword);
			request = ApiUrls.getRankUrl("vote_by_bean");
		}
		JSONObject resultJson = ApiRequester.requestJson(request, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (resultJson != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(resultJson, "error", 1);
			msg.obj = JsonBeanUtil.getString(resultJson, "msg");
			bundle.putString("order_num", JsonBeanUtil.getString(resultJson, "order_num"));
			bundle.putInt("order_type", JsonBeanUtil.getInt(resultJson, "order_type"));
			bundle.putString("order_price", JsonBeanUtil.getString(resultJson, "order_price"));
		} 
		// A failure with no message, including a missing reply, gets the link_outtime2 string so
		// the handler always has text to show.
		if(msg.arg1 != 0 && (msg.obj == null || msg.obj.toString().equals(""))) {
			msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime2);
		}
		// The Bundle is attached last so that the order fields put in above travel with the
		// message.
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}

/*
 * Pulls the interaction messages of a live room, one batch per run, into the LiveImMsgInfo held on
 * LiveDetailInfo. Once a marker is known for the same room, each run sends it as pre_id, and each
 * reply moves the marker further back. The handler learns only the error code, so readers take the
 * messages from liveDetail.imBean.data.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveImMsgBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveImMsgInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播信息列表
 */
public class LiveInteractionTask extends Thread
{
	LiveDetailInfo liveDetail;
    /**
     * Number of messages requested per pull.
     */
    int          pageSize = 20;
	int what;
	Handler handler = null;
	
	public LiveInteractionTask(LiveDetailInfo liveDetail, Handler handler, int what)
	{
		this.handler = handler;
		this.what = what;
		this.liveDetail = liveDetail;
	}
	
	@Override
	public void run()
	{
		SecureRequestParams params = new SecureRequestParams();
		// pre_id is sent only when the stored messages belong to this same live id and a positive
		// marker exists. Otherwise no pre_id goes out, as on a first pull or after switching
		// rooms.
		if (liveDetail.imBean != null && liveDetail.id.equals(liveDetail.imBean.live_id) && liveDetail.imBean.now_id > 0) {
			params.putInt("pre_id", liveDetail.imBean.now_id);
		}
        String live_id = liveDetail.id;
        params.putString("live_id", live_id);
        params.putInt("per_page", pageSize);
        JSONObject object = ApiRequester.requestJson(ApiUrls.getLiveUrl("Live_interaction"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int getState = 1;
        if (object != null) {
            getState = JsonBeanUtil.getIntOrDefault(object, "error", 1);
            if(getState == 0) {
				// The existing holder is reused so new messages append to earlier pulls. Setting
				// live_id lets the next run's same-room check pass.
				liveDetail.imBean = liveDetail.imBean == null ? new LiveImMsgInfo() : liveDetail.imBean;
				liveDetail.imBean.live_id = live_id;
	            liveDetail.imBean.min_id = JsonBeanUtil.getInt(object, "min_id");
	            JSONArray array = JsonBeanUtil.getJsonArray(object, "datas");
				// Items are walked from the last index to the first, so they are appended in
				// reverse of the reply's order.
				for (int size = array.length() - 1; size >= 0; size--) {
					JSONObject json_object = JsonBeanUtil.getJsonObjectAt(array, size);
					LiveImMsgBean bean = new LiveImMsgBean();
					bean.msg_id = JsonBeanUtil.getInt(json_object, "msg_id");
					bean.type = JsonBeanUtil.getInt(json_object, "m_type");
					bean.gfnich = JsonBeanUtil.getString(json_object, "gf_name");
					bean.gficon = JsonBeanUtil.getString(json_object, "gf_icon");
					bean.content = JsonBeanUtil.getDecodedString(json_object, "content");
					liveDetail.imBean.data.add(bean);
				}
				// now_id is read from the first item that this reply appended, its oldest message,
				// so the next pull asks for the messages before it.
				if (array.length() > 0) {
					// For example, with 10 messages stored before a 20-item reply, data then holds
					// 30, and index 30 - 20 = 10 is the first item this reply appended.
					liveDetail.imBean.now_id = liveDetail.imBean.data.get(liveDetail.imBean.data.size() - array.length()).msg_id;
				}
			}
		}
		if (handler != null) {
			// obj is the same link_outtime2 text for success and failure, so only arg1 tells them
			// apart.
			Message msg = handler.obtainMessage(what, getState, 1, DateTimeUtils.getCurrentContext().getString(R.string.link_outtime2));
			handler.sendMessage(msg);
		}
	}
}

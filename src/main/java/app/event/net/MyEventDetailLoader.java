/*
 * Loads the detail of one of the user's activity orders, identified by order_num, on a worker
 * thread. run fills the given MyEventDetailInfo from the response, derives its action flags from
 * the comma-separated control field, and then posts the outcome to the handler.
 */
package app.event.net;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.event.bean.MyEventDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyEventDetailLoader extends Thread {
	int what;
	private Handler handler;
	MyEventDetailInfo eventDetail;

	public MyEventDetailLoader(MyEventDetailInfo meventList, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.eventDetail = meventList;
	}

	@Override
	public void run() {
		// obj defaults to the link-timeout string, so a null response shows that text; arg1 stays
		// 1 unless the server returns error 0.
		Message msg = handler.obtainMessage(what, 1, 1, DateTimeUtils.getCurrentContext().getString(R.string.link_outtime));
		SecureRequestParams params = new SecureRequestParams();
		params.putString("order_num", eventDetail.order_num);

		JSONObject json = ApiRequester.requestJson(ApiUrls.getActivityUrl("User_activity_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			if(msg.arg1 == 0) {
				JSONObject item_json = JsonBeanUtil.getJsonObject(json, "datas");
				JsonBeanUtil.populateFromJsonObject(item_json, eventDetail);

				// Every flag is reset first so flags from an earlier load do not carry over;
				// below, only cancel, del and pay can be switched back on.
				eventDetail.state_bean.cancel = 0;
				eventDetail.state_bean.commit = 0;
				eventDetail.state_bean.del = 0;
				eventDetail.state_bean.pay = 0;
				eventDetail.state_bean.back = 0;
				eventDetail.state_bean.back_detail = 0;
				eventDetail.state_bean.sign = 0;
				eventDetail.state_bean.order = 0;
				// For example, control "1,3" sets cancel=1 and pay=1 and leaves del=0.
				ArrayList<String> controllist = TextHelper.splitToList(eventDetail.control, ",", true);
				for(String control : controllist){
					int ctl = FormatUtils.parseInt(control);
					// Codes other than 1, 2 and 3 are ignored, so commit, back, back_detail, sign
					// and order always stay 0 here.
					switch (ctl){
						case 1:
							eventDetail.state_bean.cancel = 1;
							break;
						case 2:
							eventDetail.state_bean.del = 1;
							break;
						case 3:
							eventDetail.state_bean.pay = 1;
							break;
					}
				}
			}
		}

		handler.sendMessage(msg);
	}
}

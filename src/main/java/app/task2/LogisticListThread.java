/*
 * Fetches the mall's logistics company list and keeps it in two static lists shared by every
 * instance: the parsed items and, at matching positions, their names. The result goes back as one
 * Handler message. Its arg1 is the server error code (1 by default), and its obj is either the
 * failure text or a copy of the items.
 */
package app.task2;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//物流列表线程，对应“get_mall_logistic_list”接口
public class LogisticListThread extends Thread {
	Handler handler;
	int what;
	/**
	 * Both static lists are rewritten only while holding the lock on logisticList, the one monitor
	 * that guards the pair.
	 */
	public static final ArrayList logisticList = new ArrayList();
	public static final ArrayList logisticNames = new ArrayList();
	
	public LogisticListThread(Handler handler, int what)
	{
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(what, DateTimeUtils.getCurrentContext().getString(R.string.link_commit_fail));
		msg.arg1 = 1;
		
		SecureRequestParams params = new SecureRequestParams();
		params.putString("action", "get_mall_logistic_list");
		JSONObject object = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		// The lists are cleared and refilled only when error is 0, so a failed request leaves the
		// earlier contents in place.
		if(object!=null && ((msg.arg1=JsonBeanUtil.getIntOrDefault(object, "error", 1))==0) )
		{
			synchronized (logisticList) {
				logisticList.clear();
				logisticNames.clear();
				JSONArray datas = JsonBeanUtil.getJsonArray(object, "datas");
				for(int i=0; i<datas.length(); i++)
				{
					JSONObject pureData = JsonBeanUtil.getJsonObjectAt(datas, i);
					BaseBean logisticItem = new BaseBean();
					JsonBeanUtil.populateFromJsonObject(pureData, logisticItem);
					logisticList.add(logisticItem);
					logisticNames.add(logisticItem.f_name);
				}
				// A copy of the static list is sent, so a later successful run does not change
				// what the handler holds.
				msg.obj = new ArrayList(logisticList);
			}
		}
		handler.sendMessage(msg);
	}

}

/*
 * Loads one page of the user's live coin transaction records for a date into the shared
 * LiveCoinRecordInfo, then signals the handler. The message carries only the error code and msg.
 * The caller reads total and the new records from the same info object once the message arrives.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.live.bean.LiveCoinRecordInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的直播金币交易记录
 */
public class CoinRecordTask extends Thread
{
	int what;
	LiveCoinRecordInfo recordInfo;
	Handler handler = null;
	
	public CoinRecordTask(LiveCoinRecordInfo recordInfo, Handler handler, int what)
	{
		this.handler = handler;
		this.what = what;
		this.recordInfo = recordInfo;
	}
	
	@Override
	public void run()
	{
		// arg1 starts at 1, so a null reply is reported as a failure with no obj.
		Message msg = handler.obtainMessage(what, 1, 1);
		SecureRequestParams params = new SecureRequestParams();
		// A null date is sent as an empty string. page and per_page come from the caller's info
		// object, so the caller moves to the next page by changing it between runs.
		params.putString("date", FormatUtils.nullToEmpty(recordInfo.date));
		params.putInt("page", recordInfo.page);
		params.putInt("per_page", recordInfo.per_page);
		JSONObject object = ApiRequester.requestJson(ApiUrls.getLiveUrl("Coin_exchange_recorde"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (object != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(object, "error", 1);
			msg.obj = JsonBeanUtil.getString(object, "msg");
			if (msg.arg1 == 0) {
				// total comes from "count". Records are appended to datas, which CoinRecordActivity
				// empties as it takes them.
				recordInfo.total = JsonBeanUtil.getInt(object, "count");
				JSONArray array = JsonBeanUtil.getJsonArray(object, "datas");
				int size = array.length();
				for(int i = 0 ; i < size ; i++) {
					JSONObject json_object = JsonBeanUtil.getJsonObjectAt(array, i);
					LiveCoinRecordInfo.LiveCoinRecordBean bean = new LiveCoinRecordInfo.LiveCoinRecordBean();
					JsonBeanUtil.populateFromJsonObject(json_object, bean);
					recordInfo.datas.add(bean);
				}
			}
		}
		handler.sendMessage(msg);
	}
}

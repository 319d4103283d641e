/*
 * Queries an order's payment state and fills the given OrderPayStateInfo from the response. When
 * the order has no payment types yet, loadPayTypes adds them to info.paytype. It uses a cached
 * server response if that is under an hour old; otherwise it fetches from the network, which also
 * refreshes the cache. The caller gets one Handler message whose arg1 is the server error code and
 * whose obj is a failure text.
 */
package app.task2;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.OrderPayStateInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBeanData;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

//获取订单状态线程，对应“Get_order_pay_state”接口
public class OrderPayStateThread extends Thread  {
	Handler handler;
	int what;
	OrderPayStateInfo info;
	
	public OrderPayStateThread(OrderPayStateInfo info, Handler handler, int what)
	{
		this.handler = handler;
		this.what = what;
		this.info = info;
	}
	
	//获取支付方式，一小时内优先使用本地缓存
	public void loadPayTypes()
	{
		int orderType = info.order_type;
		SecureRequestParams params = new SecureRequestParams();
		params.putString("action", "pay_set");
		params.putInt("return_type", 1);
		
		HashMap items = ChatDao.loadJsonMap(0, "pay_set");
		// The cache entry holds its save time (server time) under "getjson" and the full response
		// under "json_base". It is used only while server time minus that stamp is below 3,600,000
		// ms. A missing entry, unparsable JSON or a nonzero error falls through to the network
		// request.
		if(items != null && items.get("getjson")!=null && (ApiRequester.getServerTime() - FormatUtils.parseLong((String)items.get("getjson")))<3600*1000)
		{
			JSONObject object = JsonBeanUtil.parseJsonObject((String)items.get("json_base"));
			if(object!=null && JsonBeanUtil.getIntOrDefault(object, "error", 1)==0)
			{
				JSONArray datas = JsonBeanUtil.getJsonArray(object, "datas");
				int l = datas.length();
				boolean hasAdded=false;//是否已添加过id为3或4的支付方式
				for(int i=0; i<l; i++)
				{
					JSONObject pureData = JsonBeanUtil.getJsonObjectAt(datas, i);
					SimpleBeanData data = new SimpleBeanData();
					data.id = JsonBeanUtil.getInt(pureData, "id");
					data.name = JsonBeanUtil.getString(pureData, "name");
					data.order_type = JsonBeanUtil.getString(pureData, "order_type");
					// order_type is a comma list, and wrapping both sides in commas makes the
					// match exact. orderType 5 keeps "2,5" (",2,5," contains ",5,") but drops
					// "15". An empty list or an orderType of 0 or less keeps the entry.
					if(orderType >0 && data.order_type.length()>0 && ("," + data.order_type + ",").indexOf("," + orderType + ",") == -1)
						continue;
					// Ids 3 and 4 share one slot here: only the first of them in the list is kept.
					if(data.id == 3 || data.id == 4)
					{
						if(hasAdded)
							continue;
						hasAdded = true;
					}
					if(data.id == 1 || data.id ==3 || data.id ==4 || data.id ==6)
					{
						info.paytype.add(data);
					}
				}
				// The cached branch returns here even if no entry passed the filters, without
				// asking the server.
				return;
			}
		}
		JSONObject object = ApiRequester.requestJson(ApiUrls.getPublicInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if(object!=null && JsonBeanUtil.getIntOrDefault(object, "error", 1)==0 )
		{
			JSONArray datas = JsonBeanUtil.getJsonArray(object, "datas");
			int l = datas.length();
			
			for(int i=0; i<l; i++)
			{
				JSONObject pureData = JsonBeanUtil.getJsonObjectAt(datas, i);
				SimpleBeanData data = new SimpleBeanData();
				data.id = JsonBeanUtil.getInt(pureData, "id");
				data.name = JsonBeanUtil.getString(pureData, "name");
				data.order_type = JsonBeanUtil.getString(pureData, "order_type");
				if(orderType >0 && data.order_type.length()>0 && ("," + data.order_type + ",").indexOf("," + orderType + ",") == -1)
					continue;
				// The network branch keeps ids 1, 3 and 6, with no 3/4 de-duplication.
				if(data.id == 1 || data.id ==3 || data.id ==6)
				{
					info.paytype.add(data);
				}
			}
			
			// The whole response is stored with the current server time, so the next call within
			// an hour takes the cached branch.
			ChatDao.saveJsonData(0, "pay_set", ApiRequester.getServerTime() + "", object.toString());
		}
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(what,1,1, DateTimeUtils.getCurrentContext().getString(R.string.link_commit_fail));
		SecureRequestParams params = new SecureRequestParams();
		params.putString("order_num", info.order_num);
		JSONObject result = ApiRequester.requestJson(ApiUrls.getOrderUrl("Get_order_pay_state"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if(result!=null && ((msg.arg1=JsonBeanUtil.getIntOrDefault(result, "error", 1))==0) )
		{
			JSONObject datas = JsonBeanUtil.getJsonObject(result, "datas");
			JsonBeanUtil.populateFromJsonObject(datas, info);
			// Payment types are loaded only while info has none, after its fields are filled from
			// "datas".
			if(info.paytype.size()==0)
			{
				loadPayTypes();
			}
		}
		
		handler.sendMessage(msg);
	}

}

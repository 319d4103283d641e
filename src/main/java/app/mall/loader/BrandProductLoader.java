/*
 * Runs one page of a brand's product search on a worker thread and writes the results into the
 * shared MallBrandProductInfo: total_count, the filter options on the first load, and each product
 * appended to info.datas. The handler then gets a message with the error code in arg1 and the
 * server text in obj. arg1 stays 1 if no JSON arrives.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBrandProductInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrandProductLoader extends Thread
{
	MallBrandProductInfo info;
	private Handler handler;
	int what;

	public BrandProductLoader(MallBrandProductInfo info, Handler handler, int what)
	{
		this.handler = handler;
		this.what = what;
		this.info = info;
	}
	
	@Override
	public void run()
	{
		Message msg = handler.obtainMessage(what, 1, 1);

		// filter options are requested only while none are loaded yet
		int isAct = info.filter.size() == 0 ? 1 : 0;
		
		SecureRequestParams bodyParams = new SecureRequestParams();
		// request params
		bodyParams.putString("brand_id", info.id);
		bodyParams.putInt("page", info.page);
		bodyParams.putInt("per_page", info.per_page);
		bodyParams.putInt("get_option", isAct);

		// Each current filter choice is posted under its own key, so a filter with param_key
		// "color" and sel_id "3" adds color=3 to the request.
		for (FilterOptionInfo foi : info.filter)
		{
			bodyParams.putString(foi.param_key, foi.sel_id);
		}

		JSONObject jsonObj = ApiRequester.requestJson(ApiUrls.getMallUrl("mall_search"),
				bodyParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));

		if(jsonObj != null)
		{
			msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObj, "error", 1);
			msg.obj = JsonBeanUtil.getString(jsonObj, "msg");
			// total is read before the error check, so it is overwritten even when the search
			// reports an error.
			info.total = JsonBeanUtil.getInt(jsonObj, "total_count");
			if(msg.arg1 == 0)
			{
				JSONArray ja = JsonBeanUtil.getJsonArray(jsonObj,"datas");
				int jalen = ja.length();
				// The options are parsed from the reply only when they were requested, so a later
				// page keeps the filters the user has already set.
				if(isAct == 1 ) info.setFilter(jsonObj,null);
				for(int i = 0; i < jalen; i++)
				{
					JSONObject json = JsonBeanUtil.getJsonObjectAt(ja,i);
					MallBean bean = new MallBean();
					JsonBeanUtil.populateFromJsonObject(json, bean);
					info.datas.add(bean);
				}
			}
		}

		handler.sendMessage(msg);
	}
}

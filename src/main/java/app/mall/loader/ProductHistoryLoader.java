/*
 * Loads one page of the user's product view history and groups the products under date headings in
 * info.datas, one MallProductHistoryDate per display date with its products in server order. Page
 * 1 builds its date map from scratch and resets the running now_total; later pages reuse the
 * existing groups and add to the count. The handler gets the error code in arg1, the page number
 * in arg2 and the server text in obj.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductHistoryInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductHistoryInfo.MallProductHistoryBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductHistoryInfo.MallProductHistoryDate;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductHistoryLoader extends Thread
{
	MallProductHistoryInfo info;
	private Handler handler;
	int what;
	
	public ProductHistoryLoader(MallProductHistoryInfo info, Handler handler, int what)
	{
		this.handler = handler;
		this.what = what;
		this.info = info;
	}
	
	@Override
	public void run()
	{
		Message msg = handler.obtainMessage(what, 1, info.page);

		SecureRequestParams bodyParams = new SecureRequestParams();
		bodyParams.putInt("page", info.page);
		bodyParams.putInt("per_page", info.per_page);
		
		JSONObject jsonObj = ApiRequester.requestJson(ApiUrls.getMallUrl("User_productct_click_list"),
				bodyParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));

		Log.e("mall_foot " + info.page, info.total + " per_page=" + info.per_page + " t=" + info.now_total);

		if(jsonObj != null)
		{
			msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObj, "error", 1);
			msg.obj = JsonBeanUtil.getString(jsonObj, "msg");
			info.total = JsonBeanUtil.getInt(jsonObj, "total_count");
			if(msg.arg1 == 0)
			{
				JSONArray ja = JsonBeanUtil.getJsonArray(jsonObj,"datas");
				int jalen = ja.length();
				// now_total counts the items loaded so far: page 1 with 20 items gives 20, then
				// page 2 with 15 items gives 35.
				info.now_total = (info.page == 1 ? 0 : info.now_total) + jalen;
				// groups the products by their display date
				HashMap<String,MallProductHistoryDate> dates = new HashMap<String, MallProductHistoryDate>();
				// Later pages start from the groups already in info.datas, so a date grouped on an
				// earlier page keeps a single group.
				if(info.page > 1)
				{
					for(MallProductHistoryDate d : info.datas)
					{
						dates.put(d.date, d);
					}
				}
				for(int i = 0; i < jalen; i++)
				{
					JSONObject json = JsonBeanUtil.getJsonObjectAt(ja,i);
					MallProductHistoryBean bean = new MallProductHistoryInfo.MallProductHistoryBean();
					JsonBeanUtil.populateFromJsonObject(json, bean);
					// While select-all is on, newly loaded products arrive already selected.
					if(info.selAll) bean.sel = true;
					MallProductHistoryDate date;
					// Grouping uses the formatted udate text, so two products join one group only
					// when their formatted dates match exactly.
					bean.show_date = DateUtil.formatRelativeYear(QmddApplication.context,bean.udate);
					if(dates.get(bean.show_date) != null)
					{
						date = dates.get(bean.show_date);
					}else
					{
						date = new MallProductHistoryInfo.MallProductHistoryDate();
						date.date = bean.show_date;
						// New groups are appended to info.datas in the order their dates first
						// appear.
						info.datas.add(date);
						dates.put(bean.show_date, date);
					}
					date.datas.add(bean);
				}
			}
		}

		handler.sendMessage(msg);
	}
	
}

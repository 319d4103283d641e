/*
 * Runs one page of a combined search and sends the result to the caller's Handler. On page 1 the
 * keyword is first saved to local search history. The "Search_all" endpoint then returns groups,
 * each with a name, a total and its items. These are flattened into one list of SearchAllItemBean
 * and sent with a Bundle carrying the keyword, type and total.
 */
package app.task2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.common.bean.SearchAllItemBean;
import cn.pelranor.zsyl.qmdd.friend.db.SearchHistoryDb;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//搜索全部数据线程，对应“Search_all”接口
public class SearchAllThread extends Thread {
	int type;
	String keyword;
	int page;
	int pageSize;
	Handler handler;
	int messageWhat;
	
	public SearchAllThread(int type, String keyword, int page, int pageSize, Handler handler, int messageWhat) {
		this.type = type;
		this.keyword = keyword;
		this.page = page;
		this.pageSize = pageSize;
		this.handler = handler;
		this.messageWhat = messageWhat;
	}

	@Override
	public void run() {
		if(page == 1)
		{
			SearchHistoryDb.saveSearchHistory("0", String.valueOf(type), keyword, AppState.userId, "0");//将本次搜索记录存入本地数据库
		}
		// arg1 starts at 1 and becomes the server error code; arg2 carries the requested page
		// number.
		Message msg = handler.obtainMessage(messageWhat,1,page);
		SecureRequestParams params = new SecureRequestParams();
		params.putInt("type", type);
		params.putString("keyword", keyword);
		params.putInt("page", page);
		params.putInt("pageSize", pageSize);
		JSONObject object = ApiRequester.requestJson(ApiUrls.getMenuUrl("Search_all"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		int total_count = 0;
		if(object!=null && ((msg.arg1=JsonBeanUtil.getIntOrDefault(object, "error", 1))==0)  )
		{
			//检查是否整体成功，成功则解析数据
			ArrayList<SearchAllItemBean> result = new ArrayList<SearchAllItemBean>();
			JSONArray datas  = JsonBeanUtil.getJsonArray(object, "datas");
			int length = datas.length();
			for(int i=0; i<length; i++)
			{
				//每一方块中的单独数据
				JSONObject pureDatas = JsonBeanUtil.getJsonObjectAt(datas, i);
				// For type 19, every group is labelled 19 whatever its own id.
				int typeId = type == 19 ? 19 : JsonBeanUtil.getInt(pureDatas, "id");
				String typeName = JsonBeanUtil.getString(pureDatas, "name");
				JSONArray newDatas = JsonBeanUtil.getJsonArray(pureDatas, "datas");
				// With a positive type, the total comes from the group whose id equals it;
				// otherwise the total stays 0.
				if(type>0 && type == typeId)
					total_count = JsonBeanUtil.getInt(pureDatas, "total_count");
				// Only type -1 inserts a header item, holding the group's id, name and total,
				// before each non-empty group's items.
				if(newDatas.length()>0 && type == -1)
				{
					SearchAllItemBean categoryData = new SearchAllItemBean();
					categoryData.type_id = typeId;
					categoryData.type_name = typeName;
					categoryData.total_count = JsonBeanUtil.getInt(pureDatas, "total_count");
					result.add(categoryData);
				}
				int len_new = newDatas.length();
				for(int j=0; j<len_new; j++)
				{
					JSONObject childDatas = JsonBeanUtil.getJsonObjectAt(newDatas, j);
					SearchAllItemBean childData = new SearchAllItemBean();
					// view_pos is the group's index in the response, shared by every item of that
					// group.
					childData.view_pos = i;
					childData.type_id = typeId;
					childData.type_name = typeName;
					childData.id = JsonBeanUtil.getString(childDatas, "show_id");
					childData.name = JsonBeanUtil.getString(childDatas, "show_title");
					childData.logo = JsonBeanUtil.getString(childDatas, "show_logo");
					childData.time = JsonBeanUtil.getString(childDatas, "show_time");
					childData.price = JsonBeanUtil.getString(childDatas, "price");
					childData.fans_num = JsonBeanUtil.getString(childDatas, "subscribe_num");
					result.add(childData);
				}
			}
			msg.obj = result;
		}
		// The Bundle is attached on failure too, when obj is left unset.
		Bundle b = new Bundle();
		b.putString("keyword", keyword);
		b.putInt("type", type);
		b.putInt("total", total_count);
		msg.setData(b);
		handler.sendMessage(msg);
	}

}

/*
 * Loads the subscribed items of one sector, first from the local JSON cache and then from
 * Sector_subscribe_list, and reports each stage to the handler under the same what code. It serves
 * two inputs. When the info field is set, its lists are refreshed in place. Otherwise the
 * constructor's bean has its infor_array filled page by page, and recommended items are added when
 * page 1 comes back empty. parseInfo turns each JSON entry into a DatasInfo for both paths, and a
 * successful server reply overwrites the cached JSON.
 */
package app.subscribe.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DatasInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.subscribe.bean.SubscribeBean;
import cn.pelranor.zsyl.qmdd.subscribe.bean.SubscribeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class SectorInfoLoader extends Thread {
	SubscribeInfo info;
	SubscribeBean bean;
	
	private Handler handler;
	private int what;
	
	public SectorInfoLoader(SubscribeBean bean, Handler handler, int what) {
		this.bean = bean;
		this.handler = handler;
		this.what = what;
	}
	
	/**
	 * Fills the DatasInfo first by generic field copy, then overrides the display fields: name
	 * becomes title, the subscribes count becomes fans_num as text, time becomes udate, and if_del
	 * defaults to 0. Each goods_datas entry becomes a SimpleBean in info.goods.
	 */
	private DatasInfo parseInfo(JSONObject json, int sector_id) {
		DatasInfo info = new DatasInfo();
		JsonBeanUtil.populateFromJsonObject(json, info);
		String id = JsonBeanUtil.getString(json, "id");
		String name = JsonBeanUtil.getString(json, "name");
		String logo = JsonBeanUtil.getString(json, "logo");
		String tag_name = JsonBeanUtil.getString(json, "tag_name");
		int liked_num = JsonBeanUtil.getInt(json, "subscribes");
		
		info.news_type = sector_id;
		info.news_id = id;
		info.logo = logo;
		info.title = name;
		info.tag_name = tag_name;
		info.fans_num = String.valueOf(liked_num);
		info.udate = JsonBeanUtil.getString(json, "time");
		info.if_del = JsonBeanUtil.getIntOrDefault(json, "if_del", 0);
		
		JSONArray arr = JsonBeanUtil.getJsonArray(json, "goods_datas");
		for(int i = 0, n = arr.length(); i < n; i++) {
			JSONObject jj = JsonBeanUtil.getJsonObjectAt(arr, i);
			SimpleBean b = new SimpleBean();
			b.id = JsonBeanUtil.getString(jj, "goods_id");
			b.name = JsonBeanUtil.getString(jj, "goods_name");
			b.logo = JsonBeanUtil.getString(jj, "goods_logo");
			info.goods.add(b);
		}
		return info;
	}
	
	/**
	 * When no sector is shown, it sends an empty message and stops. Otherwise it sends up to two
	 * messages. The first is a copy of the cached list, with arg1 as the sector id and arg2 as 0,
	 * sent only if the cache had entries. The second is the server result, with arg2 as its error
	 * code.
	 */
	private void loadSubscribedInfos() {
		
		if(info.show_array.size() == 0) {
			handler.sendEmptyMessage(what);
			return;
		}
		
		int sector_id = FormatUtils.parseInt(info.sector_id);
		// 先从本地读取关注数据
		String json = ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), AppState.userId, "sector_infor_subscribe_list",  String.valueOf(sector_id));
		JSONObject cache = JsonBeanUtil.parseJsonObject(json);
		info.infor_array.clear();
		// The -100 default keeps a cache without an error field from being used.
		if(JsonBeanUtil.getIntOrDefault(cache, "error", -100) == 0) {
			JSONArray arr = JsonBeanUtil.getJsonArray(cache, "datas");
			for(int i = 0, n = arr.length(); i < n; i++) {
				DatasInfo item = parseInfo(JsonBeanUtil.getJsonObjectAt(arr, i), sector_id);
				item.subscribe = 1;
				info.infor_array.add(item);
			}
			if(info.infor_array.size() > 0)
				handler.sendMessage(handler.obtainMessage(what, sector_id, 0, new ArrayList<DatasInfo>(info.infor_array)));
		}
		
		// 从服务器读取关注资讯
		Message msg = handler.obtainMessage(what, sector_id, -100);
		msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.get_notice_fail);
		
		SecureRequestParams p = new SecureRequestParams();
		p.putInt("sector_id", sector_id);
		p.putInt("page", info.page);
		p.putInt("page_per", 20);
		
		String url = ApiUrls.getPublicUrl("Sector_subscribe_list");
		JSONObject json2 = ApiRequester.requestJson(url, p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if(json2 != null) {
			msg.arg2 = JsonBeanUtil.getIntOrDefault(json2, "error", -100);
			msg.obj = JsonBeanUtil.getString(json2, "msg");
			// total is taken from any non-null reply, even one whose error is non-zero.
			info.total = JsonBeanUtil.getInt(json2, "total_count");
			
			if(msg.arg2 == 0) {
				ChatDao.saveJsonData(AppState.userId, "sector_infor_subscribe_list", String.valueOf(sector_id), json2.toString());
				info.infor_array.clear();
				JSONArray arr = JsonBeanUtil.getJsonArray(json2, "datas");
				for(int i = 0, n = arr.length(); i < n; i++) {
					DatasInfo item = parseInfo(JsonBeanUtil.getJsonObjectAt(arr, i), sector_id);
					item.subscribe = 1;
					info.infor_array.add(item);
				}
				// Unlike the cache message, this passes the live infor_array itself.
				msg.obj = info.infor_array;
				
				info.recommen_name = JsonBeanUtil.getString(json2, "recommen_name");
				// 得到推荐列表
				arr = JsonBeanUtil.getJsonArray(json2, "recommend_datas");
				// Recommended entries are appended to recommend_datas without clearing it first,
				// and their subscribe field is not set.
				for(int i = 0, n = arr.length(); i < n; i++) {
					DatasInfo item = parseInfo(JsonBeanUtil.getJsonObjectAt(arr, i), sector_id);
					info.recommend_datas.add(item);
				}
			}
		}
		
		handler.sendMessage(msg);
	}
	
	public void run() {
		if(info != null) {
			loadSubscribedInfos();
		} else if(bean != null) {
			int mPage = bean.page;
			int sector_id = FormatUtils.parseInt(bean.id);
			// 对于第一页，先从本地读取关注数据
			if(mPage == 1 && bean.getcache) {
				bean.getcache = false;
				String json = ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), AppState.userId, "sector_infor_subscribe_list", String.valueOf(sector_id));
				JSONObject cache = JsonBeanUtil.parseJsonObject(json);
				if(JsonBeanUtil.getIntOrDefault(cache, "error", -100) == 0) {
					// This cached message has arg1 0 and arg2 1. It is sent only if infor_array
					// ended up non-empty.
					Message msg = handler.obtainMessage(what, -100, 1);
					msg.arg1 = 0;
					msg.obj = JsonBeanUtil.getString(cache, "msg");
					JSONArray arr = JsonBeanUtil.getJsonArray(cache, "datas");
					int n = arr.length();
					for(int i = 0; i < n; i++) {
						DatasInfo item = parseInfo(JsonBeanUtil.getJsonObjectAt(arr, i), sector_id);
						item.subscribe = 1;
						bean.infor_array.add(item);
					}
					if(mPage == 1 && n == 0) {
						// 得到推荐列表
						arr = JsonBeanUtil.getJsonArray(cache, "recommend_datas");
						if(arr.length() > 0) {
							// 推荐列表前插入一条提示项
							DatasInfo item = new DatasInfo();
							// 显示关注资讯返回的信息
							item.title = n > 0 ? "" : JsonBeanUtil.getString(cache, "msg");
							// 显示推荐资讯提示
							item.logo = JsonBeanUtil.getString(cache, "recommen_name");
							bean.infor_array.add(item);
							
							int count = arr.length();
							// The limit 20 - n matches page_per. Because n is 0 here, at most 20
							// recommendations follow the hint row. For example, 25 recommendations
							// give the hint row plus 20 items.
							for(int i = 0; i < count && i < 20 - n; i++) {
								item = parseInfo(JsonBeanUtil.getJsonObjectAt(arr, i), sector_id);
								bean.infor_array.add(item);
							}
						}
					}
					if(bean.infor_array.size() > 0)
						handler.sendMessage(msg);
				}
			}
			// Server stage: arg1 starts at -100 with the load-failure text, so a null reply is
			// reported as a failure.
			Message msg = handler.obtainMessage(what, -100, 1);
			msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.get_notice_fail);
			
			SecureRequestParams p = new SecureRequestParams();
			p.putInt("sector_id", sector_id);
			p.putInt("page", mPage);
			p.putInt("page_per", 20);
			
			String url = ApiUrls.getPublicUrl("Sector_subscribe_list");
			JSONObject json = ApiRequester.requestJson(url, p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
			if(json != null) {
				JSONArray arr = JsonBeanUtil.getJsonArray(json, "recommend_datas");
				
				// A non-empty recommend_datas counts as success even when error is non-zero, so an
				// empty page 1 can still show recommendations.
				msg.arg1 = arr.length() > 0 ? 0 : JsonBeanUtil.getIntOrDefault(json, "error", -100);
				msg.obj = JsonBeanUtil.getString(json, "msg");
				bean.total_datas = JsonBeanUtil.getInt(json, "total_count");
				if(msg.arg1 == 0) {
					// The reply replaces what the cache read put in (page 1) or the previous page.
					bean.infor_array.clear();
					// Only page 1 is cached, which matches the page the cache step reads.
					if(mPage == 1)
						ChatDao.saveJsonData(AppState.userId, "sector_infor_subscribe_list", String.valueOf(sector_id), json.toString());
					int n = 0;
					JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
					n = datas.length();
					for(int i = 0; i < n; i++) {
						DatasInfo item = parseInfo(JsonBeanUtil.getJsonObjectAt(datas, i), sector_id);
						item.subscribe = 1;
						bean.infor_array.add(item);
					}
					// On an empty page 1, a hint row is added first, with the reply msg as its
					// title and recommen_name as its logo when recommendations exist. Up to 20
					// recommended entries follow it.
					if(mPage == 1 && n == 0) {
						// 得到推荐列表
						DatasInfo item = new DatasInfo();
						
						if(n == 0)item.title = JsonBeanUtil.getString(json, "msg");
						if(arr.length() > 0) item.logo = JsonBeanUtil.getString(json, "recommen_name");
						
						bean.infor_array.add(item);
						int count = arr.length();
						for(int i = 0; i < count && i < 20 - n; i++) {
							item = parseInfo(JsonBeanUtil.getJsonObjectAt(arr, i), sector_id);
							bean.infor_array.add(item);
						}
					}
				}
			}
			// The list travels through bean.infor_array; msg.obj holds only the reply text.
			handler.sendMessage(msg);
		}
	}
}

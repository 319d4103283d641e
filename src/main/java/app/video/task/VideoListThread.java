/*
 * Loads one page of videos for the query held in the shared GfVideoBean on a worker thread, taking
 * either the recommended list or a type list filtered by year and area. Each path appends videos
 * to query.data and adds ads on page 1 only. It then sends the handler one message with arg1 the
 * error code, arg2 the page and obj the server message. The handler reads the results from query.
 */
package app.video.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.video.bean.GfVideoBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSearchBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

public class VideoListThread extends Thread {

    GfVideoBean query;
	int what;
    private Handler handler;
    public VideoListThread(GfVideoBean query, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.query = query;
    }

	/**
	 * Recommended list: only page and per_page are sent, and the reply's total is read from the
	 * total_count key.
	 */
	private void loadRecommendList() {
		SecureRequestParams params = new SecureRequestParams();
		params.putInt("page", query.page);
		params.putInt("per_page", query.per_page);
		JSONObject json = ApiRequester.requestJson(ApiUrls.getVideoUrl("Gf_video_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		// 通讯数据者应错误码
		int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		// 通讯错误信息
		String result = JsonBeanUtil.getString(json, "msg");
		// Nothing in query changes unless error is 0, but the message below is still sent and
		// carries the error code.
		if (error == 0) {
			query.total = JsonBeanUtil.getInt(json, "total_count");
			JSONObject item;
			JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
			int count = array.length();
			for (int index=0; index < count; index++) {
				VideoSearchBean bean = new VideoSearchBean();
				item = JsonBeanUtil.getJsonObjectAt(array, index);
				JsonBeanUtil.populateFromJsonObject(item, bean);
				query.data.add(bean);
			}
			// Ads are read only with the first page, so later pages add nothing to query.adver.
			if (query.page == 1) {
				array = JsonBeanUtil.getJsonArray(json, "adver");
				count = array.length();
				for (int index=0; index < count; index++) {
					item = JsonBeanUtil.getJsonObjectAt(array, index);
					AdInfo bean = new AdInfo();
					// The ad id and type arrive as strings and are parsed to ints; adver_url_id
					// becomes the ad type.
					bean.setId(FormatUtils.parseInt(JsonBeanUtil.getString(item, "id")));
					bean.setADVER_URL(JsonBeanUtil.getString(item, "adver_url"));
					bean.setType(FormatUtils.parseInt(JsonBeanUtil.getString(item, "adver_url_id")));
					bean.setPic(JsonBeanUtil.getString(item, "advertisement_pic"));
					bean.setAdv_num(JsonBeanUtil.getString(item, "advertisement_number"));
					bean.setTitle(JsonBeanUtil.getString(item, "adver_title"));
					bean.setDatas(JsonBeanUtil.getJsonArray(item, "datas"));
					query.adver.add(bean);
				}
			}
		}
		handler.sendMessage(handler.obtainMessage(what, error, query.page, result));
	}

	/**
	 * Type list: the type id, the current year and area filters (empty when null), the paging
	 * values and an ad flag are sent.
	 */
	private void loadTypeVideoList() {
		SecureRequestParams params = new SecureRequestParams();
		params.putInt("video_type", query.id);
		params.putString("year", FormatUtils.nullToEmpty(query.year));
		params.putString("area", FormatUtils.nullToEmpty(query.area));
		params.putInt("page", query.page);
		params.putInt("per_page", query.per_page);
		// Ads are requested only on the first page: 1 on page 1, 0 afterwards.
		params.putInt("get_adver", query.page == 1 ? 1 : 0);
		JSONObject json = ApiRequester.requestJson(ApiUrls.getVideoUrl("Gf_type_video_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		// 通讯数据者应错误码
		int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		// 通讯错误信息
		String result = JsonBeanUtil.getString(json, "msg");
		if (error == 0) {
			// This reply names the total totalCount, not total_count as in the recommended list.
			query.total = JsonBeanUtil.getInt(json, "totalCount");
			JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
			int count = array.length();
			for (int index = 0; index < count; index++) {
				VideoSearchBean bean = new VideoSearchBean();
				JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(array, index), bean);
				query.data.add(bean);
			}
			if (query.page == 1) {
				array = JsonBeanUtil.getJsonArray(json, "adver");
				count = array.length();
				for (int index = 0; index < count; index++) {
					JSONObject item = JsonBeanUtil.getJsonObjectAt(array, index);
					AdInfo bean = new AdInfo();
					bean.setId(FormatUtils.parseInt(JsonBeanUtil.getString(item, "id")));
					bean.setADVER_URL(JsonBeanUtil.getString(item, "adver_url"));
					bean.setType(FormatUtils.parseInt(JsonBeanUtil.getString(item, "adver_url_id")));
					bean.setPic(JsonBeanUtil.getString(item, "advertisement_pic"));
					bean.setAdv_num(JsonBeanUtil.getString(item, "advertisement_number"));
					bean.setTitle(JsonBeanUtil.getString(item, "adver_title"));
					bean.setDatas(JsonBeanUtil.getJsonArray(item, "datas"));
					query.adver.add(bean);
				}
			}
			// Both filter lists are created on first use, so the size check below cannot hit null.
			if (query.year_datas == null) {
				query.year_datas = new ArrayList<SimpleBean>();
			}
			if (query.area_datas == null) {
				query.area_datas = new ArrayList<SimpleBean>();
			}
			// Filters are built only while year_datas is empty, so they come from the first
			// successful reply and later pages keep them. area_datas is cleared alongside, so the
			// two lists are rebuilt together.
			if (query.year_datas.size() == 0) {
				query.year_datas.clear();
				query.area_datas.clear();
				query.year_title = JsonBeanUtil.getString(json, "year_title");
				query.area_title = JsonBeanUtil.getString(json, "area_title");
				array = JsonBeanUtil.getJsonArray(json, "year_datas");
				count = array.length();
				for (int index=0; index < count; index++) {
					SimpleBean bean = new SimpleBean();
					JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(array, index), bean);
					query.year_datas.add(bean);
					// The first entry of each list becomes the selected filter, so the next
					// request sends that entry's name as year or area instead of an empty string.
					if (index == 0) {
						query.year_id = bean.id;
						query.year = bean.name;
					}
				}
				array = JsonBeanUtil.getJsonArray(json, "area_datas");
				count = array.length();
				for (int index = 0; index < count; index++) {
					SimpleBean bean = new SimpleBean();
					JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(array, index), bean);
					query.area_datas.add(bean);
					if (index == 0) {
						query.area_id = bean.id;
						query.area = bean.name;
					}
				}
			}
		}
		handler.sendMessage(handler.obtainMessage(what, error, query.page, result));
	}
	
    public void run() {
    	// is_recomment 1 picks the recommended list; any other value loads by type.
    	if (query.is_recomment == 1) {
    		loadRecommendList();
    	} else {
    		loadTypeVideoList();
    	}
    }
}

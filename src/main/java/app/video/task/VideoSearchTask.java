/*
 * Runs one page of a video search filtered by keyword, type, year and area, adding results to the
 * caller's VideoSearchInfo. On a successful response while no year options are loaded yet, it also
 * fills the year and area filter lists and selects the first of each. The Message carries the
 * error code in arg1, the requested page in arg2 and the server message in obj.
 */
package app.video.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSearchBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSearchInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 *  视频搜索数据加载
 *
 */
public class VideoSearchTask extends Thread{
	/**视频信息 */
	VideoSearchInfo searchInfo;
	/** 返回结果回调 */
	private Handler handler;
	/**和自己相关的请求id */
	int what;
	public VideoSearchTask(VideoSearchInfo data, Handler handler, int what) {
		super();
		this.handler = handler;
		this.what = what;
		this.searchInfo = data;
	}

	public void run() {
		// 获取视频列表
		SecureRequestParams p = new SecureRequestParams();
		p.put("keyword", FormatUtils.nullToEmpty(searchInfo.keyword));
		p.put("video_type", searchInfo.video_type);
		p.put("year", FormatUtils.nullToEmpty(searchInfo.year));
		p.put("area", FormatUtils.nullToEmpty(searchInfo.area));
		p.put("page", searchInfo.page);
		p.put("pageSize", searchInfo.pageSize);
		// 获取视频搜索最新
		JSONObject jsonObject = ApiRequester.requestJson(ApiUrls.getVideoUrl("search_video"),p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		// A null response yields error 1, so the handler is still notified, with only the message
		// text.
		int error =  JsonBeanUtil.getIntOrDefault(jsonObject,"error", 1);
		String msg = JsonBeanUtil.getString(jsonObject,"msg");
		if(error == 0) {
			searchInfo.total = JsonBeanUtil.getInt(jsonObject,"totalCount");
			JSONArray data = JsonBeanUtil.getJsonArray(jsonObject, "datas");
			int len = data.length();
			for(int i = 0; i < len; i++){
				JSONObject rJsonObject = JsonBeanUtil.getJsonObjectAt(data, i);
				VideoSearchBean bean = new VideoSearchBean();
				JsonBeanUtil.populateFromJsonObject(rJsonObject, bean);
				// Results are appended to datas, so successive pages accumulate in one list.
				searchInfo.datas.add(bean);
			}

			// Filter options load only while year_datas is empty, so later pages keep the current
			// filter selection.
			if(searchInfo.year_datas.size() == 0)  {
				searchInfo.year_datas.clear();
				searchInfo.area_datas.clear();
				searchInfo.year_title = JsonBeanUtil.getString(jsonObject,"year_title");
				searchInfo.area_title = JsonBeanUtil.getString(jsonObject,"area_title");

				JSONArray yd = JsonBeanUtil.getJsonArray(jsonObject, "year_datas");
				int ly = yd.length();
				for(int j = 0; j < ly; j++) {
					JSONObject odata = JsonBeanUtil.getJsonObjectAt(yd, j);
					SimpleBean sb = new SimpleBean();
					JsonBeanUtil.populateFromJsonObject(odata, sb);
					searchInfo.year_datas.add(sb);
					// The first year option becomes the current selection; its name is what the
					// next request sends as "year".
					if(j == 0) {
						searchInfo.year_id = sb.id;
						searchInfo.year = sb.name;
					}
				}

				JSONArray ad = JsonBeanUtil.getJsonArray(jsonObject, "area_datas");
				int la = ad.length();
				for(int j = 0; j < la; j++) {
					JSONObject odata = JsonBeanUtil.getJsonObjectAt(ad, j);
					SimpleBean sb = new SimpleBean();
					JsonBeanUtil.populateFromJsonObject(odata, sb);
					searchInfo.area_datas.add(sb);
					// Likewise, the first area option becomes the current area and is sent as
					// "area" on the next request.
					if(j == 0) {
						searchInfo.area_id = sb.id;
						searchInfo.area = sb.name;
					}
				}
			}
		}
		// arg2 echoes the requested page so the receiver can tell which page finished.
		handler.sendMessage(handler.obtainMessage(what, error, searchInfo.page, msg));
	}

}

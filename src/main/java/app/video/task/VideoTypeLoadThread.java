/*
 * Loads the video category list on a worker thread and rebuilds the shared GfVideoInfo from it.
 * Every category goes into type_datas, and non-recommended ones also go into type_to. The
 * recommended category is filled at once with the videos, ads and total from the same reply. The
 * handler then gets arg1 the error code, arg2 1 and obj the server message.
 */
package app.video.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.video.bean.GfVideoBean;
import cn.pelranor.zsyl.qmdd.video.bean.GfVideoInfo;
import cn.pelranor.zsyl.qmdd.video.bean.VideoBean;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

public class VideoTypeLoadThread extends Thread {

	int what;
	GfVideoInfo info;
    private Handler handler;
    public VideoTypeLoadThread(GfVideoInfo info, Handler h, int what) {
		this.handler = h;
		this.what = what;
		this.info = info;
    }
	
    /**
     * The total, ads and videos are taken from the top-level reply, not from the category's own
     * item. Ad fields map the same way as in VideoListThread.
     */
    private void parseRecommendBean(JSONObject json, GfVideoBean bean) {
    	JSONArray array;
    	JSONObject item;
    	int i, n;

    	bean.total = JsonBeanUtil.getInt(json, "total_count");
		array = JsonBeanUtil.getJsonArray(json, "adver");
		n = array.length();
		for (i = 0; i < n; i++) {
			item = JsonBeanUtil.getJsonObjectAt(array, i);
			AdInfo adver = new AdInfo();
			adver.setId(FormatUtils.parseInt(JsonBeanUtil.getString(item, "id")));
			adver.setADVER_URL(JsonBeanUtil.getString(item, "adver_url"));
			adver.setType(FormatUtils.parseInt(JsonBeanUtil.getString(item, "adver_url_id")));
			adver.setPic(JsonBeanUtil.getString(item, "advertisement_pic"));
			adver.setAdv_num(JsonBeanUtil.getString(item, "advertisement_number"));
			adver.setTitle(JsonBeanUtil.getString(item, "adver_title"));
			adver.setDatas(JsonBeanUtil.getJsonArray(item, "datas"));
			bean.adver.add(adver);
		}
		array = JsonBeanUtil.getJsonArray(json, "datas");
		n = array.length();
		for (i = 0; i < n; i++) {
			VideoBean video = new VideoBean();
			JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(array, i), video);
			bean.data.add(video);
		}
    }
    
    public void run() {
		SecureRequestParams params = new SecureRequestParams();
		// Uses the same list endpoint as VideoListThread's recommended path, with get_type 1 and
		// no paging, which is why arg2 below is fixed at 1.
		params.putInt("get_type", 1);
		JSONObject json = ApiRequester.requestJson(ApiUrls.getVideoUrl("Gf_video_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		// 通讯数据者应错误码
		int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
		// 通讯错误信息
		String result = JsonBeanUtil.getString(json, "msg");
		// The lists are cleared only on success with an info to fill, so a failed reload keeps the
		// previous categories.
		if (error == 0 && info != null) {
			JSONArray array = JsonBeanUtil.getJsonArray(json, "type_datas");
			info.type_datas.clear();
			info.type_to.clear();
			String share_type = JsonBeanUtil.getString(json, "share_type");
			String report_type = JsonBeanUtil.getString(json, "report_type");
			String share_content = JsonBeanUtil.getString(json, "share_content");
			int count = array.length();
			for (int index = 0; index < count; index++) {
				GfVideoBean bean = new GfVideoBean();
				JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(array, index), bean);
				// Only clip categories (is_clips 1) get the share and report settings; others keep
				// whatever their own item carried.
				if (bean.is_clips == 1) {
					bean.share_type = share_type;
					bean.report_type = report_type;
					bean.share_content = share_content;
				}
				if (bean.is_recomment == 1) {
					parseRecommendBean(json, bean);
				} else {
					info.type_to.add(bean);
	    		}
				// Added in reply order whatever its kind, so type_datas holds every category,
				// including the recommended one.
				info.type_datas.add(bean);
	    	}
    	}
		handler.sendMessage(handler.obtainMessage(what, error, 1, result));
	}
}

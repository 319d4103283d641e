/*
 * Fetches one video's detail from "get_video_detail" and fills the caller's VideoDetailInfo in
 * place, only when the server returns error 0. It parses the basic fields, the bottom menu,
 * playback speeds matched against the user's saved speed, and the global definition list. Each
 * series episode then gets its own definitions, filtered to those that have a URL. It also picks
 * the current episode into detailInfo.bean, sizes episode grid items by measuring titles with a
 * Paint, and fills the share map. One Message is sent with arg1 the error code and obj the server
 * message.
 */
package app.video.task;

import android.graphics.Paint;
import android.os.Handler;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.TCVDefinitionBean;
import cn.pelranor.zsyl.qmdd.live.bean.TCVSpeedBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoDetailInfo;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSerieBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

/**
 *   获取视频详情的请求
 *
 */
public class VideoDetailLoader extends Thread {
	/**视频信息 */
	VideoDetailInfo detailInfo;
	/** 返回结果回调 */
	private Handler handler;
	/**和自己相关的请求id */
	int what;

	/**
	 * The paint is set to a 16 scaled-pixel text size to measure episode titles, and padding (5
	 * scaled pixels) is the unit for all item widths.
	 */
	final Paint paint = new Paint();
	int padding;
	public VideoDetailLoader(VideoDetailInfo data, Handler handler, int what) {
		super();
		this.handler = handler;
		this.what = what;
		this.detailInfo = data;
		paint.setTextSize(16 * AppState.screenScale);
		padding = (int) (5 * AppState.screenScale);
	}

	/**
	 * The pattern allows zero digits, so an empty title counts as numeric; a null str would throw.
	 */
	private boolean isNumeric(String str){
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if( !isNum.matches() ){
			return false;
		}
		return true;
	}


	public void run() {
		int sector_id = FormatUtils.parseInt("6");
		// 获取视频简介信息
		String videoId = detailInfo.video_id;
		SecureRequestParams p = new SecureRequestParams();
		p.put("video_id", videoId);
		p.put("video_series_id", FormatUtils.nullToEmpty(detailInfo.series_id));
		p.put("mall_menu_ver","1");
		JSONObject jsonObject = ApiRequester.requestJson(ApiUrls.getVideoUrl("get_video_detail"), p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		int error = JsonBeanUtil.getIntOrDefault(jsonObject,"error", 1);
		String msg = JsonBeanUtil.getString(jsonObject,"msg");
		if(error == 0) {
			JsonBeanUtil.populateFromJsonObject(jsonObject, detailInfo);
			detailInfo.news_time = detailInfo.state_time;
			detailInfo.clicks_num = JsonBeanUtil.getInt(jsonObject,"bf_num");

			// 解析mall_menu
			if(!jsonObject.isNull("mall_menu")) {
				String str = JsonBeanUtil.getString(jsonObject, "mall_menu");
				detailInfo.setBottomMenu(str);
			}

			// 非剪辑视频时板块id取负值
			detailInfo.show_sector_id = sector_id;
			// Non-clip videos (is_clips 0) get sector -6, clips get 6.
			detailInfo.show_sector_id = detailInfo.is_clips == 0 ? -sector_id : sector_id;

			// 获取视频播放倍率信息
			String speed = ChatDao.loadJsonBaseByTag(null, AppState.userId, "video_speed", "");
			float speedFloat = FormatUtils.parseFloatOrDefault(speed, 0);
			// 获取默认速率的索引
			detailInfo.speed_pos = JsonBeanUtil.getInt(jsonObject, "speed_pos");
			// 清空当前视频倍率选项
			detailInfo.speed_data.clear();
			JSONArray speedData = JsonBeanUtil.getJsonArray(jsonObject, "speed_data");
			int speedLength = speedData.length();
			// 遍历视频倍率
			for(int k = 0; k<speedLength; k++){
				JSONObject speedObject = JsonBeanUtil.getJsonObjectAt(speedData, k);
				TCVSpeedBean speedBean = new TCVSpeedBean();
				JsonBeanUtil.populateFromJsonObject(speedObject,speedBean);
				speedBean.value = JsonBeanUtil.getString(speedObject, "show_name");
				speedBean.speed = FormatUtils.parseFloatOrDefault(JsonBeanUtil.getString(speedObject, "speed"), 1);
				detailInfo.speed_data.add(speedBean);
				// A saved speed equal to an option overrides the server's speed_pos, and the last
				// match wins. For example, saved 1.5 with options 1, 1.5, 2 gives pos 1.
				if(speedFloat == speedBean.speed) {
					detailInfo.speed_pos = k;
				}
			}

			// 获取默认清晰度的索引
			detailInfo.definition_pos = JsonBeanUtil.getInt(jsonObject,"definition_def_pos");
			// 清空当前视频清晰选项
			detailInfo.definition_data.clear();
			JSONArray definitionData = JsonBeanUtil.getJsonArray(jsonObject, "definition_data");
			int definitionLength = definitionData.length();
			for(int k = 0; k < definitionLength; k++){
				JSONObject definitionDataObject = JsonBeanUtil.getJsonObjectAt(definitionData, k);
				TCVDefinitionBean d = new TCVDefinitionBean();
				JsonBeanUtil.populateFromJsonObject(definitionDataObject, d);
				detailInfo.definition_data.add(d);
			}


			JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObject(jsonObject, "last_watch"), detailInfo.last_watch);

			// 获取视频
			JSONArray data = JsonBeanUtil.getJsonArray(jsonObject, "datas");
			detailInfo.series_jsstr  = data.toString();
			detailInfo.datas.clear();
			// Grid width starts at ten paddings, and serie_type 0 means all titles seen so far are
			// numeric.
			detailInfo.show_item_w = padding*10;
			detailInfo.serie_type = 0;
			int len = data.length();
			for(int i = 0; i < len; i++){
				VideoSerieBean bean = new VideoSerieBean();
				JSONObject dataObject =JsonBeanUtil.getJsonObjectAt(data, i);
				JsonBeanUtil.populateFromJsonObject(dataObject, bean);
				// Without a display title, one is formatted from a resource using the video title,
				// plus the episode title only when there is more than one episode.
				bean.video_series_title_show = FormatUtils.nullToEmpty(bean.video_series_title_show).length() > 0 ? bean.video_series_title_show : DateTimeUtils.getCurrentContext().getString(R.string.tow_title_show_space, detailInfo.video_title, len > 1 ? bean.video_series_title : "");
				// The first non-numeric title switches to type 1, fixes the item width at screen
				// width minus 5.2 paddings, and stops further width changes.
				if(detailInfo.serie_type != 1) {
					if(!isNumeric(bean.video_series_title)) {
						detailInfo.serie_type = 1;
						detailInfo.show_item_w = AppState.screenWidth - padding*52/10;
					} else {
						// A numeric title's width is its text width plus eight paddings, capped at
						// screen width minus eight paddings and never below the current width, so
						// show_item_w ends as the widest. For example, with padding 10 and text
						// width 30, w is 110, replacing a current 100.
						int w = (int) (paint.measureText(bean.video_series_title) + padding*8);
						if(w > AppState.screenWidth - padding*8) {
							w = AppState.screenWidth - padding*8;
						}
						if(detailInfo.show_item_w > w) {
							w = detailInfo.show_item_w;
						}
						detailInfo.show_item_w = w;
					}
				}
				bean.file_size = FormatUtils.parseSizeToBytes(bean.v_file_size);

				detailInfo.datas.add(bean);

				// 整理视频清晰度
				int dpos = bean.definition_pos;
				bean.definition_data.clear();
				int count = detailInfo.definition_data.size();
				int wpos = -1;
				for(int j = 0; j < count; j++){
					TCVDefinitionBean def = detailInfo.definition_data.get(j);
					// def.url names the key in each episode object that holds that definition's
					// URL, and empty URLs are skipped, so episode indices can differ from global
					// ones. For example, global SD, HD, FHD with default 2, and an episode having
					// only SD and FHD, gives dpos 1.
					String url = JsonBeanUtil.getString(dataObject, def.url);
					if(JsonBeanUtil.getString(dataObject, def.url).length() > 0) {
						if(detailInfo.definition_pos == j && dpos == -1) {
							dpos = bean.definition_data.size();
						}

						// In the last-watched episode, the first definition whose name matches the
						// last-watched one is selected and takes precedence over dpos.
						if(detailInfo.last_watch.video_series_id.equals(bean.id) && wpos == -1 && detailInfo.last_watch.definition.equals(def.name)){
							wpos = bean.definition_data.size();
							bean.definition_pos = wpos;
						}

						bean.definition_data.add(new TCVDefinitionBean(def.name,url, JsonBeanUtil.getString(dataObject, def.size)));
					}
				}
				if(wpos == -1 && dpos != -1){
					bean.definition_pos = dpos;
				}

				// When nothing was selected, the last available definition is used.
				if(bean.definition_pos == -1 && bean.definition_data.size() > 0) {
					bean.definition_pos = bean.definition_data.size() - 1;
				}

				// The current episode is the requested series_id when one is given. Otherwise it
				// is the last-watched episode, or the first episode when the last-watched id is
				// empty or parses to 0.
				if(!FormatUtils.nullToEmpty(detailInfo.series_id).isEmpty()) {
					if(detailInfo.series_id.equals(bean.id)){
						detailInfo.bean = bean;
					}
				} else if((FormatUtils.nullToEmpty(detailInfo.last_watch.video_series_id).isEmpty() || FormatUtils.parseInt(detailInfo.last_watch.video_series_id) == 0) && i == 0 ||
						!FormatUtils.nullToEmpty(detailInfo.last_watch.video_series_id).isEmpty() && detailInfo.last_watch.video_series_id.equals(bean.id)){
					detailInfo.bean = bean;
				}
			}

			// With no episodes, the video itself becomes a single episode with id "0" built from
			// top-level fields. Its definitions use the same selection as above, except that last
			// watch matches by definition name alone; this relies on detailInfo.bean being
			// non-null.
			if(detailInfo.datas.size() == 0){
				detailInfo.bean.id = "0";
				detailInfo.bean.video_series_title_show = detailInfo.bean.video_series_title = detailInfo.video_title;
				detailInfo.bean.video_url = detailInfo.video_url;
				detailInfo.bean.v_file_size = detailInfo.v_file_size;
				detailInfo.bean.definition_data.clear();

				int dpos = detailInfo.bean.definition_pos;
				int count = detailInfo.definition_data.size();
				int wpos = -1;
				for(int j = 0; j < count; j++){
					TCVDefinitionBean def = detailInfo.definition_data.get(j);
					String url = JsonBeanUtil.getString(jsonObject, def.url);
					if(JsonBeanUtil.getString(jsonObject, def.url).length() > 0) {
						if(detailInfo.definition_pos == j && dpos == -1) {
							dpos = detailInfo.bean.definition_data.size();
						}

						if(wpos == -1 && detailInfo.last_watch.definition.equals(def.name)){
							wpos = detailInfo.bean.definition_data.size();
							detailInfo.bean.definition_pos = wpos;
						}

						detailInfo.bean.definition_data.add(new TCVDefinitionBean(def.name,url, JsonBeanUtil.getString(jsonObject, def.size)));
					}
				}

				if(wpos == -1 && dpos != -1){
					detailInfo.bean.definition_pos = dpos;
				}

				if(detailInfo.bean.definition_pos == -1 && detailInfo.bean.definition_data.size() > 0) {
					detailInfo.bean.definition_pos = detailInfo.bean.definition_data.size() - 1;
				}

			} else if((FormatUtils.parseInt(detailInfo.bean.id) == 0) && detailInfo.datas.size() > 0) {
				detailInfo.bean = detailInfo.datas.get(0);
			}

			// series_id is set to the chosen episode so later requests name it explicitly.
			detailInfo.series_id = detailInfo.bean.id;

			// 解析like_datas列表
			JSONArray like_array = JsonBeanUtil.getJsonArray(jsonObject, "like_datas");
			// Entries are appended to like_datas without clearing it first.
			int like_count = like_array == null ? 0 : like_array.length();
			for(int i = 0; i < like_count; i++) {
				JSONObject json_bean = JsonBeanUtil.getJsonObjectAt(like_array, i);
				VideoBean bean = new VideoBean();
				JsonBeanUtil.populateFromJsonObject(json_bean,bean);
				detailInfo.like_datas.add(bean);
			}

			// 获取分享信息
			detailInfo.map.put("type_id", detailInfo.share_type);
			detailInfo.map.put("report_type_id", detailInfo.report_type);
			detailInfo.map.put("id", detailInfo.video_id);
			detailInfo.map.put("title", detailInfo.video_title);
			detailInfo.map.put("pic", detailInfo.video_logo);
			detailInfo.map.put("project_id", "");
			detailInfo.map.put("class_id", detailInfo.video_classify);
			detailInfo.map.put("content", detailInfo.share_content);
			detailInfo.map.put("show_hb", "1");
		}
		// arg1 is the error code (0 for success) and obj the server message; arg2 is always 1.
		handler.sendMessage(handler.obtainMessage(what, error, 1, msg));
	}

}

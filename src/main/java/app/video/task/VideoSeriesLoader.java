/*
 * Worker thread that loads the episodes of a video series and prepares them for display and
 * playback. It copies the response into seriesInfo, rebuilds the series-wide definition list, and
 * then builds each episode from the datas array: its display title, its file size in bytes, its
 * own list of available definitions with a default choice, and its download state in
 * DownloadVideoDb. While doing this it also works out serie_type and an item width for laying out
 * episode buttons. Finally it sends message what with the error code in arg1 and the server text
 * in obj.
 */
package app.video.task;

import android.graphics.Paint;
import android.os.Handler;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.live.bean.TCVDefinitionBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSerieBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSeriesInfo;

import java.util.regex.Pattern;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoSeriesLoader extends Thread{
	private Handler handler;
	VideoSeriesInfo seriesInfo;
	/**
	 * Used only to measure episode titles at a text size of 16 scaled units.
	 */
	final Paint paint = new Paint();
	int itemSpacing;
	int what;
	
	public VideoSeriesLoader(VideoSeriesInfo seriesInfo,Handler handler,int what) {
		this.handler = handler;
		this.what = what;
		this.seriesInfo = seriesInfo;
		paint.setTextSize(16 * AppState.screenScale);
		// For example, a screen scale of 2 gives a spacing of 10 pixels.
		itemSpacing = (int) (5 * AppState.screenScale);
	}
	
    /**
     * The pattern accepts only digits, and because of the star an empty title also counts as
     * numeric.
     */
    private boolean isNumeric(String str){
    	Pattern pattern = Pattern.compile("[0-9]*");
    	return pattern.matcher(str).matches();   
	}

	@Override
	public void run() {
		// The requested ids are read before the response is copied into seriesInfo.
		String v_video_id = seriesInfo.video_id;
		String v_series_id = seriesInfo.series_id;
		SecureRequestParams p = new SecureRequestParams();
		p.putString("video_id", v_video_id);
		
		String url = ApiUrls.getVideoUrl("Video_series");
		JSONObject obj = ApiRequester.requestJson(url, p.withCredentials(AppState.loginSignId, AppState.loginSignKey));

		int error = JsonBeanUtil.getIntOrDefault(obj,"error",1);
		String msg = JsonBeanUtil.getString(obj,"msg");
		
		if(error == 0) {
			JsonBeanUtil.populateFromJsonObject(obj,seriesInfo);
			seriesInfo.definition_pos = JsonBeanUtil.getInt(obj,"definition_def_pos");
			
			seriesInfo.definition_data.clear();
			JSONArray definition_data = JsonBeanUtil.getJsonArray(obj,"definition_data");
			int size = definition_data.length();
			JSONObject va = null;
			TCVDefinitionBean vb = null;
			for (int i = 0; i < size; i++) {
				va = JsonBeanUtil.getJsonObjectAt(definition_data,i);
				vb = new TCVDefinitionBean();
				JsonBeanUtil.populateFromJsonObject(va,vb);
				seriesInfo.definition_data.add(vb);
			}
			
			// 数据信息
			JSONArray datas = JsonBeanUtil.getJsonArray(obj,"datas");
			VideoSerieBean bean = null;
			seriesInfo.datas.clear();
			// Items start 10 spacings wide, which is 100 pixels at a spacing of 10.
			seriesInfo.show_item_w = itemSpacing * 10;
			seriesInfo.serie_type = 0;
			size = datas.length();
			for (int i = 0; i < size; i++) {
				bean = new VideoSerieBean();
				va = JsonBeanUtil.getJsonObjectAt(datas,i);
				JsonBeanUtil.populateFromJsonObject(va,bean);
				String title_show = FormatUtils.nullToEmpty(bean.video_series_title_show);
				// When there is no display title, one is built from the video title, followed by
				// the episode title only when the series has more than one episode.
				bean.video_series_title_show = title_show.length() > 0?bean.video_series_title_show:DateTimeUtils.getCurrentContext().getString(R.string.tow_title_show_space, seriesInfo.video_title, size > 1?bean.video_series_title:"");
				// Once any title has made the type 1, later episodes are no longer measured.
				if(seriesInfo.serie_type != 1) {
					if(!isNumeric(bean.video_series_title)) {
						seriesInfo.serie_type = 1;
						// A non-numeric title switches to full-width items: a screen 1080 wide
						// with a spacing of 10 gives 1080 − 52 = 1028.
						seriesInfo.show_item_w = AppState.screenWidth - itemSpacing * 52 / 10;
					} else {
						// A numeric title is sized to its text plus 8 spacings, capped at the
						// screen width minus 8 spacings, and never narrower than the width so far;
						// for example, 30 pixels of text gives 110, which replaces 100.
						float item_w = paint.measureText(bean.video_series_title);
						item_w += itemSpacing * 8;
						item_w = item_w > (AppState.screenWidth - itemSpacing * 8)?(AppState.screenWidth - itemSpacing * 8):item_w;
						item_w = seriesInfo.show_item_w > item_w?seriesInfo.show_item_w:item_w;
						seriesInfo.show_item_w = (int) item_w;
					}
				}
				
				bean.file_size = FormatUtils.parseSizeToBytes(bean.v_file_size);
				if(v_series_id.equals(bean.id)) seriesInfo.series_id = v_series_id;
				seriesInfo.datas.add(bean);
				
				// Each definition's url field names the key that holds this episode's link, and
				// only definitions with a non-empty link are kept. The series default position
				// maps to its index in this filtered list, and when it is absent the last kept
				// definition is chosen: with default 1 and only definitions 0 and 2 present, the
				// position becomes 1, which is definition 2.
				bean.definition_pos = -1;
				bean.definition_data.clear();
				int length = seriesInfo.definition_data.size();
				for (int j = 0; j < length; j++) {
					TCVDefinitionBean def = seriesInfo.definition_data.get(j);
					String url1 = JsonBeanUtil.getString(va,def.url);
					String v_url = JsonBeanUtil.getString(va,def.url);
					if(v_url.length() > 0) {
						if(seriesInfo.definition_pos == j && bean.definition_pos == -1)	bean.definition_pos = bean.definition_data.size();
						TCVDefinitionBean tcv = new TCVDefinitionBean(def.name, url1, JsonBeanUtil.getString(va,def.size));
						bean.definition_data.add(tcv);
					}
				}
				if(bean.definition_pos == -1 && bean.definition_data.size() > 0) bean.definition_pos = bean.definition_data.size() - 1;
				DownloadVideoDb.updateVideoDownState(v_video_id, bean);
			}
			// When no episode matched the requested series id, the first episode is selected.
			if(seriesInfo.series_id.length() == 0 && seriesInfo.datas.size() > 0) seriesInfo.series_id = seriesInfo.datas.get(0).id;
		}
		handler.sendMessage(handler.obtainMessage(what,error,1,msg));
	}

}

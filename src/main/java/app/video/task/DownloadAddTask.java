/*
 * For each series entry in the map, builds a download record, saves it in the local download
 * database, reports it to the server and starts a background download thread. A single Message
 * goes to the handler once every entry is processed. It keeps arg1 and arg2 at 1 unless some
 * report returns a positive total. In that case arg1 becomes 0 and arg2 holds that total.
 */
package app.video.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.live.bean.TCVDefinitionBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSerieBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.MediaFileUtils;
import app.text.SecureRequestParams;
import app.task2.DownloadThread;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 *  下载视频 保存视频数据
 */
public class DownloadAddTask extends Thread{
	/** 返回结果回调 */
	private Handler handler;
	/**和自己相关的请求id */
	int what;
	/**视频id*/
	String videoId;
	/**视频标题*/
	String title;
	/**视频logo*/
	String logo;
	/**分类id*/
	String classId;
	/**系列集合*/
	HashMap seriesMap;

	public DownloadAddTask(String videoId, String title, String logo, String classId, HashMap seriesMap, Handler handler, int what) {
		super();
		this.handler = handler;
		this.what = what;
		this.videoId = videoId;
		this.title = title;
		this.logo = logo;
		this.classId = classId;
		this.seriesMap = seriesMap;
	}

	/**
	 * Type 0 entries are reported to the video endpoint with video_id and the series id held in
	 * live_id. Any other type goes to the live endpoint as live_program_id. Returns the server's
	 * "total" on error 0, otherwise 0; a missing response falls to the default error 1 and also
	 * returns 0.
	 */
	private int addDownloadRecord(DownloadVideoBean d) {
		SecureRequestParams p = new SecureRequestParams();
		String url =  ApiUrls.getLiveUrl("add_video_download");
		if(d.getType() == 0){
			url = ApiUrls.getVideoUrl("add_download_record");
			p.put("video_id", d.getVideo_id());
			p.put("video_series_id", d.getLive_id());
		}else{
			p.put("live_program_id", d.getVideo_id());
		}
		p.put("video_url", d.getUrl());
		JSONObject jsonObject = ApiRequester.requestJson(url, p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		int error = JsonBeanUtil.getIntOrDefault(jsonObject,"error", 1);
		int download_count = 0;
		if(error == 0) {
			download_count = JsonBeanUtil.getInt(jsonObject,"total");
		}
		return download_count;
	}

	public void run() {
		Message msg = handler.obtainMessage(what, 1, 1);

		Set s = seriesMap.keySet();
		Iterator it = s.iterator();
		while (it.hasNext()) {
			// Keys must be Integer and values VideoSerieBean, or these casts throw and the task
			// ends before sending any message.
			int i = (Integer) it.next();
			VideoSerieBean bean = (VideoSerieBean) seriesMap.get(i);
			DownloadVideoBean d = new DownloadVideoBean();
			d.setVideo_id(videoId);
			d.setLive_id(bean.id);
			d.setProgram_title(bean.video_series_title);
			d.setType(0);
			d.setTitle(title);
			d.setClass_id(classId);
			d.setLogo(logo);
			d.setProject_id(0);

			// The chosen definition is used only when definition_pos indexes into definition_data.
			// For example, pos 2 with two entries, or pos -1, falls back to the episode's plain
			// video_url.
			if(bean.definition_pos >= 0 && bean.definition_data.size() > bean.definition_pos) {
				TCVDefinitionBean definition_bean = bean.definition_data.get(bean.definition_pos);
				d.definition = definition_bean.name;
				d.setUrl(definition_bean.url);
			} else {
				d.setUrl(bean.video_url);
			}

			// The local file path is the video cache directory plus the URL's file name without
			// its extension.
			d.setPath(AppState.videoCachePath + MediaFileUtils.getFileNameWithoutExtension(d.getUrl()));
			// 保存下载数据
			if(DownloadVideoDb.saveDownloadVideo(d)){
				// Only records the database accepted are reported and downloaded. Each positive
				// total overwrites arg2, so the last one reported wins.
				int ret = addDownloadRecord(d);
				if(ret > 0) {
					msg.arg2 = ret;
					msg.arg1 = 0;
				}
				// 添加下载
				new DownloadThread(d.getId(), d.getUrl(), d.getPath(), null, null, 2).start();
			}
		}
		handler.sendMessage(msg);
	}

}

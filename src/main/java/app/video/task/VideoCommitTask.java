/*
 * Saves (action 1) or submits for review (action 2) a short video's details, first uploading the
 * file at video_url when no video_source_id is set. Progress goes to the same handler as what 501
 * messages: first a label string, then upload percentages, then 95 just before the publish
 * request. The final Message uses the caller's what, with arg1 the error code, arg2 the action and
 * obj a text. On success the server's id, state and state_name are written back into commitBean.
 */
package app.video.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.video.bean.VideoCommitBean;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.image.FileUploadHelper;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.ui2.SelectCallback;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *  提交视频信息
 */
public class VideoCommitTask extends Thread{
	/** 提交保存信息保存 */
	VideoCommitBean commitBean;
	/** 返回结果回调 */
	Handler handler;
	/** 上下文 */
	Context context;
	/**和自己相关的请求id */
	int what;
	/**视频信息保存 1保存  2提交审核*/
	int action;

	public VideoCommitTask(Context context, VideoCommitBean commitBean, int action,  Handler handler, int what) {
		super();
		this.context = context;
		this.handler = handler;
		this.what = what;
		this.commitBean = commitBean;
		this.action = action;
	}
	public void run() {
		// The default result is error 1 with the link-timeout text. It is sent unchanged when the
		// upload yields nothing or the publish request returns null.
		Message msg = handler.obtainMessage(what, 1,action, QmddApplication.context.getString(R.string.link_outtime2));
		handler.sendMessage(handler.obtainMessage(501, QmddApplication.context.getString( action == 1 ? R.string.save_btn : R.string.commit_sudit)));

		boolean isCanCommit = true;
		// Without a source id, committing is allowed only once an upload returns an id or a url.
		// With no video_url at all, isCanCommit stays false.
		if(FormatUtils.nullToEmpty(commitBean.video_source_id).length() <= 0) {
			isCanCommit = false;
			if(FormatUtils.nullToEmpty(commitBean.video_url).length() > 0) {
				HashMap map = FileUploadHelper.uploadFileUntilId(commitBean.video_url, "202", "253", false, new SelectCallback() {
					@Override
					public void onIndexSelected(int progress) {
						// Progress above 10 is scaled to 95 percent so the bar tops out at 95
						// during upload, leaving the rest for publishing. For example, 100 gives
						// 95, 50 gives 47, and 8 stays 8.
						int index = progress > 10 ? progress*95/100 : progress;
						handler.sendMessage(handler.obtainMessage(501, index, 1));
					}
				});
				if(map.get("id") != null) {
					commitBean.video_source_id = (String) map.get("id");
					isCanCommit = true;
				} else if(map.get("url") != null){
					isCanCommit = true;
				} else {
					// With neither id nor url, the default failure is sent and the task stops,
					// whatever the action.
					handler.sendMessage(msg);
					return;
				}
			}
		}

		// Only review submission is refused when no source could be obtained; a plain save still
		// goes to the server.
		if(action == 2 && !isCanCommit) {
			handler.sendMessage(msg);
		} else {
			handler.sendMessage(handler.obtainMessage(501, 95, 1));

			JSONObject jsonObject = null;
			SecureRequestParams p = new SecureRequestParams();
			p.put("id", commitBean.id);
			p.put("name", commitBean.video_title);
			p.put("save", action);
			p.put("show_area", commitBean.show_area);
			p.put("video_source_id", commitBean.video_source_id);
			p.put("notice_id", commitBean.notice_id);
			jsonObject = ApiRequester.requestJson(ApiUrls.getVideoUrl("Gf_publish_short_video"), p.withCredentials(AppState.loginSignId, AppState.loginSignKey));

			if(jsonObject != null) {
				msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObject,"error", 1);
				msg.obj = JsonBeanUtil.getString(jsonObject,"msg");
				// Keeping the returned id means a later save or submit updates the same record;
				// state keeps its old value if the response omits it.
				if(msg.arg1 == 0) {
					commitBean.id = JsonBeanUtil.getString(jsonObject, "id");
					commitBean.state = JsonBeanUtil.getIntOrDefault(jsonObject, "state", commitBean.state);
					commitBean.state_name = JsonBeanUtil.getString(jsonObject, "state_name");
				}
			}
			handler.sendMessage(msg);
		}
	}

}

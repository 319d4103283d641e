/*
 * Builds a score substitution request from the form items in applyInfo.array, uploading local
 * images first, then submits it and stores the returned apply_id on applyInfo. Each item with a
 * non-empty key becomes one parameter. Image items (state 104) send a comma-joined list of image
 * addresses, items of state 101 or 103 send their type id, and all others send their title. An
 * image failure posts the message early, and nothing is submitted.
 */
package app.glory.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.personal.myglory.bean.GloryScoreSubstitutionApplyInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.image.FileUploadHelper;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.text.SecureRequestParams;
import app.text.ApiRequester;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 提交积分置换申请，本地图片先上传
 */
public class ScoreSubstitutionSubmitThread extends Thread {
	int what;
	private Handler handler;
	GloryScoreSubstitutionApplyInfo applyInfo;

	public ScoreSubstitutionSubmitThread(GloryScoreSubstitutionApplyInfo applyInfo, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.applyInfo = applyInfo;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(what, 1, 1);
		SecureRequestParams param = new SecureRequestParams();
		// The loop runs over a copy, and only that copy is cleared at the end, so applyInfo.array
		// keeps its items.
		ArrayList<BaseTypeInforBean> datas = new ArrayList<BaseTypeInforBean>();
		datas.addAll(applyInfo.array);
		int len = datas.size();
		for (int i = 0; i < len; i++) {
			int type_state = datas.get(i).getState();
			if (type_state == 32) {
				continue;
			}
			String key = datas.get(i).getType_key();
			if (key.equals("")) {
				continue;
			}

			if (type_state == 104) {
				StringBuffer images = new StringBuffer();
				int image_len = datas.get(i).getImgs().size();
				for (int j = 0; j < image_len; j++) {
					String imgPath = datas.get(i).getImgs().get(j);
					// A path starting with "http" is kept as it is. For example, a remote path, an
					// empty string and "/sd/2.jpg" yield the remote path and the uploaded address
					// of the third, joined by a comma, with the empty entry dropped.
					if (imgPath.indexOf("http") == 0) {
						if (images.length() > 0) {
							images.append(",");
						}
						images.append(imgPath);
						continue;
					}

					if (imgPath.length() == 0) {
						continue;
					}

					// A local path that checkImageValid rates 0 stops the whole submit. arg1 is
					// still 1, so the handler sees a failure.
					if (MediaFileUtils.checkImageValid(imgPath) == 0) {
						msg.obj = "Picture " + datas.get(i).getImgs().get(j) + " is not exist!";
						handler.sendMessage(msg);
						return;
					}

					if ((imgPath.indexOf("http") != -1) && (MediaFileUtils.checkImageValid(imgPath) != 1)) {
						if (images.length() > 0) {
							images.append(",");
						}
						images.append(imgPath);
						continue;
					}

					imgPath = FileUploadHelper.uploadFile(imgPath, "70", "252");

					// An empty upload result also stops the submit, with the commit-failure string
					// as obj.
					if (FormatUtils.nullToEmpty(imgPath).length() == 0) {
						msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.link_commit_fail);
						handler.sendMessage(msg);
						return;
					}

					if (images.length() > 0) {
						images.append(",");
					}
					images.append(imgPath);
				}
				param.putString(key, images.toString());
				continue;
			} else if ((type_state == 101) || (type_state == 103)) {
				// A type id of -100 adds no parameter for this key.
				if (datas.get(i).getType_id() != -100)
					param.putInt(key, datas.get(i).getType_id());
			} else {
				param.putString(key, datas.get(i).getTitle());
			}

		}
		datas.clear();

		JSONObject json = ApiRequester.requestJson(ApiUrls.getUserUrl("Lh_score_substitution"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		// Without a response object the message goes out with arg1 still 1 and obj null.
		if (json != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			if (msg.arg1 == 0) {
				applyInfo.id = JsonBeanUtil.getString(json, "apply_id");
			}
		}
		handler.sendMessage(msg);
	}
}

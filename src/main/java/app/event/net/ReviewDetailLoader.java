/*
 * Loads one review, identified by game_sign_id and state, on a worker thread and fills the shared
 * ReviewDetailInfo with it. run also turns the comma-separated video field into a list of full
 * URLs, and uses the ids array to work out the previous and next review ids for navigation. The
 * outcome is posted to the handler with the server error code in arg1 and its message in obj.
 */
package app.event.net;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.text.TextHelper;
import app.imageload.ImageRequest2;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.event.bean.ReviewDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewDetailLoader extends Thread {
	int what;
	private Handler handler;
	ReviewDetailInfo reviewInfo;

	public ReviewDetailLoader(ReviewDetailInfo mreview, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.reviewInfo = mreview;
	}

	@Override
	public void run() {
		// Cleared before the request so that a failed load leaves no stale neighbours from the
		// previous review.
		reviewInfo.preId = null;
		reviewInfo.NextId = null;

		Message msg = handler.obtainMessage(what, 1, 1, DateTimeUtils.getCurrentContext().getString(R.string.link_outtime));
		SecureRequestParams params = new SecureRequestParams();
		params.putInt("state", reviewInfo.state);
		params.putString("game_sign_id", reviewInfo.game_sign_id);
		JSONObject json = ApiRequester.requestJson(ApiUrls.getEventUrl("Review_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");

			JSONObject item_json = JsonBeanUtil.getJsonObject(json, "datas");
			// Fields are filled in from datas whatever the error code is, because this block
			// checks only that a response arrived.
			JsonBeanUtil.populateFromJsonObject(item_json, reviewInfo);

			ArrayList<String> list = TextHelper.splitToList(reviewInfo.video, ",", true);
			reviewInfo.videos = reviewInfo.videos == null ? new ArrayList<String>() : reviewInfo.videos;
			reviewInfo.videos.clear();
			for (String url : list) {
				// The check ignores case and also matches https; any other path gets
				// ImageRequest2's base URL put in front of it.
				if (!url.toLowerCase().startsWith("http")) {
					reviewInfo.videos.add(ImageRequest2.getBaseUrl() + url);
				} else {
					reviewInfo.videos.add(url);
				}
			}

			// neighbouring reviews of the current one, for previous/next navigation
			JSONArray array = JsonBeanUtil.getJsonArray(json, "ids");
			reviewInfo.ids = reviewInfo.ids == null ? new ArrayList<String >() : reviewInfo.ids;
			reviewInfo.ids.clear();
			int count = array.length();
			int pos = 0;
			// For example, with ids [a,b,c] and current b, pos=1 and preId=a; if the current id is
			// missing, pos stays 0 and preId stays null.
			for (int i = 0; i < count; i++) {
				String game_sign_id = JsonBeanUtil.getString(JsonBeanUtil.getJsonObjectAt(array, i), "game_sign_id");
				reviewInfo.ids.add(game_sign_id);
				if (game_sign_id.equals(reviewInfo.game_sign_id)) {
					pos = i;
					reviewInfo.preId = pos <= 0 ? null : reviewInfo.ids.get(pos - 1);
				}
			}
			// Next is ids[pos+1] when one exists: with [a,b,c] and pos=1 it is c, and with pos=2
			// it is null.
			reviewInfo.NextId = pos <= reviewInfo.ids.size() - 2 ? reviewInfo.ids.get(pos + 1) : null;
		}

		handler.sendMessage(msg);
	}

}

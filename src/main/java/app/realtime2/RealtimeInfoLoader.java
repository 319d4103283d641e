/*
 * A background thread that fetches the club news sections from the server, fills either an
 * RTInfoInfo or a ClubDetailShow with ads, section tabs and the first tab's items, and then
 * reports to a Handler. Each constructor sets only one of info and club, and the run method
 * updates whichever is non-null. The message carries the caller's what, an error code in arg1 and
 * the server text in obj. The handler receives it after the target object has been changed.
 */
package app.realtime2;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RTInfoInfo;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RTInfoTabInfo;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Run with start(). The target objects are changed on this thread before the message is sent.
 */
public class RealtimeInfoLoader extends Thread {
	private Handler handler;
	int what;
	ClubDetailShow club;
	RTInfoInfo info;

	public RealtimeInfoLoader(RTInfoInfo info, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.info = info;
	}

	public RealtimeInfoLoader(ClubDetailShow club, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
		this.club = club;
	}

	@Override
	public void run() {
		// arg1 starts at 1 and counts as failure, so a null response still sends a message, with
		// obj left null.
		Message msg = handler.obtainMessage(what, 1, 1);
		SecureRequestParams params = new SecureRequestParams();
		params.putInt("get_section", 1);
		if (club != null)
			params.putString("club_id", club.club_id);
		JSONObject json = ApiRequester.requestJson(ApiUrls.getClubNewsUrl("get_news"),
				params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json != null) {
			// A missing "error" field also counts as failure (1).
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			JSONArray oData = JsonBeanUtil.getJsonArray(json, "section");
			int len = oData.length();
			// Nothing is changed unless the server reports error 0 and at least one section.
			if (msg.arg1 == 0 && len > 0) {

				JSONArray jAd = JsonBeanUtil.getJsonArray(json, "adver");
				int adLen = jAd.length();
				if (info != null)
					info.adver.clear();
				// The club's ad list is created only when the first ad arrives, so with no ads it
				// can stay null.
				if (club != null && club.adver != null)
					club.adver.clear();
				for (int i = 0; i < adLen; i++) {
					AdInfo adinfo = new AdInfo();
					JSONObject jt = JsonBeanUtil.getJsonObjectAt(jAd, i);
					adinfo.json_str = jt.toString();

					adinfo.setId(FormatUtils.parseInt(JsonBeanUtil.getString(jt, "id")));
					adinfo.setADVER_URL(JsonBeanUtil.getString(jt, "adver_url"));
					adinfo.setType(FormatUtils.parseInt(JsonBeanUtil.getString(jt, "adver_url_id")));
					adinfo.setPic(JsonBeanUtil.getString(jt, "advertisement_pic"));
					adinfo.setAdv_num(JsonBeanUtil.getString(jt, "advertisement_number"));
					adinfo.setTitle(JsonBeanUtil.getString(jt, "adver_title"));
					adinfo.setDatas(JsonBeanUtil.getJsonArray(jt, "datas"));

					if (info != null)
						info.adver.add(adinfo);
					if (club != null) {
						if (club.adver == null)
							club.adver = new ArrayList<AdInfo>();
						club.adver.add(adinfo);
					}
				}
				String gray = JsonBeanUtil.getString(json, "click_grey");
				String share_key = JsonBeanUtil.getString(json, "share_key");
				int comment_type = JsonBeanUtil.getInt(json, "comment_type");
				String share_type = JsonBeanUtil.getString(json, "share_type");
				String report_type = JsonBeanUtil.getString(json, "report_type");

				RTInfoTabInfo tab;
				ArrayList<RTInfoTabInfo> data = new ArrayList<RTInfoTabInfo>();
				// Every tab gets the same share, comment, report and click_grey values from the
				// top level of the response.
				for (int i = 0; i < len; i++) {
					JSONObject joData = JsonBeanUtil.getJsonObjectAt(oData, i);
					tab = new RTInfoTabInfo();
					tab.id = JsonBeanUtil.getString(joData, "id");
					tab.name = JsonBeanUtil.getString(joData, "name");
					tab.share_content = JsonBeanUtil.getString(joData, "share");
					tab.comment_type = comment_type;
					tab.share_type = share_type;
					tab.share_key = share_key;
					tab.report_type = report_type;
					tab.click_grey = gray;
					// Only the first tab gets the ad list, and it shares the same list object
					// rather than a copy.
					if (i == 0) {
						if (info != null)
							tab.adver = info.adver;
						if (club != null && club.adver != null)
							tab.adver = club.adver;
					}
					if (club != null)
						tab.club_id = club.club_id;
					tab.setFilter(joData, "option", null); // 动态的option数据
					data.add(tab);
				}

				// The first tab is taken before data is cleared below. It stays valid because
				// info.data now holds the same objects. len is above 0 here, so tab is never null.
				tab = len > 0 ? data.get(0) : null;
				if (info != null) {
					info.data.clear();
					info.data.addAll(data);
					data.clear();
				}
				if (club != null) {
					// The club keeps this list itself, not a copy.
					club.data = data;
				}
				tab.total = JsonBeanUtil.getInt(json, "total_count");

				JSONArray oDatas = JsonBeanUtil.getJsonArray(json, "datas");
				int index = 0;
				len = oDatas.length();
				while (index < len) {
					JSONObject joDatas = JsonBeanUtil.getJsonObjectAt(oDatas, index);
					RealtimeInfoBean rt = new RealtimeInfoBean();
					JsonBeanUtil.populateFromJsonObject(joDatas, rt);
					// For news_type 884 the logo is put first in the comma-separated pics list.
					if (rt.news_type == 884) {
						rt.pics = rt.news_logo + "," + rt.pics;
					}
					rt.show_line = 1;
					tab.data.add(rt);
					index++;
				}
			}
		}
		// Sent on every path, success or failure.
		handler.sendMessage(msg);
	}
}

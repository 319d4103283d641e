/*
 * Runs in the background to fetch the home-screen advert settings from the public info endpoint.
 * It fills the shared static advBean with the ad list and timing values, then posts a bare message
 * with the given what code to the caller's handler. run() replaces advBean with a fresh instance
 * before loading, so readers should use it only after the message arrives. A successful response
 * also rewrites UpdateCheckThread.dismissedVersions.
 */
package app.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.Thread.GetUrlThread;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.AdvBean;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.FormatUtils;
import app.text.HttpPoster;
import app.text.RequestParams;
import app.text.SecureRequestParams;

/**
 * 广告
 */
public class AdLoader extends Thread {
	private Handler handler;
	private int what;

	/**
	 * Shared result that other code reads once the message is posted; each run replaces it, so a
	 * new load discards the ads loaded before.
	 */
	public static AdvBean advBean = null;
	public AdLoader(Handler handler, int whatData) {
		this.handler = handler;
		this.what = whatData;
	}

	private void loadAds() {
		RequestParams mParams =new SecureRequestParams();
		mParams.putString("action","qmdd_vesion");
		mParams.putString("home","1");
		mParams.putString("device_type","5");
		JSONObject object = JsonBeanUtil.parseJsonObject(HttpPoster.postParams(ApiUrls.getPublicInfoUrl(),
				mParams.getEncodedParams(), 3));

		// If the first request yields no parsable JSON, the URL configuration is refreshed
		// synchronously and the same parameters are posted once more; if that also fails, advBean
		// stays empty.
		if (object == null) {
			GetUrlThread.fetchUrlConfig(DateTimeUtils.getCurrentContext(),false);
			object = JsonBeanUtil.parseJsonObject(HttpPoster.postParams(ApiUrls.getPublicInfoUrl(),
					mParams.getEncodedParams(), 3));
		}
		if(object != null){
			if(JsonBeanUtil.getIntOrDefault(object,"error",1) == 0){
				// Wrapped in commas so callers can test membership with a ",value," substring
				// search, e.g. "a,b" becomes ",a,b,".
				UpdateCheckThread.dismissedVersions = "," + JsonBeanUtil.getString(object,"dnot_update") + ",";
				// Set as soon as the error code is 0, even if home_pic holds no entries.
				advBean.get = true;
				JSONArray datas = JsonBeanUtil.getJsonArray(object,"home_pic");
				int len = datas.length();
				for (int i = 0; i < len; i++) {
					JSONObject pdf = JsonBeanUtil.getJsonObjectAt(datas,i);
					AdInfo adInfo = new AdInfo();
					adInfo.setId(FormatUtils.parseInt(JsonBeanUtil.getString(pdf,"id")));
					adInfo.setADVER_URL(JsonBeanUtil.getString(pdf,"adver_url"));
					adInfo.setType(FormatUtils.parseInt(JsonBeanUtil.getString(pdf,"adver_url_id")));
					adInfo.setPic(JsonBeanUtil.getString(pdf,"advertisement_pic"));
					adInfo.setAdv_num(JsonBeanUtil.getString(pdf,"advertisement_number"));
					adInfo.setTitle(JsonBeanUtil.getString(pdf,"adver_title"));
					adInfo.setDatas(JsonBeanUtil.getJsonArray(pdf,"datas"));
					advBean.adv_pic.add(adInfo);
				}
				advBean.show_time = JsonBeanUtil.getInt(object,"home_pic_show_time");
				advBean.wait_time = JsonBeanUtil.getInt(object,"home_pic_wait_time");
			}
		}
	}

	@Override
	public void run() {
		// Created before loadAds so loadAds can write into it; the message below is sent whether
		// or not loading succeeded.
		advBean = new AdvBean();
		loadAds();
		Message m = handler.obtainMessage(what);
		handler.sendMessage(m);
	}
}

/*
 * Loads the products attached to one video from "Get_video_product" and posts one Message with the
 * caller's what code. arg1 is the server's error code, or 1 when there is no response. On error 0,
 * obj is an AddOrderBean holding every product; otherwise it is the server's message, or null with
 * no response.
 */
package app.video.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.AddOrderBean;
import cn.pelranor.zsyl.qmdd.common.bean.AddOrderProductBean;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

/**
 *  获取视频商品信息
 */
public class VideoProductTask extends Thread{
	/** 返回结果回调 */
	private Handler handler;
	/**和自己相关的请求id */
	int what;
	/**视频主键 */
	String videoId;

	public VideoProductTask(String videoId, Handler handler, int what) {
		super();
		this.handler = handler;
		this.what = what;
		this.videoId = videoId;
	}
	public void run() {
		Message msg = handler.obtainMessage(what, 1, 1);
		JSONObject jsonObject = null;
		SecureRequestParams p = new SecureRequestParams();
		p.put("video_id", videoId);
		jsonObject = ApiRequester.requestJson(ApiUrls.getVideoUrl("Get_video_product"), p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if(jsonObject != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObject,"error", 1);
			if(msg.arg1 == 0){
				AddOrderBean o = new AddOrderBean();
				// The order bean takes its fields from the top-level object, then each "datas"
				// entry is added to its products in order.
				JsonBeanUtil.populateFromJsonObject(jsonObject, o);

				JSONArray data = JsonBeanUtil.getJsonArray(jsonObject, "datas");
				int len = data.length();
				for(int i = 0; i < len; i++){
					JSONObject objectBean = JsonBeanUtil.getJsonObjectAt(data, i);
					AddOrderProductBean p1 = new AddOrderProductBean();
					JsonBeanUtil.populateFromJsonObject(objectBean, p1);
					o.products.add(p1);
				}
				msg.obj = o;
			} else {
				msg.obj = JsonBeanUtil.getString(jsonObject,"msg");
			}
		}
		handler.sendMessage(msg);
	}

}

/*
 * Sends the sector, data id, data code and mall id of one latest-feed entry to the server. When
 * the reply has error 0 and a non-null mall object, its fields are copied into the same mall bean
 * in place. Nothing signals completion, so callers see the result only by reading the bean
 * afterwards.
 */
package app.task;

import cn.pelranor.zsyl.qmdd.bean.HomeLatestBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class LatestMallCloseThread extends Thread {
	
	HomeLatestBean latest;
	
	public LatestMallCloseThread (HomeLatestBean latest) {
		this.latest = latest;
	}
	
	@Override
	public void run () {
		// 获取请求参数
    	SecureRequestParams params = new SecureRequestParams();
    	params.putString("sector_id", latest.data_type_id);
    	params.putString("data_id", latest.data_id);
    	params.putString("data_code", latest.data_code);
    	params.putString("id", latest.mall.id);        
    	
        // 请求服务器并更新商城信息
    	JSONObject json = ApiRequester.requestJson(ApiUrls.getPublicUrl("GF_latest_mall_close"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
    	if (json != null) {
    		int error = JsonBeanUtil.getIntOrDefault(json, "error", 1); 
    		if (error == 0 && !json.isNull("mall")) {
    			JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObject(json, "mall"), latest.mall);
    		}
    	}				
	}
	
}

/*
 * Saves sector menu settings (is_show and show_no) to set_subscribe_sector_list on a worker
 * thread. Given a bean, it sends that one sector. Given a SubscribeInfo, it resends each menu
 * entry whose set_fail is 1. set_fail becomes 1 on a null reply or a non-zero error and 0 on
 * success, so a later info run retries only the sectors that failed.
 */
package app.subscribe.task;

import cn.pelranor.zsyl.qmdd.subscribe.bean.SubscribeBean;
import cn.pelranor.zsyl.qmdd.subscribe.bean.SubscribeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class SubscribeSaveTask extends Thread {
	SubscribeBean bean;
	SubscribeInfo info;
	String apiName = "set_subscribe_sector_list";
	
	public SubscribeSaveTask(SubscribeBean bean) {
		this.bean = bean;
	}
	
	public SubscribeSaveTask(SubscribeInfo info) {
		this.info = info;
	}
	public void run() {
		if(bean != null) {
			SecureRequestParams p = new SecureRequestParams();
			p.putString("sector_id", bean.id);
			p.putInt("is_show", bean.is_show);
			p.putInt("show_no", bean.show_no);
			
			JSONObject json = ApiRequester.requestJson(ApiUrls.getPublicUrl(apiName), p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
			if(json == null) bean.set_fail = 1;
			else {
				bean.set_fail = JsonBeanUtil.getIntOrDefault(json, "error", 1) == 0 ? 0 : 1;
			}
		} else if(info != null) {
			// Requests go one after another on this thread. A sector that fails again keeps
			// set_fail 1 for the next retry.
			for(SubscribeBean b : info.menu_array) {
				if(b.set_fail == 1) {
					SecureRequestParams p = new SecureRequestParams();
					p.putString("sector_id", b.id);
					p.putInt("is_show", b.is_show);
					p.putInt("show_no", b.show_no);
					
					JSONObject json = ApiRequester.requestJson(ApiUrls.getPublicUrl(apiName), p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
					if(json == null) b.set_fail = 1;
					else {
						b.set_fail = JsonBeanUtil.getIntOrDefault(json, "error", 1) == 0 ? 0 : 1;
					}
				}
			}
		}
	}
}

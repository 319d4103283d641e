/*
 * Runs in the background to bind a third-party account to the current user: it reads third_type,
 * unionid, openid and access_token from the given JSON, posts them with the user's login
 * credentials and reports the outcome to the handler.
 */
package app.task;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class ThirdBindTask extends Thread {
	public Handler handler;
	int what;
	String json;
	final String actionName = "third_band";
	
	public ThirdBindTask(String json,Handler handler, int whatData) {
        this.json = json;
		this.handler = handler;
		this.what = whatData;
	}
	
	@Override
	public void run() {
        // Starts as arg1 = 1 with no obj, which the handler gets when the JSON cannot be parsed or
        // the request returns nothing; otherwise arg1 holds the server error code (0 on success)
        // and obj its msg.
        Message m = handler.obtainMessage(what, 1, 1);

        JSONObject intent = JsonBeanUtil.parseJsonObject(json);
        if (intent != null) {
            int third_type = JsonBeanUtil.getInt(intent, "third_type");
            String unionid = JsonBeanUtil.getString(intent, "unionid");
            String openid = JsonBeanUtil.getString(intent, "openid");
            String access_token = JsonBeanUtil.getString(intent, "access_token");
            SecureRequestParams userParams = new SecureRequestParams();
            userParams.putString("action", actionName);
            userParams.putInt("gfid", AppState.userId);
            userParams.putInt("third_type", third_type);
            // The unionid read from the input JSON is sent as third_user_id.
            userParams.putString("third_user_id", unionid);
            userParams.putString("openid", openid);
            userParams.putString("access_token", access_token);
            // Only third_type 1439 also sends an auth_code taken from the input JSON.
            if (third_type == 1439) {
                userParams.putString("auth_code", JsonBeanUtil.getString(intent, "auth_code"));
            }
            JSONObject resp = ApiRequester.requestJson(ApiUrls.getGfimInfoUrl(), userParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            if (resp != null) {
                int error = JsonBeanUtil.getIntOrDefault(resp, "error", 1);
                String msg = JsonBeanUtil.getString(resp, "msg");
                m.arg1 = error;
                m.obj = msg;
            }
        }
        handler.sendMessage(m);
	}
}

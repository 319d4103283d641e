/*
 * Fetches the certificate type list on its own thread and posts exactly one Message with the given
 * what to the handler. arg1 starts at 1 and, once a response arrives, becomes its error code,
 * defaulting to 1. obj holds a list of SimpleBean only when datas is non-empty; otherwise obj
 * stays null.
 */
package task;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 证书类型
public class CertificateTypeTask extends Thread {
	Handler handler;
	int what;

	public CertificateTypeTask(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		// The preset arg1 of 1 is what the handler receives when fetchJson returns null.
		Message msg = handler.obtainMessage(what, 1, 1);
		JSONObject result = ApiRequester.fetchJson(ApiUrls.getCertificateUrl("Certificate_type"));
		if (result != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(result,"error", 1);
			JSONArray datas = JsonBeanUtil.getJsonArray(result, "datas");
			int len = datas.length();
			if (len > 0) {
				ArrayList<SimpleBean> beans = new ArrayList<SimpleBean>();
				for (int i = 0; i < len; i++) {
					JSONObject t = JsonBeanUtil.getJsonObjectAt(datas, i);
					SimpleBean item = new SimpleBean();
					JsonBeanUtil.populateFromJsonObject(t, item);
					beans.add(item);
				}
				msg.obj = beans;
			}
		}
		handler.sendMessage(msg);
	}
}

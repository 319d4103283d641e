/*
 * Searches certificates on a background thread, sending PagingParams fields as request parameters
 * and posting one Message to the handler. The PagingParams object is shared with the caller and is
 * written in place on success. Those fields should therefore be read only after the message
 * arrives. arg1 is 1 when no response arrives and otherwise the server's error code; obj carries
 * the server's msg text.
 */
package task;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import paging.PagingParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 证书查询
public class NortaDorTask extends Thread {
	PagingParams query;
	Handler handler;
	int what;

	public NortaDorTask(PagingParams search, Handler handler, int what) {
		this.query = search;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage(what, 1, 1);
		SecureRequestParams params = new SecureRequestParams();
		// The PagingParams fields are reused under other names: keyword is sent as name, sortOrder
		// as id_card and category as type.
		params.putString("name", query.keyword);
		params.putString("id_card", query.sortOrder);
		params.putString("type", query.category);
		params.putInt("page", query.page);
		params.putInt("per_page", query.pageSize);

		// The request is signed with the login id and key held in AppState.
		JSONObject result = ApiRequester.requestJson(ApiUrls.getCertificateUrl("Certificate_search"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (result != null) {
			msg.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);

			msg.obj = JsonBeanUtil.getString(result, "msg");	//错误或结果
			// Results are stored only when error is 0. offset receives the server total, and items
			// is replaced by a new list rather than appended to, so each call keeps only the page
			// just fetched.
			if (msg.arg1 == 0) {
				query.type = JsonBeanUtil.getString(result, "title");
				query.status = JsonBeanUtil.getString(result, "to_detail");
				query.offset = JsonBeanUtil.getInt(result, "total");
				query.items = new ArrayList<SimpleBean>();
				JSONArray datas = JsonBeanUtil.getJsonArray(result, "datas");
				for (int i = 0, len = datas.length(); i < len; i++) {
					JSONObject t = JsonBeanUtil.getJsonObjectAt(datas, i);
					SimpleBean item = new SimpleBean();
					JsonBeanUtil.populateFromJsonObject(t, item);
					query.items.add(item);
				}
			}
		}
		handler.sendMessage(msg);
	}
}

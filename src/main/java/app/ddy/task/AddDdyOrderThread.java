/*
 * Places a booking order on a worker thread. It posts the project id, data id and contact phone to
 * the Add_ddy_order endpoint, signed with the current login credentials, and answers with one
 * handler message. In that message, arg1 carries the error code, arg2 is always 1, and obj carries
 * either the order number or the server message.
 */
package app.ddy.task;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class AddDdyOrderThread extends Thread {
    String contactPhone;
    private Handler handler;
    String dataId;
    String projectId;
    int what;

    public AddDdyOrderThread(String projectId, String dataId, String contactPhone, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.dataId = dataId;
        this.projectId = projectId;
        this.contactPhone = contactPhone;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        SecureRequestParams secureRequestParams = new SecureRequestParams();
        secureRequestParams.putString("project_id", projectId);
        secureRequestParams.putString("contact_phone", contactPhone);
        secureRequestParams.putString("data_id", dataId);
        JSONObject response = ApiRequester.requestJson(ApiUrls.getDdyUrl("Add_ddy_order"), secureRequestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // A missing or unreadable error field defaults to 1, so only an explicit 0 counts as
        // success.
        int error = JsonBeanUtil.getIntOrDefault(response, "error", 1);
        String msg = JsonBeanUtil.getString(response, "msg");
        // order_num is read only on success; otherwise it stays null and is never sent.
        String orderNum = error == 0 ? JsonBeanUtil.getString(response, "order_num") : null;
        // on success the handler receives the order number, otherwise the error message
        handler.sendMessage(handler.obtainMessage(what, error, 1, error == 0 ? orderNum : msg));
    }
}

/*
 * Deletes one mall address by its id on a background thread and posts a single message to the
 * handler. arg1 is the server's error code, defaulting to 1 when the field is missing or there is
 * no response. obj is the server message, and it stays null when no response arrives.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class DeleteAddressTask extends Thread {
    Handler handler;
    int what;
    String addressId;

    public DeleteAddressTask(String addressId, Handler handler, int what) {
        this.addressId = addressId;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        Message obtainMessage = handler.obtainMessage(what, 1, 1);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("id", addressId);
        JSONObject request = ApiRequester.requestJson(ApiUrls.getMallUrl("delete_address"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (request != null) {
            obtainMessage.arg1 = JsonBeanUtil.getIntOrDefault(request, "error", 1);
            obtainMessage.obj = JsonBeanUtil.getString(request, "msg");
        }
        this.handler.sendMessage(obtainMessage);
    }
}

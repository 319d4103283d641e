/*
 * Asks the mall server to clear the user's product click records, sending only the login
 * credentials. The result goes to the handler on the given what code: arg1 is the server's error
 * code, or 1 when no response arrives, and obj is the server message or the link_outtime2 string.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class ClearProductTask extends Thread {
    Handler handler;
    int what;

    public ClearProductTask(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        Message obtainMessage = this.handler.obtainMessage(this.what, 1, 1, QmddApplication.context.getString(R.string.link_outtime2));
        SecureRequestParams params = new SecureRequestParams();
        JSONObject result = ApiRequester.requestJson(ApiUrls.getMallUrl("Clear_product_click"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (result != null) {
            obtainMessage.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
            obtainMessage.obj = JsonBeanUtil.getString(result, "msg");
        }
        this.handler.sendMessage(obtainMessage);
    }
}

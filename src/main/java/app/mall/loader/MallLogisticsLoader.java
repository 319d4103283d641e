/*
 * Fetches logistics details for one order on a background thread. It reports to the handler with
 * message `what`, putting the error code in arg1 and the server text in obj. On error 0 the
 * reply's datas object is copied into the shared MallLogisticInfo before sending, so the handler
 * can read it from there. With no reply, arg1 stays 1 and obj is left unset.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.bean.MallLogisticInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class MallLogisticsLoader extends Thread {
    private Handler handler;
    int what;
    MallLogisticInfo info;
    public MallLogisticsLoader(MallLogisticInfo mallLogisticInfo, Handler handler, int what){
        this.handler = handler;
        this.what = what;
        info = mallLogisticInfo;
    }
    @Override
    public void run() {

        // arg2 is always 1.
        final Message message = handler.obtainMessage(what, 1, 1);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("order_id",info.order_id);
        params = params.withCredentials(AppState.loginSignId, AppState.loginSignKey);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("mall_logistics"), params);
        if (json != null){
            int error = JsonBeanUtil.getIntOrDefault(json,"error",1);
            JSONObject datas = JsonBeanUtil.getJsonObject(json,"datas");
            message.arg1 = error;
            message.obj = JsonBeanUtil.getString(json,"msg");
            if (error == 0){
               JsonBeanUtil.populateFromJsonObject(datas,info);
            }
        }
        handler.sendMessage(message);
    }
}

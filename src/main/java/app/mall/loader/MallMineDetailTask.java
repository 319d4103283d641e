/*
 * Loads one of the user's mall orders on a worker thread. It sends the order id and number to
 * "user_mall_detail" and copies the "datas" object of a successful response into the given
 * MallMineDetailInfo. It then reports the error code (arg1) and server text (obj) to the caller's
 * Handler.
 */
package app.mall.loader;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.mall.bean.MallMineDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class MallMineDetailTask extends Thread {
    private Handler handler;
    int msgWhat;
    MallMineDetailInfo info;

    public MallMineDetailTask(MallMineDetailInfo info, Handler handler, int msgWhat){
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.info = info;
    }

    @Override
    public void run() {
        // Saved before the request and written back after populating, so the order number stays
        // the one requested, whatever the response holds for it.
        String number = info.order_num;
        SecureRequestParams param = new SecureRequestParams();
        param.putString("order_id", info.id);
        param.putString("order_num", info.order_num);

        JSONObject jsonobj = ApiRequester.requestJson(ApiUrls.getMallUrl("user_mall_detail"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(jsonobj, "error", 1);
        String msg = JsonBeanUtil.getString(jsonobj, "msg");
        if(error == 0){
            jsonobj = JsonBeanUtil.getJsonObject(jsonobj, "datas");
            JsonBeanUtil.populateFromJsonObject(jsonobj, info);
            info.order_num = number;
        }

        handler.sendMessage(handler.obtainMessage(msgWhat, error, 1, msg));
    }
}

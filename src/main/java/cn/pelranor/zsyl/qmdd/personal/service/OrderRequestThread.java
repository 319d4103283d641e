/*
 * Runs one get_service_order_detail request on its own thread, fills the caller's ServerDetailInfo
 * in place, then posts a message, so the caller should read detail only after that message
 * arrives. The order's fields are copied onto detail, and its nested datas array then replaces
 * detail's earlier line items.
 */
package cn.pelranor.zsyl.qmdd.personal.service;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.personal.service.bean.ServerDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the order of one application (its car number) into detail, its line items into
 * detail's datas, and posts what, arg1 = error, arg2 = 1, obj = server message.
 */
public class OrderRequestThread extends Thread {
    private Handler handler;
    int what;
    String carNum;
    ServerDetailInfo detail;

    public OrderRequestThread(String carNum, ServerDetailInfo detail, Handler handler, int what) {
        this.carNum = carNum;
        this.detail = detail;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("car_num", carNum);

        JSONObject json = ApiRequester.requestJson(ApiUrls.getServiceUrl("get_service_order_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // A missing error field counts as 1, a failure, and then detail is left untouched.
        int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        String msg = JsonBeanUtil.getString(json, "msg");

        if (error == 0) {
            JSONObject order = JsonBeanUtil.getJsonObject(json, "datas");
            JsonBeanUtil.populateFromJsonObject(order, detail);
            // Clearing first makes a reload replace the old lines instead of adding to them.
            detail.getDatas().clear();
            JSONArray rows = JsonBeanUtil.getJsonArray(order, "datas");
            for (int i = 0; i < rows.length(); i++) {
                ServerDetailInfo.DatasBean bean = new ServerDetailInfo.DatasBean();
                JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(rows, i), bean);
                detail.getDatas().add(bean);
            }
        }
        // Posted on success and failure alike; arg2 is always 1.
        handler.sendMessage(handler.obtainMessage(what, error, 1, msg));
    }
}

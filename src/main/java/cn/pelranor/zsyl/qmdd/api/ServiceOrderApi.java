package cn.pelranor.zsyl.qmdd.api;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.personal.service.bean.ServerOrderinfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The service order of a finished application (its car number): what it holds and what it
 * costs, and submitting it for payment. ServiceOrderDetail is the only caller; the action names
 * are this part's own (io_service).
 */
public abstract class ServiceOrderApi {

    /** The order's lines and fees, or null when there is no answer or the server reports an error. */
    public static ServerOrderinfo getOrderInfo(String carNum, int getInsurance) {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("car_num", carNum);
        params.putInt("get_insurance", getInsurance);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getServiceUrl("get_service_order_info"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json == null || JsonBeanUtil.getIntOrDefault(json, "error", 1) != 0) {
            return null;
        }
        ServerOrderinfo info = new ServerOrderinfo();
        info.setService_fee(JsonBeanUtil.getStringOrDefault(json, "service_fee", "0"));
        info.setInsurance_fee(JsonBeanUtil.getStringOrDefault(json, "insurance_fee", "0"));
        info.setPost_fee(JsonBeanUtil.getStringOrDefault(json, "post_fee", "0"));
        ArrayList<ServerOrderinfo.DatasBean> lines = new ArrayList<ServerOrderinfo.DatasBean>();
        JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
        for (int i = 0; i < datas.length(); i++) {
            ServerOrderinfo.DatasBean line = new ServerOrderinfo.DatasBean();
            JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(datas, i), line);
            lines.add(line);
        }
        info.setDatas(lines);
        return info;
    }

    /**
     * Submits the order lines for payment and answers with what 4: arg1 1 and arg2 2 with the
     * order number when it was made, arg1 2 with the server's text when it was refused, arg1 0
     * when there was no answer.
     */
    public static void submitOrder(String orderJson, String totalMoney, int totalBean, String message, Handler handler) {
        Message msg = handler.obtainMessage(4, 0, 0);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("order_json", orderJson);
        params.putString("total_money", totalMoney);
        params.putInt("total_bean", totalBean);
        params.putString("leaving_message", message);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getServiceUrl("add_service_order"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            String orderNum = JsonBeanUtil.getString(json, "order_num");
            if (JsonBeanUtil.getIntOrDefault(json, "error", 1) == 0 && orderNum.length() > 0) {
                msg.arg1 = 1;
                msg.arg2 = 2;
                msg.obj = orderNum;
            } else {
                msg.arg1 = 2;
                msg.obj = JsonBeanUtil.getString(json, "msg");
            }
        }
        handler.sendMessage(msg);
    }
}

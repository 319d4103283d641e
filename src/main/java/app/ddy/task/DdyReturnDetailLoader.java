/*
 * Loads the details of one refund order, keyed by r_order_num, on a background thread into a
 * caller-owned MyDdyDetailInfo and notifies a Handler. On success the datas object fills the bean,
 * and return_rule entries are appended as DdyRefundSetBean objects. Each service_datas row is
 * appended to datas as its content and fee joined by a space, so content A with fee 30 gives "A
 * 30".
 */
package app.ddy.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.ddy.bean.DdyRefundSetBean;
import cn.pelranor.zsyl.qmdd.ddy.bean.MyDdyDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取退款订单详情
 */

public class DdyReturnDetailLoader extends Thread
{
    private Handler handler;
    int what;
    MyDdyDetailInfo detail;

    public DdyReturnDetailLoader(MyDdyDetailInfo detail, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.detail = detail;
    }

    public void run() {
        JSONObject json;
        JSONArray array;
        JSONObject json2;
        int i, len;

        // Kept locally so it can be written back after populateFromJsonObject, which may replace
        // it with whatever datas carries.
        String r_order_num = detail.r_order_num;

        SecureRequestParams params = new SecureRequestParams();
        params.putString("r_order_num", r_order_num);
        json = ApiRequester.requestJson(ApiUrls.getDdyUrl("User_ddy_return_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        String msg = JsonBeanUtil.getString(json, "msg");
        if(error == 0) {
            json2 = JsonBeanUtil.getJsonObject(json, "datas");
            JsonBeanUtil.populateFromJsonObject(json2, detail);
            detail.r_order_num = r_order_num;
            // Reset so that -1 remains when no service row has is_service_order_num equal to 1.
            // Otherwise the index of the last such row is kept.
            detail.this_order = -1;


            array = JsonBeanUtil.getJsonArray(json2, "return_rule");
            len = array.length();
            for(i = 0; i < len; i++) {
                DdyRefundSetBean bean = new DdyRefundSetBean();
                JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(array, i), bean);
                detail.return_rule.add(bean);
            }

            array = JsonBeanUtil.getJsonArray(json2, "service_datas");
            len = array.length();
            for(i = 0; i < len; i++) {
                json2 = JsonBeanUtil.getJsonObjectAt(array, i);
                // 对比订单号
                detail.datas.add(JsonBeanUtil.getString(json2, "content") + " " + JsonBeanUtil.getString(json2, "fee"));
                if(JsonBeanUtil.getInt(json2, "is_service_order_num") == 1) {
                    detail.this_order = i;
                }
            }
        }
        // Any error other than 0, including the fallback 1, means the bean was not filled.
        handler.sendMessage(handler.obtainMessage(what, error, 1, msg));
    }
}

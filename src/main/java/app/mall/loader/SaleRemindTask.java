/*
 * Sets or clears a launch reminder for an upcoming product on a background thread. run sends
 * action set_will_sale_goods_remind with the user id, product, project and actionType to the mall
 * info URL, then posts the Handler a message with extra in arg1.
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

/**
 *  即将上市商品设置提醒
 */
public class SaleRemindTask extends Thread {
    Handler handler;
    int what;
    int extra;
    String productId;  //商品ID
    int projectId = 0;    //团购活动期间
    int actionType = 0; // 1是添加提醒，0是取消提醒
    /**
     * 商品上市提醒操作
     * @param productId 商品ID
     * @param projectId 团购活动期间
     * @param actionType 操作类型
     * @param extra 透明传值
     * @param handler 回调Handler
     * @param what 消息类型
     */
    public SaleRemindTask(String productId, int projectId, int actionType, int extra, Handler handler, int what) {
        super();
        this.productId = productId;
        this.projectId = projectId;
        this.actionType = actionType;
        this.handler = handler;
        this.what = what;
        this.extra = extra;
    }

    @Override
    public void run() {
        // arg2 starts as actionType, so an unchanged arg2 means the request failed or returned no
        // response.
        Message msg = handler.obtainMessage(what, extra, actionType);
        SecureRequestParams requestParams = new SecureRequestParams();
        requestParams.putString("action", "set_will_sale_goods_remind");
        requestParams.putInt("gfid", AppState.userId);
        requestParams.putString("product_id", productId);
        requestParams.putInt("project_id", projectId);
        requestParams.putInt("actionType", actionType);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallInfoUrl(), requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            // arg1 keeps the caller's extra value
            if(JsonBeanUtil.getIntOrDefault(json, "error", 1) == 0){
                // On success arg2 is flipped: adding (1) becomes 0 and removing (0) becomes 1, so
                // for 0 or 1 it now gives the new reminder state to toggle to next.
                msg.arg2 = actionType == 1 ? 0:1;
            }
            // obj stays null when the request returns nothing, because obtainMessage set no
            // object.
            msg.obj = JsonBeanUtil.getString(json, "msg");
        }
        handler.sendMessage(msg);
    }
}

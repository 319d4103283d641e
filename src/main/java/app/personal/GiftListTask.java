/*
 * Fetches one page of gifts that credits can buy and hands the result to a Handler, with arg2 set
 * to the requested page. Items are parsed into a new list. That list replaces giftInfo.datas only
 * on success, so a failed request keeps the previous items instead of clearing them.
 */
package app.personal;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.mall.bean.MallBean;
import cn.pelranor.zsyl.qmdd.personal.bean.CreditGiftInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftListTask extends Thread {
    CreditGiftInfo giftInfo;
    private Handler handler;
    int what;

    public GiftListTask(CreditGiftInfo giftInfo, Handler handler, int param) {
        this.handler = handler;
        this.what = param;
        this.giftInfo = giftInfo;
    }

    @Override
    public void run() {
        // Built locally so giftInfo.datas never holds a half-filled list; the whole list is
        // swapped in at once.
        ArrayList<MallBean> datas = new ArrayList<MallBean>();
        Message msg = handler.obtainMessage(what, 1, giftInfo.page);

        SecureRequestParams params = new SecureRequestParams();
        params.putInt("page", giftInfo.page);
        params.putInt("per_page", giftInfo.per_page);

        JSONObject jsonObject;
        String url = ApiUrls.getUserUrl("Credit_to_gift");
        jsonObject = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (jsonObject != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
            msg.obj = JsonBeanUtil.getString(jsonObject, "msg");
            // total_count is taken from any reply, including one with a non-zero error code.
            giftInfo.total_count = JsonBeanUtil.getInt(jsonObject, "total_count");

            if (msg.arg1 == 0) {

                JSONArray json_items = JsonBeanUtil.getJsonArray(jsonObject, "datas");
                int total = json_items.length();
                for (int i = 0; i < total; i++) {
                    JSONObject item_json = JsonBeanUtil.getJsonObjectAt(json_items, i);
                    MallBean itemBean = new MallBean();
                    JsonBeanUtil.populateFromJsonObject(item_json, itemBean);
                    datas.add(itemBean);
                }
                // Replaces rather than appends, unlike the history and credit tasks, so datas
                // holds only the latest page.
                giftInfo.datas = datas;
            }
        }

        handler.sendMessage(msg);
    }
}

/*
 * Loads one page of the user's collected products on a background thread into the shared
 * MallCollectInfo. run sends keyword, page and per_page with the credentials to
 * Collect_product_list and sets total from total_count on any response. When error is 0, it
 * replaces datas with this page's MallBeans, each filled from its JSON object. The Handler gets a
 * message with the error code in arg1 (1 if the request returned null) and the server text in obj.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallCollectInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectProductLoader extends Thread {
    private Handler handler;
    int what;
    MallCollectInfo collectInfo;

    public CollectProductLoader(MallCollectInfo collectInfo, Handler handler, int what) {
        super();
        this.handler = handler;
        this.what = what;
        this.collectInfo = collectInfo;

    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(what, 1, 1);
        SecureRequestParams requestParams = new SecureRequestParams();
        requestParams.putString("keyword", collectInfo.keyword);
        requestParams.putInt("page", collectInfo.page);
        requestParams.putInt("per_page", collectInfo.per_page);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("Collect_product_list"), requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            // total is written even for a nonzero error code, while datas changes only on success.
            collectInfo.total = JsonBeanUtil.getInt(json, "total_count");
            if (msg.arg1 == 0) {
                // The screen sets (page 1) or adds this page's rows, so the previous page's are dropped.
                collectInfo.datas.clear();
                JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject json_obj = JsonBeanUtil.getJsonObjectAt(array, i);
                    MallBean bean = new MallBean();
                    // Fields are copied from the JSON object onto the bean by
                    // populateFromJsonObject; no keys are mapped by hand here.
                    JsonBeanUtil.populateFromJsonObject(json_obj, bean);
                    collectInfo.datas.add(bean);
                }
            }
        }
        handler.sendMessage(msg);
    }
}

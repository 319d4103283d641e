/*
 * Loads one page of the user's collected shops on a background thread into the shared
 * MallCollectClubInfo. run sends keyword, page and per_page with the credentials to
 * Collect_mall_list and records total_count on any response. When error is 0, it rebuilds datas
 * with one bean per shop, each carrying its goods as id, name and logo SimpleBeans. The Handler
 * then gets a message with the error code in arg1 and the server text in obj.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallCollectClubInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectClubLoader extends Thread {
    private Handler handler;
    int what;
    MallCollectClubInfo collectInfo;

    public CollectClubLoader(MallCollectClubInfo collectInfo, Handler handler, int what) {
        super();
        this.handler = handler;
        this.what = what;
        this.collectInfo = collectInfo;

    }

    @Override
    public void run() {
        // The defaults arg1 = 1 and null obj are what a null response delivers.
        Message msg = handler.obtainMessage(what, 1, 1);
        SecureRequestParams requestParams = new SecureRequestParams();
        requestParams.putString("keyword", collectInfo.keyword);
        requestParams.putInt("page", collectInfo.page);
        requestParams.putInt("per_page", collectInfo.per_page);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("Collect_mall_list"), requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            // total is updated even when error is nonzero, but datas is left alone in that case.
            collectInfo.total = JsonBeanUtil.getInt(json, "total_count");
            if (msg.arg1 == 0) {
                // The screen sets (page 1) or adds this page's rows, so the previous page's are dropped.
                collectInfo.datas.clear();
                // Each shop's fields are copied from its JSON object first, then its goods_datas
                // array is read from that same object.
                JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject json_obj = JsonBeanUtil.getJsonObjectAt(array, i);
                    MallCollectClubInfo.MallCollectClubBean bean = new MallCollectClubInfo.MallCollectClubBean();
                    JsonBeanUtil.populateFromJsonObject(json_obj, bean);
                    JSONArray goods_array = JsonBeanUtil.getJsonArray(json_obj, "goods_datas");
                    int goods_length = goods_array.length();
                    for(int j=0; j<goods_length; j++){
                        JSONObject goods_json = JsonBeanUtil.getJsonObjectAt(goods_array, j);
                        SimpleBean info = new SimpleBean();
                        // goods_id, goods_name and goods_logo are mapped by hand onto id, name and
                        // logo; other keys in goods_json are ignored.
                        info.id = JsonBeanUtil.getString(goods_json, "goods_id");
                        info.name = JsonBeanUtil.getString(goods_json, "goods_name");
                        info.logo = JsonBeanUtil.getString(goods_json, "goods_logo");
                        bean.goods.add(info);

                    }
                    // The shop is appended once its goods are filled.
                    collectInfo.datas.add(bean);
                }
            }
        }
        handler.sendMessage(msg);
    }
}

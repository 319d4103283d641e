package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallTypeShow;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background loader for one page of mall goods. Results are put in the shared MallTypeShow
 * and reported to the handler as message `what`, with arg1 as the error code and arg2 as the page.
 */
public class MallHomeListLoader extends Thread {
    private Handler handler;
    int what;
    MallTypeShow typeShow;
    String cacheKey = "mall_home_list";
    public MallHomeListLoader(MallTypeShow mallTypeShow, Handler handler, int what){
        this.handler = handler;
        this.what = what;
        typeShow = mallTypeShow;
    }

    /**
     * Parses one response into typeShow. arg1 starts at 1, so a null response from a cache miss or
     * a failed request is reported as an error. flag is true only for network data, and only that
     * data is written back to the cache.
     */
    private void handleResponse(JSONObject json, boolean flag) {
        final Message message = handler.obtainMessage(what, 1, typeShow.page);
        if (json != null) {
            message.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            message.obj = JsonBeanUtil.getString(json, "msg");
            typeShow.total = JsonBeanUtil.getInt(json, "total_count");
            // datas holds this reply's goods alone: the list sets page 1's and adds a later page's.
            if (message.arg1 == 0) {
                JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
                typeShow.datas.clear();
                int l = array.length();
                for (int i=0;i<l;i++){
                    JSONObject tmp = JsonBeanUtil.getJsonObjectAt(array,i);
                    MallBean bean = new MallBean();
                    JsonBeanUtil.populateFromJsonObject(tmp,bean);
                    typeShow.datas.add(bean);

                }
                // Ads and the cache entry exist only for page 1 of the home list.
                if (typeShow.page == 1 && typeShow.is_home){
                    typeShow.adv_datas.clear();
                    array = JsonBeanUtil.getJsonArray(json,"adver");
                    l = array.length();
                    for (int i=0;i<l;i++){
                        JSONObject tmp = JsonBeanUtil.getJsonObjectAt(array,i);
                        AdInfo adInfo = new AdInfo();
                        adInfo.json_str = tmp.toString();
                        adInfo.setId(FormatUtils.parseInt(JsonBeanUtil.getString(tmp,"id")));
                        adInfo.setADVER_URL(JsonBeanUtil.getString(tmp,"adver_url"));
                        adInfo.setType(FormatUtils.parseInt(JsonBeanUtil.getString(tmp,"adver_url_id")));
                        adInfo.setPic(JsonBeanUtil.getString(tmp,"advertisement_pic"));
                        adInfo.setAdv_num(JsonBeanUtil.getString(tmp,"advertisement_number"));
                        adInfo.setTitle(JsonBeanUtil.getString(tmp,"adver_title"));
                        adInfo.setDatas(JsonBeanUtil.getJsonArray(tmp,"datas"));
                        typeShow.adv_datas.add(adInfo);
                    }
                    if (flag && typeShow.page == 1) {
                        ChatDao.saveJsonData(0, cacheKey, "", json.toString());
                    }
                }
            }
        }
        handler.sendMessage(message);
    }
    @Override
    public void run() {
        // When page 1 of the home list is still empty, the cached copy is delivered first so the
        // screen has content before the network reply. A successful network reply replaces the
        // cached goods, and both calls send a message.
        boolean fromCache = false;
        if (typeShow.page == 1 && typeShow.is_home  && typeShow.datas.isEmpty()) {
            JSONObject old_data = JsonBeanUtil.parseJsonObject(ChatDao.loadJsonBaseByTag(QmddApplication.context, 0, cacheKey, ""));
            fromCache = old_data != null;
            handleResponse(old_data, false);
        }
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("page",typeShow.page);
        params.putInt("per_page",typeShow.per_page);
        params = params.withCredentials(AppState.loginSignId, AppState.loginSignKey);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl(cacheKey), params);
        if (fromCache && json != null && JsonBeanUtil.getIntOrDefault(json, "error", 1) == 0) {
            typeShow.datas.clear();
        }
        handleResponse(json, true);
    }
}

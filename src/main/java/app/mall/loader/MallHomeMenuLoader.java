/*
 * Loads the mall home menu on a background thread, first from a per-user local cache and then from
 * the network. handleResponse fills the shared MallInfo with adverts, menu entries and type tabs.
 * It then sends message `what` with arg1 as the error code and arg2 fixed at 1. A missing or
 * failed cache read sends nothing. A network call that returns no reply also sends nothing. So the
 * handler gets at most two messages: cached data, then fresh data. Only network replies with error
 * 0 are written back to the cache.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.mall.bean.MallInfo;
import cn.pelranor.zsyl.qmdd.mall.bean.MallTypeShow;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallHomeMenuLoader extends Thread {

    MallInfo info;
    /**
     * cacheType and cacheKey, together with the user id, tag the cache row. cacheKey also selects
     * the endpoint passed to getMallUrl.
     */
    String  cacheType = "1";
    String cacheKey = "mall_home_menu";
    private Handler handler;
    private int what;
    public MallHomeMenuLoader(MallInfo mallInfo, Handler handler, int what){
        this.info = mallInfo;
        this.handler = handler;
        this.what = what;
    }

    public void handleResponse(JSONObject json, boolean fromCache) {
        // arg1 starts at 1, so a null reply reads as an error.
        final Message message = handler.obtainMessage(what, 1, 1);
        if (json != null) {
            message.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            message.obj = JsonBeanUtil.getString(json, "msg");
            if (message.arg1 == 0) {
                if (!fromCache){ // 读缓存不再保存
                    // Saved before parsing under the current user id, so the next run's cache read
                    // returns this reply.
                    ChatDao.saveJsonData(AppState.userId, cacheType, cacheKey, json.toString());
                }
                info.adv_datas.clear();
                JSONArray adv_datas = JsonBeanUtil.getJsonArray(json, "adver");
                JSONObject tmp;
                int l = adv_datas.length();
                for (int i = 0;i<l;i++){
                    tmp = JsonBeanUtil.getJsonObjectAt(adv_datas,i);
                    AdInfo adInfo = new AdInfo();
                    adInfo.json_str = tmp.toString();
                    adInfo.setId(FormatUtils.parseInt(JsonBeanUtil.getString(tmp, "id")));
                    adInfo.setADVER_URL(JsonBeanUtil.getString(tmp, "adver_url"));
                    adInfo.setType(FormatUtils.parseInt(JsonBeanUtil.getString(tmp, "adver_url_id")));
                    adInfo.setPic(JsonBeanUtil.getString(tmp, "advertisement_pic"));
                    adInfo.setAdv_num(JsonBeanUtil.getString(tmp, "advertisement_number"));
                    adInfo.setTitle(JsonBeanUtil.getString(tmp, "adver_title"));
                    adInfo.setDatas(JsonBeanUtil.getJsonArray(tmp, "datas"));
                    info.adv_datas.add(adInfo);
                }
                info.menu_datas.clear();
                JSONArray array = JsonBeanUtil.getJsonArray(json,"menu");
                l = array.length();
                for (int i=0;i<l;i++){
                    tmp = JsonBeanUtil.getJsonObjectAt(array,i);
                    HomeMenuBean bean = new HomeMenuBean();
                    JsonBeanUtil.populateFromJsonObject(tmp,bean);
                    info.menu_datas.add(bean);
                }
                JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
                // An empty datas array sends the message at once and leaves menu_array as it was,
                // so the earlier tabs stay. Because arg1 is 0 on this path, the message is sent
                // whether or not the reply came from the cache.
                if (datas.length() == 0){
                    handler.sendMessage(message);
                    return;
                }
                info.menu_array.clear();
                HashMap<String,Integer> sorts = new HashMap<String,Integer>();
                l = datas.length();
                for (int i=0;i<l;i++){
                    tmp = JsonBeanUtil.getJsonObjectAt(datas,i);
                    MallTypeShow typeShow = new MallTypeShow();
                    JsonBeanUtil.populateFromJsonObject(tmp,typeShow);
                    // A type with an empty code marks the home tab, and its id is copied from
                    // code. For example, code "" gives is_home true and an empty id.
                    typeShow.is_home = typeShow.code.length() == 0;
                    typeShow.id = typeShow.code;
                    info.menu_array.add(typeShow);
                }
                sorts.clear();
            }
        }
        // Cached replies are reported only on success; network replies are always reported, errors
        // included.
        if (!fromCache || message.arg1 == 0)
            handler.sendMessage(message);
    }

    @Override
    public void run() {
        // The cache is read before the request is made, so cached content can reach the screen
        // before the network reply.
        JSONObject menu_datas = JsonBeanUtil.parseJsonObject(ChatDao.loadJsonBaseByTag(DateTimeUtils.getCurrentContext(), AppState.userId, cacheType, cacheKey));
        handleResponse(menu_datas, true);
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("get_menu", 1);
        params = params.withCredentials(AppState.loginSignId, AppState.loginSignKey);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl(cacheKey), params);
        if (json != null){
            handleResponse(json, false);
        }
    }
}

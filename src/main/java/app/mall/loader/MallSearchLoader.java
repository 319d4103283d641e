/*
 * Records the search in history, then posts the keyword, type_code, club_id, page and per_page
 * with the login signature to the mall_search endpoint. A successful reply sets total and this
 * page's goods. When total is zero, it also sets the recommendation message, the count and the
 * recommended goods. Both lists are cleared only after a reply with error 0, so a failed page
 * leaves the previous results in place.
 */
package app.mall.loader;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.friend.db.SearchHistoryDb;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallHomeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one page of a mall search. The page's results replace those in MallHomeInfo, and the handler gets
 * `what` with arg1 as the error code, which stays 1 when there is no reply.
 */
public class MallSearchLoader extends Thread {
    MallHomeInfo info;
    Handler handler;
    int what;
    public MallSearchLoader(MallHomeInfo mallHomeInfo, Handler handler, int what){
        this.info = mallHomeInfo;
        this.handler = handler;
        this.what = what;
    }
    @Override
    public void run() {

        // History is written before the request, so a search is recorded even when the network
        // call returns nothing.
        SearchHistoryDb.saveSearchHistory("11", info.getNtype(),info.keyword,AppState.userId,info.club_id);
        // arg2 is fixed at 1, and obj stays unset when there is no reply.
        final Message message = handler.obtainMessage(what, 1, 1);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("keyword",info.keyword);
        params.putString("type_code",info.type_code);
        params.putString("club_id",info.club_id);
        params.putInt("page",info.page);
        params.putInt("per_page",info.per_page);
        params = params.withCredentials(AppState.loginSignId, AppState.loginSignKey);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMallUrl("mall_search"), params);
        if (json != null){
			message.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			message.obj = JsonBeanUtil.getString(json, "msg");
			if(message.arg1 == 0){
                // The screen sets or adds this page's results, so the previous page's are dropped.
                info.datas.clear();
                // Recommendations are also cleared, so a search that finds goods does not keep
                // recommended goods from an earlier empty search.
                info.recommend_datas.clear();
                info.total = JsonBeanUtil.getInt(json,"total_count");
			    JSONArray array = JsonBeanUtil.getJsonArray(json,"datas");
               if (array.length() > 0){
                   for (int i=0;i<array.length();i++){
                       JSONObject tmp = JsonBeanUtil.getJsonObjectAt(array,i);
                       MallBean malBean = new MallBean();
                       JsonBeanUtil.populateFromJsonObject(tmp,malBean);
                       info.datas.add(malBean);
                   }
               }
			    if (info.total == 0){ // 搜索结果为零时读取推荐数据
                    info.recommend_msg = JsonBeanUtil.getString(json,"recommend_msg");
                    info.recommend_total = JsonBeanUtil.getInt(json,"recommend_total");
                    array = JsonBeanUtil.getJsonArray(json,"recommend_datas");
                    if (array.length() > 0){
                        for (int i=0;i<array.length();i++){
                            JSONObject tmp = JsonBeanUtil.getJsonObjectAt(array,i);
                            MallBean malBean = new MallBean();
                            JsonBeanUtil.populateFromJsonObject(tmp,malBean);
                            info.recommend_datas.add(malBean);
                        }
                    }
                }
            }

        }
        handler.sendMessage(message);
    }
}

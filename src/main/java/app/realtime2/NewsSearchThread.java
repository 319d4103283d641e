/*
 * Runs one page of a keyword news search within a sector on a background thread. It appends the
 * results to the caller's RealtimeInfoSearchInfo, records the total count and then posts a message
 * with the caller's what code.
 */
package app.realtime2;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoBean;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoSearchInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search news information list by keyword.
 */
public class NewsSearchThread extends Thread {

    RealtimeInfoSearchInfo searchInfo;
    private Handler handler;
    int what;

    public NewsSearchThread(RealtimeInfoSearchInfo searchInfo, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.searchInfo = searchInfo;
    }

    @Override
    public void run() {
        // arg2 carries the requested page number so the handler can tell which page a reply
        // belongs to; arg1 starts at 1 for a missing response.
        Message message = handler.obtainMessage(what, 1, searchInfo.getPage());
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("type_id", searchInfo.getSector_id());
        // A null keyword is sent as an empty string.
        params.putString("keyword", FormatUtils.nullToEmpty(searchInfo.getKeyword()));
        params.putInt("page", searchInfo.getPage());
        params.putInt("per_page", searchInfo.getPer_page());

        JSONObject jsonObj = ApiRequester.requestJson(ApiUrls.getNewsUrl("get_sector_news_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jsonObj != null) {
            int error = JsonBeanUtil.getIntOrDefault(jsonObj, "error", 1);
            message.arg1 = error;
            message.obj = JsonBeanUtil.getString(jsonObj, "msg");
            if (error == 0) {
                // total is overwritten with the server's count on each page, while results are
                // appended to getData without clearing, so pages accumulate across calls.
                searchInfo.setTotal(JsonBeanUtil.getInt(jsonObj, "total_count"));
                JSONArray array = JsonBeanUtil.getJsonArray(jsonObj, "datas");
                for (int i = 0, length = array.length(); i < length; i++) {
                    jsonObj = JsonBeanUtil.getJsonObjectAt(array, i);
                    RealtimeInfoBean bean = new RealtimeInfoBean();
                    JsonBeanUtil.populateFromJsonObject(jsonObj, bean);
                    // Every search result gets show_line 1, unlike the home list, where the last
                    // item of a group gets 0.
                    bean.show_line = 1;
                    searchInfo.getData().add(bean);
                }
            }
        }
        handler.sendMessage(message);
    }
}

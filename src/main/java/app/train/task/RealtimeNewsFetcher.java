/*
 * Runs on a background thread to fetch one page of real-time news for a train, appending the
 * parsed items to the caller's shared search-info object and then reporting to a Handler. The
 * caller sets the page and page size in the search info, starts the thread, and reads the list
 * once the message with its `what` code arrives. In that message, arg1 is 0 on success and nonzero
 * otherwise, arg2 is the requested page, and obj is the server's msg text.
 */
package app.train.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoBean;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoSearchInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 实时信息加载
 */
public class RealtimeNewsFetcher  extends Thread {
    private Handler handler;
    int what;
    RealtimeInfoSearchInfo searchInfo;
    String trainId;
    public RealtimeNewsFetcher(String trainId, RealtimeInfoSearchInfo infoSearchInfo, Handler handler, int what){
        this.handler = handler;
        this.what = what;
        this.searchInfo = infoSearchInfo;
        this.trainId = trainId;
    }

    @Override
    public void run() {
        // arg1 starts at 1 so that a null response still reaches the handler as a failure. arg2
        // holds the page this request asked for (for example 3), so the receiver can match the
        // reply to its request.
        Message msg = handler.obtainMessage(what,1, searchInfo.getPage());
        SecureRequestParams requestParams = new SecureRequestParams();
        requestParams.putString("train_id", trainId);
        requestParams.putInt("page", searchInfo.getPage());
        requestParams.putInt("per_page",searchInfo.getPer_page());
        String url = ApiUrls.getTrainUrl("train_news");
        JSONObject json = ApiRequester.requestJson(url, requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if(json != null){
            // A reply without an "error" key falls back to 1 and is treated as a failure, so no
            // items are added.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if(msg.arg1 == 0){
                searchInfo.setTotal(JsonBeanUtil.getInt(json,"total_count"));
                JSONArray arr = JsonBeanUtil.getJsonArray(json, "datas");
                int l = arr.length();
                for(int i = 0;i < l;i++){
                    JSONObject data = JsonBeanUtil.getJsonObjectAt(arr, i);
                    RealtimeInfoBean news = new RealtimeInfoBean();
                    JsonBeanUtil.populateFromJsonObject(data, news);
                    // Every parsed news item gets show_line = 1 before it is stored.
                    news.show_line = 1;
                    // Items are appended and never cleared here, so the list grows page by page.
                    // The handler message is sent only after the loop, so the receiver sees the
                    // complete page.
                    searchInfo.getData().add(news);
                }
            }
        }

        handler.sendMessage(msg);
    }
}

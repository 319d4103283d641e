/*
 * Fetches one page of app search results on a background thread and reports back through a Handler
 * message. run sends the get_game_app action with the keyword, page and page size, and appends
 * each returned item to the shared AppListInfo. It then sends the message on every path; arg1
 * carries the outcome and arg2 the requested page.
 */
package app.task2;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.AppListBean;
import cn.pelranor.zsyl.qmdd.common.bean.AppListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 异步拉取应用搜索结果列表
 */
public class AppSearchLoader extends Thread {
    AppListInfo info;
    final int sourceType = 1;
    Handler handler;
    int what, page, pageSize;
    String keyword;

    public AppSearchLoader(AppListInfo info, String keyword, int page, int pageSize, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.page = page;
        this.pageSize = pageSize;
        this.keyword = keyword;
        this.info = info;
    }

    @Override
    public void run() {
        // arg1 starts as -sourceType * 100, which is -100, and keeps that value only when no JSON
        // comes back; arg2 holds the page number.
        Message msg = handler.obtainMessage(what, -sourceType * 100, page);

        SecureRequestParams req = new SecureRequestParams();
        req.putString("action", "get_game_app");
        req.putString("keyword", FormatUtils.nullToEmpty(keyword));
        req.putInt("page", page);
        req.putInt("pageSize", pageSize);

        String url = ApiUrls.getPublicInfoUrl();
        JSONObject json = ApiRequester.requestJson(url, req.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            // total is taken from count even when error is non-zero.
            info.total = JsonBeanUtil.getInt(json, "count");
            if (msg.arg1 == 0) {
                JSONArray list = JsonBeanUtil.getJsonArray(json, "datas");
                for (int i = 0, size = list.length(); i < size; i++) {
                    JSONObject obj = JsonBeanUtil.getJsonObjectAt(list, i);
                    AppListBean data = new AppListBean();
                    JsonBeanUtil.populateFromJsonObject(obj, data);
                    // Items are appended and never cleared here, so info.data accumulates across
                    // pages when the same AppListInfo is reused.
                    info.data.add(data);
                }
            }
        }
        handler.sendMessage(msg);
    }
}

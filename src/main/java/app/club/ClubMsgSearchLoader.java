/*
 * Runs a keyword search over a club's messages on a worker thread and reports the outcome through
 * a Handler message. Club id, keyword and paging come from the shared HomeNewestBean. Results go
 * back into the same bean: total is always updated when a response arrives. On success the data
 * list is cleared and refilled with parsed items whose publish times are reformatted for display.
 * The message is sent last and skipped when no Handler was given.
 */
package app.club;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.bean.HomeNewestBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubMsgSearchLoader extends Thread {
    private Handler handler;
    int what;
    HomeNewestBean news;

    public ClubMsgSearchLoader(HomeNewestBean homeNewest, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        news = homeNewest;
    }

    @Override
    public void run() {
        // arg1 starts at -100 and stays there only when requestJson returns null; any parsed
        // response overwrites it with its error code.
        Message msg = handler.obtainMessage(what, -100, 1);

        SecureRequestParams params = new SecureRequestParams();
        params.putString("club_id", news.club_id);
        params.putString("keyword", news.keyword);
        params.putInt("page", news.getPage());
        params.putInt("per_page", news.getPer_page());

        String url = ApiUrls.getClubUrl("search_club_msg");
        JSONObject result = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (result != null) {
            // A response without an error field gives arg1 1, so the list is only touched for an
            // explicit 0.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
            msg.obj = JsonBeanUtil.getString(result, "msg");
            news.setTotal(JsonBeanUtil.getInt(result, "total_count"));
            if (msg.arg1 == 0) {
                // news.getDatas() holds this answer's rows only: the screen sets page 1 and adds a later page.
                news.getDatas().clear();
                parseSearchResult(result);
            }
        }

        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Appends parsed items to news.getDatas() and always returns an empty string; a null result
     * adds nothing.
     */
    private String parseSearchResult(JSONObject result) {
        String time = "";
        if (result == null) return time;

        JSONArray array = JsonBeanUtil.getJsonArray(result, "datas");

        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject itemJson = JsonBeanUtil.getJsonObjectAt(array, i);
            HomeNewestBean.HomeNewestitemBean item = new HomeNewestBean.HomeNewestitemBean();
            JsonBeanUtil.populateFromJsonObject(itemJson, item);
            // The raw publish time is replaced in place by the string
            // DateUtil.formatSmartTimeString produces, so the item keeps only the display form.
            item.setNews_publish_time(DateUtil.formatSmartTimeString(DateTimeUtils.getTopContext(), item.getNews_publish_time()));
            news.getDatas().add(item);
        }

        return time;
    }

}

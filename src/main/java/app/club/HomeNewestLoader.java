/*
 * Loads the newest messages and ads of a club page by page on a worker thread, and signals
 * completion through a Handler message. For page 1 it can first show a locally cached response. It
 * then requests with an empty time cursor and, on success, saves the new response to the cache and
 * replaces the list. Later pages send news_publish_time, which is kept from the last item parsed,
 * as the cursor. All results go into the shared HomeNewestBean: datas, adver, total and the
 * cursor.
 */
package app.club;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.bean.HomeNewestBean;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeNewestLoader extends Thread {
    private Handler handler;
    int what;
    HomeNewestBean news;
    /**
     * When true, a cached first page is parsed before the network request so the list has content
     * early.
     */
    boolean useCache;

    public HomeNewestLoader(HomeNewestBean homeNewest, Handler handler, int what, boolean useCache) {
        this.handler = handler;
        this.what = what;
        news = homeNewest;
        this.useCache = useCache;
    }

    @Override
    public void run() {
        // Show the cached first page before the network request completes
        if (useCache && news.page == 1) {
            // A missing or unreadable cache makes parseNewsList return at once without changing
            // anything.
            parseNewsList(JsonBeanUtil.parseJsonObject(ChatDao.loadJsonBaseByTag(null, AppState.userId, news.club_id, "get_club_msg_list")));
        }

        // arg2 carries the page number the request was for; arg1 stays -100 only if no response is
        // parsed.
        Message msg = handler.obtainMessage(what, -100, news.page);

        SecureRequestParams params = new SecureRequestParams();
        params.putString("club_id", news.club_id);
        // Page 1 sends an empty cursor; for page 2 onward the value is the last item's time from
        // the previous parse.
        params.putString("news_publish_time", news.page == 1 ? "" : news.news_publish_time);
        params.putInt("per_page", news.getPer_page());

        String url = ApiUrls.getClubUrl("get_club_msg_list");
        JSONObject result = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (result != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
            msg.obj = JsonBeanUtil.getString(result, "msg");
            news.setTotal(JsonBeanUtil.getInt(result, "total_count"));
            if (msg.arg1 == 0) {
                if (news.page == 1) {
                    // Only a successful first page is cached, under this user, club and action
                    // name, so the next cached load shows it.
                    ChatDao.saveJsonData(AppState.userId, news.club_id, "get_club_msg_list", result.toString());
                    // Clearing here drops the items added from the cache, so page 1 ends with only
                    // the network rows; a failed request keeps the cached rows.
                    news.getDatas().clear();
                }
                parseNewsList(result);
            }
        }

        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    private String parseNewsList(JSONObject result) {
        if (result == null) return "";
        // Ads come only with the first page; adver is cleared and rebuilt for both the cached and
        // the network parse.
        if (news.page == 1) {
            news.adver.clear();
            JSONArray adverJson = JsonBeanUtil.getJsonArray(result, "adver");
            for (int i = 0, size = adverJson.length(); i < size; i++) {
                JSONObject object = JsonBeanUtil.getJsonObjectAt(adverJson, i);
                AdInfo tmp = new AdInfo();
                // id and type arrive as strings and are converted with FormatUtils.parseInt.
                tmp.setId(FormatUtils.parseInt(JsonBeanUtil.getString(object, "id")));
                tmp.setADVER_URL(JsonBeanUtil.getString(object, "adver_url"));
                tmp.setType(FormatUtils.parseInt(JsonBeanUtil.getString(object, "adver_url_id")));
                tmp.setPic(JsonBeanUtil.getString(object, "advertisement_pic"));
                tmp.setAdv_num(JsonBeanUtil.getString(object, "advertisement_number"));
                tmp.setTitle(JsonBeanUtil.getString(object, "adver_title"));
                tmp.setDatas(JsonBeanUtil.getJsonArray(object, "datas"));
                news.adver.add(tmp);
            }
        }

        JSONArray array = JsonBeanUtil.getJsonArray(result, "datas");

        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject itemJson = JsonBeanUtil.getJsonObjectAt(array, i);
            HomeNewestBean.HomeNewestitemBean item = new HomeNewestBean.HomeNewestitemBean();
            JsonBeanUtil.populateFromJsonObject(itemJson, item);
            // The last item's time is the cursor for the next page
            if (i == count - 1)
                news.news_publish_time = item.news_publish_time;
            // A sector_id of 0 falls back to the item's type field, then to its roject_id field,
            // each read only while the value is still 0.
            if (item.getSector_id() == 0) {
                item.setSector_id(JsonBeanUtil.getInt(itemJson, "type"));
            }
            if (item.getSector_id() == 0) {
                item.setSector_id(JsonBeanUtil.getInt(itemJson, "roject_id"));
            }
            item.setNews_publish_time(DateUtil.formatSmartTimeString(QmddApplication.context, item.getNews_publish_time()));
            // Every item from this list is flagged as recommended.
            item.is_recommend = true;
            news.getDatas().add(item);
        }

        return "";
    }
}

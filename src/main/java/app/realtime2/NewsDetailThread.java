/*
 * Loads one news article's detail on a background thread into the caller's RealtimeInfoDetailBean
 * and then notifies the handler with the caller's what code. The first element of the reply's
 * "datas" populates the bean. The thread then adds the click count, body, picture list and a map
 * of sharing fields.
 */
package app.realtime2;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.common.bean.StatisticsUtil;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoDetailBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Load news detail information by id task
 */
public class NewsDetailThread extends Thread {

    private Handler handler;
    int what;
    RealtimeInfoDetailBean detail;

    public NewsDetailThread(RealtimeInfoDetailBean detail, Handler handler, int what) {
        this.detail = detail;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        Message message = handler.obtainMessage(what, 1, 1);
        // The id is saved before population and written back afterwards, so a news_id in the reply
        // cannot replace the one the caller asked for.
        String id = detail.getNews_id();
        SecureRequestParams params = new SecureRequestParams();
        params.putString("news_id", detail.news_id);
        params.putInt("show_title", 1);
        params.putString("statistics_menu_ver", StatisticsUtil.getMenuVer(FormatUtils.parseInt("8")));

        JSONObject jsonObj = ApiRequester.requestJson(ApiUrls.getNewsUrl("get_news_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jsonObj != null) {
            int error = JsonBeanUtil.getIntOrDefault(jsonObj, "error", 1);
            message.arg1 = error;
            message.obj = JsonBeanUtil.getString(jsonObj, "msg");
            JSONArray array = JsonBeanUtil.getJsonArray(jsonObj, "datas");
            // The bean changes only when error is 0 and datas has at least one element; arg1 and
            // obj are set from the reply in either case.
            if (error == 0 && array.length() > 0) {
                // The statistics menu is stored only when the reply has a non-null
                // statistics_menu.
                if (!jsonObj.isNull("statistics_menu"))
                    StatisticsUtil.setMenu(JsonBeanUtil.getJsonArray(jsonObj, "statistics_menu"));
                jsonObj = JsonBeanUtil.getJsonObjectAt(array, 0);
                JsonBeanUtil.populateFromJsonObject(jsonObj, detail);
                // The count arrives under "clicks" and is copied to clicks_num.
                detail.clicks_num = JsonBeanUtil.getInt(jsonObj, "clicks");
                detail.show_sector_id = FormatUtils.parseInt("8");
                detail.getBottom_menu();

                detail.news_id = id;
                // news_url is replaced by the decoded news_content only when that is non-empty;
                // otherwise the value from population stays.
                String body = JsonBeanUtil.getDecodedString(jsonObj, "news_content");
                if (body.length() > 0)
                    detail.news_url = body;

                array = JsonBeanUtil.getJsonArray(jsonObj, "news_pics");
                // Pictures are appended to the list returned by getNews_pics, so any existing
                // entries remain.
                for (int j = 0, m = array.length(); j < m; j++) {
                    jsonObj = JsonBeanUtil.getJsonObjectAt(array, j);
                    RealtimeInfoDetailBean.RealtimeInfoPicBean bean = new RealtimeInfoDetailBean.RealtimeInfoPicBean();
                    JsonBeanUtil.populateFromJsonObject(jsonObj, bean);
                    detail.getNews_pics().add(bean);
                }
                // The map is filled after population and after the id is restored, so it holds the
                // server values together with the requested id.
                detail.map.put("type_id", String.valueOf(detail.share_type));
                detail.map.put("report_type_id", String.valueOf(detail.report_type));
                detail.map.put("id", detail.getNews_id());
                detail.map.put("title", detail.getNews_title());
                detail.map.put("content", detail.share_content);
                detail.map.put("pic", detail.getNews_logo());
                detail.map.put("club_id", detail.getClub_id());
                detail.map.put("type", String.valueOf(detail.getNews_type()));
                detail.map.put("time", detail.getNews_publish_time());
            }
        }
        if (handler != null)
            handler.sendMessage(message);
    }
}

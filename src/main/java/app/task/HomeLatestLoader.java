/*
 * Runs in the background to load the home latest feed into a shared HomeLatestInfo and report
 * results to a handler. On page 1 with no known total, run() first parses the locally cached
 * first-page response and posts it. It then calls loadPage, which requests the server, retries on
 * a null response, stores paging counters and the parsed list in info, and caches first-page
 * responses. parseDatas turns each item into a HomeLatestBean, and applyBottomMenu attaches
 * per-type bottom menu entries taken from StatisticsUtil. startIfIdle runs a handler-less page-0
 * refresh, guarded by the static loaderThread.
 */
package app.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.ClubActivity;
import cn.pelranor.zsyl.qmdd.bean.HomeLatestBean;
import cn.pelranor.zsyl.qmdd.bean.HomeLatestInfo;
import cn.pelranor.zsyl.qmdd.bean.HomeLatestJson;
import cn.pelranor.zsyl.qmdd.common.bean.StatisticsBean;
import cn.pelranor.zsyl.qmdd.common.bean.StatisticsUtil;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.live.bean.LiveWatermark;
import cn.pelranor.zsyl.qmdd.mall.bean.DetailMallBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;

public class HomeLatestLoader extends Thread {
    private Handler handler;
    int what;
    /**
     * Serves both as the key for the request URL and as the tag and key of the ChatDao cache, so
     * changing it also leaves earlier cached data unread.
     */
    String cacheKey = "GF_latest_data";
    /**
     * Set only by startIfIdle; while non-null, no new background refresh starts, and loadPage of
     * any instance clears it when a load ends.
     */
    private static Thread loaderThread = null;
    HomeLatestInfo info;
    public HomeLatestLoader(HomeLatestInfo info, Handler handler, int whatData) {
        this.handler = handler;
        this.what = whatData;
        this.info = info;
    }

    /**
     * times counts earlier attempts: a null response recurses with times + 1 while times < 3,
     * giving at most four requests, and returns so the outer call sends no second message; after
     * four failures error becomes -100.
     */
    private void loadPage(int times) {
        SecureRequestParams params = new SecureRequestParams();
        // Page 2 asks for items after the highest shown id and page 3 for items before the lowest;
        // any other page sends neither and gets the newest data.
        if (info.page == 2) {
            params.putInt("last_id", info.show_max_id);
        }
        if (info.page == 3) {
            params.putInt("pre_id", info.show_min_id);
        }
        params.putInt("zy", 1);
        org.json.JSONObject resp = ApiRequester.requestJson(ApiUrls.getPublicUrl(cacheKey), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = 1;
        String msg = "";
        if (resp != null) {
            info.now_gfid = AppState.userId;
            error = JsonBeanUtil.getIntOrDefault(resp, "error", 1);
            msg = JsonBeanUtil.getString(resp, "msg");
            info.total = JsonBeanUtil.getInt(resp, "total_count");
            info.min_id = JsonBeanUtil.getInt(resp, "min_id");
            info.max_id = JsonBeanUtil.getInt(resp, "max_id");
            info.join_club = JsonBeanUtil.getString(resp, "join_club");
            if (error == 0) {
                ArrayList<HomeLatestBean> list = parseDatas(resp);
                // Only a non-empty response for page 0 or 1 replaces the cache, which run() reads
                // on a later first-page load.
                if (list.size() > 0 && info.page <= 1) {
                    ChatDao.saveJsonData(AppState.userId, cacheKey, cacheKey, resp.toString());
                }
                info.datas = list;
            }
        } else if (times < 3) {
            loadPage(times + 1);
            return;
        } else {
            error = -100;
        }
        if (handler != null) {
            // arg1 carries the error code (0 success, -100 once retries run out), arg2 the page
            // and obj the server msg; the list itself is left in info.datas.
            Message m = handler.obtainMessage(what, error, info.page, msg);
            handler.sendMessage(m);
        }
        // Reached once per load, in the last attempt only, which releases the startIfIdle guard.
        if (loaderThread != null) {
            loaderThread.interrupt();
            loaderThread = null;
        }
    }

    private ArrayList<HomeLatestBean> parseDatas(org.json.JSONObject resp) {
        ArrayList<HomeLatestBean> list = new ArrayList<>();
        if (resp == null) {
            return list;
        }
        info.join_club = JsonBeanUtil.getString(resp,"join_club");
        info.club_bg = JsonBeanUtil.getString(resp,"club_bg");
        // Menu settings, including which data types show a mall entry, are refreshed only when the
        // response carries menu_datas.
        if (!resp.isNull("menu_datas")) {
            StatisticsUtil.setMenu(JsonBeanUtil.getJsonArray(resp, "menu_datas"));
            StatisticsUtil.showMall(TextHelper.splitToList(JsonBeanUtil.getString(resp, "show_mall"), ",", true));
        }
        // Commas around the list make the membership test below match whole ids: with join_club
        // "5,12", club 2 is not found in ",5,12," and gets is_member 0.
        String joins = "," + info.join_club + ",";
        JSONArray datas = JsonBeanUtil.getJsonArray(resp, "datas");
        int len = datas.length();
        for (int i = 0; i < len; i++) {
            org.json.JSONObject json = JsonBeanUtil.getJsonObjectAt(datas, i);
            HomeLatestBean bean = new HomeLatestBean();
            JsonBeanUtil.populateFromJsonObject(json, bean);
            // show_type defaults to state_time and is overridden below only for type 9.
            bean.show_type = bean.state_time;
            org.json.JSONObject mall = JsonBeanUtil.getJsonObject(json, "mall");
            if (!mall.isNull("id")) {
                bean.mall = new DetailMallBean();
                JsonBeanUtil.populateFromJsonObject(mall, bean.mall);
            } else {
                bean.mall = null;
            }
            org.json.JSONObject bt = JsonBeanUtil.getJsonObject(json, "data_json");
            // Type 9 items read only the area from data_json; every other type gets a full
            // HomeLatestJson, which the type 6 check below reads.
            if (bean.data_type_id.equals("9")) {
                bean.show_type = JsonBeanUtil.getString(bt, "area");
            } else {
                bean.data_json = new HomeLatestJson();
                JsonBeanUtil.populateFromJsonObject(bt, bean.data_json);
                bean.data_json.is_member = joins.indexOf("," + bean.club_id + ",") == -1 ? 0 : 1;
                // A watermark is created, or the existing one reused, only when the item carries a
                // non-empty w_pic, and is then filled from the same data_json fields.
                if (JsonBeanUtil.getString(bt, "w_pic").length() > 0) {
                    bean.data_json.watermark = bean.data_json.watermark == null ? new LiveWatermark() : bean.data_json.watermark;
                    bean.data_json.watermark.w_pic = "";
                    JsonBeanUtil.populateFromJsonObject(bt, bean.data_json.watermark);
                }
            }

            // Type 6 items that are not clips get the negated id, e.g. -6, so they look up
            // separate entries in the bottom menu and mall maps.
            if (bean.data_type_id.equals("6") && bean.data_json.is_clips == 0) {
                bean.show_data_type_id = -FormatUtils.parseInt(bean.data_type_id);
            } else {
                bean.show_data_type_id = FormatUtils.parseInt(bean.data_type_id);
            }
            applyBottomMenu(bean);
            list.add(bean);
        }
        return list;
    }

    public static void startIfIdle() {
        if (loaderThread == null) {
            // Resets the shared ClubActivity.latestInfo to page 0, so the request sends no paging
            // ids and a non-empty result refreshes the cache.
            ClubActivity.latestInfo.page = 0;
            loaderThread = new HomeLatestLoader(ClubActivity.latestInfo, null, 0);
            loaderThread.start();
        }
    }

    /**
     * Copies each template entry for the bean's show_data_type_id and takes its count from the
     * bean, plus the selected state for ids 187 and 184; ids 183 and 188 both use clicked_num.
     */
    public void applyBottomMenu(HomeLatestBean bean) {
        //添加最底部菜单
        if (StatisticsUtil.bottom_menu.get(bean.show_data_type_id) != null) {
            bean.bottom_menu = new ArrayList<>();
            for (StatisticsBean at : StatisticsUtil.bottom_menu.get(bean.show_data_type_id)) {
                StatisticsBean m = new StatisticsBean();
                m.id = at.id;
                m.is_latest = true;
                switch (m.id) {
                    case 183:
                        m.clicks_num = bean.clicked_num;
                        break;
                    case 188:
                        m.clicks_num = bean.clicked_num;
                        break;
                    case 186:
                        m.clicks_num = bean.comment_num;
                        break;
                    case 187:
                        m.clicks_num = bean.subscribe_num;
                        m.sel = bean.is_subscribe;
                        break;
                    case 185:
                        m.clicks_num = bean.shared_num;
                        break;
                    case 184:
                        m.clicks_num = bean.liked_num;
                        m.sel = bean.is_liked;
                        break;
                    case 189:
                        m.clicks_num = bean.download_num;
                        break;
                }
                bean.bottom_menu.add(m);
            }
        }
        //添加商品展示
        if (StatisticsUtil.showMall.get(bean.show_data_type_id) != null && bean.mall != null) {
            StatisticsBean mallItem = info.mall == null ? new StatisticsBean() : info.mall;
            info.mall = mallItem;
            info.mall.id = 7;
            bean.bottom_menu.add(info.mall);
        }
    }

    @Override
    public void run() {
        // Here obj is the cached list itself with arg1 0, unlike the msg that loadPage posts; an
        // empty or missing cache posts nothing, and the network load follows in every case.
        if (info.page == 1 && info.total == 0) {
            org.json.JSONObject resp = JsonBeanUtil.parseJsonObject(ChatDao.loadJsonBaseByTag(null, AppState.userId, cacheKey, cacheKey));
            ArrayList<HomeLatestBean> list = parseDatas(resp);
            if (list.size() > 0 && handler != null) {
                Message m = handler.obtainMessage(what, 0, info.page, list);
                handler.sendMessage(m);
            }
        }
        loadPage(0);
    }
}

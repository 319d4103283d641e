/*
 * Loads a page of activity entries either for a club page or for the home tab, chosen by whether
 * clubDetail is set, and reports the outcome to a Handler. Both paths send club id, paging, game
 * type and the currently selected filter values. When no filters are held yet they also send
 * get_option=1, so the server returns the option lists too. On success the parsed GameBean items,
 * total count, filter options and, for the tab, the advert list are written into the shared
 * tabInfo or clubDetail, which the receiver reads after the message.
 */
package app.event.net;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.event.bean.EventTabInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 俱乐部活动列表加载
 */
public class ClubEventListLoader extends Thread {
    private Handler handler;
    int what;
    EventTabInfo tabInfo;
    /**
     * Stays null unless set before start(); when non-null it takes priority over tabInfo for
     * building the request.
     */
    ClubDetailShow clubDetail = null;

    public ClubEventListLoader(EventTabInfo info, Handler handler, int state) {
        this.handler = handler;
        what = state;
        tabInfo = info;
    }

    @Override
    public void run() {
        // 服务器返回的json对象
        JSONObject jsonObject;
        // 返回消息
        Message msg;
        // 附带参数
        int getOption = 0;
        // 错误信息
        String errMsg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);

        SecureRequestParams params = new SecureRequestParams();
        if (clubDetail != null) {
            // 俱乐部页面加载活动列表
            msg = handler.obtainMessage(what, 1, clubDetail.page, errMsg);
            params.putString("club_id", clubDetail.club_id);
            params.putInt("page", clubDetail.page);
            params.putInt("per_page", clubDetail.per_page);
            int type = clubDetail.game_type;
            // game_type is sent only when positive, so 0 leaves the club list unfiltered by type.
            if (type > 0) params.putInt("game_type", type);

            // An empty filter list means options have not been loaded yet, so get_option 1 asks
            // for them and setFilter fills the list below; once it is filled, later pages send 0.
            getOption = clubDetail.filter.isEmpty() ? 1 : 0;
            params.putInt("get_option", getOption);

            Iterator<FilterOptionInfo> it = clubDetail.filter.iterator();
            while (it.hasNext()) {
                FilterOptionInfo e = it.next();
                // Each selected filter becomes its own request parameter keyed by param_key, e.g.
                // param_key "state" with sel_id "2" adds state=2.
                params.putString(e.param_key, e.sel_id);
            }
        } else {
            // 首页加载活动列表
            msg = handler.obtainMessage(what, 1, tabInfo.page, errMsg);
            params.putString("club_id", tabInfo.club_id);
            params.putInt("page", tabInfo.page);
            params.putInt("per_page", tabInfo.per_page);
            params.putString("keyword", tabInfo.keyword);
            FilterOptionInfo optionInfo = tabInfo.game_type;
            // The selected game type option wins; without one, the tab's own id is sent as
            // game_type.
            params.putString("game_type", optionInfo != null ? optionInfo.sel_id : tabInfo.id);

            getOption = tabInfo.filter.isEmpty() ? 1 : 0;
            params.putInt("get_option", getOption);

            Iterator<FilterOptionInfo> it = tabInfo.filter.iterator();
            while (it.hasNext()) {
                FilterOptionInfo e = it.next();
                params.putString(e.param_key, e.sel_id);
            }
        }

        jsonObject = ApiRequester.requestJson(ApiUrls.getPageSwitchUrl("get_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (jsonObject != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
            msg.obj = JsonBeanUtil.getString(jsonObject, "msg");
            if (msg.arg1 == 0) {
                // Either target may be null, so each write is guarded; if both are set, both get
                // the same count and items.
                if (tabInfo != null) tabInfo.total_count = JsonBeanUtil.getInt(jsonObject, "total_count");
                if (clubDetail != null) clubDetail.total = JsonBeanUtil.getInt(jsonObject, "total_count");
                JSONArray datas = JsonBeanUtil.getJsonArray(jsonObject, "datas");

                if (getOption == 1) {
                    if (clubDetail != null) {
                        // edatas is created here because the clear and add below dereference it.
                        if (clubDetail.edatas == null) clubDetail.edatas = new ArrayList<EventTabInfo.GameBean>();
                        clubDetail.setFilter(jsonObject, "state");
                    } else {
                        // Without a club id the tab is the general listing and takes its project
                        // list from the local ProjectDb.
                        if (tabInfo.club_id == null || tabInfo.club_id.isEmpty()) tabInfo.project_array = ProjectDb.getProjectList();
                        tabInfo.setFilter(jsonObject, "state");
                    }
                }

                // Page 1 replaces the list; later pages append to it.
                if (tabInfo != null && tabInfo.page == 1) tabInfo.datas.clear();
                if (clubDetail != null && clubDetail.page == 1) clubDetail.edatas.clear();

                int n = datas.length();
                for (int i = 0; i < n; ++i) {
                    JSONObject js = JsonBeanUtil.getJsonObjectAt(datas, i);
                    EventTabInfo.GameBean d = new EventTabInfo.GameBean();
                    JsonBeanUtil.populateFromJsonObject(js, d);
                    if (tabInfo != null) tabInfo.datas.add(d);
                    if (clubDetail != null) clubDetail.edatas.add(d);
                }

                if (tabInfo != null) {
                    JSONArray adver = JsonBeanUtil.getJsonArray(jsonObject, "adver");
                    // The advert list is rebuilt on every successful load: with no adverts in the
                    // reply an existing list ends up empty, and a null one stays null because it
                    // is only created inside the loop.
                    if (tabInfo.adver != null) tabInfo.adver.clear();
                    n = adver.length();
                    for (int i = 0; i < n; ++i) {
                        JSONObject js = JsonBeanUtil.getJsonObjectAt(adver, i);
                        AdInfo item = new AdInfo();
                        // id and adver_url_id arrive as strings and are converted with
                        // FormatUtils.parseInt.
                        item.setId(FormatUtils.parseInt(JsonBeanUtil.getString(js, "id")));
                        item.setADVER_URL(JsonBeanUtil.getString(js, "adver_url"));
                        item.setType(FormatUtils.parseInt(JsonBeanUtil.getString(js, "adver_url_id")));
                        item.setPic(JsonBeanUtil.getString(js, "advertisement_pic"));
                        item.setAdv_num(JsonBeanUtil.getString(js, "advertisement_number"));
                        item.setTitle(JsonBeanUtil.getString(js, "adver_title"));
                        item.setDatas(JsonBeanUtil.getJsonArray(js, "datas"));
                        tabInfo.adver = tabInfo.adver == null ? new ArrayList<AdInfo>() : tabInfo.adver;
                        tabInfo.adver.add(item);
                    }
                }
            }
        }
        handler.sendMessage(msg);
    }
}

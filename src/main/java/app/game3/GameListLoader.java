/*
 * Fetches one page of the game list on a background thread. It fills the shared GameInfo and then
 * reports back through the caller's Handler. run builds the request from GameInfo's paging,
 * keyword and filter selections, appends the parsed games and ad entries to GameInfo's lists, and
 * then posts one message. In that message arg1 is the server error code (1 unless a response says
 * otherwise), arg2 is the requested page and obj is the server text or a timeout string. The
 * handler should read GameInfo only after that message arrives, because the lists are written on
 * this thread.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.game.bean.GameInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance can be started once, so one is needed per page request; results are appended to
 * gameInfo rather than replacing earlier pages.
 */
public class GameListLoader extends Thread {
    private Handler handler;
    int                what;
    GameInfo          gameInfo;

    public GameListLoader(GameInfo gameInfo, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.gameInfo = gameInfo;
    }

    @Override
    public void run() {
        // Filter options are requested only while no filter is held, so the first load returns
        // them and later pages skip them.
        int get_option = gameInfo.filter.size() == 0 ? 1 : 0;
        String errMsg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
        // The message starts as a failure: arg1 1 and the timeout text remain if the request
        // returns null.
        Message msg = handler.obtainMessage(what, 1, gameInfo.page, errMsg);

        SecureRequestParams p = new SecureRequestParams();
        p.putInt("page", gameInfo.page);
        p.putInt("per_page", gameInfo.per_page);
        p.putString("keyword", gameInfo.keyword);
        p.putInt("get_option", get_option);
        // Each selected option adds its own parameter, named by param_key and set to sel_id.
        for (FilterOptionInfo filter : gameInfo.filter) {
            p.putString(filter.param_key, filter.sel_id);
        }

        JSONObject obj = ApiRequester.requestJson(ApiUrls.getGameUrl("get_game"), p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (obj != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(obj, "error", 1);
            msg.obj = JsonBeanUtil.getString(obj, "msg");
            if (msg.arg1 == 0) {
                gameInfo.total_count = JsonBeanUtil.getInt(obj, "total_count");
                JSONArray array = JsonBeanUtil.getJsonArray(obj, "datas");
                // Only the response to an option request carries filter data, so project_array and
                // the filters are refreshed only then.
                if (get_option == 1) {
                    gameInfo.project_array = ProjectDb.getProjectList();
                    gameInfo.setFilter(obj, "state");
                }
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject data = JsonBeanUtil.getJsonObjectAt(array, i);
                    GameInfo.GameBean gameBean = new GameInfo.GameBean();
                    JsonBeanUtil.populateFromJsonObject(data, gameBean);
                    gameInfo.datas.add(gameBean);
                }
                array = JsonBeanUtil.getJsonArray(obj, "adver");
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject adver_js = JsonBeanUtil.getJsonObjectAt(array, i);

                    AdInfo adInfo = new AdInfo();
                    // The id and link type arrive as strings and are parsed to ints through
                    // FormatUtils.
                    adInfo.setId(FormatUtils.parseInt(JsonBeanUtil.getString(adver_js, "id")));
                    adInfo.setADVER_URL(JsonBeanUtil.getString(adver_js, "adver_url"));
                    adInfo.setType(FormatUtils.parseInt(JsonBeanUtil.getString(adver_js, "adver_url_id")));
                    adInfo.setPic(JsonBeanUtil.getString(adver_js, "advertisement_pic"));
                    adInfo.setAdv_num(JsonBeanUtil.getString(adver_js, "advertisement_number"));
                    adInfo.setTitle(JsonBeanUtil.getString(adver_js, "adver_title"));
                    adInfo.setDatas(JsonBeanUtil.getJsonArray(adver_js, "datas"));
                    gameInfo.adver.add(adInfo);
                }
            }
        }
        handler.sendMessage(msg);
    }
}

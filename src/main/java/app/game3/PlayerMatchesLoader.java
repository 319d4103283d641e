/*
 * Fetches the matches one player has joined in a game on a background thread and builds a flat,
 * date-grouped list in GamePlayerMatches.datas. The player's name and the score, rank and gfscore
 * column names are stored first. Each match is then parsed with its nested players, its show_name
 * and time labels are formatted from string resources, and a bean holding only a time is inserted
 * whenever the date label changes. One message then goes to the Handler with arg1 as the error
 * code, 1 by default.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.GameArrange;
import cn.pelranor.zsyl.qmdd.game.bean.GamePlayerMatches;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerMatchesLoader extends Thread {
    private Handler handler;
    int what;
    GamePlayerMatches matchesInfo;

    public PlayerMatchesLoader(GamePlayerMatches matchesInfo, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.matchesInfo = matchesInfo;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(what, 1, 0);

        SecureRequestParams p = new SecureRequestParams();
        p.putString("game_data_id", matchesInfo.game_data_id);
        p.putString("player_id", matchesInfo.player_id);

        String url = ApiUrls.getGameUrl("Get_player_joined_matches_list");
        JSONObject obj = ApiRequester.requestJson(url, p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (obj != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(obj, "error", 1);
            msg.obj = JsonBeanUtil.getString(obj, "msg");
            if (msg.arg1 == 0) {
                matchesInfo.player = JsonBeanUtil.getString(obj, "player");
                // The response's score_name is stored in the scaor_name field.
                matchesInfo.scaor_name = JsonBeanUtil.getString(obj, "score_name");
                matchesInfo.rank_name = JsonBeanUtil.getString(obj, "rank_name");
                matchesInfo.gfscore_name = JsonBeanUtil.getString(obj, "gfscore_name");

                JSONArray array = JsonBeanUtil.getJsonArray(obj, "datas");
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject data = JsonBeanUtil.getJsonObjectAt(array, i);
                    GameArrange.GameArrangeMatchBean playerBean = new GameArrange.GameArrangeMatchBean();
                    JsonBeanUtil.populateFromJsonObject(data, playerBean);
                    // show_name is rebuilt from show_time and the old show_name through a two-part
                    // format string.
                    playerBean.show_name = QmddApplication.context.getString(R.string.tow_title_show_space, playerBean.show_time, playerBean.show_name);
                    playerBean.time = DateUtil.formatWeekAndDate(QmddApplication.context, playerBean.star_date,
                            R.string.month_week_show_space);
                    // From the second match on, a bean holding only time is added before any match
                    // whose label differs from the last list entry's. Example: labels A, A, B give
                    // match, match, divider B, match. The first match of a run never gets a
                    // divider here.
                    if (i > 0) {
                        ArrayList<GameArrange.GameArrangeMatchBean> list = matchesInfo.datas;
                        // The last entry may be a match or a divider, and both carry time, so the
                        // comparison works either way.
                        String lastTime = list.get(list.size() - 1).time;
                        if (!playerBean.time.equals(lastTime)) {
                            GameArrange.GameArrangeMatchBean timeBean = new GameArrange.GameArrangeMatchBean();
                            timeBean.time = playerBean.time;
                            matchesInfo.datas.add(timeBean);
                        }
                    }
                    // Each match's own "datas" array holds its players, which are added to
                    // playerBean.player before the match joins the list.
                    JSONArray player_array = JsonBeanUtil.getJsonArray(data, "datas");
                    for (int j = 0, length = player_array.length(); j < length; j++) {
                        JSONObject player = JsonBeanUtil.getJsonObjectAt(player_array, j);
                        GameArrange.GameArrangeMatchPlayerBean bean = new GameArrange.GameArrangeMatchPlayerBean();
                        JsonBeanUtil.populateFromJsonObject(player, bean);
                        playerBean.player.add(bean);
                    }
                    matchesInfo.datas.add(playerBean);
                }
            }
        }

        handler.sendMessage(msg);
    }
}

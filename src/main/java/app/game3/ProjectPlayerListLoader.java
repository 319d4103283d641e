/*
 * Loads the entrants of a game project on a background thread. While the project list is empty, it
 * also requests every project with its sub-entries and fills the project list and a map from
 * project id to those sub-entries. The players in "datas" are appended to team, each stamped with
 * the request's game_data_id. One message then goes to the Handler with arg1 as the error code,
 * which is 1 by default with a timeout string as obj.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.game.bean.GameProjectPlayer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectPlayerListLoader extends Thread {
    private Handler handler;
    int what;
    GameProjectPlayer projectPlayer;

    public ProjectPlayerListLoader(GameProjectPlayer projectPlayer, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.projectPlayer = projectPlayer;
    }

    @Override
    public void run() {
        String errMsg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime2);
        // The project tree is requested only while project is empty, so it loads once per
        // GameProjectPlayer.
        int get_project = projectPlayer.project.size() == 0 ? 1 : 0;
        Message msg = handler.obtainMessage(what, 1, 1, errMsg);

        SecureRequestParams p = new SecureRequestParams();
        p.putString("game_id", projectPlayer.game_id);
        p.putString("project_id", projectPlayer.project_id);
        p.putString("game_data_id", projectPlayer.game_data_id);
        p.putInt("get_project", get_project);

        String url = ApiUrls.getGameUrl("get_game_project_joiner_list");
        JSONObject obj = ApiRequester.requestJson(url, p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (obj != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(obj, "error", 1);
            msg.obj = JsonBeanUtil.getString(obj, "msg");
            // Project data is read on any non-null response, even one whose error code is not 0;
            // only the player list waits for error 0.
            if (get_project == 1) {
                JSONArray sub = JsonBeanUtil.getJsonArray(obj, "project");
                for (int i = 0, len = sub.length(); i < len; i++) {
                    JSONObject data = JsonBeanUtil.getJsonObjectAt(sub, i);
                    SimpleBean sec = new SimpleBean();
                    sec.id = JsonBeanUtil.getString(data, "project_id");
                    sec.name = JsonBeanUtil.getString(data, "project_name");
                    projectPlayer.project.add(sec);
                    ArrayList<SimpleBean> sub_list = new ArrayList<>();
                    // The empty list goes into the map before it is filled, so each project id
                    // maps to the same list that the loop below adds to.
                    projectPlayer.game_project.put(sec.id, sub_list);
                    JSONArray sub_array = JsonBeanUtil.getJsonArray(data, "datas");
                    for (int j = 0, length = sub_array.length(); j < length; j++) {
                        JSONObject team = JsonBeanUtil.getJsonObjectAt(sub_array, j);
                        SimpleBean simpleBean = new SimpleBean();
                        JsonBeanUtil.populateFromJsonObject(team, simpleBean);
                        sub_list.add(simpleBean);
                    }
                }
            }
            if (msg.arg1 == 0) {
                JSONArray array = JsonBeanUtil.getJsonArray(obj, "datas");
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject data = JsonBeanUtil.getJsonObjectAt(array, i);
                    GameProjectPlayer.PlayerBean playerBean = new GameProjectPlayer.PlayerBean();
                    JsonBeanUtil.populateFromJsonObject(data, playerBean);
                    // Each player is stamped with the request's game_data_id, replacing any value
                    // the populate call set.
                    playerBean.game_data_id = projectPlayer.game_data_id;
                    projectPlayer.team.add(playerBean);
                }
            }
        }

        handler.sendMessage(msg);
    }
}

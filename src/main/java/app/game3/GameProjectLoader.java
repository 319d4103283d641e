/*
 * Loads a game's entry projects for sign-up on a background thread and works out, for each
 * project, whether the signed-in user may join. Project choices and the sign-up menu are requested
 * only when GameProjectInfo lacks them, so repeat runs fetch just the entry list. The menu covers
 * the notice text, the apply data, the user's real-name details and per-project levels. Each
 * parsed GameEnterItem is appended to game_project, and then one message goes to the Handler with
 * arg1 as the error code, 1 by default.
 */
package app.game3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.game.bean.GameEnterItem;
import cn.pelranor.zsyl.qmdd.game.bean.GameProjectInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameProjectLoader extends Thread {
    private Handler handler;
    int what;
    GameProjectInfo projectInfo;
    Context context;

    String lineBreak = "<br/>";

    public GameProjectLoader(Context context, GameProjectInfo projectInfo, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.context = context;
        this.projectInfo = projectInfo;
    }

    @Override
    public void run() {
        // get_project and get_menu are sent as 1 or 0, and each is 1 only while its cached data is
        // absent.
        int get_project = projectInfo.project_array.size() == 0 ? 1 : 0;
        int get_menu = projectInfo.join_notify_title == null ? 1 : 0;
        // A null selection is sent as an empty project_id.
        String sel_project = FormatUtils.nullToEmpty(projectInfo.sel_project);

        SecureRequestParams p = new SecureRequestParams();
        p.putString("project_id", sel_project);
        p.putString("game_id", projectInfo.game_id);
        p.putInt("get_project", get_project);
        p.putInt("get_menu", get_menu);

        String url = ApiUrls.getGameUrl("get_game_project");
        JSONObject obj = ApiRequester.requestJson(url, p.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        Message msg = handler.obtainMessage(what, 1, 0);

        if (obj != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(obj, "error", 1);
            msg.obj = JsonBeanUtil.getString(obj, "msg");
            if (msg.arg1 == 0) {
                if (get_project == 1) {
                    JSONArray projects = JsonBeanUtil.getJsonArray(obj, "project_datas");
                    for (int i = 0, p_len = projects.length(); i < p_len; i++) {
                        SimpleBean simpleBean = new SimpleBean();
                        JSONObject c = JsonBeanUtil.getJsonObjectAt(projects, i);
                        JsonBeanUtil.populateFromJsonObject(c, simpleBean);
                        projectInfo.project_array.add(simpleBean);
                    }
                }

                if (get_menu == 1) {
                    JSONObject notify = JsonBeanUtil.getJsonObject(obj, "join_notify");
                    projectInfo.join_notify_title = JsonBeanUtil.getString(notify, "title");
                    projectInfo.join_notify_content = JsonBeanUtil.getString(notify, "content");
                    projectInfo.apply_data_json = JsonBeanUtil.getJsonArray(obj, "apply_data").toString();

                    JSONObject real_info = JsonBeanUtil.getJsonObject(obj, "real_info");
                    // An empty real_name clears real_info_json, and that null later gives every
                    // open item join_state 3.
                    if (JsonBeanUtil.getString(real_info, "real_name").length() == 0) {
                        projectInfo.real_info_json = null;
                    } else {
                        projectInfo.real_info_json = real_info.toString();
                        projectInfo.real_sex = JsonBeanUtil.getString(real_info, "real_sex");
                        // The birth date is stored in yyyy.MM.dd form and is later passed to
                        // DateUtil.isOutOfRange.
                        projectInfo.born = DateUtil.reformatDate(JsonBeanUtil.getString(real_info, "born"),
                                "yyyy-MM-dd", "yyyy.MM.dd");
                    }

                    JSONArray lh_datas = JsonBeanUtil.getJsonArray(real_info, "lh_datas");
                    for (int i = 0, len = lh_datas.length(); i < len; i++) {
                        JSONObject obj1 = JsonBeanUtil.getJsonObjectAt(lh_datas, i);
                        SimpleBean simpleBean = new SimpleBean(
                                JsonBeanUtil.getString(obj1, "member_project_id"),
                                JsonBeanUtil.getString(obj1, "member_level"),
                                JsonBeanUtil.getString(obj1, "member_level_name"));
                        // Levels are keyed by the bean's id, member_project_id, so each entry item
                        // can look up the user's level by its own project_id.
                        projectInfo.project_level.put(simpleBean.id, simpleBean);
                    }
                }

                JSONArray array = JsonBeanUtil.getJsonArray(obj, "datas");
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject data = JsonBeanUtil.getJsonObjectAt(array, i);
                    GameEnterItem enterItem = new GameEnterItem();
                    JsonBeanUtil.populateFromJsonObject(data, enterItem);

                    // Only items with if_join 1 get a join_state; is_join plus one gives 1 or 2
                    // for is_join 0 or 1, and only state 1 is checked further.
                    if (enterItem.if_join == 1) {
                        enterItem.join_state = enterItem.is_join + 1;
                        if (enterItem.join_state == 1) {
                            // State 3 is set here when no real-name details exist, and below when
                            // any of the checks fails.
                            if (projectInfo.real_info_json == null) {
                                enterItem.join_state = 3;
                            } else {
                                int member_leve = FormatUtils.parseInt(enterItem.member_leve);
                                SimpleBean level_bean = projectInfo.project_level.get(enterItem.project_id);
                                // All three conditions must hold. game_sex must be "220" or equal
                                // real_sex, and DateUtil.isOutOfRange must return true for the
                                // stored birth date against the item's born range. member_leve
                                // must parse to 0 or less, or the user's level for this project
                                // must have a name equal to member_leve. Example: a member_leve of
                                // "0" with a matching sex passes the level test even when no level
                                // is stored.
                                if ((enterItem.game_sex.equals("220") || enterItem.game_sex.equals(projectInfo.real_sex))
                                        && DateUtil.isOutOfRange(projectInfo.born, enterItem.member_born_start, enterItem.member_born_end)
                                        && (member_leve <= 0 || (level_bean != null && level_bean.name.equals(enterItem.member_leve)))) {
                                    // A stored level whose name parses to 0 shows the "none"
                                    // string; otherwise its logo is used.
                                    if (level_bean != null)
                                        enterItem.user_project_level = FormatUtils.parseInt(level_bean.name) == 0 ? QmddApplication.context.getString(R.string.none) :
                                                level_bean.logo;
                                } else enterItem.join_state = 3;
                            }
                        }
                    }

                    projectInfo.game_project.add(enterItem);
                    // The first item of the response becomes to_see.
                    if (i == 0)
                        projectInfo.to_see = enterItem;
                }
            }
        }
        handler.sendMessage(msg);
    }
}

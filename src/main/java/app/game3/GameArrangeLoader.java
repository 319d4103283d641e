/*
 * Loads a game's match schedule on a background thread into a shared GameArrange and signals the
 * caller's Handler. The project list is requested only while arrange.project is empty. The first
 * call therefore also builds the projects, the sequence list for each project and the default
 * game_data_id and project_id, and later calls reuse them. Matches are appended to arrange.datas
 * in server order. A header bean that holds only a date label is inserted whenever the date
 * differs from the previous entry.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.game.bean.GameArrange;
import cn.pelranor.zsyl.qmdd.game.bean.GameArrange.GameArrangeMatchBean;
import cn.pelranor.zsyl.qmdd.game.bean.GameArrange.GameArrangeMatchPlayerBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameArrangeLoader extends Thread{
    private Handler handler;
    int what;
    GameArrange arrange;
    public GameArrangeLoader(GameArrange _arrange,Handler _handler, int what) {
        handler=_handler;
        this.what=what;
        arrange = _arrange;
    }

    @Override
    public void run() {
        // No obj is set here, so when no reply arrives the handler gets arg1 1 and a null obj.
        Message msg = handler.obtainMessage(what, 1,0);
        // get_project is 1 only on the first load, when no projects are cached yet.
        int project = arrange.project.size()==0?1:0;
        SecureRequestParams params = new SecureRequestParams();
        // Leaving out game_data_id lets the server pick one, which is read back from the response
        // below.
        if(arrange.game_data_id != null)
            params.putString("game_data_id", arrange.game_data_id);
        params.putString("game_id", arrange.game_id);
        params.putInt("get_project", project);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getGameUrl("Get_game_arrange_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            //游戏列表
            if(project == 1){
                JSONArray projects = JsonBeanUtil.getJsonArray(json, "project");
                //返回当前赛事和项目ID
                if (arrange.game_data_id == null) {
                    // The server's current game_data_id and project_id are taken only when the
                    // caller gave none.
                    arrange.game_data_id = JsonBeanUtil.getString(json, "game_data_id");
                    arrange.project_id = JsonBeanUtil.getString(json, "project_id");
                }
                int lenp =projects.length();
                for(int j=0;j<lenp;j++) {
                    JSONObject json1=JsonBeanUtil.getJsonObjectAt(projects, j);
                    SimpleBean temp = new SimpleBean();
                    temp.id = JsonBeanUtil.getString(json1, "project_id");
                    temp.name = JsonBeanUtil.getString(json1, "project_name");
                    arrange.project.add(temp);
                    // The project whose id matches the current project_id supplies project_name.
                    if(arrange.project_id.equals(temp.id))
                        arrange.project_name = temp.name;
                    ArrayList<SimpleBean> sequence = new ArrayList<SimpleBean>();
                    // Each project id maps to its own sequence list, which the inner loop fills
                    // through this same reference.
                    arrange.game_project.put(temp.id, sequence);
                    JSONArray seq_datas = JsonBeanUtil.getJsonArray(json1, "datas");
                    int len = seq_datas.length();
                    for(int i=0;i<len;i++) {
                        JSONObject json2=JsonBeanUtil.getJsonObjectAt(seq_datas, i);
                        SimpleBean temp1 = new SimpleBean();
                        JsonBeanUtil.populateFromJsonObject(json2,temp1);
                        // score_name, rank_name and gfscore_name are stored in SimpleBean's
                        // generic content, logo and time slots.
                        temp1.content = JsonBeanUtil.getString(json2,"score_name");
                        temp1.logo = JsonBeanUtil.getString(json2,"rank_name");
                        temp1.time = JsonBeanUtil.getString(json2,"gfscore_name");
                        sequence.add(temp1);
                        // The sequence whose id matches the current game_data_id becomes the
                        // selected sequence, and its name is recorded.
                        if(arrange.game_data_id.equals(temp1.id)){
                            arrange.game_data_name = temp1.name;
                            arrange.sel_game = temp1;
                        }
                    }
                }
            }
            // The project parsing above runs before this check, so projects are cached even when
            // error is nonzero.
            if(msg.arg1 == 0){
                JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
                int count = datas.length();
                for(int i=0;i<count;i++) {
                    JSONObject json1=JsonBeanUtil.getJsonObjectAt(datas, i);
                    GameArrangeMatchBean bean = new GameArrangeMatchBean();
                    JsonBeanUtil.populateFromJsonObject(json1, bean);
                    // show_time is rewritten through the template with an empty second part. The
                    // next line then reads this rewritten value, not the raw one, and pairs it
                    // with show_name.
                    bean.show_time = QmddApplication.context.getString(R.string.tow_title_show_space, bean.show_time, "");
                    bean.show_time_name = QmddApplication.context.getString(R.string.tow_title_show_space, bean.show_time, bean.show_name);
                    bean.time = DateUtil.formatWeekAndDate(QmddApplication.context, bean.star_date, R.string.month_week_show_space);
                    // From the second match on, each date label is compared with the last entry.
                    // For example, dates A, A, B produce the entries A, A, header B, B. The first
                    // match gets no header.
                    if (i>0) {
                        if (!bean.time.equals(arrange.datas.get(arrange.datas.size() - 1).time)) {
                            GameArrangeMatchBean time_bean = new GameArrangeMatchBean();
                            time_bean.time = bean.time;
                            arrange.datas.add(time_bean);
                        }
                    }
                    // Each match carries its own nested player array, which is parsed into
                    // bean.player before the match is added.
                    JSONArray player_datas = JsonBeanUtil.getJsonArray(json1, "datas");
                    int len=player_datas.length();
                    for(int j=0;j<len;j++) {
                        JSONObject json2=JsonBeanUtil.getJsonObjectAt(player_datas, j);
                        GameArrangeMatchPlayerBean temp = new GameArrangeMatchPlayerBean();
                        JsonBeanUtil.populateFromJsonObject(json2, temp);
                        bean.player.add(temp);
                    }
                    arrange.datas.add(bean);
                }
            }
        }
        handler.sendMessage(msg);
    }

}

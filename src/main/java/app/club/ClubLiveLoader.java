/*
 * Loads one page of a club's live entries on a worker thread and reports back with a Handler
 * message. The request is built from the shared ClubDetailShow: club id, page, page size and every
 * filter selection. get_option asks for filter options only while none are held. On a first
 * successful load it also fills stateBean from the response's state object. Each entry is tagged
 * with the club id and a state name looked up in state_map. The message is sent only after these
 * writes.
 */
package app.club;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailLiveBean;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveStateBean;

import java.util.ArrayList;

import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubLiveLoader extends Thread {
    private Handler handler;
    int what;
    ClubDetailShow clubDetail;

    public ClubLiveLoader(ClubDetailShow clubDetail, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.clubDetail = clubDetail;
    }

    @Override
    public void run() {
        ArrayList<ClubDetailLiveBean> datas = new ArrayList<ClubDetailLiveBean>();

        // arg1 starts at 1, so a null response arrives at the handler as an error.
        Message msg = handler.obtainMessage(what, 1, 1);

        // Filter options are requested only when none have been loaded yet
        int getOption;
        if (clubDetail.filter.size() == 0) {
            getOption = 1;
        } else {
            getOption = 0;
        }

        SecureRequestParams params = new SecureRequestParams();
        params.putString("club_id", clubDetail.club_id);
        params.putInt("page", clubDetail.page);
        params.putInt("per_page", clubDetail.per_page);
        params.putInt("get_option", getOption);

        for (FilterOptionInfo option : clubDetail.filter) {
            params.putString(option.param_key, option.sel_id);
        }

        String url = ApiUrls.getLiveUrl("get_club_live");
        JSONObject result = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (result != null) {
            // A missing error field counts as 1, so the list is parsed only when the server
            // returns error 0.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
            msg.obj = JsonBeanUtil.getString(result, "msg");
            clubDetail.total = JsonBeanUtil.getInt(result, "total_count");
            if (msg.arg1 == 0) {
                JSONArray array = JsonBeanUtil.getJsonArray(result, "datas");
                int size = array.length();
                if (getOption == 1) {
                    clubDetail.setFilter(result, "state");
                    JSONObject object = JsonBeanUtil.getJsonObject(result, "state");
                    // An existing stateBean is reused and refilled, so code holding that object
                    // sees the new values; a new one is created only when none exists.
                    clubDetail.stateBean = clubDetail.stateBean == null ? new LiveStateBean() : clubDetail.stateBean;
                    JsonBeanUtil.populateFromJsonObject(object, clubDetail.stateBean);
                }
                for (int i = 0; i < size; i++) {
                    JSONObject object = JsonBeanUtil.getJsonObjectAt(array, i);
                    ClubDetailLiveBean bean = new ClubDetailLiveBean();
                    JsonBeanUtil.populateFromJsonObject(object, bean);
                    bean.club_id = clubDetail.club_id;
                    // state_map is keyed by the state id as a string, so state_id 3 is looked up
                    // under "3"; an id absent from the map gives a null state_name.
                    bean.state_name = clubDetail.state_map.get(String.valueOf(bean.state_id));

                    datas.add(bean);
                }

                // obj is set only on success, so a failed request keeps the earlier list.
                clubDetail.obj = datas;
            }
        }

        handler.sendMessage(msg);

    }
}

/*
 * Fetches one page of a club sector's training entries from "get_club_train" on a worker thread,
 * sending each chosen filter value as a request parameter. While the sector's filter list is
 * empty, the request also asks for filter options and passes the response to setFilter with
 * "state" before the items are mapped. On success a new list of ClubDetailTrainBean replaces
 * club.obj. The handler gets one message: arg1 stays 1 without a response, and otherwise holds the
 * error code with msg in obj.
 */
package app.club;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailTrainBean;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;
import java.util.Iterator;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubTrainLoader extends Thread {
    private Handler handler;
    ClubDetailShow club;
    int what;

    public ClubTrainLoader(ClubDetailShow club, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.club = club;
    }

    public void run() {
        // A fresh list per run; it reaches club.obj only on success, so a failed page leaves the
        // previous list in place.
        ArrayList trains = new ArrayList();
        Message message = this.handler.obtainMessage(this.what, 1, 1);
        // filter options are only requested while none are known yet
        boolean noFilter = this.club.filter.isEmpty();
        SecureRequestParams secureRequestParams = new SecureRequestParams();
        secureRequestParams.putString("club_id", this.club.club_id);
        secureRequestParams.putInt("page", this.club.page);
        secureRequestParams.putInt("per_page", this.club.per_page);
        secureRequestParams.putInt("get_option", noFilter ? 1 : 0);
        // Each filter adds its param_key with its selected id as the value; an empty filter list
        // adds nothing.
        Iterator<FilterOptionInfo> it = this.club.filter.iterator();
        while (it.hasNext()) {
            FilterOptionInfo next = it.next();
            secureRequestParams.putString(next.param_key, next.sel_id);
        }
        JSONObject response = ApiRequester.requestJson(ApiUrls.getTrainUrl("get_club_train"), secureRequestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (response != null) {
            message.arg1 = JsonBeanUtil.getIntOrDefault(response, "error", 1);
            message.obj = JsonBeanUtil.getString(response, "msg");
            // total is set before the error check, so it changes even on a server error.
            this.club.total = JsonBeanUtil.getInt(response, "total_count");
            if (message.arg1 == 0) {
                JSONArray items = JsonBeanUtil.getJsonArray(response, "datas");
                int itemCount = items.length();
                if (noFilter) {
                    // Runs before the loop below, which reads state_map to label each entry.
                    this.club.setFilter(response, "state");
                }
                for (int i = 0; i < itemCount; i++) {
                    JSONObject itemJson = JsonBeanUtil.getJsonObjectAt(items, i);
                    ClubDetailTrainBean clubDetailTrainBean = new ClubDetailTrainBean();
                    JsonBeanUtil.populateFromJsonObject(itemJson, clubDetailTrainBean);
                    clubDetailTrainBean.club_id = this.club.club_id;
                    // state_id is turned into a string key: state_id 2 looks up "2". An id with no
                    // entry gives a null state_name.
                    clubDetailTrainBean.state_name = this.club.state_map.get(String.valueOf(clubDetailTrainBean.state_id));
                    trains.add(clubDetailTrainBean);
                }
                this.club.obj = trains;
            }
        }
        this.handler.sendMessage(message);
    }
}

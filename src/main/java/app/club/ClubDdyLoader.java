/*
 * Loads one page of a club's ddy items in the background and hands back the result through the
 * Handler's message. It builds the request from the shared ClubDetailShow's club_id, paging and
 * filter selections. It asks for filter options only while filter is empty. On success it stores a
 * new list of ClubDetailDdyBean in obj, each stamped with the club's id. total and the message
 * text are updated whatever the error code.
 */
package app.club;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailDdyBean;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;

import java.util.ArrayList;

import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubDdyLoader extends Thread {
    private Handler handler;
    int what;
    ClubDetailShow clubDetail;

    public ClubDdyLoader(ClubDetailShow clubDetail, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.clubDetail = clubDetail;
    }

    @Override
    public void run() {
        ArrayList<ClubDetailDdyBean> datas = new ArrayList<ClubDetailDdyBean>();

        // arg1 defaults to 1, so a null response is reported as an error; only a parsed error of 0
        // marks success.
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
        // get_option is 1 on the first load, when filter is empty, and 0 once options exist.
        params.putInt("get_option", getOption);

        for (FilterOptionInfo option : clubDetail.filter) {
            params.putString(option.param_key, option.sel_id);
        }

        String url = ApiUrls.getDdyUrl("get_club_ddy");
        JSONObject result = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (result != null) {
            // With no error field in the response, arg1 becomes 1 and the item list is left
            // untouched.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
            msg.obj = JsonBeanUtil.getString(result, "msg");
            clubDetail.total = JsonBeanUtil.getInt(result, "total_count");
            if (msg.arg1 == 0) {
                JSONArray array = JsonBeanUtil.getJsonArray(result, "datas");
                int size = array.length();
                if (getOption == 1) {
                    // setFilter gets null here, where the course and live loaders pass "state".
                    clubDetail.setFilter(result, null);
                }
                for (int i = 0; i < size; i++) {
                    JSONObject object = JsonBeanUtil.getJsonObjectAt(array, i);
                    ClubDetailDdyBean bean = new ClubDetailDdyBean();
                    JsonBeanUtil.populateFromJsonObject(object, bean);
                    // club_id is copied from the request because each bean is filled only from its
                    // own JSON object.
                    bean.club_id = clubDetail.club_id;

                    datas.add(bean);
                }

                // A fresh list replaces obj on every successful page; on failure the previous obj
                // stays.
                clubDetail.obj = datas;
            }
        }

        handler.sendMessage(msg);

    }
}

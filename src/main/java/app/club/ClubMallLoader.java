/*
 * Fetches one page of a club's mall items on a background thread and reports the result through
 * the given Handler. The shared ClubDetailShow supplies club id, paging and filter selections. It
 * receives total, the filter options on the first load and, on success, a new obj list of
 * ClubDetailMallBean. Unlike the sibling loaders, this one leaves out filter options that have no
 * selection. The Handler message is sent after all writes to the shared object.
 */
package app.club;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailMallBean;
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

public class ClubMallLoader extends Thread {
    private Handler handler;
    int what;
    ClubDetailShow clubDetail;

    public ClubMallLoader(ClubDetailShow clubDetail, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.clubDetail = clubDetail;
    }

    @Override
    public void run() {
        ArrayList<ClubDetailMallBean> datas = new ArrayList<ClubDetailMallBean>();

        // arg1 is 1 until a response is parsed, so a null response reaches the handler as an
        // error.
        Message msg = handler.obtainMessage(what, 1, 1);

        // Filter options are requested only when none have been loaded yet
        int getOption;
        // An empty filter means options were never loaded, so get_option 1 asks the server to
        // include them.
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
            // Options with a null sel_id send no parameter at all rather than an empty value.
            if (option.sel_id != null) {
                params.putString(option.param_key, option.sel_id);
            }
        }

        String url = ApiUrls.getMallUrl("get_club_mall");
        JSONObject result = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (result != null) {
            // Only an explicit error of 0 counts as success; a missing field becomes 1.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
            msg.obj = JsonBeanUtil.getString(result, "msg");
            clubDetail.total = JsonBeanUtil.getInt(result, "total_count");
            if (msg.arg1 == 0) {
                JSONArray array = JsonBeanUtil.getJsonArray(result, "datas");
                int size = array.length();
                if (getOption == 1) {
                    // setFilter runs only for the response that was asked for options.
                    clubDetail.setFilter(result, null);
                }
                for (int i = 0; i < size; i++) {
                    JSONObject object = JsonBeanUtil.getJsonObjectAt(array, i);
                    ClubDetailMallBean bean = new ClubDetailMallBean();
                    JsonBeanUtil.populateFromJsonObject(object, bean);
                    // Each bean takes the requesting club's id, since it is not read from the
                    // item's JSON.
                    bean.club_id = clubDetail.club_id;

                    datas.add(bean);
                }

                // obj is replaced only after a successful parse; a failed request leaves it as it
                // was.
                clubDetail.obj = datas;
            }
        }

        handler.sendMessage(msg);

    }
}

/*
 * Fetches one page of the activity list on a background thread, appends events and adverts to a
 * caller-owned EventInfo, then notifies a Handler. The request carries paging, the keyword and the
 * current selection of each filter. Filter options are requested only while the bean has none.
 * They are built from the reply only on page 1. arg2 of the message carries the requested page
 * number whether the load succeeds or fails.
 */
package app.event.net;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.event.bean.EventInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventListLoader extends Thread {
    private Handler handler;
    EventInfo eventInfo;
    int msgWhat;

    public EventListLoader(EventInfo eventInfo, Handler msghandler, int what) {
        this.handler = msghandler;
        this.msgWhat = what;
        this.eventInfo = eventInfo;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
        // arg1 = 1 with the timeout text is what the Handler sees when no JSON comes back.
        Message msgResult = this.handler.obtainMessage(this.msgWhat, 1, this.eventInfo.page, msg);
        int getOption = 0;
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("page", this.eventInfo.page);
        params.putInt("per_page", this.eventInfo.pageSize);
        params.putString("keyword", this.eventInfo.keyword);
        // Filter options are requested only while none are loaded yet
        if (this.eventInfo.filter.size() == 0) {
            getOption = 1;
        }
        params.putInt("get_option", getOption);
        // Each filter adds one parameter, named by param_key and set to sel_id. For example, a
        // filter with param_key k and sel_id 3 sends k=3.
        for (FilterOptionInfo info : this.eventInfo.filter) {
            params.putString(info.param_key, info.sel_id);
        }
        JSONObject data = ApiRequester.requestJson(ApiUrls.getActivityUrl("get_activity_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (data != null) {
            msgResult.arg1 = JsonBeanUtil.getIntOrDefault(data, "error", 1);
            msgResult.obj = JsonBeanUtil.getString(data, "msg");
            if (msgResult.arg1 == 0) {
                this.eventInfo.total_count = JsonBeanUtil.getInt(data, "total_count");
                // Options are built only on page 1 of a request that asked for them. A later page
                // with an empty filter list still sends get_option=1 but ignores the returned
                // options. The project list comes from the local ProjectDb, not from the reply.
                if (this.eventInfo.page == 1 && getOption == 1) {
                    this.eventInfo.project_array = ProjectDb.getProjectList();
                    this.eventInfo.setFilter(data, "state");
                }
                // datas and adver are read without null checks, so every successful reply is
                // expected to contain both arrays. Their rows are appended, so pages build up in
                // the bean.
                JSONArray items = JsonBeanUtil.getJsonArray(data, "datas");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = JsonBeanUtil.getJsonObjectAt(items, i);
                    EventInfo.EventBean bean = new EventInfo.EventBean();
                    JsonBeanUtil.populateFromJsonObject(item, bean);
                    this.eventInfo.datas.add(bean);
                }
                JSONArray advers = JsonBeanUtil.getJsonArray(data, "adver");
                int len = advers.length();
                for (int i = 0; i < len; i++) {
                    JSONObject item = JsonBeanUtil.getJsonObjectAt(advers, i);
                    AdInfo info = new AdInfo();
                    // The id and adver_url_id arrive as strings and are turned into ints with
                    // FormatUtils.parseInt; the other advert fields are copied as strings or as
                    // the raw datas array.
                    info.setId(FormatUtils.parseInt(JsonBeanUtil.getString(item, "id")));
                    info.setADVER_URL(JsonBeanUtil.getString(item, "adver_url"));
                    info.setType(FormatUtils.parseInt(JsonBeanUtil.getString(item, "adver_url_id")));
                    info.setPic(JsonBeanUtil.getString(item, "advertisement_pic"));
                    info.setAdv_num(JsonBeanUtil.getString(item, "advertisement_number"));
                    info.setTitle(JsonBeanUtil.getString(item, "adver_title"));
                    info.setDatas(JsonBeanUtil.getJsonArray(item, "datas"));
                    this.eventInfo.adver.add(info);
                }
            }
        }
        this.handler.sendMessage(msgResult);
    }
}

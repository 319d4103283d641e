/*
 * Loads one page of a live program's pictures, with optional filters, on a worker thread and posts
 * one message to the handler. Page 1 resets the picture collections, and later pages send the id
 * of the last loaded picture as last_id. Filter values come from fmap when it is set, otherwise
 * from the current filter selections. When no filters are loaded yet, the server is also asked for
 * the filter options. The response feeds either setFilter or setPcount, then fills pics, picMap
 * and addpics, and arg2 echoes the page.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailPicInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailTpBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivePicsLoader extends Thread {
    Handler handler;
    LiveDetailPicInfo picInfo;
    int what;

    public LivePicsLoader(LiveDetailPicInfo pInfo, Handler h, int w) {
        this.handler = h;
        this.what = w;
        this.picInfo = pInfo;
    }

    @Override
    public void run() {
        // Preset failure: arg1 is 1 with the timeout text, and arg2 is the requested page.
        Message msg = this.handler.obtainMessage(this.what, 1, this.picInfo.page, DateTimeUtils.getCurrentContext().getString(R.string.link_outtime2));
        SecureRequestParams map = new SecureRequestParams();
        map.putString("live_id", this.picInfo.live_id);
        map.putString("live_program_id", this.picInfo.program_id);
        map.putInt("page", this.picInfo.page);
        // Pages after the first need at least one loaded picture; the last one's id is sent as
        // last_id.
        if (this.picInfo.page != 1) {
            ArrayList<LiveDetailTpBean> pics = this.picInfo.pics;
            map.putString("last_id", pics.get(pics.size() - 1).id);
        }
        map.putInt("per_page", this.picInfo.per_page);
        boolean get_option = true;
        // With fmap set, its pairs are sent as-is, get_option is not sent, and the response goes
        // to setPcount.
        if (this.picInfo.fmap != null) {
            get_option = false;
            for (String key : this.picInfo.fmap.keySet()) {
                map.putString(key, this.picInfo.fmap.get(key));
            }
        } else {
            // get_option is 1 only while the filter list is empty. Example: the first load with no
            // filters sends 1, and once setFilter has filled the list, later loads send 0.
            if (this.picInfo.filter.size() != 0) {
                get_option = false;
            }
            map.putInt("get_option", get_option ? 1 : 0);
            Iterator<FilterOptionInfo> it = this.picInfo.filter.iterator();
            while (it.hasNext()) {
                FilterOptionInfo info = it.next();
                map.putString(info.param_key, info.sel_id);
            }
        }
        JSONObject json = ApiRequester.requestJson(ApiUrls.getLiveUrl("Live_show_pics"), map.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            this.picInfo.notice = JsonBeanUtil.getString(json, "notice");
            if (msg.arg1 == 0) {
                // The same flag chooses between storing the returned filter options and storing
                // counts only.
                if (get_option) {
                    this.picInfo.setFilter(json);
                } else {
                    this.picInfo.setPcount(json);
                }
                this.picInfo.total = JsonBeanUtil.getInt(json, "total_count");
                // Only page 1 clears the three collections, so later pages append.
                if (this.picInfo.page == 1) {
                    this.picInfo.pics.clear();
                    this.picInfo.picMap.clear();
                    this.picInfo.addpics.clear();
                }
                JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = JsonBeanUtil.getJsonObjectAt(array, i);
                    LiveDetailTpBean picBean = new LiveDetailTpBean();
                    JsonBeanUtil.populateFromJsonObject(obj, picBean);
                    this.picInfo.pics.add(picBean);
                    // The stored value is the index within this page's array, not within pics, so
                    // indexes restart at 0 on each page. A repeated id overwrites its earlier
                    // entry.
                    this.picInfo.picMap.put(picBean.id, i);
                    // addpics gets only the pictures for which picInfo.show returns true.
                    if (this.picInfo.show(picBean)) {
                        this.picInfo.addpics.add(picBean);
                    }
                }
            }
        }
        this.handler.sendMessage(msg);
    }
}

/*
 * Loads one page of the live list into the caller's GfLiveInfo, sending the selected filter values
 * as parameters. While no filters are stored yet, it asks the server for filter options and reads
 * them and the state block back. Each successful page appends ads and live items to the info's
 * lists. The message carries the error code, the requested page and the server msg.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.live.bean.GfLiveInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveStateBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取直播列表
 */
public class LiveListTask extends Thread
{
    GfLiveInfo liveInfo;
    private Handler  handler = null;
    int what;

    public LiveListTask(GfLiveInfo liveInfo, Handler handler, int what)
    {
        this.handler = handler;
        this.what    = what;
        this.liveInfo = liveInfo;
    }

    @Override
    public void run()
    {
        // arg1 -100 marks "no reply" until the server answers. arg2 holds the page number that is
        // also sent as the page parameter, so the handler can match the result to its page.
        Message msg = handler.obtainMessage(what, -100, liveInfo.page);
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("page", msg.arg2);
        params.putInt("per_page", liveInfo.per_page);
        int get_option = 0;
        // get_option is 1 only while the filter list is empty, which asks the server for filter
        // options. After that, runs send 0 plus the chosen values.
        if (liveInfo.filter.isEmpty()) {
            get_option = 1;
        }
        params.putInt("get_option", get_option);
        // Each filter adds its own param_key with its selected id. With no filters the loop adds
        // nothing.
        for(FilterOptionInfo info : liveInfo.filter) {
            params.putString(info.param_key, info.sel_id);
        }
        JSONObject json_object = ApiRequester.requestJson(ApiUrls.getLiveUrl("gf_live"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json_object != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json_object, "error", 1);
            msg.obj = JsonBeanUtil.getString(json_object, "msg");
            if (msg.arg1 == 0) {
                liveInfo.total = JsonBeanUtil.getInt(json_object, "total_count");
                if (get_option == 1) {
                    // Filter options are read from this same reply with the "state" key. The state
                    // object then fills stateBean, which is created only if none exists.
                    liveInfo.setFilter(json_object, "state");
                    JSONObject json = JsonBeanUtil.getJsonObject(json_object, "state");
                    liveInfo.stateBean = liveInfo.stateBean == null ? new LiveStateBean() : liveInfo.stateBean;
                    JsonBeanUtil.populateFromJsonObject(json, liveInfo.stateBean);
                }
                // Ads, like the live items below, are appended to the existing lists and never
                // cleared here, so entries from earlier pages stay.
                JSONArray array = JsonBeanUtil.getJsonArray(json_object, "adver");
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject json = JsonBeanUtil.getJsonObjectAt(array, i);
                    AdInfo adInfo = new AdInfo();
                    // id and adver_url_id arrive as strings and are parsed to ints.
                    adInfo.setId(FormatUtils.parseInt(JsonBeanUtil.getString(json, "id")));
                    adInfo.setADVER_URL(JsonBeanUtil.getString(json, "adver_url"));
                    adInfo.setType(FormatUtils.parseInt(JsonBeanUtil.getString(json, "adver_url_id")));
                    adInfo.setPic(JsonBeanUtil.getString(json, "advertisement_pic"));
                    adInfo.setAdv_num(JsonBeanUtil.getString(json, "advertisement_number"));
                    adInfo.setTitle(JsonBeanUtil.getString(json, "adver_title"));
                    adInfo.setDatas(JsonBeanUtil.getJsonArray(json, "datas"));
                    liveInfo.adver.add(adInfo);
				}
                array = JsonBeanUtil.getJsonArray(json_object, "datas");
                size = array.length();
                for (int i = 0; i < size; i++) {
                    JSONObject json = JsonBeanUtil.getJsonObjectAt(array, i);
                    LiveBean bean = new LiveBean();
                    JsonBeanUtil.populateFromJsonObject(json, bean);
                    liveInfo.data.add(bean);
				}
			}
		}
        handler.sendMessage(msg);
    }
}

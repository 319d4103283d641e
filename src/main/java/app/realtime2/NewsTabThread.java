/*
 * Loads one page of a tab's news list, with adverts, on a background thread into the caller's
 * RTInfoTabInfo, then posts a message with the caller's what code and the page as arg2. The
 * request carries the tab section, an optional club, the paging values and the currently selected
 * filter values.
 */
package app.realtime2;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RTInfoTabInfo;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Load news list by tab information
 */
public class NewsTabThread extends Thread {

    RTInfoTabInfo tabInfo;
    private Handler handler;
    int what;

    public NewsTabThread(RTInfoTabInfo tabInfo, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.tabInfo = tabInfo;
    }

    @Override
    public void run() {
        Message message = handler.obtainMessage(what, 1, tabInfo.page);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("section", tabInfo.id);
        // club_id is sent only when it is set.
        if (tabInfo.club_id != null) {
            params.putString("club_id", tabInfo.club_id);
        }
        params.putInt("page", tabInfo.page);
        params.putInt("per_page", tabInfo.per_page);
        // get_option is 1 only while tabInfo.filter is empty.
        params.putInt("get_option", tabInfo.filter.size() == 0 ? 1 : 0);
        // Each filter adds one parameter named by its param_key, with its selected id as the
        // value.
        for (FilterOptionInfo op : tabInfo.filter)
            params.putString(op.param_key, op.sel_id);

        JSONObject jsonObj = ApiRequester.requestJson(ApiUrls.getClubNewsUrl("get_news"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jsonObj != null) {
            int error = JsonBeanUtil.getIntOrDefault(jsonObj, "error", 1);
            message.arg1 = error;
            message.obj = JsonBeanUtil.getString(jsonObj, "msg");
            if (error == 0) {
                // total is overwritten on every page, and tabInfo.data holds this page's items:
                // the fragment sets page 1 and appends later pages from it.
                tabInfo.total = JsonBeanUtil.getInt(jsonObj, "total_count");
                tabInfo.data.clear();
                JSONArray array = JsonBeanUtil.getJsonArray(jsonObj, "datas");
                for (int i = 0, length = array.length(); i < length; i++) {
                    JSONObject newsObj = JsonBeanUtil.getJsonObjectAt(array, i);
                    RealtimeInfoBean bean = new RealtimeInfoBean();
                    JsonBeanUtil.populateFromJsonObject(newsObj, bean);
                    // For news_type 1 or 884 the logo goes at the head of pics. For example, logo
                    // "a.jpg" and pics "b.jpg,c.jpg" give "a.jpg,b.jpg,c.jpg", and an empty pics
                    // gives "a.jpg,".
                    if (bean.news_type == 1 || bean.news_type == 884)
                        bean.pics = bean.news_logo + "," + bean.pics;
                    bean.show_line = 1;
                    tabInfo.data.add(bean);
                    // Only items with a non-null "statistics" object get statistics, a sector id,
                    // share text and a bottom menu. The share text is tabInfo.share_content
                    // followed by the item's value under the key named by tabInfo.share_key.
                    if (!newsObj.isNull("statistics")) {
                        bean.setStatisticBean(JsonBeanUtil.getJsonObject(newsObj, "statistics"));
                        bean.show_sector_id = FormatUtils.parseInt("8");
                        bean.share_content = tabInfo.share_content + JsonBeanUtil.getString(newsObj, tabInfo.share_key);
                        bean.getBottom_menu();
                    }
                }
                // Unlike data, adver is created if null and then appended to without clearing, so
                // adverts from earlier pages stay.
                tabInfo.adver = (tabInfo.adver == null ? new ArrayList<>() : tabInfo.adver);
                JSONArray adverArr = JsonBeanUtil.getJsonArray(jsonObj, "adver");
                for (int i = 0, len = adverArr.length(); i < len; i++) {
                    JSONObject obj = JsonBeanUtil.getJsonObjectAt(adverArr, i);
                    AdInfo info = new AdInfo();
                    info.json_str = obj.toString();
                    info.setId(FormatUtils.parseInt(JsonBeanUtil.getString(obj, "id")));
                    info.setADVER_URL(JsonBeanUtil.getString(obj, "adver_url"));
                    info.setType(FormatUtils.parseInt(JsonBeanUtil.getString(obj, "adver_url_id")));
                    info.setPic(JsonBeanUtil.getString(obj, "advertisement_pic"));
                    info.setAdv_num(JsonBeanUtil.getString(obj, "advertisement_number"));
                    info.setTitle(JsonBeanUtil.getString(obj, "adver_title"));
                    info.setDatas(JsonBeanUtil.getJsonArray(obj, "datas"));
                    tabInfo.adver.add(info);
                }
            }
        }
        // arg1 stays 1 when no response arrives.
        handler.sendMessage(message);
    }
}

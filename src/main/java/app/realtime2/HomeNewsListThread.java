/*
 * Fetches the home news feed on a background thread, fills the caller's HomeRTInfo with sector
 * groups and adverts, and then posts a message with the caller's what code. homeInfo is filled
 * before the message is sent, so the handler can read it on receipt.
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
import cn.pelranor.zsyl.qmdd.realtime_info.bean.HomeRTInfo;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.HomeRealTimeInfoItem;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Load home information list
 */
public class HomeNewsListThread extends Thread {

    private Handler handler;
    int what;

    HomeRTInfo homeInfo;

    public HomeNewsListThread(HomeRTInfo homeInfo, Handler handler, int what) {
        this.homeInfo = homeInfo;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // arg1 stays 1 if no response arrives; otherwise it becomes the server error code and obj
        // the msg.
        Message message = handler.obtainMessage(what, 1, 1);
        SecureRequestParams params = new SecureRequestParams();

        JSONObject jsonObj = ApiRequester.requestJson(ApiUrls.getNewsUrl("get_news_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jsonObj != null) {
            int error = JsonBeanUtil.getIntOrDefault(jsonObj, "error", 1);
            message.arg1 = error;
            message.obj = JsonBeanUtil.getString(jsonObj, "msg");
            // Groups and adverts are appended to homeInfo.datas and homeInfo.adver without
            // clearing them, so a reused HomeRTInfo keeps earlier results.
            if (error == 0) {
                JSONArray modArr = JsonBeanUtil.getJsonArray(jsonObj, "datas");
                for (int i = 0, length = modArr.length(); i < length; i++) {
                    JSONObject modObj = JsonBeanUtil.getJsonObjectAt(modArr, i);
                    JSONArray sec_datas = JsonBeanUtil.getJsonArray(modObj, "sector_datas");
                    // A sector whose sector_datas is empty adds no group.
                    if (sec_datas.length() > 0) {
                        int sector_id = JsonBeanUtil.getIntOrDefault(modObj, "sector_id", 0);
                        String sector_name = JsonBeanUtil.getString(modObj, "sector_name");
                        HomeRealTimeInfoItem item = new HomeRealTimeInfoItem();
                        item.id = sector_id;
                        item.name = sector_name;
                        for (int j = 0, len = sec_datas.length(); j < len; j++) {
                            JSONObject newsObj = JsonBeanUtil.getJsonObjectAt(sec_datas, j);
                            RealtimeInfoBean bean = new RealtimeInfoBean();
                            JsonBeanUtil.populateFromJsonObject(newsObj, bean);
                            // sector_id and sector_name are copied from the enclosing sector after
                            // population, so they override any same-named fields in the item.
                            bean.sector_id = sector_id;
                            bean.sector_name = sector_name;
                            // Every item but the last of a sector gets show_line 1; with three
                            // items the values are 1, 1, 0.
                            bean.show_line = j < len - 1 ? 1 : 0;
                            // club_name is blanked after population, overriding any value from the
                            // JSON.
                            bean.club_name = "";
                            item.datas.add(bean);
                        }
                        homeInfo.datas.add(item);
                    }
                }
                JSONArray adverArr = JsonBeanUtil.getJsonArray(jsonObj, "adver");
                for (int i = 0, len = adverArr.length(); i < len; i++) {
                    JSONObject obj = JsonBeanUtil.getJsonObjectAt(adverArr, i);
                    AdInfo info = new AdInfo();
                    // The raw advert JSON text is kept alongside the parsed fields.
                    info.json_str = obj.toString();
                    // id and adver_url_id arrive as strings and are parsed to ints with
                    // FormatUtils.parseInt.
                    info.setId(FormatUtils.parseInt(JsonBeanUtil.getString(obj, "id")));
                    info.setADVER_URL(JsonBeanUtil.getString(obj, "adver_url"));
                    info.setType(FormatUtils.parseInt(JsonBeanUtil.getString(obj, "adver_url_id")));
                    info.setPic(JsonBeanUtil.getString(obj, "advertisement_pic"));
                    info.setAdv_num(JsonBeanUtil.getString(obj, "advertisement_number"));
                    info.setTitle(JsonBeanUtil.getString(obj, "adver_title"));
                    info.setDatas(JsonBeanUtil.getJsonArray(obj, "datas"));
                    homeInfo.adver.add(info);
                }
            }
        }
        handler.sendMessage(message);
    }
}

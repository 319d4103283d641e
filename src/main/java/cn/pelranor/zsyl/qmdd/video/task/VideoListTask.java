/*
 * Runs on its own thread and makes one blocking request for the category list, signed with the
 * stored login id and key. Only when the reply's error is 0 does it rebuild info.type_datas and
 * info.type_to, filling each recommend tab from the reply's top-level total, ads and videos. In
 * every case it ends by posting one message to the handler. The lists in info are changed on this
 * worker thread, so the receiver should read them only after that message arrives.
 */
package cn.pelranor.zsyl.qmdd.video.task;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.video.bean.VideoBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoInfo;
import cn.pelranor.zsyl.qmdd.video.bean.VideoTabInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the video categories (Gf_video_list, get_type 1) into info.type_datas, and the ones that
 * are no recommend tab into info.type_to; a recommend tab takes the reply's ads and videos.
 * Posts what, arg1 = error, obj = the server message on success, else null.
 */
public class VideoListTask extends Thread {
    VideoInfo info;
    private Handler handler;
    int what;

    public VideoListTask(VideoInfo info, Handler handler, int what) {
        this.info = info;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("get_type", 1);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getVideoUrl("Gf_video_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // A reply without an error field yields 1 and counts as a failure.
        int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        String result = JsonBeanUtil.getString(json, "msg");
        if (error == 0) {
            // Both lists are cleared only on success, so a failed load leaves the previous
            // categories in place.
            info.type_datas.clear();
            info.type_to.clear();
            JSONArray array = JsonBeanUtil.getJsonArray(json, "type_datas");
            for (int i = 0; i < array.length(); i++) {
                VideoTabInfo tab = new VideoTabInfo();
                JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(array, i), tab);
                if (tab.is_recomment == 1) {
                    // The reply's total_count, adver and datas belong to the recommend tab. If
                    // several tabs have is_recomment 1, each gets the same total and its own new
                    // AdInfo and VideoBean objects.
                    tab.total = JsonBeanUtil.getInt(json, "total_count");
                    JSONArray ads = JsonBeanUtil.getJsonArray(json, "adver");
                    for (int j = 0; j < ads.length(); j++) {
                        JSONObject item = JsonBeanUtil.getJsonObjectAt(ads, j);
                        AdInfo adver = new AdInfo();
                        // The ad id and adver_url_id come as strings and are turned into ints by
                        // FormatUtils.parseInt.
                        adver.setId(FormatUtils.parseInt(JsonBeanUtil.getString(item, "id")));
                        adver.setADVER_URL(JsonBeanUtil.getString(item, "adver_url"));
                        adver.setType(FormatUtils.parseInt(JsonBeanUtil.getString(item, "adver_url_id")));
                        adver.setPic(JsonBeanUtil.getString(item, "advertisement_pic"));
                        adver.setAdv_num(JsonBeanUtil.getString(item, "advertisement_number"));
                        adver.setTitle(JsonBeanUtil.getString(item, "adver_title"));
                        adver.setDatas(JsonBeanUtil.getJsonArray(item, "datas"));
                        tab.adver.add(adver);
                    }
                    JSONArray videos = JsonBeanUtil.getJsonArray(json, "datas");
                    for (int j = 0; j < videos.length(); j++) {
                        VideoBean video = new VideoBean();
                        JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(videos, j), video);
                        tab.data.add(video);
                    }
                } else {
                    // Only tabs that are not recommend tabs go to type_to.
                    info.type_to.add(tab);
                }
                // Every tab goes to type_datas, so type_datas keeps the server's order.
                info.type_datas.add(tab);
            }
        }
        // arg1 carries the error code, and obj carries the server message only on success.
        handler.sendMessage(handler.obtainMessage(what, error, 1, error == 0 ? result : null));
    }
}

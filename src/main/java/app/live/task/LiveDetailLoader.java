/*
 * Loads a live channel's details from the "live_detail" endpoint on a worker thread, writes them
 * into the caller's model and posts one message to the handler. Built with a LiveDetailInfo, run
 * also asks for tabs and the statistics menu, and applyDetail rebuilds the full detail model
 * (bottom bar, state, speeds, programs, ads, share map) and then starts three follow-up tasks on
 * it. Built with a home list view holder, run refreshes only that row's data_json through
 * applyHomeData. The message starts with arg1 = 1, and arg1 takes the server error code once a
 * response arrives.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.adapter.HomeLatestAdapter;
import cn.pelranor.zsyl.qmdd.bean.HomeLatestJson;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.common.bean.StatisticsUtil;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveItemBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveStateBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveWatermark;
import cn.pelranor.zsyl.qmdd.live.bean.TCVDefinitionBean;
import cn.pelranor.zsyl.qmdd.live.bean.TCVSpeedBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveDetailLoader extends Thread {
    Handler handler;
    LiveDetailInfo detailInfo;
    HomeLatestAdapter.LatestViewHolder viewHolder;
    int what;

    public LiveDetailLoader(LiveDetailInfo tcInfo, Handler h, int what) {
        this.handler = h;
        this.what = what;
        this.detailInfo = tcInfo;
    }

    public LiveDetailLoader(HomeLatestAdapter.LatestViewHolder holder, Handler h, int what) {
        this.handler = h;
        this.what = what;
        this.viewHolder = holder;
    }

    /**
     * Copies a successful response into detailInfo. bottom_bean, speed_data, envelopesinfo,
     * notifyInfo, datas, adv and recommend_adver are used without null checks, so they must
     * already exist; stateBean, bean and watermark are created here when missing.
     */
    private void applyDetail(JSONObject json) {
        JSONObject obj = JsonBeanUtil.getJsonObject(json, "datas");
        JsonBeanUtil.populateFromJsonObject(obj, this.detailInfo.bottom_bean);
        // These fields are set after the bulk populate: liked is forced to 0 whatever the response
        // holds, and news_time and clicks_num come from the differently named keys info_date and
        // clicked.
        this.detailInfo.bottom_bean.liked = 0;
        this.detailInfo.bottom_bean.news_time = JsonBeanUtil.getString(obj, "info_date");
        this.detailInfo.bottom_bean.clicks_num = JsonBeanUtil.getInt(obj, "clicked");
        // The fixed value 5 matches the one run passes to StatisticsUtil.getMenuVer.
        this.detailInfo.bottom_bean.show_sector_id = FormatUtils.parseInt("5");
        this.detailInfo.bottom_bean.getBottom_menu();
        LiveStateBean liveStateBean = this.detailInfo.stateBean;
        LiveDetailInfo liveDetailInfo = this.detailInfo;
        // Keeps the existing stateBean, or creates one so the populate below has a target.
        if (liveDetailInfo.stateBean == null) {
            liveStateBean = new LiveStateBean();
        }
        liveDetailInfo.stateBean = liveStateBean;
        JSONObject sobj = JsonBeanUtil.getJsonObject(json, "state");
        JsonBeanUtil.populateFromJsonObject(sobj, this.detailInfo.stateBean);
        // The user's saved playback speed, read locally under "video_speed", with 0.0f as the
        // default. A value that matches no server speed leaves speed_pos at the server's value.
        float speed = FormatUtils.parseFloatOrDefault(ChatDao.loadJsonBaseByTag(null, AppState.userId, "video_speed", ""), 0.0f);
        this.detailInfo.speed_pos = JsonBeanUtil.getInt(json, "speed_pos");
        this.detailInfo.speed_data.clear();
        JSONArray sarray = JsonBeanUtil.getJsonArray(json, "speed_data");
        int slen = sarray.length();
        for (int scount = 0; scount < slen; scount++) {
            JSONObject sbase = JsonBeanUtil.getJsonObjectAt(sarray, scount);
            TCVSpeedBean percentBean = new TCVSpeedBean();
            JsonBeanUtil.populateFromJsonObject(sbase, percentBean);
            percentBean.value = JsonBeanUtil.getString(sbase, "show_name");
            // A missing speed falls back to 1.0f.
            percentBean.speed = FormatUtils.parseFloatOrDefault(JsonBeanUtil.getString(sbase, "speed"), 1.0f);
            this.detailInfo.speed_data.add(percentBean);
            // This is exact float equality, and later matches win. Example: saved 1.5 and speeds
            // [1.0, 1.5, 2.0] give speed_pos 1.
            if (speed == percentBean.speed) {
                this.detailInfo.speed_pos = scount;
            }
        }
        // Ties the envelope info to this live id before EnvelopesTask is started at the end.
        this.detailInfo.envelopesinfo.live_id = this.detailInfo.id;
        LiveDetailBean liveDetailBean = this.detailInfo.bean;
        LiveDetailInfo liveDetailInfo2 = this.detailInfo;
        if (liveDetailInfo2.bean == null) {
            liveDetailBean = new LiveDetailBean();
        }
        liveDetailInfo2.bean = liveDetailBean;
        // bean is filled from the same "datas" object as bottom_bean.
        JsonBeanUtil.populateFromJsonObject(obj, this.detailInfo.bean);
        // A watermark object is created only when the response has a non-empty w_pic. Otherwise an
        // existing watermark gets w_pic blanked, so an earlier picture is not kept.
        if (JsonBeanUtil.getString(obj, "w_pic").length() > 0) {
            LiveWatermark watermark = this.detailInfo.bean.watermark;
            LiveDetailBean liveDetailBean2 = this.detailInfo.bean;
            if (this.detailInfo.bean.watermark == null) {
                watermark = new LiveWatermark();
            }
            liveDetailBean2.watermark = watermark;
            this.detailInfo.bean.watermark.w_pic = "";
            JsonBeanUtil.populateFromJsonObject(obj, this.detailInfo.bean.watermark);
        } else if (this.detailInfo.bean.watermark != null) {
            this.detailInfo.bean.watermark.w_pic = "";
        }
        // Copies the program chosen by the server, so the next request (detail mode of run) sends
        // it back as live_program_id.
        this.detailInfo.program_id = this.detailInfo.bean.program_id;
        JSONArray array = JsonBeanUtil.getJsonArray(json, "program");
        ArrayList<LiveItemBean> programItems = new ArrayList<>();
        // Stays null unless some program's id matches bean.program_id.
        this.detailInfo.bean.definition_data = null;
        int count = 0;
        int len = array.length();
        while (count < len) {
            JSONObject sobj2 = JsonBeanUtil.getJsonObjectAt(array, count);
            LiveItemBean liveItemBean = new LiveItemBean();
            JsonBeanUtil.populateFromJsonObject(sobj2, liveItemBean);
            // date and hour are both derived from program_time, with the formatter_ymd_cn pattern
            // and DateTimeUtils.timeFormat.
            liveItemBean.date = DateTimeUtils.formatDateWithPattern(liveItemBean.program_time, DateTimeUtils.getCurrentContext().getString(R.string.formatter_ymd_cn));
            liveItemBean.hour = DateTimeUtils.formatTimeWith(liveItemBean.program_time, DateTimeUtils.timeFormat);
            // Every program item shows the channel logo.
            liveItemBean.logo = this.detailInfo.bean.logo;
            liveItemBean.definition_pos = JsonBeanUtil.getInt(sobj2, "definition_pos");
            liveItemBean.definition_data.clear();
            JSONArray darray = JsonBeanUtil.getJsonArray(sobj2, "definition_data");
            int dlen = darray.length();
            for (int dcount = 0; dcount < dlen; dcount++) {
                JSONObject dbase = JsonBeanUtil.getJsonObjectAt(darray, dcount);
                TCVDefinitionBean definitionBean = new TCVDefinitionBean();
                JsonBeanUtil.populateFromJsonObject(dbase, definitionBean);
                liveItemBean.definition_data.add(definitionBean);
            }
            programItems.add(liveItemBean);
            // bean.program_id must be non-null here. On a match, show_pos records the item's index
            // and bean takes that item's times, IM key, playback url, style and definitions; bean
            // and item then share the same definition_data list.
            if (this.detailInfo.bean.program_id.equals(liveItemBean.id)) {
                this.detailInfo.show_pos = count;
                this.detailInfo.bean.program_start_time = liveItemBean.program_time;
                this.detailInfo.bean.program_end_time = liveItemBean.program_end_time;
                this.detailInfo.bean.live_im_key = liveItemBean.live_im_key;
                this.detailInfo.bean.playback_url = liveItemBean.playback_url;
                this.detailInfo.bean.live_style = liveItemBean.live_style;
                this.detailInfo.bean.definition_data = liveItemBean.definition_data;
                this.detailInfo.bean.definition_pos = liveItemBean.definition_pos;
            }
            // run clears program_tag_time before each request. So the first item whose start (else
            // end) time gives a negative diffMillis against null sets it through the else-if
            // branches. Later items then take the first branch and replace it only with a time
            // that also compares positive against the current tag.
            String tag_time = this.detailInfo.program_tag_time;
            if (tag_time != null && DateUtil.diffMillis(tag_time, null) <= 0) {
                if (DateUtil.diffMillis(liveItemBean.program_time, null) < 0 && DateUtil.diffMillis(liveItemBean.program_time, this.detailInfo.program_tag_time) > 0) {
                    this.detailInfo.program_tag_time = liveItemBean.program_time;
                } else if (DateUtil.diffMillis(liveItemBean.program_end_time, null) < 0 && DateUtil.diffMillis(liveItemBean.program_end_time, this.detailInfo.program_tag_time) > 0) {
                    this.detailInfo.program_tag_time = liveItemBean.program_end_time;
                }
            } else if (DateUtil.diffMillis(liveItemBean.program_time, null) < 0) {
                this.detailInfo.program_tag_time = liveItemBean.program_time;
            } else if (DateUtil.diffMillis(liveItemBean.program_end_time, null) < 0) {
                this.detailInfo.program_tag_time = liveItemBean.program_end_time;
            }
            count++;
        }
        // The list is cleared and refilled in place, after all items are built, so holders of the
        // same list object see the new programs.
        this.detailInfo.datas.clear();
        this.detailInfo.datas.addAll(programItems);
        // Ad timing and size come from the "adver" object, and adv is rebuilt from its
        // advertisements.
        JSONObject advo = JsonBeanUtil.getJsonObject(json, "adver");
        this.detailInfo.show_time = JsonBeanUtil.getInt(advo, "show_time");
        this.detailInfo.wait_time = JsonBeanUtil.getInt(advo, "wait_time");
        this.detailInfo.adv_with = JsonBeanUtil.getInt(advo, "adv_with");
        this.detailInfo.adv_height = JsonBeanUtil.getInt(advo, "adv_height");
        this.detailInfo.adv.clear();
        JSONArray varray = JsonBeanUtil.getJsonArray(advo, "advertisements");
        int vlen = varray.length();
        for (int vcount = 0; vcount < vlen; vcount++) {
            JSONObject tarray = JsonBeanUtil.getJsonObjectAt(varray, vcount);
            AdInfo adInfo = new AdInfo();
            JsonBeanUtil.populateFromJsonObject(tarray, adInfo);
            // Each ad also gets its own nested "datas" array.
            adInfo.setDatas(JsonBeanUtil.getJsonArray(tarray, "datas"));
            this.detailInfo.adv.add(adInfo);
        }
        // Recommended ads are parsed the same way from "recommend_adver", without size fields.
        JSONObject ra_advo = JsonBeanUtil.getJsonObject(json, "recommend_adver");
        this.detailInfo.ra_show_time = JsonBeanUtil.getInt(ra_advo, "show_time");
        this.detailInfo.ra_wait_time = JsonBeanUtil.getInt(ra_advo, "wait_time");
        JSONArray rarray = JsonBeanUtil.getJsonArray(ra_advo, "advertisements");
        this.detailInfo.recommend_adver.clear();
        int rlen = rarray.length();
        for (int rcount = 0; rcount < rlen; rcount++) {
            JSONObject rsobj = JsonBeanUtil.getJsonObjectAt(rarray, rcount);
            AdInfo radInfo = new AdInfo();
            JsonBeanUtil.populateFromJsonObject(rsobj, radInfo);
            radInfo.setDatas(JsonBeanUtil.getJsonArray(rsobj, "datas"));
            this.detailInfo.recommend_adver.add(radInfo);
        }
        JSONObject enter_data = JsonBeanUtil.getJsonObject(json, "enter_data");
        JsonBeanUtil.populateFromJsonObject(enter_data, this.detailInfo.notifyInfo);
        // The share and report map is built from fields populated above, so this must stay after
        // bottom_bean and bean are filled. project_id is stored as a string.
        this.detailInfo.bottom_bean.map.put("type_id", this.detailInfo.bottom_bean.share_type);
        this.detailInfo.bottom_bean.map.put("report_type_id", this.detailInfo.bottom_bean.report_type);
        this.detailInfo.bottom_bean.map.put("title", this.detailInfo.bean.title);
        this.detailInfo.bottom_bean.map.put("content", this.detailInfo.bottom_bean.share_content);
        this.detailInfo.bottom_bean.map.put("pic", this.detailInfo.bean.logo);
        this.detailInfo.bottom_bean.map.put("project_id", String.valueOf(this.detailInfo.project_id));
        this.detailInfo.bottom_bean.map.put("id", this.detailInfo.id);
        this.detailInfo.bottom_bean.map.put("club_id", this.detailInfo.bottom_bean.club_id);
        // The three follow-up tasks get a null handler and what 0, and start only after detailInfo
        // is fully filled, since they are handed the filled objects.
        new LiveSignTask(this.detailInfo, null, 0).start();
        new LiveDetailLoader2(this.detailInfo, null, 0).start();
        new EnvelopesTask(this.detailInfo.envelopesinfo, null, 0).start();
    }

    /**
     * Refreshes the home row's data_json from the response. viewHolder.item.data_json must be
     * non-null.
     */
    private void applyHomeData(JSONObject json) {
        // Bulk-populates data_json from "datas". The explicit reads below then override fields,
        // some from differently named keys such as program_title and program_start_time.
        JSONObject obj = JsonBeanUtil.getJsonObject(json, "datas");
        JsonBeanUtil.populateFromJsonObject(obj, this.viewHolder.item.data_json);
        LiveWatermark liveWatermark = this.viewHolder.item.data_json.watermark;
        // Same watermark handling as applyDetail: create and fill it only for a non-empty w_pic,
        // otherwise blank an existing one.
        if (JsonBeanUtil.getString(obj, "w_pic").length() > 0) {
            HomeLatestJson homeLatestJson = this.viewHolder.item.data_json;
            if (this.viewHolder.item.data_json.watermark == null) {
                liveWatermark = new LiveWatermark();
            }
            homeLatestJson.watermark = liveWatermark;
            this.viewHolder.item.data_json.watermark.w_pic = "";
            JsonBeanUtil.populateFromJsonObject(obj, this.viewHolder.item.data_json.watermark);
        } else if (this.viewHolder.item.data_json.watermark != null) {
            this.viewHolder.item.data_json.watermark.w_pic = "";
        }
        this.viewHolder.item.data_json.pay = JsonBeanUtil.getInt(obj, "pay");
        this.viewHolder.item.data_json.t_duration = JsonBeanUtil.getInt(obj, "t_duration");
        this.viewHolder.item.data_json.user_watch_last_time = JsonBeanUtil.getInt(obj, "user_watch_last_time");
        this.viewHolder.item.data_json.user_watch_live_time = JsonBeanUtil.getInt(obj, "user_watch_live_time");
        this.viewHolder.item.data_json.line_show = JsonBeanUtil.getInt(obj, "line_show");
        // show_live is reset to false on every refresh.
        this.viewHolder.item.data_json.show_live = false;
        JSONObject state = JsonBeanUtil.getJsonObject(json, "state");
        // These notices come from "state", and comment_close comes from "enter_data", not from
        // "datas".
        this.viewHolder.item.data_json.no_source_notice = JsonBeanUtil.getString(state, "no_source_notice");
        this.viewHolder.item.data_json.no_program_now = JsonBeanUtil.getString(state, "no_program_now");
        this.viewHolder.item.data_json.live_downtime = JsonBeanUtil.getString(state, "live_downtime");
        this.viewHolder.item.data_json.live_source_hls_h = JsonBeanUtil.getString(obj, "live_source_hls_h");
        this.viewHolder.item.data_json.live_source_flv_h = JsonBeanUtil.getString(obj, "live_source_flv_h");
        this.viewHolder.item.data_json.push_stream_type = JsonBeanUtil.getInt(obj, "push_stream_type");
        this.viewHolder.item.data_json.program_id = JsonBeanUtil.getString(obj, "program_id");
        this.viewHolder.item.data_json.program_name = JsonBeanUtil.getString(obj, "program_title");
        this.viewHolder.item.data_json.live_start = JsonBeanUtil.getString(obj, "program_start_time");
        this.viewHolder.item.data_json.live_end = JsonBeanUtil.getString(obj, "program_end_time");
        JSONObject enter_data = JsonBeanUtil.getJsonObject(json, "enter_data");
        this.viewHolder.item.data_json.comment_close = JsonBeanUtil.getString(enter_data, "comment_close");
        JSONArray program = JsonBeanUtil.getJsonArray(json, "program");
        // Keyed by program_time. It is created on first use and cleared on each refresh, so only
        // this response's programs remain.
        if (this.viewHolder.item.data_json.live_program == null) {
            this.viewHolder.item.data_json.live_program = new HashMap<>();
        }
        this.viewHolder.item.data_json.live_program.clear();
        int plen = program.length();
        for (int i = 0; i < plen; i++) {
            JSONObject jo = JsonBeanUtil.getJsonObjectAt(program, i);
            LiveItemBean ib = new LiveItemBean();
            JsonBeanUtil.populateFromJsonObject(jo, ib);
            // Only programs for which isAfter(program_time, null) holds are stored. Two programs
            // with the same program_time keep the later one.
            if (DateUtil.isAfter(ib.program_time, null)) {
                this.viewHolder.item.data_json.live_program.put(ib.program_time, ib);
            }
            // program_id was just set from "datas", so the matching program's times replace the
            // live_start and live_end read above.
            if (this.viewHolder.item.data_json.program_id.equals(ib.id)) {
                this.viewHolder.item.data_json.playback_url = ib.playback_url;
                this.viewHolder.item.data_json.live_style = ib.live_style;
                this.viewHolder.item.data_json.video_duration = ib.video_duration;
                this.viewHolder.item.data_json.live_start = ib.program_time;
                this.viewHolder.item.data_json.live_end = ib.program_end_time;
            }
        }
    }

    @Override
    public void run() {
        JSONObject json;
        // arg1 starts at 1 with a null obj, so a rejected row or a null response is reported as
        // failure.
        Message msg = this.handler.obtainMessage(this.what, 1, 1);
        SecureRequestParams map = new SecureRequestParams();
        // Home rows with no item, or with a data_type_id other than "5", are answered at once
        // without a request; data_type_id must be non-null.
        if (this.viewHolder != null && (this.viewHolder.item == null || !this.viewHolder.item.data_type_id.equals("5"))) {
            this.handler.sendMessage(msg);
            return;
        }
        if (this.viewHolder != null) {
            map.putString("live_id", this.viewHolder.item.data_id);
            map.putInt("reget", 1);
            // live_reload is a one-shot flag: it is cleared here and, when set, pins this request
            // to the row's current program.
            if (this.viewHolder.item.live_reload) {
                this.viewHolder.item.live_reload = false;
                map.putString("live_program_id", this.viewHolder.item.data_json.program_id);
            }
        } else {
            // Cleared so applyDetail recomputes the tag time from this response alone.
            this.detailInfo.program_tag_time = null;
            map.putInt("getTab", 1);
            map.putString("live_id", this.detailInfo.id);
            map.putString("live_program_id", this.detailInfo.program_id);
            map.putString("statistics_menu_ver", StatisticsUtil.getMenuVer(FormatUtils.parseInt("5")));
        }
        JSONObject response = ApiRequester.requestJson(ApiUrls.getLiveUrl("live_detail"), map.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (response != null) {
            // A missing "error" key counts as 1.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(response, "error", 1);
            msg.obj = JsonBeanUtil.getString(response, "msg");
            if (msg.arg1 == 0) {
                if (this.detailInfo != null) {
                    // json is response in both branches. The statistics menu is stored only when the
                    // response has one.
                    if (response.isNull("statistics_menu")) {
                        json = response;
                    } else {
                        json = response;
                        StatisticsUtil.setMenu(JsonBeanUtil.getJsonArray(response, "statistics_menu"));
                    }
                    // Tabs and tabs_id are replaced only when the response has "tabs"; otherwise
                    // the previous ones stay.
                    if (!json.isNull("tabs")) {
                        this.detailInfo.tabs.clear();
                        JSONArray array = JsonBeanUtil.getJsonArray(json, "tabs");
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject jo = JsonBeanUtil.getJsonObjectAt(array, i);
                            SimpleBean sb = new SimpleBean();
                            JsonBeanUtil.populateFromJsonObject(jo, sb);
                            this.detailInfo.tabs.add(sb);
                        }
                        this.detailInfo.tabs_id = JsonBeanUtil.getString(json, "tabs_id");
                    }
                    applyDetail(json);
                }
                if (this.viewHolder != null) {
                    applyHomeData(response);
                    // On success in row mode, obj becomes the view holder; in detail mode obj
                    // stays the server message.
                    msg.obj = this.viewHolder;
                }
            }
        }
        this.handler.sendMessage(msg);
    }
}

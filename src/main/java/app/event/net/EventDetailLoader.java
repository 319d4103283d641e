/*
 * Loads one activity's details on a background thread, fills a caller-owned EventDetailInfo, then
 * notifies a Handler. A successful reply may refresh the shared statistics menu. The datas object
 * is then copied into the bean and several derived fields are set: location, organizer and rule
 * lists, five fixed menu entries, and a share map. Any error code or missing reply leaves the bean
 * unchanged and only passes on the code and message.
 */
package app.event.net;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.common.bean.StatisticsUtil;
import cn.pelranor.zsyl.qmdd.event.bean.EventDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventDetailLoader extends Thread {
    private Handler handler;
    String activityId;
    EventDetailInfo detailInfo;
    int msgWhat;

    public EventDetailLoader(String activityId, EventDetailInfo detailInfo, Handler msghandler, int what) {
        this.handler = msghandler;
        this.activityId = activityId;
        this.detailInfo = detailInfo;
        this.msgWhat = what;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
        Message msgResult = this.handler.obtainMessage(this.msgWhat, 1, 1, msg);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("activity_id", this.activityId);
        // Sends the statistics menu version kept for sector 2; a non-null statistics_menu in a
        // successful reply is passed to StatisticsUtil.setMenu below.
        params.putString("statistics_menu_ver", StatisticsUtil.getMenuVer(FormatUtils.parseInt("2")));
        JSONObject data = ApiRequester.requestJson(ApiUrls.getActivityUrl("get_activity_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (data != null) {
            msgResult.arg1 = JsonBeanUtil.getIntOrDefault(data, "error", 1);
            msgResult.obj = JsonBeanUtil.getString(data, "msg");
            if (msgResult.arg1 == 0) {
                // isNull is true both for an absent key and for a JSON null, so setMenu is reached
                // only when the key holds a value.
                if (!data.isNull("statistics_menu")) {
                    JSONArray menu = JsonBeanUtil.getJsonArray(data, "statistics_menu");
                    StatisticsUtil.setMenu(menu);
                }
                JSONObject item = JsonBeanUtil.getJsonObject(data, "datas");
                JsonBeanUtil.populateFromJsonObject(item, this.detailInfo);
                // These three values come from keys whose names differ from the bean fields, so
                // they are copied by hand after the bulk populate.
                this.detailInfo.subscribed = JsonBeanUtil.getInt(item, "is_subscribe");
                this.detailInfo.clicks_num = JsonBeanUtil.getInt(item, "clicks");
                this.detailInfo.news_time = JsonBeanUtil.getString(item, "state_time");
                this.detailInfo.show_sector_id = FormatUtils.parseInt("2");
                this.detailInfo.getBottom_menu();
                // Copies the activity-specific club fields into the generic club fields, and takes
                // id from the requested activity id rather than from the reply.
                this.detailInfo.club_id = this.detailInfo.activity_club_id;
                this.detailInfo.club_name = this.detailInfo.activity_club_name;
                this.detailInfo.id = this.activityId;
                // activity_point holds "lat,lng"
                String[] pos = this.detailInfo.activity_point.split(",");
                // A point with no comma, such as an empty string, splits into one element and
                // leaves lat and lng unchanged. "22.5,113.9" gives lat "22.5" and lng "113.9". Any
                // parts after the second are ignored.
                if (pos.length > 1) {
                    this.detailInfo.lat = pos[0];
                    this.detailInfo.lng = pos[1];
                }
                JSONArray organizational = JsonBeanUtil.getJsonArray(item, "organizational");
                // Rows are appended to the bean's lists, not replaced, so each load expects a bean
                // whose lists start empty.
                if (organizational != null && organizational.length() > 0) {
                    for (int i = 0; i < organizational.length(); i++) {
                        JSONObject itemDetails = JsonBeanUtil.getJsonObjectAt(organizational, i);
                        SimpleBean sb = new SimpleBean();
                        // An organizer's type becomes the label and its name becomes the text.
                        sb.name = JsonBeanUtil.getString(itemDetails, "type");
                        sb.content = JsonBeanUtil.getString(itemDetails, "name");
                        this.detailInfo.organizational.add(sb);
                    }
                }
                JSONArray rule = JsonBeanUtil.getJsonArray(item, "game_rule");
                if (rule != null && rule.length() > 0) {
                    for (int i = 0; i < rule.length(); i++) {
                        JSONObject itemDetails = JsonBeanUtil.getJsonObjectAt(rule, i);
                        SimpleBean sb = new SimpleBean();
                        // A rule's title becomes the label and its url is stored as the content.
                        sb.name = JsonBeanUtil.getString(itemDetails, "title");
                        sb.content = JsonBeanUtil.getString(itemDetails, "url");
                        this.detailInfo.rule.add(sb);
                    }
                }
                // Five entries with ids 1, 2, 3, 4 and 8 are appended on every success, whatever
                // the reply contains.
                this.detailInfo.menu_datas.add(new SimpleBean("1", QmddApplication.context.getString(R.string.event_title), ""));
                this.detailInfo.menu_datas.add(new SimpleBean("2", QmddApplication.context.getString(R.string.game_baoming), ""));
                this.detailInfo.menu_datas.add(new SimpleBean("3", QmddApplication.context.getString(R.string.game_zhibo), ""));
                this.detailInfo.menu_datas.add(new SimpleBean("4", QmddApplication.context.getString(R.string.game_dongtai), ""));
                this.detailInfo.menu_datas.add(new SimpleBean("8", QmddApplication.context.getString(R.string.livedetail_mall), ""));
                // The map gathers the share and report values from the filled bean. time is always
                // empty, show_hb is always "1", and collect is the subscription flag as text, so
                // subscribed 1 gives "1".
                this.detailInfo.map.put("title", this.detailInfo.activity_title);
                this.detailInfo.map.put("content", this.detailInfo.share_content);
                this.detailInfo.map.put("pic", this.detailInfo.activity_small_pic);
                this.detailInfo.map.put("club_id", this.detailInfo.activity_club_id);
                this.detailInfo.map.put("type_id", String.valueOf(this.detailInfo.share_type));
                this.detailInfo.map.put("report_type_id", String.valueOf(this.detailInfo.report_type));
                this.detailInfo.map.put("id", this.detailInfo.id);
                this.detailInfo.map.put("time", "");
                this.detailInfo.map.put("collect", String.valueOf(this.detailInfo.subscribed));
                this.detailInfo.map.put("show_hb", "1");
            }
        }
        this.handler.sendMessage(msgResult);
    }
}

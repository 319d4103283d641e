/*
 * Fetches a training's detail on a background thread and prepares a TrainDetailInfo for display.
 * It copies fields from the response, splits out the coordinates, and builds the organiser and
 * rule lists, a tab menu and a map of share parameters. run() sends the train id and a statistics
 * menu version, fills the bean only when error is 0, and ends by sending one Message to the
 * handler. The lists on the bean are appended to, not cleared, so reusing a bean for a second run
 * duplicates their entries.
 */
package app.train.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.DetailBottomBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.common.bean.StatisticsUtil;
import cn.pelranor.zsyl.qmdd.train.bean.TrainDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainDetailTask extends Thread {
    private Handler handler;
    TrainDetailInfo detailInfo;
    int messageWhat;
    String trainId;

    public TrainDetailTask(String trainId, TrainDetailInfo detailInfo, Handler handler, int messageWhat) {
        this.handler = handler;
        this.trainId = trainId;
        this.detailInfo = detailInfo;
        this.messageWhat = messageWhat;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
        Message msag = this.handler.obtainMessage(this.messageWhat, 1, 1, msg);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("train_id", this.trainId);
        // FormatUtils.parseInt("3") yields 3, the same sector number later stored in
        // show_sector_id, so the menu version requested and the sector recorded agree.
        params.putString("statistics_menu_ver", StatisticsUtil.getMenuVer(FormatUtils.parseInt("3")));
        JSONObject root = ApiRequester.requestJson(ApiUrls.getTrainUrl("get_train_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (root != null) {
            msag.arg1 = JsonBeanUtil.getIntOrDefault(root, "error", 1);
            msag.obj = JsonBeanUtil.getString(root, "msg");
            if (msag.arg1 == 0) {
                JSONObject datas = JsonBeanUtil.getJsonObject(root, "datas");
                JsonBeanUtil.populateFromJsonObject(datas, this.detailInfo);
                // These values come from keys whose names differ from the bean's fields. They are
                // set after populateFromJsonObject, so they override whatever it filled.
                this.detailInfo.subscribed = JsonBeanUtil.getInt(datas, "is_subscribe");
                this.detailInfo.clicks_num = JsonBeanUtil.getInt(datas, "news_clicked");
                this.detailInfo.show_sector_id = FormatUtils.parseInt("3");
                this.detailInfo.getBottom_menu();
                this.detailInfo.news_time = JsonBeanUtil.getString(datas, "state_time");
                // The generic club and id fields are copied from the train-specific ones, so code
                // that reads the generic names also works here; id takes the requested trainId
                // rather than a response value.
                this.detailInfo.club_id = this.detailInfo.train_clubid;
                this.detailInfo.club_name = this.detailInfo.train_club_name;
                this.detailInfo.id = this.trainId;
                // train_point is "lat,lng"
                String[] point_strs = this.detailInfo.train_point.split(",");
                // With no comma, split yields a single element, and lat and lng keep their
                // previous values.
                if (point_strs.length > 1) {
                    this.detailInfo.lat = point_strs[0];
                    this.detailInfo.lng = point_strs[1];
                }
                JSONArray wrz_array = JsonBeanUtil.getJsonArray(datas, "organizational");
                if (wrz_array != null && wrz_array.length() > 0) {
                    int count = wrz_array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject subitem = JsonBeanUtil.getJsonObjectAt(wrz_array, i);
                        SimpleBean bean = new SimpleBean();
                        // Each organiser entry stores its role ("type") as name and the
                        // organiser's name as content.
                        bean.name = JsonBeanUtil.getString(subitem, "type");
                        bean.content = JsonBeanUtil.getString(subitem, "name");
                        this.detailInfo.organizational.add(bean);
                    }
                }
                JSONArray wxz_array = JsonBeanUtil.getJsonArray(datas, "rule");
                if (wxz_array != null && wxz_array.length() > 0) {
                    int count = wxz_array.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject subitem = JsonBeanUtil.getJsonObjectAt(wxz_array, i);
                        SimpleBean bean = new SimpleBean();
                        // Rule entries keep the title as name and the link as content, so a caller
                        // reads content to open the rule.
                        bean.name = JsonBeanUtil.getString(subitem, "title");
                        bean.content = JsonBeanUtil.getString(subitem, "url");
                        this.detailInfo.rule.add(bean);
                    }
                }
                // Type 3 gets four tabs with ids 1 to 4, and any other type gets ids 1 and 2. Tab
                // 8 is added in both cases, giving five or three entries in the order they are
                // added.
                if (this.detailInfo.train_type1_id == 3) {
                    this.detailInfo.menu_datas.add(new SimpleBean("1", QmddApplication.context.getString(R.string.train_title), ""));
                    this.detailInfo.menu_datas.add(new SimpleBean("2", QmddApplication.context.getString(R.string.game_baoming), ""));
                    this.detailInfo.menu_datas.add(new SimpleBean("3", QmddApplication.context.getString(R.string.game_zhibo), ""));
                    this.detailInfo.menu_datas.add(new SimpleBean("4", QmddApplication.context.getString(R.string.game_dongtai), ""));
                } else {
                    this.detailInfo.menu_datas.add(new SimpleBean("1", QmddApplication.context.getString(R.string.train_detail_title), ""));
                    this.detailInfo.menu_datas.add(new SimpleBean("2", QmddApplication.context.getString(R.string.game_baoming), ""));
                }
                this.detailInfo.menu_datas.add(new SimpleBean("8", QmddApplication.context.getString(R.string.livedetail_mall), ""));
                // The map gathers share and report parameters under fixed keys, with numbers
                // converted to strings; time is always empty and show_hb always "1".
                this.detailInfo.map.put("type_id", String.valueOf(this.detailInfo.share_type));
                this.detailInfo.map.put("report_type_id", String.valueOf(this.detailInfo.report_type));
                this.detailInfo.map.put("id", this.detailInfo.id);
                this.detailInfo.map.put("title", this.detailInfo.train_title);
                this.detailInfo.map.put("content", this.detailInfo.share_content);
                this.detailInfo.map.put("pic", this.detailInfo.train_logo);
                this.detailInfo.map.put("club_id", this.detailInfo.train_clubid);
                this.detailInfo.map.put("time", "");
                // collect reflects the subscription state read from is_subscribe above, not a
                // field filled by the generic copy.
                this.detailInfo.map.put("collect", String.valueOf(this.detailInfo.subscribed));
                this.detailInfo.map.put("show_hb", "1");
            }
        }
        this.handler.sendMessage(msag);
    }
}

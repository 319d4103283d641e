/*
 * Fetches one club application's detail on a background thread and writes it into the
 * MineClubDetailInfo passed in, then sends the handler a message with arg1 set to the server error
 * code. On success, datas fills the bean's fields and apply_detail is rebuilt as a display list: a
 * leading club_detail row, one row per server item, and an optional trailing notify row. The
 * receiver should read info only after the message arrives, since run() changes it in place.
 */
package app.dalrizo.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.MineClubDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 乐团申请详情请求任务
 */
public class ApplyDetailTask extends Thread {

    Handler handler;
    private MineClubDetailInfo info;
    int what;

    public ApplyDetailTask(MineClubDetailInfo info, Handler handler, int what) {
        this.info = info;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // apply_id is saved before the request because populateFromJsonObject may overwrite it
        // from datas; it is written back right after population.
        String apply_id = this.info.apply_id;

        Message msg = handler.obtainMessage(what, 1, 1);

        SecureRequestParams params = new SecureRequestParams();
        params.putString("apply_id", apply_id);

        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ClubUrl("Get_apply_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            JSONObject datas = JsonBeanUtil.getJsonObject(json, "datas");
            if (msg.arg1 == 0 && datas != null) {
                JsonBeanUtil.populateFromJsonObject(datas, this.info);
                Log.e("ApplyShowAdapter", "Get_apply_detail=" + this.info.item_title_width);
                this.info.apply_id = apply_id;
                // customer_service_club supplies club_id and club_name, replacing whatever
                // populateFromJsonObject set for those fields.
                JSONObject serviceClub = JsonBeanUtil.getJsonObject(datas, "customer_service_club");
                this.info.club_id = JsonBeanUtil.getString(serviceClub, "club_id");
                this.info.club_name = JsonBeanUtil.getString(serviceClub, "club_name");

                JSONObject controlJson = JsonBeanUtil.getJsonObject(datas, "control");
                if (controlJson != null && controlJson.length() > 0)
                    this.info.control = JsonBeanUtil.jsonObjectToMap(controlJson);

                BaseTypeInforBean type;
                // Clearing first keeps repeated runs on the same info from appending duplicate
                // rows.
                this.info.apply_detail.clear();
                JSONArray de_array = JsonBeanUtil.getJsonArray(datas, "apply_detail");
                type = new BaseTypeInforBean();
                type.setState(113);
                type.setType_title(this.info.club_detail);
                this.info.apply_detail.add(type);

                for (int i = 0, size = de_array.length(); i < size; ++i) {
                    type = new BaseTypeInforBean();
                    JSONObject object = JsonBeanUtil.getJsonObjectAt(de_array, i);
                    // Server items get ids 0, 1, 2… in server order.
                    type.setId(i);
                    type.setType_title(JsonBeanUtil.getString(object, "type_title"));
                    type.setState(JsonBeanUtil.getInt(object, "type_state"));
                    // type_state 4 stores content as images; every other state stores it as the
                    // plain title.
                    if (type.getState() == 4)
                        type.setImgs(JsonBeanUtil.getString(object, "content"));
                    else
                        type.setTitle(JsonBeanUtil.getString(object, "content"));
                    this.info.apply_detail.add(type);
                }

                // The state 114 row carries notify text and is appended only for a non-empty
                // notify, so an empty notice yields no trailing row.
                if (this.info.notify.length() > 0) {
                    type = new BaseTypeInforBean();
                    type.setState(114);
                    type.setType_title(this.info.notify);
                    this.info.apply_detail.add(type);
                }
            }
        }

        handler.sendMessage(msg);
    }
}

/*
 * Requests, on a background thread, the servants a club can bind, filtered by the type and project
 * ids held in the shared ApplyBandClubServantSelectInfo. The response list is parsed into
 * ApplyBandClubServantSelectBean objects and sent as msg.obj, while total and msg are written onto
 * info. When info.get_menu is 1, the same response also supplies the type and project menus.
 * loadMenu then resets get_menu to 0, so later requests do not ask for them again.
 */
package app.dalrizo.network;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.ApplyBandClubServantSelectBean;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.ApplyBandClubServantSelectInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请乐团服务人员列表请求任务
 */
public class ServantSelectTask extends Thread {

    Handler handler;
    private ApplyBandClubServantSelectInfo info;
    int what;

    public ServantSelectTask(ApplyBandClubServantSelectInfo info, Handler handler, int what) {
        this.info = info;
        this.handler = handler;
        this.what = what;
    }

    /**
     * 解析 type 和 project 菜单数据（get_can_band_servant）
     */
    private void loadMenu(JSONObject json, String type_key, String project_key) {
        // Both lists are built fresh and then assigned to info. The clear() calls empty the old
        // list objects, which anyone still holding those references will see.
        ArrayList<BaseTypeBean> type_list = new ArrayList<>();
        ArrayList<BaseTypeBean> project_list = new ArrayList<>();

        JSONArray type_array = JsonBeanUtil.getJsonArray(json, type_key);
        int count = type_array.length();
        for (int i = 0; i < count; i++) {
            JSONObject object = JsonBeanUtil.getJsonObjectAt(type_array, i);
            BaseTypeBean item = new BaseTypeBean();
            item.id = JsonBeanUtil.getIntOrDefault(object, "id", 0);
            item.title = JsonBeanUtil.getString(object, "name");
            type_list.add(item);
            // The first type becomes the current selection, so the next request filters by it. An
            // empty type array leaves type_id and type_name unchanged.
            if (i == 0) {
                this.info.type_id = item.id;
                this.info.type_name = item.title;
            }
        }
        this.info.type_list.clear();
        this.info.type_list = type_list;

        JSONArray project_array = JsonBeanUtil.getJsonArray(json, project_key);
        count = project_array.length();
        for (int i = 0; i < count; i++) {
            JSONObject object = JsonBeanUtil.getJsonObjectAt(project_array, i);
            BaseTypeBean item = new BaseTypeBean();
            item.id = JsonBeanUtil.getIntOrDefault(object, "id", 0);
            item.title = JsonBeanUtil.getString(object, "name");
            project_list.add(item);
        }
        this.info.project_list.clear();
        this.info.project_list = project_list;
        // Because of this reset, the menus load only from the first successful response that asked
        // for them.
        this.info.get_menu = 0;
    }

    @Override
    public void run() {
        // arg1 defaults to 1, so a null response reports failure with msg.obj left null.
        Message msg = handler.obtainMessage(what, 1, 1);

        SecureRequestParams params = new SecureRequestParams();
        params.putInt("get_menu", info.get_menu);
        params.putString("club_id", info.club_id);
        params.putInt("type_id", info.type_id);
        params.putInt("project_id", info.project_id);

        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("get_can_band_servant"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        ArrayList<ApplyBandClubServantSelectBean> list = new ArrayList<>();
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            // info.msg is set whenever a response arrives, even on error, so the receiver can show
            // the server text.
            info.msg = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0) {
                info.total = JsonBeanUtil.getInt(json, "total_count");
                JSONArray de_array = JsonBeanUtil.getJsonArray(json, "datas");
                int count = de_array.length();
                for (int i = 0; i < count; i++) {
                    JSONObject object = JsonBeanUtil.getJsonObjectAt(de_array, i);
                    ApplyBandClubServantSelectBean item = new ApplyBandClubServantSelectBean();
                    JsonBeanUtil.populateFromJsonObject(object, item);
                    list.add(item);
                }
                // msg.obj carries the list only on success; an empty datas array still sends an
                // empty list.
                msg.obj = list;
                if (info.get_menu == 1) {
                    loadMenu(json, "type", "project");
                }
            }
        }

        handler.sendMessage(msg);
    }
}

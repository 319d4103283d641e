/*
 * Runs one page of the bindable-unit search off the main thread and reports it through a single
 * message. The request is built from the ServantSearchUnitInfo fields and signed with the login
 * credentials. The same info object is written to: msg on any answer, then total and, on a menu
 * request, the type and project lists on success. The caller reads those after the message
 * arrives. Because get_menu is cleared after the menus load, a later page sent with the same info
 * does not ask for them again.
 */
package app.dalrizo.network;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantSearchUnitInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches the units a servant can bind to. arg1 is the server error (1 without an answer), arg2
 * is 1 for the first page (replace) and 0 for later pages (append), obj the list on success. The
 * first answer also fills the type and project menus.
 */
public class ServantSearchThread extends Thread {
    ServantSearchUnitInfo info;
    Handler handler;
    int what;

    public ServantSearchThread(ServantSearchUnitInfo info, Handler handler, int what) {
        this.info = info;
        this.handler = handler;
        this.what = what;
    }

    /**
     * Builds one menu from the array under key; an entry without an id gets 0, and its name
     * becomes the title.
     */
    private ArrayList<BaseTypeBean> loadMenu(JSONObject json, String key) {
        ArrayList<BaseTypeBean> list = new ArrayList<>();
        JSONArray array = JsonBeanUtil.getJsonArray(json, key);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = JsonBeanUtil.getJsonObjectAt(array, i);
            BaseTypeBean item = new BaseTypeBean();
            item.id = JsonBeanUtil.getIntOrDefault(object, "id", 0);
            item.title = JsonBeanUtil.getString(object, "name");
            list.add(item);
        }
        return list;
    }

    @Override
    public void run() {
        // The message is prepared with arg1 set to 1, so with no answer the caller still gets
        // failure code 1 and a null obj.
        Message msg = handler.obtainMessage(what, 1, info.page == 1 ? 1 : 0);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("keyword", info.key);
        params.putInt("type_id", info.type_id);
        params.putInt("project_id", info.project_id);
        params.putInt("get_menu", info.get_menu);
        params.putInt("page", info.page);
        params.putInt("per_page", info.per_page);
        // The credentials from AppState are attached to the parameters before the request.
        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("get_can_band_club"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            // A missing error field reads as 1, a failure.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            // msg is stored even when error is non-zero, so the caller can show the server's
            // reason.
            info.msg = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0) {
                ArrayList<ServantSearchUnitInfo.ServantSearchUnitBean> list = new ArrayList<>();
                JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
                for (int i = 0; i < datas.length(); i++) {
                    ServantSearchUnitInfo.ServantSearchUnitBean item = new ServantSearchUnitInfo.ServantSearchUnitBean();
                    // Each entry is copied into a new bean by populateFromJsonObject; an empty
                    // datas array gives an empty list, not null.
                    JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(datas, i), item);
                    list.add(item);
                }
                msg.obj = list;
                info.total = JsonBeanUtil.getInt(json, "total_count");
                // Menus are read only when this request asked for them, then the flag is cleared
                // on the shared info.
                if (info.get_menu == 1) {
                    info.type_list = loadMenu(json, "type");
                    info.project_list = loadMenu(json, "project");
                    info.get_menu = 0;
                }
            }
        }
        handler.sendMessage(msg);
    }
}

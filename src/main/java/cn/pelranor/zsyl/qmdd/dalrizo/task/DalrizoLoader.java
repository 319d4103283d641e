package cn.pelranor.zsyl.qmdd.dalrizo.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.dalrizo.bean.DalrizoTypeBean;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.MineClubInfo;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the user's club settle-in applications (Club_apply_list) for the settle-in home. Replies on
 * what with arg1 the server error (1 without an answer) and obj the list, or null when nothing
 * came back.
 */
public class DalrizoLoader extends Thread {
    Handler handler;
    int what;

    public DalrizoLoader(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    /**
     * The settle-in types of the tabbed screens, one per id of a comma list such as ",34,10,1,", in
     * its order, named as the local menu table names that menu.
     */
    public static ArrayList<DalrizoTypeBean> loadTypes(String ids) {
        ArrayList<DalrizoTypeBean> list = new ArrayList<>();
        for (Object id : TextHelper.splitToList(ids, ",", true)) {
            DalrizoTypeBean type = new DalrizoTypeBean();
            type.id = (String) id;
            type.name = ChatDao.getMenuData(type.id, "name");
            list.add(type);
        }
        return list;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(what, 1, 1);
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("page", 1);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ClubUrl("Club_apply_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            if (msg.arg1 == 0) {
                ArrayList<MineClubInfo.ClubApplyStateBean> list = new ArrayList<>();
                JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
                for (int i = 0; i < datas.length(); i++) {
                    MineClubInfo.ClubApplyStateBean item = new MineClubInfo.ClubApplyStateBean();
                    JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObjectAt(datas, i), item);
                    list.add(item);
                }
                msg.obj = list;
            }
        }
        handler.sendMessage(msg);
    }
}

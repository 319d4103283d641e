package cn.pelranor.zsyl.qmdd.dalrizo.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Sends a club's servant invitation with the invite form's fields (a chosen option by its id,
 * any other field by its text). Replies on what: arg1 the server error (1 without an answer),
 * arg2 1 on success and 2 on a server error, obj the server msg.
 */
public class InviteSendThread extends Thread {
    String clubId;
    int projectId;
    ArrayList<BaseTypeInforBean> items;
    Handler handler;
    int what;

    public InviteSendThread(String clubId, int projectId, ArrayList<BaseTypeInforBean> items, Handler handler, int what) {
        this.clubId = clubId;
        this.projectId = projectId;
        this.items = items;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(what, 1, 0, QmddApplication.context.getString(R.string.send_fail));
        SecureRequestParams params = new SecureRequestParams();
        params.putString("club_id", clubId);
        params.putInt("project_id", projectId);
        for (BaseTypeInforBean bean : items) {
            if (bean.getType_key().length() == 0) continue;
            if (bean.getType_list() != null && bean.getType_list().size() > 0) {
                params.putInt(bean.getType_key(), bean.getType_id());
            } else {
                params.putString(bean.getType_key(), bean.getTitle());
            }
        }
        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("Servant_invite"),
                params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.arg2 = msg.arg1 == 0 ? 1 : 2;
            msg.obj = JsonBeanUtil.getString(json, "msg");
        }
        handler.sendMessage(msg);
    }
}

/*
 * Unbinds a third-party account from the logged-in user on a background thread. run posts the
 * action with the user id, third_type and band_id, signed with the stored login credentials, and
 * reports the result to the handler under the given what code.
 */
package app.task;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.bean.ThirdBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

/**
 * 类描述：解绑第三方账号
 */
public class ThirdUnbindThread extends Thread{
    ThirdBean bean;
    public Handler handler;
    int what;
    final String action = "third_unband";
    public ThirdUnbindThread(ThirdBean bean,Handler h,int what){
        this.bean = bean;
        this.handler = h;
        this.what = what;

    }

    @Override
    public void run() {
        JSONObject js = null;
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action",action);
        params.putInt("gfid", AppState.userId);
        params.putInt("third_type",bean.third_type);
        params.putInt("band_id",bean.band_id);
        js = ApiRequester.requestJson(ApiUrls.getGfimInfoUrl(), params.withCredentials(AppState.loginSignId,AppState.loginSignKey));
        // arg1 and arg2 start at 1. A JSON reply replaces arg1 with its error field, defaulting to
        // 1, and sets obj to msg; with no reply, arg1 stays 1 and obj is null.
        Message m = handler.obtainMessage(what, 1, 1);
        if(js!=null){
            m.arg1 = JsonBeanUtil.getIntOrDefault(js, "error", 1);
            m.obj = JsonBeanUtil.getString(js, "msg");
        }
        handler.sendMessage(m);
    }
}

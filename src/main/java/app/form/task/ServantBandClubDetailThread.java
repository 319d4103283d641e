/*
 * Loads the detail of one band club, identified by clubState.id, and writes the result into that
 * same bean before notifying the Handler. The reply's arg1 stays 1 when there is no response;
 * otherwise it becomes the server error code. Bean fields and the control permission map are
 * filled only when error is 0 and datas is a JSON object, and the receiver reads clubState after
 * the message arrives.
 */
package app.form.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantBandClubStateBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * 乐帮会详情线程
 *
 */
public class ServantBandClubDetailThread extends Thread{

    Handler handler;
    int what;
    private ServantBandClubStateBean clubState;

    public ServantBandClubDetailThread(ServantBandClubStateBean clubState, Handler handler, int what) {
        this.clubState = clubState;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // 参数
        String id = clubState.id;
        // arg2 is fixed at 1 and carries no data here.
        Message msg = handler.obtainMessage(what, 1, 1);

        SecureRequestParams params = new SecureRequestParams();
        params.putString("id", id);

        // 发起post请求
        String url = ApiUrls.getV3ServantUrl("Servant_band_club_detail");
        JSONObject jObj = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        // 如果请求结果为空提示失败
        if(jObj!=null){
            // 获取错误码
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jObj, "error", 1);
            JSONObject datas = JsonBeanUtil.getJsonObject(jObj, "datas");
            if (msg.arg1 == 0 && datas != null){
                JsonBeanUtil.populateFromJsonObject(datas, clubState);
                // 权限
                JSONObject controlObject = JsonBeanUtil.getJsonObject(datas, "control");
                // control is replaced only by a non-empty object. A missing or empty control
                // leaves the bean's previous value in place.
                if (controlObject != null && controlObject.length() > 0){
                    clubState.control = JsonBeanUtil.jsonObjectToMap(controlObject);
                }
            }
        }
        handler.sendMessage(msg);
    }

}

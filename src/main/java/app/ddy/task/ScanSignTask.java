/*
 * Sends one scan sign-in on a background thread. The signer id, sign code and service order number
 * given to the constructor are posted with the current user's id and login credentials. Only the
 * error code and server message are passed back through the Handler.
 */
package app.ddy.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * 扫描签到
 */

public class ScanSignTask extends Thread
{
    private Handler handler;
    int what;

    String signGfid;
    String signCode;
    String serviceOrderNum;

    public ScanSignTask(String signGfid, String signCode, String serviceOrderNum, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.signGfid = signGfid;
        this.signCode = signCode;
        this.serviceOrderNum = serviceOrderNum;
    }

    /**
     * The scanner is the current AppState.userId. The signer, code and service order come from the
     * constructor.
     */
    public void run() {
        JSONObject json;

        SecureRequestParams params = new SecureRequestParams();
        params.putInt("scan_gfid", AppState.userId);
        params.putString("sign_gfid", signGfid);
        params.putString("sign_code", signCode);
        params.putString("service_order_num", serviceOrderNum);

        json = ApiRequester.requestJson(ApiUrls.getDdyUrl("scan_sign"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        // A missing error field falls back to 1, so the receiver sees a failed sign-in. Apart from
        // msg, there is no payload to read.
        int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        String msg = JsonBeanUtil.getString(json, "msg");
        handler.sendMessage(handler.obtainMessage(what, error, 1, msg));
    }
}

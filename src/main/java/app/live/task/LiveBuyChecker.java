/*
 * Asks the live API on a worker thread whether the user has bought a live video, then posts one
 * message to the handler. Either a detail model or a home list bean supplies live_id, and on error
 * code 0 that object's pay field is set to 0. The message is preset as a failure carrying the link
 * timeout text, so a null response is reported as that failure.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeLatestBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class LiveBuyChecker extends Thread {
    Handler handler;
    HomeLatestBean latestBean;
    LiveDetailInfo detailInfo;
    int what;

    public LiveBuyChecker(LiveDetailInfo infoBean, Handler h, int what) {
        this.handler = h;
        this.what = what;
        this.detailInfo = infoBean;
    }

    public LiveBuyChecker(HomeLatestBean infoBean, Handler h, int what) {
        this.handler = h;
        this.what = what;
        this.latestBean = infoBean;
    }

    @Override
    public void run() {
        // arg1 starts at 1 and obj at the timeout text, and both stay that way when requestJson
        // returns null.
        Message msg = this.handler.obtainMessage(this.what, 1, 1, DateTimeUtils.getCurrentContext().getString(R.string.link_outtime2));
        SecureRequestParams map = new SecureRequestParams();
        // Each constructor fills only one of the two bean fields, so at most one of these puts
        // runs.
        if (this.detailInfo != null) {
            map.putString("live_id", this.detailInfo.id);
        }
        if (this.latestBean != null) {
            map.putString("live_id", this.latestBean.data_id);
        }
        JSONObject json = ApiRequester.requestJson(ApiUrls.getLiveUrl("Is_buy_video_live"), map.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            // A missing "error" key counts as 1, so it is treated as failure.
            int err = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.arg1 = err;
            if (err == 0 && this.detailInfo != null) {
                this.detailInfo.bean.pay = 0;
            }
            msg.obj = JsonBeanUtil.getString(json, "msg");
            // On success for a home bean, obj becomes the updated bean instead of the server
            // message; the detail path keeps the message string.
            if (msg.arg1 == 0 && this.latestBean != null) {
                this.latestBean.data_json.pay = 0;
                msg.obj = this.latestBean;
            }
        }
        this.handler.sendMessage(msg);
    }
}

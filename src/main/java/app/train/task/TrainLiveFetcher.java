/*
 * Fetches one page of a train's live entries on a background thread, appends them to the shared
 * TrainLiveInfo list and updates its total, then notifies a Handler with the `what` code. In that
 * message, arg1 is the server error code (1 when there is no response), arg2 is the requested page
 * and obj is the server msg.
 */
package app.train.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.live.bean.LiveBean;
import cn.pelranor.zsyl.qmdd.train.bean.TrainLiveInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainLiveFetcher extends Thread {
    private Handler handler;
    int what;
    TrainLiveInfo info;
    String trainId;
    public TrainLiveFetcher(String trainId, TrainLiveInfo info, Handler handler,int what){
        this.handler = handler;
        this.what = what;
        this.info = info;
        this.trainId = trainId;
    }

    @Override
    public void run() {
        // arg1 defaults to 1 so that a failed request is reported as an error. arg2 echoes
        // info.page so the receiver knows which page this reply belongs to.
        Message msg = handler.obtainMessage(what, 1, info.page);

        SecureRequestParams requestParams = new SecureRequestParams();
        requestParams.putString("train_id", trainId);
        requestParams.putInt("page", info.page);
        requestParams.putInt("per_page", info.per_page);
        String url = ApiUrls.getTrainUrl("train_live");
        JSONObject json = ApiRequester.requestJson(url, requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0) {
                // total is overwritten only on success, so after a failure the receiver still sees
                // the previous count.
                info.total = JsonBeanUtil.getInt(json, "total_count");
                JSONArray arr = JsonBeanUtil.getJsonArray(json, "datas");
                int l = arr.length();
                for (int i = 0; i < l; i++) {
                    JSONObject o = JsonBeanUtil.getJsonObjectAt(arr, i);
                    LiveBean data = new LiveBean();
                    JsonBeanUtil.populateFromJsonObject(o, data);
                    // Entries accumulate across pages in info.data, and this thread does not clear
                    // the list.
                    info.data.add(data);
                }
            }
        }

        handler.sendMessage(msg);
    }

}

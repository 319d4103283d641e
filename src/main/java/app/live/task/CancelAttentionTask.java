/*
 * Asks the video-info endpoint to remove the user's attention to a target id. It reports the
 * server error code in arg1 and a message text in obj. Unlike the order tasks, it builds the
 * message only after the request returns.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * 取消关注
 */
public class CancelAttentionTask extends Thread
{
    int    what;
    private Handler  handler = null;
    String targetId;

    public CancelAttentionTask(String targetId, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.targetId = targetId;
    }

    @Override
    public void run()
    {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("action", "del_promugator_attention");
        params.putInt("gfid", AppState.userId);
        params.putString("id", targetId);
        JSONObject json_object = ApiRequester.requestJson(ApiUrls.getVideoInfoUrl(), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // The error code defaults to 1 when absent, so a reply without it reads as a failure.
        int errorState = JsonBeanUtil.getIntOrDefault(json_object, "error", 1);
        String msg = JsonBeanUtil.getString(json_object, "msg");
        // An empty server msg is replaced by a localized success or failure text, chosen by
        // whether the error code is 0.
        if (msg.length() == 0) {
            msg = DateTimeUtils.getCurrentContext().getString(errorState == 0 ? R.string.cancel_attention_succ : R.string.cancel_attention_failure);
        }
        Message message = handler.obtainMessage(what, errorState, 1, msg);
        handler.sendMessage(message);
    }
}

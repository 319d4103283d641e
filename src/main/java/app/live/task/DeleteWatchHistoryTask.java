/*
 * Deletes one watch-history entry by live program id and posts the server error code and a message
 * text to the handler.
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
 * 删除观看记录
 */
public class DeleteWatchHistoryTask extends Thread
{
    String liveProgramId;
    int what;
    private Handler handler = null;

    public DeleteWatchHistoryTask(String liveProgramId, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.liveProgramId = liveProgramId;
    }

    @Override
    public void run()
    {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("live_program_id", liveProgramId);
        JSONObject json_object = ApiRequester.requestJson(ApiUrls.getLiveUrl("delete_video_watch_history"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        Message message = null;
        // An absent error reads as 1, a failure.
        int errorState = JsonBeanUtil.getIntOrDefault(json_object, "error", 1);
        String msg = JsonBeanUtil.getString(json_object, "msg");
        // When the server sends no msg, a localized delete success or failure text is picked by
        // whether errorState is 0.
        if (msg.length() == 0) {
            msg = DateTimeUtils.getCurrentContext().getString(errorState == 0 ? R.string.del_succ : R.string.del_failure);
        }
        // arg2 is fixed at 1, so callers tell success by arg1 being 0.
        message = handler.obtainMessage(what, errorState, 1, msg);
        handler.sendMessage(message);
    }
}

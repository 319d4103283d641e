/*
 * Reports watching progress for a live program to the server. It sends the live and program ids,
 * the two time values and the playback definition. It then posts the server's error code and msg
 * if a handler was given, so callers may pass a null handler and ignore the result.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class WatchTimeRecordTask extends Thread
{
    String liveId;
    String liveProgramId;
    long   lastTime;
    long   liveLastTime;
    String definition;
    int    what;
    private Handler  handler = null;

    public WatchTimeRecordTask(String liveId, String liveProgramId, long lastTime, long liveLastTime, Handler handler, int what) {
        // The shorter constructor sends an empty definition.
        this(liveId, liveProgramId, lastTime, liveLastTime, "", handler, what);
    }

    public WatchTimeRecordTask(String liveId, String liveProgramId, long lastTime, long liveLastTime, String definition, Handler handler, int what)
    {
        this.handler        = handler;
        this.what           = what;
        this.liveId         = liveId;
        this.liveProgramId  = liveProgramId;
        this.lastTime       = lastTime;
        this.liveLastTime   = liveLastTime;
        this.definition     = definition;
    }

    @Override
    public void run()
    {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("live_id"      , liveId);
        params.putString("live_program_id"      , liveProgramId);
        // Both times are sent as longs, unchanged from what the caller passed.
        params.putLong("last_time"      , lastTime);
        params.putLong("live_last_time" , liveLastTime);
        params.putString("definition"   , definition);
        JSONObject json_object = ApiRequester.requestJson(ApiUrls.getLiveUrl("user_watch_time_record"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // With a null handler the request is still made, but its result is dropped.
        if(handler != null) {
            Message message = handler.obtainMessage(what, 1, 1);
            // An absent error reads as 1, a failure.
            int error = JsonBeanUtil.getIntOrDefault(json_object, "error", 1);
            message.arg1 = error;
            message.obj  = JsonBeanUtil.getString(json_object, "msg");
            handler.sendMessage(message);
        }
    }
}

/*
 * Background thread that sends one label's group id, with the login credentials, to
 * DelGroupAuthority, then posts a single message to the handler. With no reply, the message keeps
 * arg1 1 and the commit-failure text. Otherwise arg1 takes error (1 when missing) and obj takes
 * the msg.
 */
package xq;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.xq.bean.XqfsLimitLableBean;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * Deletes a visibility group of moods (DelGroupAuthority). The handler gets what with arg1 the
 * error code (0 deleted) and obj the server's message.
 */
public class GroupDeleteTask extends Thread {
    private final XqfsLimitLableBean label;
    private final Handler handler;
    private final int what;

    public GroupDeleteTask(XqfsLimitLableBean label, Handler handler, int what) {
        this.label = label;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // These defaults mean a request that gets no answer still reports a failure with readable
        // text.
        Message msg = handler.obtainMessage(what, 1, 1, DateTimeUtils.getCurrentContext().getString(R.string.link_commit_fail));
        SecureRequestParams params = new SecureRequestParams();
        params.putString("group_id", label.getGroup_id());
        JSONObject jObj = ApiRequester.requestJson(ApiUrls.getGfimUrl("DelGroupAuthority"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jObj != null) {
            // arg2 stays 1 in every case, so only arg1 carries the outcome.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jObj, "error", 1);
            msg.obj = JsonBeanUtil.getString(jObj, "msg");
        }
        handler.sendMessage(msg);
    }
}

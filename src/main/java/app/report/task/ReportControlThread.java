/*
 * Sends the user's own handling choice for a report by posting the detail's control_id and control
 * value with the login credentials, then reports the server's reply to the Handler.
 */
package app.report.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.report.bean.MyReportDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONObject;

/**
 * @Description:举报:本人处理
 */
public class ReportControlThread extends Thread {
    Handler handler;
    int what;
    MyReportDetailInfo detail;
    public ReportControlThread(MyReportDetailInfo info, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.detail = info;
    }

    @Override
    public void run() {
        // arg2 carries detail.control back so the handler can tell which action this result
        // answers; arg1 starts at 1 with a timeout text and is replaced by the server's error and
        // msg only when JSON comes back.
        Message msg = handler.obtainMessage(what, 1, detail.control);
        msg.arg1 = 1;
        msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.link_timeout_recommit);
        SecureRequestParams postParamHelper = new SecureRequestParams();
        postParamHelper.putString("id", detail.control_id);
        postParamHelper.putString("control", String.valueOf(detail.control));
        JSONObject json = ApiRequester.requestJson(ApiUrls.getReportUrl("Report_control"),
        		postParamHelper.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
        }
        handler.sendMessage(msg);
    }
}

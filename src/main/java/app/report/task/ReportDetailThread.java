/*
 * Loads one report's details by detail.id and writes them into the same MyReportDetailInfo the
 * caller passed in, then notifies the Handler. The object is filled on this worker thread, so the
 * handler should read it only after the message arrives, and only when arg1 is 0.
 */
package app.report.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.report.bean.MyReportDetailInfo;
import cn.pelranor.zsyl.qmdd.report.bean.ReportAppealBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONObject;

/**
 * 举报详情
 */
public class ReportDetailThread extends Thread {
    Handler handler;
    int what;
    MyReportDetailInfo detail;
    public ReportDetailThread(MyReportDetailInfo info, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.detail = info;
    }

    @Override
    public void run() {
        // Failure defaults are arg1 = 1 with a timeout text, and they are kept when no JSON comes
        // back.
        Message msg = handler.obtainMessage(what, 1, 1);
        msg.arg1 = 1;
        msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.link_timeout_recommit);
        SecureRequestParams postParamHelper = new SecureRequestParams();
        postParamHelper.putString("id", detail.id);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getReportUrl("Get_report_detail"),
                postParamHelper.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if(msg.arg1==0){
                JSONObject object = JsonBeanUtil.getJsonObject(json, "datas");
                JsonBeanUtil.populateFromJsonObject(object, detail);
                // The fields from here on are read from the top level of the reply, not from the
                // datas object populated above.
                detail.is_appeal = JsonBeanUtil.getInt(json, "is_appeal");
                detail.control = JsonBeanUtil.getInt(json, "control");
                detail.control_id = JsonBeanUtil.getString(json, "control_id");
                detail.control_name = JsonBeanUtil.getString(json, "control_name");
                detail.report_title = JsonBeanUtil.getString(json, "report_title");
                detail.appeal_title = JsonBeanUtil.getString(json, "appeal_title");
                // appealBean is replaced only when is_appeal is 1; otherwise detail keeps whatever
                // appealBean it already held.
                if(detail.is_appeal==1){
                    detail.appealBean = new ReportAppealBean();
                    JSONObject appeal_datas = JsonBeanUtil.getJsonObject(json, "appeal_datas");
                    JsonBeanUtil.populateFromJsonObject(appeal_datas, detail.appealBean);
                }
            }
        }
        handler.sendMessage(msg);
    }
}

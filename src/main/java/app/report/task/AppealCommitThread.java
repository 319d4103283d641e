/*
 * Submits an appeal against a report on a background thread and reports the outcome to the given
 * Handler under the what code. Each form item becomes one request parameter keyed by its type key.
 * Items in state 23 first have their images uploaded and send the joined upload results, and every
 * other item sends its title. The message starts as arg1 = 1 with a timeout text, and the server's
 * error code and msg replace these only when a JSON reply arrives.
 */
package app.report.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.image.FileUploadHelper;

import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 申诉提交
 */
public class AppealCommitThread extends Thread {
    Handler handler;
    int what;
    String reportId;
    ArrayList items;
    public AppealCommitThread(Handler handler, int what, String reportId, ArrayList items) {
        this.handler = handler;
        this.what = what;
        this.reportId = reportId;
        this.items = items;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(what);
        msg.arg1 = 1;
        msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.link_timeout_recommit);
        SecureRequestParams postParamHelper = new SecureRequestParams();
        postParamHelper.putString("id", reportId);
        for (Object obj : items) {
            BaseTypeInforBean bean = (BaseTypeInforBean) obj;
            if(bean.getState()==23){
                ArrayList<String> list = bean.getImgs();
                // Stays null until the first upload succeeds, so results are joined without a
                // leading comma, and uploads that return null are dropped: results "a", null, "b"
                // give "a,b".
                String str = null;
                for(int i=0; i < list.size(); i++){
                    String uploaded = FileUploadHelper.uploadFile(list.get(i), "97", "252");
                    if(uploaded!=null){
                        if(str==null)str = FormatUtils.nullToEmpty(uploaded);
                        else str += "," + FormatUtils.nullToEmpty(uploaded);
                    }
                }
                postParamHelper.putString(bean.getType_key(), FormatUtils.nullToEmpty(str));
            }else{
                postParamHelper.putString(bean.getType_key(), bean.getTitle());
            }
        }
        JSONObject json = ApiRequester.requestJson(ApiUrls.getReportUrl("appeal_commit"),
                postParamHelper.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
        }
        handler.sendMessage(msg);
    }
}

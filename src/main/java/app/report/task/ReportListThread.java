/*
 * Fetches one page of the user's reports using info.page and info.per_page. It appends the parsed
 * MyReportBean entries to info.data and stores total_count in info.total before notifying the
 * Handler.
 */
package app.report.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.report.bean.MyReportBean;
import cn.pelranor.zsyl.qmdd.report.bean.MyReportInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportListThread extends Thread {
    Handler handler;
    int what;
    MyReportInfo info;

    public ReportListThread(MyReportInfo myReportInfo, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        info = myReportInfo;
    }

    @Override
    public void run() {
        // arg2 echoes the requested page so the handler can tell which page this result belongs
        // to; arg1 starts at 1 with a timeout text until a JSON reply replaces it.
        Message msg = handler.obtainMessage(what, 1, info.page);
        msg.arg1 = 1;
        msg.obj = DateTimeUtils.getCurrentContext().getString(R.string.link_timeout_recommit);
        SecureRequestParams postParamHelper = new SecureRequestParams();
        postParamHelper.putInt("page", info.page);
        postParamHelper.putInt("per_page", info.per_page);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getReportUrl("Get_report_list"),
                postParamHelper.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if(msg.arg1==0){
                info.total = JsonBeanUtil.getInt(json, "total_count");
                JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
                // Beans are appended without clearing info.data first, so pages accumulate: after
                // pages 1 and 2 of 10 each, data holds 20 entries, and a caller that reloads must
                // clear it.
                for(int i=0,l=array.length();i<l ;i++){
                    JSONObject object = JsonBeanUtil.getJsonObjectAt(array, i);
                    MyReportBean bean = new MyReportBean();
                    JsonBeanUtil.populateFromJsonObject(object, bean);
                    info.data.add(bean);
                }
            }
        }
        handler.sendMessage(msg);
    }
}

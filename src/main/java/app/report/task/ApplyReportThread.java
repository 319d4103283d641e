/*
 * Submits a new report from a background thread and sends the outcome to the Handler as one
 * message. Non-hidden form items become request parameters, and fixed fields describing the
 * reported content are added before the request goes out with the login credentials. The static
 * helper opens ReportActivity for a result, passing the content type, id and title as extras. The
 * message starts as arg1 = 1 with a timeout text and takes the server's error and msg only if a
 * JSON reply arrives.
 */
package app.report.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.report.ReportActivity;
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
 * 举报提交
 */
public class ApplyReportThread extends Thread {
    Handler handler;
    int what;
    int type,rtypeId,infringedType;
    String reportTypeId;//举报类型 string类型
    String contentId,contentTitle;
    ArrayList items;
    public ApplyReportThread(Handler handler, int what, int type, String contentId, String contentTitle, String reportTypeId,
                             int rtypeId, int infringedType, ArrayList items) {
        this.handler = handler;
        this.what = what;
        this.infringedType = infringedType;
        this.type = type;//内容类型
        this.contentId = contentId;//举报的对象ID
        this.contentTitle = contentTitle;//	举报的对象标题内容
        this.reportTypeId = reportTypeId;
        this.rtypeId = rtypeId;
        this.items = items;
    }

    /***
     * 举报活动入口
     * @param activity 父Activity
     * @param type 内容类型
     * @param contentId 举报对象ID
     * @param contentTitle 举报的标题
     */
    public static void startReportActivity(Activity activity, int type, String contentId, String contentTitle) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("trends_id", contentId);
        intent.putExtra("report_str", contentTitle);
        intent.setClass(activity, ReportActivity.class);
        // Request code 1046 is what the calling activity's onActivityResult receives back for this
        // launch.
        activity.startActivityForResult(intent, 1046);
    }

    @Override
    public void run() {
        // arg2 is set to 1 but nothing here reads or changes it; only arg1 and obj carry the
        // result.
        Message msg = handler.obtainMessage(what, 1, 1, DateTimeUtils.getCurrentContext().getString(R.string.link_timeout_recommit));
        SecureRequestParams postParamHelper = new SecureRequestParams();
        for (Object obj : items) {
            BaseTypeInforBean bean = (BaseTypeInforBean) obj;
            // Items with a null or empty type key, or marked hidden, add no parameter at all.
            if(FormatUtils.nullToEmpty(bean.getType_key()).length()==0 || bean.isHide_set())continue;
            if(bean.getState() == 23 || bean.getState() == 8
                    || bean.getState() == 111){
                // Items in state 23, 8 or 111 send their images' upload results joined by commas.
                // A comma is added only once the buffer holds something, so null uploads leave no
                // gaps: "a", null, "b" gives "a,b", and if every upload fails the empty buffer's
                // text is sent.
                StringBuffer str = new StringBuffer();
                ArrayList<String> list = bean.getImgs();
                for(int i=0; i < list.size(); i++){
                    String uploaded = FileUploadHelper.uploadFile(list.get(i), "97", "252");
                    if(uploaded!=null){
                        if(str.length()>0)str.append(",");
                        str.append(FormatUtils.nullToEmpty(uploaded));
                    }
                }
                postParamHelper.putString(bean.getType_key(), FormatUtils.nullToEmpty(str.toString()));
            }else{
                postParamHelper.putString(bean.getType_key(), bean.getTitle());
            }
        }
        // These six fields come from the constructor, not the form items, and are put after the
        // loop, so they are sent even when items is empty.
        postParamHelper.putInt("type", type);
        postParamHelper.putString("content_id", contentId);
        postParamHelper.putString("content_title", contentTitle);
        postParamHelper.putString("report_type_id", reportTypeId);
        postParamHelper.putInt("rtype_id", rtypeId);
        postParamHelper.putInt("the_infringed_type", infringedType);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getReportUrl("Apply_report"),
                postParamHelper.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
        }
        handler.sendMessage(msg);
    }
}

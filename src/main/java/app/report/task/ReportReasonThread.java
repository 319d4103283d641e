/*
 * Fetches the report form definition for reportInfo.report_type and turns it into three results.
 * Reason types are appended to reportInfo.type_array, infringed-party types are appended to
 * reportInfo.infringed_type, and a list of form-field beans is sent as msg.obj. The infringed
 * types are parsed before the form fields because fields in state 33 read them. The message keeps
 * arg1 = 1 and a null obj unless a reply arrives, and obj is set only when error is 0, so a server
 * error also arrives with a null obj.
 */
package app.report.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.report.bean.ReportInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取举报信息
 */
public class ReportReasonThread extends Thread {
    Handler handler;
    int what;
    ReportInfo reportInfo;
    public ReportReasonThread(ReportInfo info, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.reportInfo = info;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(what, 1, 1);
        SecureRequestParams postParamHelper = new SecureRequestParams();
        postParamHelper.putInt("report_type", reportInfo.report_type);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getReportUrl("report_reason"),
                postParamHelper.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            if(msg.arg1==0){
                JSONArray type_array = JsonBeanUtil.getJsonArray(json, "datas");
                for(int i=0;i<type_array.length();i++){
                    JSONObject object = JsonBeanUtil.getJsonObjectAt(type_array, i);
                    BaseTypeBean bean = new BaseTypeInforBean();
                    bean.setId(JsonBeanUtil.getInt(object, "id"));
                    bean.setTitle(JsonBeanUtil.getString(object, "name"));
                    // Each reason's rtype_id is stored in the bean's state field.
                    bean.setState(JsonBeanUtil.getInt(object, "rtype_id"));
                    ((ArrayList) reportInfo.type_array).add(bean);
                }
                JSONArray infringed_type = JsonBeanUtil.getJsonArray(json, "the_infringed_type");
                for(int i=0;i<infringed_type.length();i++){
                    JSONObject object = JsonBeanUtil.getJsonObjectAt(infringed_type, i);
                    BaseTypeBean bean = new BaseTypeInforBean();
                    bean.setId(JsonBeanUtil.getInt(object, "id"));
                    bean.setTitle(JsonBeanUtil.getString(object, "name"));
                    reportInfo.infringed_type.add(bean);
                }
                ArrayList list = new ArrayList();
                JSONArray array = JsonBeanUtil.getJsonArray(json, "report_json");
                for(int i=0,l=array.length(); i<l; i++){
                    JSONObject object = JsonBeanUtil.getJsonObjectAt(array, i);
                    int typeState = JsonBeanUtil.getInt(object, "type_state");
                    // type_no falls back to the array index, so a field without it at position 3
                    // gets id 3.
                    int no = JsonBeanUtil.getIntOrDefault(object, "type_no", i);
                    BaseTypeInforBean bean = new BaseTypeInforBean();
                    bean.setId(no);
                    bean.setState(typeState);
                    bean.setType_key(JsonBeanUtil.getString(object, "type_key"));
                    bean.setType_title(JsonBeanUtil.getString(object, "type_title"));
                    bean.setType_notify( JsonBeanUtil.getString(object, "type_notify"));
                    bean.max_len_or_Rid = JsonBeanUtil.getInt(object, "max_len");
                    // The content_id field is prefilled with the reported content's title and
                    // reportInfo.type_id.
                    if(bean.getType_key().equals("content_id")){
                        bean.setTitle(reportInfo.report_str);
                        bean.setString_id(reportInfo.type_id);
                    }
                    if(typeState == 9){
                        bean.editText_bg_res = R.drawable.rounded_gray_f8f8f8_10dp;
                    }
                    if(typeState == 33){
                        // Defaults to the first infringed type and offers the whole list; this
                        // needs at least one infringed type, since get(0) on an empty list throws
                        // IndexOutOfBoundsException.
                        bean.setType_id(reportInfo.infringed_type.get(0).getId());
                        bean.setType_list(reportInfo.infringed_type);
                    }
                    /** 无通知的时候增加默认 */
                    if(bean.getType_notify().length()==0 && (typeState == 5 || typeState == 12
                            || typeState == 14)){
                        // For example, a title "Phone*" with no notify text gets the
                        // notify_input_value string formatted with "Phone".
                        String type_title = bean.getType_title().replace("*", "");
                        bean.setType_notify(QmddApplication.context.getString(R.string.notify_input_value, type_title));
                    }
                    // A title ending in '*' sets optional to 0, and any other title sets it to 1.
                    bean.setOptional(bean.getType_title().endsWith("*") ? 0 : 1);
                    list.add(bean);
                }
                // A bean with id 32 and the commit_btn text is always added last, so the list ends
                // with it even when report_json is empty.
                list.add(new BaseTypeInforBean(32, 0, QmddApplication.context.getString(R.string.commit_btn)));
                msg.obj = list;
            }
        }
        handler.sendMessage(msg);
    }

}

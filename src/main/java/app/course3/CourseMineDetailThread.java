/*
 * Loads the detail of one of the user's course enrolments by sign id, fills the caller's
 * CourseMineDetail and then messages a Handler. On error 0 it copies "datas" onto the bean and
 * builds a display string for the service period. It also turns the comma-separated control value
 * into flags on state_bean. On failure the bean is left unchanged, and the message carries either
 * the timeout text or the server's msg.
 */
package app.course3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseMineDetail;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;
import app.dateutil.DateUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class CourseMineDetailThread extends Thread {
    private Handler handler;
    int what;
    CourseMineDetail mineDetail;
    public CourseMineDetailThread(CourseMineDetail mineDetail, Handler hand, int what) {
        this.handler = hand;
        this.what = what;
        this.mineDetail = mineDetail;
    }
    @Override
    public void run() {
        Context context = DateTimeUtils.getCurrentContext();
        String default_error = context.getString(R.string.link_outtime);
        Message reMsg = handler.obtainMessage(what,1,1,default_error);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("sign_id",mineDetail.sign_id);
        JSONObject info = ApiRequester.requestJson(ApiUrls.getCourseUrl("User_course_detail"),params.withCredentials(AppState.loginSignId,AppState.loginSignKey));
        if (info != null){
            reMsg.arg1 = JsonBeanUtil.getIntOrDefault(info, "error",1);
            reMsg.obj = JsonBeanUtil.getString(info,"msg");
            if(reMsg.arg1 == 0){
                JSONObject datas = JsonBeanUtil.getJsonObject(info,"datas");
                JsonBeanUtil.populateFromJsonObject(datas, mineDetail);
                String format_date = QmddApplication.context.getString(R.string.date_ymd_point);
                // An empty end time shows the course_exp_show3 text. Otherwise start and end are
                // each formatted with the date_ymd_point pattern and joined through the separe_
                // string.
                if (mineDetail.servic_time_end.length() == 0) {
                    mineDetail.show_exp = QmddApplication.context.getString(R.string.course_exp_show3);
                }else{
                    mineDetail.show_exp = QmddApplication.context.getString(R.string.separe_,
                            DateUtil.formatWithZone(mineDetail.servic_time_star,format_date),
                            DateUtil.formatWithZone(mineDetail.servic_time_end,format_date)) ;
                }

                // All eight flags are reset first, so only the actions listed in control end up
                // set to 1.
                mineDetail.state_bean.cancel = 0;//1取消订单
                mineDetail.state_bean.commit = 0;
                mineDetail.state_bean.del = 0;//3删除订单
                mineDetail.state_bean.pay = 0;//2支付
                mineDetail.state_bean.back = 0;
                mineDetail.state_bean.back_detail = 0;
                mineDetail.state_bean.sign = 0;
                mineDetail.state_bean.order = 0;
                // control is split on commas. For example, "1,3" sets cancel and del and leaves
                // pay at 0.
                ArrayList<String> control = TextHelper.splitToList(mineDetail.control, ",", true);
                for (int i = 0, size = control.size(); i < size; i++) {
                    int cl = FormatUtils.parseInt(control.get(i));
                    // Codes other than 1, 2 and 3 are ignored, so commit, back, back_detail, sign
                    // and order always stay 0 here.
                    switch (cl) {
                        case 1:
                            mineDetail.state_bean.cancel = 1;
                            break;
                        case 2:
                            mineDetail.state_bean.pay = 1;
                            break;
                        case 3:
                            mineDetail.state_bean.del = 1;
                            break;
                    }
                }
            }
        }
        // One message per run, whatever the outcome.
        handler.sendMessage(reMsg);
    }
}

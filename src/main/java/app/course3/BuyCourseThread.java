/*
 * Runs a purchase request for one course on a background thread and reports the outcome to a
 * Handler. The message starts as a failure (arg1 1 with the localized commit-failure text) and is
 * overwritten only when JSON comes back, so a failed network call still reaches the handler. On a
 * reply, the shared CourseDetailInfo is written in place with the sign id, order type and an order
 * number, and the receiving side can read these once the message arrives.
 */
package app.course3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class BuyCourseThread extends Thread {
    private Handler handler;
    int what;
    private CourseDetailInfo detailInfo;
    public BuyCourseThread(CourseDetailInfo detailInfo, Handler hand, int what) {
        this.handler = hand;
        this.what = what;
        this.detailInfo = detailInfo;
    }
    @Override
    public void run() {
        Context context = DateTimeUtils.getCurrentContext();
        String default_error = context.getString(R.string.link_commit_fail);
        // arg1 1 marks failure until the reply's error code replaces it; arg2 is fixed at 1 here.
        Message reMsg = handler.obtainMessage(what,1,1,default_error);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("course_id",detailInfo.id);
        JSONObject info = ApiRequester.requestJson(ApiUrls.getCourseUrl("Buy_course"),params.withCredentials(AppState.loginSignId,AppState.loginSignKey));
        if (info != null){
            reMsg.arg1 = JsonBeanUtil.getIntOrDefault(info, "error",1);
            reMsg.obj = JsonBeanUtil.getString(info,"msg");
            // These fields are written whatever error code came back, not only on success.
            detailInfo.sign_id = JsonBeanUtil.getString(info,"sign_id");
            detailInfo.order_type = JsonBeanUtil.getInt(info,"order_type");
            detailInfo.order_num = JsonBeanUtil.getString(info,"pay_order_num");
            // A pay order number is an order to pay; without one the enrolment is settled and the
            // enter order number is kept.
            if (detailInfo.order_num.length() == 0) {
                detailInfo.order_num = JsonBeanUtil.getString(info,"enter_order_num");
                detailInfo.is_sign = 1;
            }
            if (detailInfo.order_num.length() == 0) {
                detailInfo.is_sign = 1;
            }
        }
        // Sent on every path, so the handler gets exactly one message per run.
        handler.sendMessage(reMsg);
    }
}

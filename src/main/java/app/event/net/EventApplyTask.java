/*
 * Submits an activity application on a background thread and posts the result to a Handler. run
 * first takes the phone and ID card values from their show_data rows, choosing between the edited
 * and the stored text. It then sends them with the activity entry id. When a reply arrives, it
 * copies the error code and message into the message, and the order type and order numbers into
 * the shared EventEnterInfo.
 */
package app.event.net;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.event.bean.EventEnterInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import org.json.JSONObject;

public class EventApplyTask extends Thread {
    private EventEnterInfo enterInfo;
    private Handler handler;
    int msgWhat;

    public EventApplyTask(EventEnterInfo enterInfo, Handler msghandler, int what) {
        this.handler = msghandler;
        this.msgWhat = what;
        this.enterInfo = enterInfo;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        // An unchanged masked value is replaced by the stored original
        this.enterInfo.phone = this.enterInfo.show_data.get(this.enterInfo.phone_pos).getTitle();
        // Each row keeps the shown text in title and the stored value in img. The stored value is
        // used only when the title has an asterisk after its first character and equals maskText
        // of the stored value. Any other title, including one with a leading asterisk, is sent as
        // typed.
        if (this.enterInfo.phone.indexOf("*") > 0 && this.enterInfo.phone.equals(TextHelper.maskText(this.enterInfo.show_data.get(this.enterInfo.phone_pos).getImg()))) {
            this.enterInfo.phone = this.enterInfo.show_data.get(this.enterInfo.phone_pos).getImg();
        }
        this.enterInfo.registration_id_card = this.enterInfo.show_data.get(this.enterInfo.idcard_pos).getTitle();
        if (this.enterInfo.registration_id_card.indexOf("*") > 0 && this.enterInfo.registration_id_card.equals(TextHelper.maskText(this.enterInfo.show_data.get(this.enterInfo.idcard_pos).getImg()))) {
            this.enterInfo.registration_id_card = this.enterInfo.show_data.get(this.enterInfo.idcard_pos).getImg();
        }
        String msg2 = DateTimeUtils.getCurrentContext().getString(R.string.link_commit_fail);
        // This message defaults to failure with the commit-failed text, which the Handler receives
        // when the request returns no JSON.
        Message msgResult = this.handler.obtainMessage(this.msgWhat, 1, 1, msg2);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("activity_data_id", this.enterInfo.activity_data_id);
        params.putString("sign_phone", this.enterInfo.phone);
        params.putString("registration_id_card", this.enterInfo.registration_id_card);
        JSONObject data = ApiRequester.requestJson(ApiUrls.getActivityUrl("Apply_join_activity"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (data != null) {
            msgResult.arg1 = JsonBeanUtil.getIntOrDefault(data, "error", 1);
            msgResult.obj = JsonBeanUtil.getString(data, "msg");
            // The order fields are overwritten whatever the error code is, so the receiver should
            // check arg1 before using them.
            this.enterInfo.order_type = JsonBeanUtil.getInt(data, "order_type");
            this.enterInfo.pay_order_num = JsonBeanUtil.getString(data, "pay_order_num");
            this.enterInfo.order_num = JsonBeanUtil.getString(data, "enter_order_num");
        }
        this.handler.sendMessage(msgResult);
    }
}

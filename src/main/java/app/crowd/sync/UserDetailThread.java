/*
 * Fetches the signed-in user's details from Get_user_detail and fills the supplied
 * MyInformationBean in place, so the caller reads the fields once the message arrives. The posted
 * message has arg1 set to the server error code, or 1 when the request returns null, and obj set
 * to the server text.
 */
package app.crowd.sync;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.sj.bean.MyInformationBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class UserDetailThread extends Thread {
    private Handler handler;
    MyInformationBean userInfo;
    int messageWhat;

    public UserDetailThread(MyInformationBean myInformationBean, Handler handler, int messageWhat) {
        this.userInfo = myInformationBean;
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public void run() {
        // The defaults mean a null response arrives as failure with no obj.
        Message obtainMessage = this.handler.obtainMessage(this.messageWhat, 1, 1);
        SecureRequestParams httpSendMsg = new SecureRequestParams();
        JSONObject request = ApiRequester.requestJson(ApiUrls.getGfimUrl("Get_user_detail"),
                httpSendMsg.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (request != null) {
            obtainMessage.arg1 = JsonBeanUtil.getIntOrDefault(request, "error", 1);
            obtainMessage.obj = JsonBeanUtil.getString(request, "msg");
            if (obtainMessage.arg1 == 0) {
                JSONObject jsonObject = JsonBeanUtil.getJsonObject(request, "datas");
                // The bean is filled only on error 0, and setInterest runs after population so it
                // sees the new data.
                JsonBeanUtil.populateFromJsonObject(jsonObject, this.userInfo);
                this.userInfo.setInterest();
            }
        }
        this.handler.sendMessage(obtainMessage);
    }
}

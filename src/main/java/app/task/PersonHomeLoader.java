/*
 * Fetches the current user's home-page data on a background thread, fills the given bean and
 * reports to the handler. The message is always sent: arg1 holds the server error code, or 1 by
 * default, arg2 is 1, and obj is set to the bean only when error is 0.
 */
package app.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.PersonHomeBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * 获取个人主页信息线程
 *
 */
public class PersonHomeLoader extends Thread {

    private Handler handler;
    PersonHomeBean personHome;
    int what;

    public PersonHomeLoader(PersonHomeBean personHome, Handler handler, int what) {
        this.personHome = personHome;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // 请求数据
        SecureRequestParams params = new SecureRequestParams();
        JSONObject json = ApiRequester.requestJson(ApiUrls.getUserUrl("user_home_base"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        Message message = handler.obtainMessage(what, 1, 1);
        message.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        if (json != null && message.arg1 == 0) {
            JsonBeanUtil.populateFromJsonObject(json, personHome);
            message.obj = personHome;
            // On success the bean count is also stored as a string in AppState.beanBalance, which
            // is shared across the app.
            AppState.beanBalance = String.valueOf(personHome.beans);
        }

        handler.sendMessage(message);
    }

}

/*
 * Loads the user's privacy settings and delivers them as one list in msg.obj. The list starts with
 * device-permission entries from an SDK-specific array, each given privacy_type 0. The server's
 * regular settings from datas follow. On failure obj holds a text instead, so the handler must
 * check arg1 before treating obj as the list.
 */
package app.personal;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.bean.SetPrivacyBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivacyListTask extends Thread {
    private Handler handler;
    int what;

    public PrivacyListTask(Handler handler, int param) {
        this.handler = handler;
        this.what = param;
    }

    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();

        Context context = DateTimeUtils.getCurrentContext();
        // Until a reply arrives, arg1 is 1 and obj is the timeout text.
        Message msg = handler.obtainMessage(what, 1, 1, context.getString(R.string.link_outtime));

        JSONObject jsonObject;
        String url = ApiUrls.getUserUrl("Privacy_get");
        jsonObject = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (jsonObject != null) {
            int error = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
            msg.arg1 = error;
            msg.obj = JsonBeanUtil.getString(jsonObject, "msg");

            if (error == 0) {
                ArrayList<SetPrivacyBean> setArray = new ArrayList<SetPrivacyBean>();
                String android_privacy = "android_privacy";
                // Devices on API level 33 or later read android_privacy33 instead of
                // android_privacy, so the server can list a different set of entries for them.
                if(Build.VERSION.SDK_INT >= 33){
                    android_privacy += "33";
                }

                JSONArray onlyConfig = JsonBeanUtil.getJsonArray(jsonObject, android_privacy);
                for (int i = 0; i < onlyConfig.length(); i++) {
                    JSONObject privacyItem = JsonBeanUtil.getJsonObjectAt(onlyConfig, i);                          // Item信息

                    SetPrivacyBean bean = new SetPrivacyBean();
                    // Type 0 sets these rows apart. show_name becomes the row label and name
                    // becomes its content.
                    bean.privacy_type = 0;
                    bean.name = JsonBeanUtil.getString(privacyItem, "show_name");
                    bean.content = JsonBeanUtil.getString(privacyItem, "name");
                    setArray.add(bean);
                }

                JSONArray configArray = JsonBeanUtil.getJsonArray(jsonObject, "datas");
                for (int i = 0; i < configArray.length(); i++) {
                    JSONObject privacyItem = JsonBeanUtil.getJsonObjectAt(configArray, i);                          // Item信息

                    SetPrivacyBean bean = new SetPrivacyBean();
                    // Unlike the rows above, privacy_type is not forced here; it is whatever
                    // populateFromJsonObject copies from the item.
                    JsonBeanUtil.populateFromJsonObject(privacyItem, bean);                      // 填充到类中
                    setArray.add(bean);

                }
                // The list replaces the msg text only when the error code is 0.
                msg.obj = setArray;
            }
        }
        handler.sendMessage(msg);
    }
}

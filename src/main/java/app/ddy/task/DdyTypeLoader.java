/*
 * Fetches the venue type list on a background thread and replaces the GFDdyInfo's type_array with
 * it, then sends the Handler what, the error code, 1 and the server msg.
 */
package app.ddy.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.ddy.bean.GFDdyInfo;
import cn.pelranor.zsyl.qmdd.ddy.bean.GFDdyListInfo;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class DdyTypeLoader extends Thread {
    GFDdyInfo typeInfo;
    private Handler handler;
    int what;

    public DdyTypeLoader(GFDdyInfo msg, Handler mhandler, int m) {
        handler = mhandler;
        what = m;
        typeInfo = msg;
    }

    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();

        JSONObject json = ApiRequester.requestJson(ApiUrls.getDdyUrl("Ddy_type"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        String msg = JsonBeanUtil.getString(json, "msg");

        if (error == 0) {
            typeInfo.type_array.clear();
            JSONArray arr = JsonBeanUtil.getJsonArray(json, "datas");
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                // Each entry is built as a GFDdyListInfo so it can later serve as the list state
                // for that type. It is handled as a SimpleBean only to set the shared fields,
                // which makes the cast below hold.
                SimpleBean typeBean = new GFDdyListInfo();
                JSONObject temp = JsonBeanUtil.getJsonObjectAt(arr, i);
                JsonBeanUtil.populateFromJsonObject(temp, typeBean);
                // id, name and content are set after the generic populate, so these response keys
                // win over anything it filled.
                typeBean.id = JsonBeanUtil.getString(temp, "type_id");
                typeBean.name = JsonBeanUtil.getString(temp, "type_name");
                typeBean.content = JsonBeanUtil.getString(temp, "show_name");
                // An empty show_name falls back to the type name.
                typeBean.content = typeBean.content.length() == 0 ? typeBean.name : typeBean.content;

                typeInfo.type_array.add((GFDdyListInfo) typeBean);
            }
        }

        Message msg2 = handler.obtainMessage(what, error, 1, msg);
        handler.sendMessage(msg2);
    }
}

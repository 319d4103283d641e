/*
 * Loads the grey and white list configuration into the shared static pattern bean, first from the
 * locally saved JSON and then from the server. startLoad starts a loader only when none is
 * recorded, and run clears that record when it ends. The handler can receive what twice: once
 * after a non-empty cached copy is applied, and again after the server attempt, whether or not
 * that attempt succeeded.
 */
package app.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.bean.GreayWhitPatternBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * 加载灰度和白名单配置的线程
 */

public class GreyWhitePatternLoader extends Thread {

    /**
     * The current loader; it becomes null once run finishes, which lets startLoad begin another.
     */
    private static Thread loader;
    private Handler handler;
    int what;
    /**
     * The shared result. The first constructor creates it, and later loads update it in place, so
     * readers holding it see new values.
     */
    public static GreayWhitPatternBean pattern;

    public GreyWhitePatternLoader(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        pattern = pattern == null ? new GreayWhitPatternBean() : pattern;
    }

    public static void startLoad(Handler handler, int what) {
        if (loader == null || loader.isInterrupted()) {
            loader = new GreyWhitePatternLoader(handler, what);
            loader.start();
        }
    }

    @Override
    public void run() {
        // 获取本地保存的灰度白名单数据
        String tag = "Get_grey_white_pattern";
        String data = ChatDao.loadJsonBaseByTag(QmddApplication.context, 0, tag, tag);
        if (data.length() > 0) {
            JSONObject json = JsonBeanUtil.parseJsonObject(data);
            // 可以使用则装配，否则不使用
            if (JsonBeanUtil.getInt(json, "open") == 1) {
                JSONObject jsonObject = JsonBeanUtil.getJsonObject(json, "datas");
                JsonBeanUtil.populateFromJsonObject(jsonObject, pattern);
            } else
                pattern.is_use = 0;
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(what));
        }
        // 从服务器获取灰度白名单数据
        SecureRequestParams params = new SecureRequestParams();
        JSONObject json = ApiRequester.requestJson(ApiUrls.getMenuUrl(tag), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            if (error == 0) {
                // Only a response with error 0 is saved; it becomes the cached copy read at the
                // start of the next run.
                ChatDao.saveJsonData(0, tag, tag, json.toString());
                // 可以使用则装配，否则不使用
                if (JsonBeanUtil.getInt(json, "open") == 1) {
                    JSONObject jsonObject = JsonBeanUtil.getJsonObject(json, "datas");
                    JsonBeanUtil.populateFromJsonObject(jsonObject, pattern);
                } else
                    pattern.is_use = 0;
            }
        }
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(what));
        loader = null;
    }
}

/*
 * Fetches the current weather and a per-day list on a background thread, writes them into the
 * caller's WeatherInfo, and then notifies through a Handler. load starts a loader only when the
 * static instance is null, and run clears it when done. Calls made while a loader is running start
 * nothing.
 */
package app.task2;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.WeatherBean;
import cn.pelranor.zsyl.qmdd.common.bean.WeatherInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/** 拉取天气信息（当前天气与按天列表）的异步任务 */
public class WeatherLoader extends Thread {
    public Handler handler;
    int what;
    private WeatherInfo info;
    public static Thread instance = null;

    private WeatherLoader(WeatherInfo info, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.info = info;
    }

    /** 单例入口：未在执行才启动 */
    public static void load(WeatherInfo info, Handler handler, int what) {
        if (instance == null) {
            instance = new WeatherLoader(info, handler, what);
            instance.start();
        }
    }

    @Override
    public void run() {
        // arg1 becomes the server error code, or 1 when it is missing; arg2 stays 1, and obj
        // carries the server's msg text.
        Message msg = handler.obtainMessage(what, 1, 1);
        // 保存查询条件，解析结果覆盖后再恢复
        WeatherInfo nowInfo = info;
        String type = nowInfo.type;
        String city = nowInfo.city;
        String city_code = nowInfo.city_code;

        SecureRequestParams req = new SecureRequestParams();
        req.putString("type", info.type);
        req.putString("city", city);
        req.putString("city_code", city_code);

        String url = ApiUrls.getCommonUrl("GetWeather");
        JSONObject json = ApiRequester.requestJson(url, req.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        msg.obj = JsonBeanUtil.getString(json, "msg");

        if (msg.arg1 == 0) {
            JSONObject obj = JsonBeanUtil.getJsonObject(json, "datas");
            if (obj != null) {
                JsonBeanUtil.populateFromJsonObject(obj, info);
                info.type = type;
                info.city = city;
                info.city_code = city_code;
            } else {
                // Without a datas object only weather and temp are reset; the other fields keep
                // their previous values.
                info.weather = "";
                info.temp = "";
            }

            JSONArray list = JsonBeanUtil.getJsonArray(json, "datas_day");
            // The day list is rebuilt only when the datas object was present and non-empty;
            // otherwise the existing info.datas is left unchanged.
            if (obj != null && obj.length() > 0) {
                info.datas = (info.datas == null) ? new ArrayList() : info.datas;
                // Cleared before refilling, so repeated loads replace the day list instead of
                // extending it.
                info.datas.clear();
                for (int i = 0, size = list.length(); i < size; i++) {
                    obj = JsonBeanUtil.getJsonObjectAt(list, i);
                    WeatherBean data = new WeatherBean();
                    JsonBeanUtil.populateFromJsonObject(obj, data);
                    info.datas.add(data);
                }
            }
        }
        handler.sendMessage(msg);
        // Reset after the message is sent, on every path, so the next load can start a new thread.
        instance = null;
    }
}

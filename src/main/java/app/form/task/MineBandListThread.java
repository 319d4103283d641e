/*
 * Fetches one page of the user's band club list on a background thread and reports back through
 * the given Handler. The caller sets page, per_page and filter on the MineBandInfo before starting
 * the thread. The thread turns them into request parameters and posts them with the login
 * credentials. It then writes the total, the filter options and the parsed rows back into that
 * same object, which the receiving side reads once the message arrives. In the message, arg1 is
 * the error code, arg2 the requested page and obj the server text.
 */
package app.form.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.BandClubStateBean;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.MineBandInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的乐帮会列表线程
 */
public class MineBandListThread extends Thread{
    Handler handler;
    int what;
    MineBandInfo mineBandInfo;

    public MineBandListThread(MineBandInfo mineBandInfo, Handler handler, int what){
        this.mineBandInfo = mineBandInfo;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        loadMineBandList();
    }

    private void loadMineBandList() {
        // arg1 starts at 1 so that a null response is reported as a failure. arg2 echoes the
        // requested page so the receiver can tell which page this reply belongs to.
        Message msg = handler.obtainMessage(what, 1, mineBandInfo.page);

        SecureRequestParams params = new SecureRequestParams();
        params.putInt("page", mineBandInfo.page);
        params.putInt("per_page", mineBandInfo.per_page);

        // 如果筛选数组中未包含选项(只加载一次)，则传1获取过滤选项
        int get_option = mineBandInfo.filter.size() == 0 ? 1 : 0;
        params.putInt("get_option", get_option);
        // Each selected option sends its sel_id under its own param_key, so an empty filter list
        // sends only the paging keys and get_option=1.
        for (FilterOptionInfo fb : mineBandInfo.filter){
            params.putString(fb.param_key, fb.sel_id);
        }

        // 发起post请求
        String url = ApiUrls.getV3ServantUrl("Servant_band_club_list");
        JSONObject jObj = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        // 如果请求结果为空提示失败
        if(jObj!=null){
            // 获取错误码
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jObj, "error", 1);
            msg.obj = JsonBeanUtil.getString(jObj, "msg");
            // 传回总条目数
            mineBandInfo.total = JsonBeanUtil.getIntOrDefault(jObj, "total_count", -1);
            // 如果需要更新过滤选项
            if (get_option == 1) {
                // Filter options are read only from the response to the request that had an empty
                // filter list, so they are parsed once.
                mineBandInfo.setFilter(jObj);
            }
            // 成功则处理数据
            if(msg.arg1 == 0){
                // datas is read only when error is 0. total_count falls back to -1 when the key is
                // absent.
                JSONArray datas = JsonBeanUtil.getJsonArray(jObj, "datas");
                int e = datas.length();
                for(int i=0; i<e; i++){
                    JSONObject obj = JsonBeanUtil.getJsonObjectAt(datas, i);
                    BandClubStateBean info = new BandClubStateBean();
                    JsonBeanUtil.populateFromJsonObject(obj, info);
                    // Rows are appended to any rows already in array, so successive pages
                    // accumulate in the one list.
                    mineBandInfo.array.add(info);
                }
            }
        }
        handler.sendMessage(msg);
    }
}

/*
 * Loads one page of a servant's frozen-record list on a worker thread, appends the rows to the
 * caller's ServantFrozenInfo, then posts one Handler message. The request sends the servant id
 * together with page and per_page from the info. arg1 is the reply's error value (1 if it is
 * missing or there is no reply), arg2 is fixed at 1, and obj holds the server's msg.
 */
package app.dalrizo.network;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantFrozenBean;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.bean.ServantFrozenInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServantFrozenThread extends Thread
{
    private ServantFrozenInfo info;
    Handler handler;
    int what;

    public ServantFrozenThread(ServantFrozenInfo info, Handler handler, int what)
    {
        this.info = info;
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run()
    {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("id", info.id);
        params.putInt("page", info.page);
        params.putInt("per_page", info.per_page);
        Message msg = handler.obtainMessage(what, 1, 1);
        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("servant_frozen_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null)
        {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0)
            {
                // total is overwritten from total_count on every successful page, and rows are
                // appended, so reloading from page 1 repeats rows unless datas is cleared first.
                info.total = JsonBeanUtil.getInt(json, "total_count");
                JSONArray data = JsonBeanUtil.getJsonArray(json, "datas");
                for (int i = 0, size = data.length(); i < size; i++)
                {
                    JSONObject item_data = JsonBeanUtil.getJsonObjectAt(data, i);
                    ServantFrozenBean item = new ServantFrozenBean();
                    JsonBeanUtil.populateFromJsonObject(item_data, item);
                    info.datas.add(item);
                }
            }
        }
        handler.sendMessage(msg);
    }

}

/*
 * Loads one page of the user's servant applications on a worker thread, appends them to the shared
 * MineDalrizoServantInfo, and posts one Handler message whose arg2 echoes the requested page. The
 * filter selections on the info are sent as request parameters. Filter options are requested only
 * while that list is empty, and they are stored with setFilter.
 */
package app.dalrizo.network;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.MineDalrizoServantBean;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.MineDalrizoServantInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServantListThread extends Thread
{
    MineDalrizoServantInfo info;
    Handler handler;
    int what;

    public ServantListThread(MineDalrizoServantInfo info, Handler handler, int what)
    {
        this.info = info;
        this.handler = handler;
        this.what = what;
    }

    private void loadServantList()
    {
        Message msg = handler.obtainMessage(what, 1, info.page);
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("page", info.page);
        params.putInt("per_page", info.per_page);
        int get_option = info.filter.size() == 0 ? 1 : 0;
        params.putInt("get_option", get_option);
        for (FilterOptionInfo f_info : info.filter)
        {
            params.putString(f_info.param_key, f_info.sel_id);
        }
        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ServantUrl("servant_apply_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null)
        {
            // arg1 is 1 when the error field is missing, and also when there is no reply at all.
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            // Unlike the club list, total is updated on every reply, errors included, and is -1
            // when total_count is absent.
            info.total = JsonBeanUtil.getIntOrDefault(json, "total_count", -1);
            if (get_option == 1)
            {
                info.setFilter(json);
            }
            // Rows are appended to array only on error 0; rows from earlier pages stay in place.
            if (msg.arg1 == 0)
            {
                JSONArray data = JsonBeanUtil.getJsonArray(json, "datas");
                for (int i = 0, size = data.length(); i < size; i++)
                {
                    JSONObject d = JsonBeanUtil.getJsonObjectAt(data, i);
                    MineDalrizoServantBean bean = new MineDalrizoServantBean();
                    JsonBeanUtil.populateFromJsonObject(d, bean);
                    info.array.add(bean);
                }
            }
        }
        handler.sendMessage(msg);
    }

    @Override
    public void run()
    {
        loadServantList();
    }

}

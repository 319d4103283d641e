/*
 * Loads one page of club applications on a worker thread, appends them to the shared
 * ClubSListInfo, then posts one message to the Handler. The caller sets page, per_page and any
 * filter selections on the info before starting. The thread fills total, the filter options and
 * datas, which the receiver reads from the info once the message arrives.
 */
package app.dalrizo.network;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.ClubSListBean;
import cn.pelranor.zsyl.qmdd.dalrizo.bean.ClubSListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubListThread extends Thread
{
    ClubSListInfo info;
    Handler handler;
    int what;

	public ClubListThread(ClubSListInfo f, Handler hand, int msg)
	{
		info = f;
		handler = hand;
		what = msg;
	}

	private void loadClubList()
	{
		// arg2 echoes the requested page; arg1 stays 1 unless the reply's error is 0.
		Message msg = handler.obtainMessage(what, 1, info.page);
        SecureRequestParams params = new SecureRequestParams();
        params.putInt("page", info.page);
        params.putInt("per_page", info.per_page);
		// Filter options are requested only while the filter list is empty; a load with a
		// non-empty filter sends the chosen sel_id values instead.
		int get_option = info.filter.size() == 0 ? 1 : 0;
        params.putInt("get_option", get_option);
        for (FilterOptionInfo f_info : info.filter)
		{
            params.putString(f_info.param_key, f_info.sel_id);
		}
        JSONObject json = ApiRequester.requestJson(ApiUrls.getV3ClubUrl("Club_apply_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json != null)
		{
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
			if (get_option == 1)
			{
                this.info.setFilter(json);
			}
			if (msg.arg1 == 0 && this.info.page == 1)
			{
				// total is set only on page 1; if total_count is missing it falls back to the
				// number of rows on that page.
				this.info.total = JsonBeanUtil.getIntOrDefault(json, "total_count", datas.length());
			}
			if (msg.arg1 == 0 && datas.length() > 0)
			{
                for (int n = 0, size = datas.length(); n < size; n++)
				{
                    JSONObject item_data = JsonBeanUtil.getJsonObjectAt(datas, n);
                    ClubSListBean item = new ClubSListBean();
                    JsonBeanUtil.populateFromJsonObject(item_data, item);
                    // Rows are appended, not replaced, so reloading page 1 without clearing datas
                    // repeats rows.
                    this.info.datas.add(item);
				}
			}
		}
		handler.sendMessage(msg);
	}

	public void run()
	{
        loadClubList();
    }

}

/*
 * Loads one page of a venue type's list on a background thread into the GFDdyListInfo, which is
 * also the SimpleBean whose id is sent as the type. On the first call, while no filters exist, it
 * asks for filter options and builds them with the local project list. Later calls send each
 * filter's chosen id under its key. The Handler gets what, the error code, the page number and the
 * server msg.
 */
package app.ddy.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.ddy.bean.DdyBean;
import cn.pelranor.zsyl.qmdd.ddy.bean.GFDdyListInfo;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class GFDdyListLoader extends Thread {
    GFDdyListInfo listInfo;
    private Handler handler;
    int what;

    public GFDdyListLoader(GFDdyListInfo msg, Handler mhandler, int m) {
        handler = mhandler;
        what = m;
        listInfo = msg;
    }

    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("t_typeid", ((SimpleBean) listInfo).id);
        params.putString("area", listInfo.area_s);
        params.putInt("page", listInfo.page);
        params.putInt("per_page", listInfo.per_page);

        // get_option is 1 only while filter is empty; the loop below then sends nothing.
        int get_option = listInfo.filter.size() == 0 ? 1 : 0;
        params.putInt("get_option", get_option);
        for (FilterOptionInfo temp : listInfo.filter) {
            params.putString(temp.param_key, temp.sel_id);
        }

        JSONObject json = ApiRequester.requestJson(ApiUrls.getDdyUrl("gf_ddy_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        String msg = JsonBeanUtil.getString(json, "msg");

        if (error == 0) {
            listInfo.total_count = JsonBeanUtil.getInt(json, "total_count");
            if (get_option == 1) {
                listInfo.project_array = ProjectDb.getProjectList();
                listInfo.setFilter(json, "state");
            }
            JSONArray arr = JsonBeanUtil.getJsonArray(json, "datas");

            int len = arr.length();
            for (int i = 0; i < len; i++) {
                JSONObject temp = JsonBeanUtil.getJsonObjectAt(arr, i);
                DdyBean ddybean = new DdyBean();
                JsonBeanUtil.populateFromJsonObject(temp, ddybean);
                // A logo lacking "http" is prefixed with the configured file path.
                if (ddybean.logo.indexOf("http") == -1) {
                    ddybean.logo = ApiUrls.loadUrlConfig().file_path_url + ddybean.logo;
                }
                // Items are appended and datas is never cleared here, so loading page 1 again adds
                // to the earlier items unless the caller empties the list.
                listInfo.datas.add(ddybean);
            }
        }
        Message msg2 = handler.obtainMessage(what, error, listInfo.page, msg);
        handler.sendMessage(msg2);
    }

}

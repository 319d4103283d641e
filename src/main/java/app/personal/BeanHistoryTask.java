/*
 * Fetches one page of the user's bean history on a worker thread and reports to a Handler. The
 * page number and page size come from bean_info. The reply message carries the server error code
 * in arg1 (1 when there is no response), the msg text in obj, and the requested page in arg2 so
 * the handler can tell a first page from a later one. On success it also refreshes the global bean
 * balance and the total count.
 */
package app.personal;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.bean.PersonalBean;
import cn.pelranor.zsyl.qmdd.personal.bean.PersonBeanInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeanHistoryTask extends Thread {
    private PersonBeanInfo bean_info;
    private Handler handler;
    int what;

    public BeanHistoryTask(PersonBeanInfo bean_info, Handler handler, int param) {
        this.bean_info = bean_info;
        this.handler = handler;
        this.what = param;
    }

    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();
        // This endpoint takes the action name as a parameter, gfid from AppState.userId, and paging
        // under "page" and "pageSize".
        params.putString("action", "get_bean_history");
        params.putInt("gfid", AppState.userId);
        params.putString("time", bean_info.date);
        params.putInt("page", bean_info.page);
        params.putInt("pageSize", bean_info.per_page);

        // obj stays null unless a response arrives, unlike sibling tasks that preload a timeout
        // text.
        Message msg = handler.obtainMessage(what, 1, bean_info.page);

        JSONObject jsonObject;
        String url = ApiUrls.getIoUrl();
        jsonObject = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jsonObject != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
            msg.obj = JsonBeanUtil.getString(jsonObject, "msg");
            if (msg.arg1 == 0) {
                // ready_bean is the bean balance that MyBeanActivity shows.
                AppState.beanBalance = JsonBeanUtil.getString(jsonObject, "ready_bean");
                bean_info.total = JsonBeanUtil.getInt(jsonObject, "totalCount");

                // Rows are appended and never cleared here, so bean_array accumulates across
                // pages. A reload from page 1 needs the array cleared beforehand.
                JSONArray data_list = JsonBeanUtil.getJsonArray(jsonObject, "datas");
                for (int i = 0; i < data_list.length(); i++) {
                    JSONObject beansData = JsonBeanUtil.getJsonObjectAt(data_list, i);
                    PersonalBean infor = new PersonalBean();
                    infor.setType_title(JsonBeanUtil.getString(beansData, "got_beans_reson"));
                    infor.setTitle(JsonBeanUtil.getString(beansData, "got_beans_reson_name"));
                    infor.setSize(JsonBeanUtil.getString(beansData, "got_beans_num"));
                    infor.setTime(JsonBeanUtil.getString(beansData, "uDate"));
                    infor.if_add = JsonBeanUtil.getInt(beansData, "if_add");
                    bean_info.bean_array.add(infor);
                }
            }
        }
        handler.sendMessage(msg);
    }
}

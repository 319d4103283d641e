/*
 * Loads one page of the user's mall orders on a worker thread and appends them to the given
 * MallMineInfo. The first call, while state_list is empty, also requests the order-state list.
 * That call fills state_list, clears datas and switches the selected state to the first entry.
 * Every successful response stores totalCount before its rows. The caller's Handler gets the error
 * code in arg1 and the server text in obj.
 */
package app.mall.loader;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallMineBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallMineInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallMineListTask extends Thread {
    private Handler handler;
    int msgWhat;
    MallMineInfo info;

    public MallMineListTask(MallMineInfo info, Handler handler, int msgWhat){
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.info = info;
    }

    @Override
    public void run() {
        // the state list is only requested while it is still empty
        int option = info.state_list.size() == 0 ? 1 : 0;
        SecureRequestParams param = new SecureRequestParams();
        param.putString("order_state", info.state);
        param.putInt("page", info.page);
        param.putInt("per_page", info.pageSize);
        param.putInt("get_option", option);

        JSONObject jsonobj = ApiRequester.requestJson(ApiUrls.getMallUrl("user_mall_list"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(jsonobj, "error", 1);
        String msg = JsonBeanUtil.getString(jsonobj, "msg");

        if(error == 0){
            info.total_count = JsonBeanUtil.getInt(jsonobj, "totalCount");
            if(option == 1) {
                info.datas.clear();
                JSONArray jsonarr = JsonBeanUtil.getJsonArray(jsonobj, "order_state_list");
                int count = jsonarr.length();
                for(int i=0;i<count;i++){
                    JSONObject item = JsonBeanUtil.getJsonObjectAt(jsonarr, i);
                    SimpleBean bean = new SimpleBean();
                    JsonBeanUtil.populateFromJsonObject(item, bean);
                    info.state_list.add(bean);
                }
                // The state just sent is replaced by the first returned state's id, and later
                // pages and calls use it.
                info.state = ((SimpleBean) info.state_list.get(0)).id;
            }

            JSONArray jsondest = JsonBeanUtil.getJsonArray(jsonobj, "datas");
            int len = jsondest.length();
            // Rows are appended, so paging grows datas; only the state-loading call empties it
            // first.
            for(int index = 0; index < len; ++index) {
                jsonobj = JsonBeanUtil.getJsonObjectAt(jsondest, index);
                MallMineBean bean = new MallMineBean();
                JsonBeanUtil.populateFromJsonObject(jsonobj, bean);
                info.datas.add(bean);
            }
        }

        handler.sendMessage(handler.obtainMessage(msgWhat, error, 1, msg));
    }
}

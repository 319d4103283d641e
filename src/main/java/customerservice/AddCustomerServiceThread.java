/*
 * Opens a customer service consultation for a project and club on a worker thread. On success it
 * stores the returned record through ChatDao and reports its cs_id to the handler. The message
 * starts with arg1 and arg2 at 1 and a server-unavailable text as obj. With a response, arg2
 * becomes the error code and obj the server message, or the cs_id on success.
 */
package customerservice;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.CustomerServiceBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

public class AddCustomerServiceThread extends Thread {
    Handler handler;
    int clubId;
    int projectId;
    String typeJson;
    int what;

    public AddCustomerServiceThread(int projectId, int clubId, String typeJson, Handler handler, int what) {
        this.handler = handler;
        this.projectId = projectId;
        this.what = what;
        this.clubId = clubId;
        this.typeJson = typeJson;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        SecureRequestParams secureRequestParams = new SecureRequestParams();
        secureRequestParams.putString("action", "add_customer_service_consultation");
        secureRequestParams.putInt("gfid", AppState.userId);
        secureRequestParams.putInt("project_id", projectId);
        // problem_type and device_type are fixed values sent with every request.
        secureRequestParams.putString("problem_type", "935");
        secureRequestParams.putInt("device_type", 5);
        secureRequestParams.putInt("club_id", clubId);
        secureRequestParams.putString("type_json", typeJson);
        JSONObject response = ApiRequester.requestJson(ApiUrls.getCustomerServiceInfoUrl(), secureRequestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        String string = DateTimeUtils.getCurrentContext().getString(R.string.customer_service_Server_run_down);
        // Unlike the ddy tasks, the error code travels in arg2 here; arg1 stays 1.
        Message message = handler.obtainMessage(what, 1, 1, string);
        if (response != null) {
            message.arg2 = JsonBeanUtil.getIntOrDefault(response, "error", 1);
            message.obj = JsonBeanUtil.getString(response, "msg");
            if (message.arg2 == 0) {
                CustomerServiceBean customerServiceBean = new CustomerServiceBean();
                JsonBeanUtil.populateFromJsonObject(JsonBeanUtil.getJsonObject(response, "datas"), customerServiceBean);
                ChatDao.saveCustomerService(customerServiceBean);
                // An is_solve of 649, the same value that EvaluationSubmitThread submits, skips
                // adding the cs_id to AppState with the "C" marker.
                if (customerServiceBean.is_solve != 649) {
                    AppState.addEntry(customerServiceBean.cs_id, "C");
                }
                message.obj = customerServiceBean.cs_id;
            }
        }
        handler.sendMessage(message);
    }
}

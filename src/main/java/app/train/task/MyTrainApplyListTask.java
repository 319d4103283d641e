/*
 * Loads one page of the user's training applications into a shared MyTrainApplyInfo on a
 * background thread. run() sends the state filter, the page and the page size, and asks for the
 * status tabs only on the first call. It appends the returned rows to datas and ends by posting
 * one Message to the handler. The page number travels back in arg2, so the handler can tell which
 * page a reply belongs to.
 */
package app.train.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.train.bean.MyTrainApplyInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTrainApplyListTask extends Thread {
    private Handler handler;
    MyTrainApplyInfo applyInfo;
    int messageWhat;

    public MyTrainApplyListTask(MyTrainApplyInfo applyInfo, Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.applyInfo = applyInfo;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        int getState = 0;
        // get_state is 1 only while state_datas is empty, so the status list is requested once and
        // later page loads skip it; emptying state_datas forces a refetch.
        if (this.applyInfo.state_datas.size() == 0) {
            getState = 1;
        }
        String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
        // arg1 starts at 1 (failure) and is overwritten only when a response arrives; arg2 carries
        // the requested page.
        Message msag = this.handler.obtainMessage(this.messageWhat, 1, this.applyInfo.page, msg);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("state", this.applyInfo.state);
        params.putInt("page", this.applyInfo.page);
        params.putInt("per_page", this.applyInfo.pageSize);
        params.putInt("get_state", getState);
        JSONObject root = ApiRequester.requestJson(ApiUrls.getTrainUrl("user_train_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (root != null) {
            msag.arg1 = JsonBeanUtil.getIntOrDefault(root, "error", 1);
            msag.obj = JsonBeanUtil.getString(root, "msg");
            if (msag.arg1 == 0) {
                this.applyInfo.total = JsonBeanUtil.getInt(root, "total");
                if (getState == 1) {
                    // The list is cleared before refilling, so a refetch replaces the tabs instead
                    // of duplicating them.
                    this.applyInfo.state_datas.clear();
                    JSONArray datas = JsonBeanUtil.getJsonArray(root, "state_datas");
                    int count = datas.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject item = JsonBeanUtil.getJsonObjectAt(datas, i);
                        SimpleBean bean = new SimpleBean();
                        JsonBeanUtil.populateFromJsonObject(item, bean);
                        this.applyInfo.state_datas.add(bean);
                    }
                }
                // Rows are appended without clearing datas, so the caller must empty it before
                // loading page 1 again, or rows repeat. total is overwritten on every successful
                // reply.
                JSONArray rows = JsonBeanUtil.getJsonArray(root, "datas");
                int count = rows.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item = JsonBeanUtil.getJsonObjectAt(rows, i);
                    MyTrainApplyInfo.DatasBean bean = new MyTrainApplyInfo.DatasBean();
                    JsonBeanUtil.populateFromJsonObject(item, bean);
                    this.applyInfo.datas.add(bean);
                }
            }
        }
        this.handler.sendMessage(msag);
    }
}

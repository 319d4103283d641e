/*
 * Fetches, on a background thread, the scoring categories an order can be rated on. It fills the
 * given evaluate info with the response and its parsed categories, then reports to a Handler. The
 * caller builds it with the info (whose order_num is sent), a Handler and a message code, then
 * starts it. The Handler gets what, the error code as arg1, 1 as arg2 and the server msg as obj.
 */
package app.ddy.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.MarkTypeBean;
import cn.pelranor.zsyl.qmdd.ddy.bean.MyDdyEvaluateInfo;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DdyCanEvaluateLoader extends Thread {
    MyDdyEvaluateInfo evaluateInfo;
    private Handler handler;
    int what;

    public DdyCanEvaluateLoader(MyDdyEvaluateInfo msg, Handler mhandler, int m) {
        handler = mhandler;
        what = m;
        evaluateInfo = msg;
    }

    /**
     * Turns each category object into a MarkTypeBean whose mark_datas maps every score to its
     * label. set_score starts at max_score, so a category with max_score 5 is preselected at 5
     * until the user changes it.
     */
    private static ArrayList parseMarkTypes(JSONArray arr) {
        ArrayList mark_array = new ArrayList();
        for (int j = 0; j < arr.length(); j++) {
            JSONObject temp = JsonBeanUtil.getJsonObjectAt(arr, j);
            MarkTypeBean mark = new MarkTypeBean();
            mark.mark_id = JsonBeanUtil.getString(temp, "mark_id");
            mark.mark_name = JsonBeanUtil.getString(temp, "mark_name");
            mark.max_score = JsonBeanUtil.getInt(temp, "max_score");
            mark.set_score = mark.max_score;
            JSONArray datas = JsonBeanUtil.getJsonArray(temp, "mark_datas");
            int tempSize = datas.length();
            for (int k = 0; k < tempSize; k++) {
                JSONObject mcc = JsonBeanUtil.getJsonObjectAt(datas, k);
                int score = JsonBeanUtil.getInt(mcc, "score");
                String score_name = JsonBeanUtil.getString(mcc, "score_name");
                mark.mark_datas.put(score, score_name);
            }
            mark_array.add(mark);
        }
        return mark_array;
    }

    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("order_num", evaluateInfo.order_num);

        JSONObject json = ApiRequester.requestJson(ApiUrls.getDdyUrl("Get_ddy_can_evaluate_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        String msg = JsonBeanUtil.getString(json, "msg");

        if (error == 0) {
            JsonBeanUtil.populateFromJsonObject(json, evaluateInfo);
            JSONArray arr = JsonBeanUtil.getJsonArray(json, "datas");
            // Categories are appended, not replaced, so running the task twice on one info object
            // lists them twice.
            evaluateInfo.mark_array.addAll(parseMarkTypes(arr));
        }

        Message msg2 = handler.obtainMessage(what, error, 1, msg);
        handler.sendMessage(msg2);
    }


}

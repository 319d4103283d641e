/*
 * Loads the evaluation already submitted for an order on a background thread. It fills the given
 * detail info from the response's datas object, its comma-separated image list and its rated
 * categories. When done it sends the Handler what, the error code, 1 and the server msg; the info
 * is touched only when error is 0.
 */
package app.ddy.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.common.bean.MarkTypeBean;
import cn.pelranor.zsyl.qmdd.ddy.bean.MyDdyEvaluateDetailInfo;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.text.TextHelper;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DdyEvaluateDetailLoader extends Thread {
    MyDdyEvaluateDetailInfo evaluateDetailInfo;
    private Handler handler;
    int what;
    String orderNum;

    public DdyEvaluateDetailLoader(MyDdyEvaluateDetailInfo msg, String orderNum, Handler mhandler, int m) {
        handler = mhandler;
        what = m;
        evaluateDetailInfo = msg;
        this.orderNum = orderNum;
    }

    /**
     * Unlike the list of categories to rate, each entry here carries only the score that was
     * given. set_score and set_score_name come from the f_mark1 fields, and mark_datas gets that
     * single score-to-label pair, so a rating of 4 yields a map with just 4 as key.
     */
    private ArrayList parseMarkTypes(JSONArray arr) {
        ArrayList mark_array = new ArrayList();
        for (int j = 0; j < arr.length(); j++) {
            JSONObject temp = JsonBeanUtil.getJsonObjectAt(arr, j);
            MarkTypeBean mark = new MarkTypeBean();
            mark.mark_id = JsonBeanUtil.getString(temp, "f_achid");
            mark.mark_name = JsonBeanUtil.getString(temp, "f_achievemen_name");
            mark.max_score = JsonBeanUtil.getInt(temp, "max_score");
            mark.set_score = JsonBeanUtil.getInt(temp, "f_mark1");
            mark.set_score_name = JsonBeanUtil.getString(temp, "f_mark1_name");
            mark.mark_datas.put(mark.set_score, JsonBeanUtil.getString(temp, "f_mark1_name"));
            mark_array.add(mark);
        }
        return mark_array;
    }

    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("order_num", orderNum);

        JSONObject json = ApiRequester.requestJson(ApiUrls.getDdyUrl("Get_ddy_evaluate_detail"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
        String msg = JsonBeanUtil.getString(json, "msg");
        if (error == 0) {
            JSONObject order = JsonBeanUtil.getJsonObject(json, "datas");
            JsonBeanUtil.populateFromJsonObject(order, evaluateDetailInfo);

            JSONArray old_marks = JsonBeanUtil.getJsonArray(order, "evaluated");
            // The image string is split on commas into evaluate_pics, replacing any earlier list.
            evaluateDetailInfo.evaluate_pics = TextHelper.splitToList(JsonBeanUtil.getString(order, "evaluate_img"), ",", true);
            // Appended to whatever mark_array already holds.
            evaluateDetailInfo.mark_array.addAll(parseMarkTypes(old_marks));
        }

        Message msg2 = handler.obtainMessage(what, error, 1, msg);
        handler.sendMessage(msg2);
    }

}

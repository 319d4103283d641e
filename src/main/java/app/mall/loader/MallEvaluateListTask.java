/*
 * Fetches what can be reviewed for a mall order on a worker thread. The order id and number go to
 * "Get_mall_can_evaluate_list", and the top-level response fields are copied into the given
 * MallEvaluateInfo. Each "datas" entry becomes a MarkTypeBean via parseMarkTypes and is appended
 * to mark_array. The caller's Handler receives the error code in arg1 and the server text in obj.
 */
package app.mall.loader;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.common.bean.MarkTypeBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallEvaluateInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallEvaluateListTask extends Thread {
    private Handler handler;
    int msgWhat;
    MallEvaluateInfo info;

    public MallEvaluateListTask(MallEvaluateInfo info, Handler handler, int msgWhat){
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.info = info;
    }

    @Override
    public void run() {
        SecureRequestParams param = new SecureRequestParams();
        param.putString("order_id", info.order_id);
        param.putString("order_num", info.order_num);

        JSONObject jsonobj = ApiRequester.requestJson(ApiUrls.getMallUrl("Get_mall_can_evaluate_list"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(jsonobj, "error", 1);
        String msg = JsonBeanUtil.getString(jsonobj, "msg");
        if(error == 0) {
            JsonBeanUtil.populateFromJsonObject(jsonobj, info);
            JSONArray jsonarr = JsonBeanUtil.getJsonArray(jsonobj, "datas");
            info.mark_array.addAll(parseMarkTypes(jsonarr));
        }

        handler.sendMessage(handler.obtainMessage(msgWhat, error, 1, msg));
    }


    /**
     * Builds one MarkTypeBean per array element from mark_id, mark_name and max_score, and fills
     * mark_datas with score to score_name pairs. For example, max_score 5 with one mark {score 5,
     * "good"} yields set_score 5, max_score 5 and mark_datas {5="good"}.
     */
    private static ArrayList parseMarkTypes(JSONArray jsonArray) {
        ArrayList list = new ArrayList();
        JSONObject jsonobj, item;
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonobj = JsonBeanUtil.getJsonObjectAt(jsonArray, i);
            MarkTypeBean valueBean = new MarkTypeBean();
            valueBean.mark_id = JsonBeanUtil.getString(jsonobj, "mark_id");
            valueBean.mark_name = JsonBeanUtil.getString(jsonobj, "mark_name");
            // The starting score equals the maximum, so an untouched rating begins at full marks.
            valueBean.set_score = valueBean.max_score = JsonBeanUtil.getInt(jsonobj, "max_score");
            JSONArray marks = JsonBeanUtil.getJsonArray(jsonobj, "mark_datas");
            int len = marks.length();
            for(int index = 0; index < len; ++index){
                item = JsonBeanUtil.getJsonObjectAt(marks, index);
                valueBean.mark_datas.put(JsonBeanUtil.getInt(item, "score"), JsonBeanUtil.getString(item, "score_name"));
            }
            list.add(valueBean);
        }
        return list;
    }
}

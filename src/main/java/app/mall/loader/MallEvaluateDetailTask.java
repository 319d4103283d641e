/*
 * Loads the saved review of a mall order on a worker thread. It posts the order id and number to
 * "mall_order_evaluate_detail" and copies the response fields into the given MallEvaluateInfo. It
 * splits the comma-separated image list into evaluate_pics and appends one MarkTypeBean per
 * "datas" entry to mark_array. The caller's Handler then gets the error code in arg1 and the
 * server message in obj.
 */
package app.mall.loader;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import cn.pelranor.zsyl.qmdd.common.bean.MarkTypeBean;
import cn.pelranor.zsyl.qmdd.mall.bean.MallEvaluateInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MallEvaluateDetailTask extends Thread {
    private Handler handler;
    int msgWhat;
    MallEvaluateInfo info;

    public MallEvaluateDetailTask(MallEvaluateInfo info, Handler handler, int msgWhat){
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.info = info;
    }

    @Override
    public void run() {
        SecureRequestParams param = new SecureRequestParams();
        param.putString("order_id", info.order_id);
        param.putString("order_num", info.order_num);

        JSONObject jsonobj = ApiRequester.requestJson(ApiUrls.getMallUrl("mall_order_evaluate_detail"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(jsonobj, "error", 1);
        String msg = JsonBeanUtil.getString(jsonobj, "msg");
        if(error == 0) {
            JsonBeanUtil.populateFromJsonObject(jsonobj, info);
            // Must follow populateFromJsonObject, so that it splits the evaluate_img just filled
            // in from the response.
            info.evaluate_pics = TextHelper.splitToList(info.evaluate_img, ",", true);

            JSONArray jsonarr = JsonBeanUtil.getJsonArray(jsonobj, "datas");
            ArrayList beans = new ArrayList();
            for(int i=0;i<jsonarr.length();i++){
                JSONObject obj = JsonBeanUtil.getJsonObjectAt(jsonarr, i);
                MarkTypeBean fMark = new MarkTypeBean();
                JsonBeanUtil.populateFromJsonObject(obj, fMark);
                beans.add(fMark);
            }
            // Appends to any marks already present; mark_array is not cleared first.
            info.mark_array.addAll(beans);
        }

        handler.sendMessage(handler.obtainMessage(msgWhat, error, 1, msg));
    }
}

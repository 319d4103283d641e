/*
 * Submits a review of a mall order on a worker thread. Each attached picture is uploaded first,
 * and the returned keys are joined with commas. The review is posted to "Add_mall_evaluate" only
 * if every upload yields a key. The caller's Handler receives the error code in arg1 and a text in
 * obj.
 */
package app.mall.loader;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.EvaluateApi;
import app.api.JsonBeanUtil;
import app.image.FileUploadHelper;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.MallEvaluateInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONObject;

public class MallAddEvaluateTask extends Thread {
    private Handler handler;
    int msgWhat;
    MallEvaluateInfo info;

    public MallAddEvaluateTask(MallEvaluateInfo info, Handler handler, int msgWhat){
        this.handler = handler;
        this.msgWhat = msgWhat;
        this.info = info;
    }

    @Override
    public void run() {
        SecureRequestParams param = new SecureRequestParams();
        param.putString("order_id", info.order_id);
        param.putString("order_num", info.order_num);
        param.putString("f_mark", EvaluateApi.getMarkJson(info.mark_array));
        param.putString("evaluate_info", info.evaluate_content);
        param.putInt("is_anonymity", info.is_anonymity);
        StringBuilder builder = new StringBuilder();
        int count = info.evaluate_pics.size();
        // Stays 0 unless an upload fails; a failure skips the request and reports 1 with the
        // timeout string.
        int error = 0;

        // upload every picture; the evaluation is only sent if all uploads succeed
        for(int i=0;i<count;i++){
            String key = FileUploadHelper.uploadFile(info.evaluate_pics.get(i), "218", "252");
            if(key == null || key.length() == 0){
                error = 1;
                break;
            }

            // Commas go only between keys, so keys a and b give "a,b"; with no pictures the field
            // is sent empty.
            if(builder.length() > 0)
                builder.append(",");

            builder.append(key);
        }
        param.putString("evaluate_img", builder.toString());
        // Default text, reported when the request is skipped after an upload failure.
        String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);

        if(error == 0) {
            JSONObject jsonobj = ApiRequester.requestJson(ApiUrls.getMallUrl("Add_mall_evaluate"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            error = JsonBeanUtil.getIntOrDefault(jsonobj, "error", 1);
            msg = JsonBeanUtil.getString(jsonobj, "msg");
        }

        handler.sendMessage(handler.obtainMessage(msgWhat, error, 1, msg));
    }
}

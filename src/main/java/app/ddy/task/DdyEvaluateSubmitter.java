/*
 * Submits a user's evaluation of an order on a background thread. It uploads each picked image
 * first, joins the returned addresses, and only then posts the scores, text, anonymity flag and
 * images. The Handler always gets what, an error code, 1 and a message, whether or not the post
 * was sent.
 */
package app.ddy.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.ddy.bean.MyDdyEvaluateInfo;
import app.api.ApiUrls;
import app.api.EvaluateApi;
import app.api.JsonBeanUtil;
import app.image.FileUploadHelper;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONObject;

public class DdyEvaluateSubmitter extends Thread {
    MyDdyEvaluateInfo evaluateInfo;
    private Handler handler;
    int what;

    public DdyEvaluateSubmitter(MyDdyEvaluateInfo msg, Handler mhandler, int m) {
        handler = mhandler;
        what = m;
        evaluateInfo = msg;
    }

    @Override
    public void run() {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("order_num", evaluateInfo.order_num);
        params.putString("f_mark", EvaluateApi.getMarkJson(evaluateInfo.mark_array));
        params.putString("evaluate_info", evaluateInfo.evaluate_content);
        params.putInt("is_anonymity", evaluateInfo.is_anonymity);

        boolean update_success = true;
        String evaluate_img = "";

        // Images upload one at a time in list order and the returned values are comma-joined, so
        // uploads returning a and b give "a,b". With no images the loop does nothing and
        // evaluate_img stays empty.
        int size = evaluateInfo.evaluate_pics.size();
        for (int i = 0; i < size; i++) {
            String img = FileUploadHelper.uploadFile(evaluateInfo.evaluate_pics.get(i), "219", "252");
            if (img != null && img.length() > 0) {
                if (evaluate_img.trim().equals("")) {
                    evaluate_img = img;
                } else if (!img.trim().equals("")) {
                    evaluate_img = evaluate_img + "," + img;
                }
            } else {
                // A null or empty upload result stops further uploads and suppresses the submit
                // request.
                update_success = false;
                break;
            }
        }
        params.putString("evaluate_img", evaluate_img);

        // These defaults reach the Handler only when an upload failed: error 1 with the
        // link_outtime string as text.
        int error = 1;
        String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);

        if (update_success) {
            JSONObject json = ApiRequester.requestJson(ApiUrls.getDdyUrl("Add_ddy_evaluate"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg = JsonBeanUtil.getString(json, "msg");
        }
        Message msg2 = handler.obtainMessage(what, error, 1, msg);
        handler.sendMessage(msg2);
    }

}

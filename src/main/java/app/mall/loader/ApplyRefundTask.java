/*
 * Uploads the refund pictures one by one, then submits a refund request for the order, and posts
 * the outcome to the handler on the given what code. Each successful upload result is joined into
 * a comma-separated "refund_img" value. The request goes out only when every picture was uploaded.
 * If any upload fails, the handler gets arg1 = 1 and the link_outtime string. On a server reply,
 * arg1 is its error code and obj its message, and on success a Bundle carries the returned
 * order_num and order_id.
 */
package app.mall.loader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.MallRefundApplyInfo;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import org.json.JSONObject;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.FormatUtils;
import app.image.FileUploadHelper;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.util.AppState;

public class ApplyRefundTask extends Thread {
    private Handler handler;
    int what;
    MallRefundApplyInfo refundInfo;

    public ApplyRefundTask(MallRefundApplyInfo refundInfo, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.refundInfo = refundInfo;
    }

    @Override
    public void run() {
        // Set to true only when the loop reaches the end of the picture list, which with no
        // pictures happens on its first pass.
        boolean uploadPics = false;
        String orderNum = this.refundInfo.order_num;
        SecureRequestParams params = new SecureRequestParams();
        params.putString("order_id", this.refundInfo.id);
        params.putString("order_num", orderNum);
        params.putString("ret_id", this.refundInfo.sel_id);
        params.putInt("ret_count", this.refundInfo.sel_num);
        params.putString("ret_money", this.refundInfo.sel_total);
        params.putInt("refund_type", this.refundInfo.refund_type);
        params.putString("refund_content", FormatUtils.nullToEmpty(this.refundInfo.refund_content));
        int size = this.refundInfo.refund_pics.size();
        String refundImg = "";
        int i = 0;
        // Stops at the first failed upload; the request is only sent when every picture was uploaded
        while (true) {
            if (i >= size) {
                uploadPics = true;
                break;
            }
            String uploaded = FileUploadHelper.uploadFile(this.refundInfo.refund_pics.get(i), "79", "252");
            // A null or empty upload result ends the loop and leaves uploadPics false.
            if (uploaded == null || uploaded.length() == 0) {
                break;
            }
            // The first result starts the list and later non-blank ones are appended after a
            // comma, so "a" then "b" gives "a,b".
            if (refundImg.trim().equals("")) {
                refundImg = uploaded;
            } else if (!uploaded.trim().equals("")) {
                refundImg = refundImg + "," + uploaded;
            }
            i++;
        }
        params.putString("refund_img", refundImg);
        // This is the fallback text sent when an upload fails, since no request is made in that
        // case.
        String string = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
        Message obtainMessage = this.handler.obtainMessage(this.what, 1, 1, string);
        if (uploadPics) {
            JSONObject result = ApiRequester.requestJson(ApiUrls.getMallUrl("Apply_mall_order_return"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            // A missing "error" field defaults to 1, so the Bundle below is not attached.
            obtainMessage.arg1 = JsonBeanUtil.getIntOrDefault(result, "error", 1);
            obtainMessage.obj = JsonBeanUtil.getString(result, "msg");
            if (obtainMessage.arg1 == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("order_num", JsonBeanUtil.getString(result, "order_num"));
                bundle.putString("order_id", JsonBeanUtil.getString(result, "order_id"));
                obtainMessage.setData(bundle);
            }
        }
        this.handler.sendMessage(obtainMessage);
    }
}

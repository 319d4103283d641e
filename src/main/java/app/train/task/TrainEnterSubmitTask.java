/*
 * Submits a training registration on a background thread. run() first restores the unedited masked
 * phone and ID-card values from the form built by TrainEnterInfoTask. It then uploads each local
 * image in turn, sends the resulting paths with the form, and copies the order numbers from the
 * response into TrainEnterInfo. run() ends by sending one Message to the handler, whose default
 * text reports a commit failure.
 */
package app.train.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.train.bean.TrainEnterInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Iterator;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.image.FileUploadHelper;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import org.json.JSONObject;

public class TrainEnterSubmitTask extends Thread {
    private Handler handler;
    int messageWhat;
    private TrainEnterInfo enterInfo;

    public TrainEnterSubmitTask(TrainEnterInfo enterInfo, Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.enterInfo = enterInfo;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        // If the shown value is still the untouched masked form, send the unmasked original instead
        this.enterInfo.phone = this.enterInfo.show_data.get(this.enterInfo.phone_pos).getTitle();
        // The original is sent only if the shown text has a '*' after its first character and
        // exactly matches TextHelper.maskText of the stored original. Any edit breaks the match,
        // so the typed text is sent as is. phone_pos must point at the phone item, or the wrong
        // field is read.
        if (this.enterInfo.phone.indexOf("*") > 0 && this.enterInfo.phone.equals(TextHelper.maskText(this.enterInfo.show_data.get(this.enterInfo.phone_pos).getImg()))) {
            this.enterInfo.phone = this.enterInfo.show_data.get(this.enterInfo.phone_pos).getImg();
        }
        this.enterInfo.registration_id_card = this.enterInfo.show_data.get(this.enterInfo.idcard_pos).getTitle();
        if (this.enterInfo.registration_id_card.indexOf("*") > 0 && this.enterInfo.registration_id_card.equals(TextHelper.maskText(this.enterInfo.show_data.get(this.enterInfo.idcard_pos).getImg()))) {
            this.enterInfo.registration_id_card = this.enterInfo.show_data.get(this.enterInfo.idcard_pos).getImg();
        }
        String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_commit_fail);
        Message msag = this.handler.obtainMessage(this.messageWhat, 1, 1, msg);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("train_data_id", this.enterInfo.train_data_id);
        params.putString("sign_phone", this.enterInfo.phone);
        params.putString("registration_id_card", this.enterInfo.registration_id_card);
        if (this.enterInfo.train_identity_image != null) {
            // Uploads run one after another on this thread before the request, so the form is sent
            // only after every upload returns. A null result goes through FormatUtils.nullToEmpty,
            // and the parameter is still sent.
            String path = FileUploadHelper.uploadFile(this.enterInfo.train_identity_image, "36", "252");
            if (path == null) {
                path = FormatUtils.nullToEmpty(path);
            }
            params.putString("train_identity_image", path);
        }
        if (this.enterInfo.Photo != null) {
            String path = FileUploadHelper.uploadFile(this.enterInfo.Photo, "213", "252");
            if (path == null) {
                path = FormatUtils.nullToEmpty(path);
            }
            params.putString("Photo", path);
        }
        if (this.enterInfo.sign_id_card_pic != null) {
            // Each comma-separated local path is uploaded separately and the results are rejoined
            // in the same order. For example, "a,b" causes two uploads and sends "pathA,pathB".
            ArrayList<String> imgs = TextHelper.splitToList(this.enterInfo.sign_id_card_pic, ",", true);
            StringBuffer sb = new StringBuffer();
            Iterator<String> it = imgs.iterator();
            while (it.hasNext()) {
                String img = it.next();
                String path = FileUploadHelper.uploadFile(img, "34", "252");
                if (path == null) {
                    path = FormatUtils.nullToEmpty(path);
                }
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(path);
            }
            params.putString("sign_id_card_pic", sb.toString());
        }
        JSONObject root = ApiRequester.requestJson(ApiUrls.getTrainUrl("Apply_join_train"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (root != null) {
            msag.arg1 = JsonBeanUtil.getIntOrDefault(root, "error", 1);
            msag.obj = JsonBeanUtil.getString(root, "msg");
            // These fields are copied whenever a response arrives, even when error is nonzero.
            this.enterInfo.order_type = JsonBeanUtil.getInt(root, "order_type");
            this.enterInfo.pay_order_num = JsonBeanUtil.getString(root, "pay_order_num");
            this.enterInfo.order_num = JsonBeanUtil.getString(root, "enter_order_num");
        }
        this.handler.sendMessage(msag);
    }
}

/*
 * Loads the registration form for a training on a background thread and stores it in
 * TrainEnterInfo. BaseTypeUtil.buildItems builds the form items from show_data and datas, and an
 * agreement item is appended. A single pass then records where the phone and ID-card items sit and
 * keeps their unmasked values. The same pass joins image lists into comma strings and pads short
 * titles. TrainEnterSubmitTask later reads idcard_pos and phone_pos back from show_data, so this
 * task must fill the bean first.
 */
package app.train.task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.train.bean.TrainEnterInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Iterator;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.basetype.BaseTypeUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainEnterInfoTask extends Thread {
    private Handler handler;
    TrainEnterInfo enterInfo;
    int messageWhat;

    public TrainEnterInfoTask(TrainEnterInfo enterInfo, Handler handler, int messageWhat) {
        this.enterInfo = enterInfo;
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
        Message msag = this.handler.obtainMessage(this.messageWhat, 1, 1, msg);
        SecureRequestParams params = new SecureRequestParams();
        params.putString("train_id", this.enterInfo.train_id);
        JSONObject root = ApiRequester.requestJson(ApiUrls.getTrainUrl("Get_train_registration_datas"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (root != null) {
            msag.arg1 = JsonBeanUtil.getIntOrDefault(root, "error", 1);
            msag.obj = JsonBeanUtil.getString(root, "msg");
            if (msag.arg1 == 0) {
                new ArrayList();
                JSONArray show_data = JsonBeanUtil.getJsonArray(root, "show_data");
                JSONObject datas = JsonBeanUtil.getJsonObject(root, "datas");
                ArrayList<BaseTypeInforBean> baseTypeInforBeanList = BaseTypeUtil.buildItems(show_data, datas);
                // The agreement button is added last, after all server-defined fields, so it is
                // the final item shown.
                baseTypeInforBeanList.add(new BaseTypeInforBean(32, 0, QmddApplication.context.getString(R.string.agree_btn)));
                int i = 0;
                Iterator<BaseTypeInforBean> it = baseTypeInforBeanList.iterator();
                while (it.hasNext()) {
                    BaseTypeInforBean item = it.next();
                    // title gets the value stored in datas under the key, and img the value under
                    // the key plus "_nohide". The submit task compares the two to decide whether
                    // the user edited the field.
                    if (item.getType_key().equals("registration_id_card")) {
                        item.setTitle(JsonBeanUtil.getString(datas, item.getType_key()));
                        item.setImg(JsonBeanUtil.getString(datas, item.getType_key() + "_nohide"));
                        // i equals the current item's index because it is incremented only after
                        // these checks. If the key never appears, the position keeps its prior
                        // value.
                        this.enterInfo.idcard_pos = i;
                        this.enterInfo.registration_id_card = item.getImg();
                    }
                    if (item.getType_key().equals("registration_phone")) {
                        item.setTitle(JsonBeanUtil.getString(datas, item.getType_key()));
                        item.setImg(JsonBeanUtil.getString(datas, item.getType_key() + "_nohide"));
                        this.enterInfo.phone_pos = i;
                        this.enterInfo.phone = item.getImg();
                    }
                    if (item.getType_key().equals("train_identity_image")) {
                        item.max_len_or_Rid = R.drawable.tjtp_222x222;
                        // The item's image list is joined with commas into one string, which the
                        // submit task later splits and uploads.
                        this.enterInfo.train_identity_image = TextHelper.joinList(item.getImgs(), ",");
                    }
                    if (item.getType_key().equals("recent_photo")) {
                        item.max_len_or_Rid = R.drawable.tjtp_222x222;
                        this.enterInfo.Photo = TextHelper.joinList(item.getImgs(), ",");
                    }
                    if (item.getType_key().equals("sign_id_card_pic")) {
                        // The ID-card photo item is marked with state 111, while the other two
                        // image items get a placeholder drawable instead.
                        item.state = 111;
                        this.enterInfo.sign_id_card_pic = TextHelper.joinList(item.getImgs(), ",");
                    }
                    i++;
                    String name = item.getType_title();
                    // Pad two-character titles with ideographic spaces so they line up with longer ones
                    if (name.length() == 2 && (item.getType_key().equals("real_name") || item.getType_key().equals("sex"))) {
                        item.setType_title(new StringBuffer().append(name.substring(0, 1)).append("\u3000").append("\u3000").append(name.substring(1, name.length())).toString());
                    }
                }
                this.enterInfo.show_data = baseTypeInforBeanList;
            }
        }
        this.handler.sendMessage(msag);
    }
}

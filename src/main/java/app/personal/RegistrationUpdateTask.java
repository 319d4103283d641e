/*
 * Collects the registration form's values, uploads any local images, and submits everything in one
 * request. Each item contributes one parameter under its type key, with images replaced by the ids
 * the upload returns. Uploads run one after another on this thread before the submit, so the
 * message arrives only after all of them finish. It carries the error code in arg1 and the msg
 * text in obj, or link_outtime2 when no reply arrives.
 */
package app.personal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeBean;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.image.FileUploadHelper;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class RegistrationUpdateTask extends Thread {

    private Handler handler;
    private ArrayList items;
    int what;

    public RegistrationUpdateTask(ArrayList items, Handler handler, int param) {
        this.items = items;
        this.handler = handler;
        this.what = param;
    }

    @Override
    public void run() {
        Context context = DateTimeUtils.getCurrentContext();
        Message msg = handler.obtainMessage(what, 1, 1, context.getString(R.string.link_outtime2));

        SecureRequestParams params = new SecureRequestParams();
        for (Object t : items) {
            BaseTypeInforBean item_t = (BaseTypeInforBean)t;
            String key = item_t.getType_key();

            // Items whose state is unchanged by EditToShowState, and items with an empty key, are
            // left out of the request.
            if(item_t.getState() == BaseTypeBean.EditToShowState(item_t.getState()) || key.length() == 0) continue;
            int state_type = item_t.getState();
            if(state_type == 7) {
                // The single image is uploaded on every submit, and a failed upload sends an empty
                // string for that key.
                String img_id = FileUploadHelper.uploadFile(item_t.getImg(), "213", "252");
                if(img_id == null) img_id = FormatUtils.nullToEmpty(img_id);
                params.putString(key, img_id);
            }else if(state_type == 8 || state_type == 104) {
                StringBuffer ids = new StringBuffer();
                for(String img_key : item_t.getImgs()) {
                    // Entries containing http are sent unchanged, while other non-empty entries
                    // are uploaded and replaced by their id. A list holding one remote entry and
                    // one local path becomes the remote entry, a comma, then the new id. A failed
                    // upload leaves an empty slot between commas.
                    if(img_key.length() > 0 && img_key.indexOf("http") == -1) {
                        img_key = FormatUtils.nullToEmpty(FileUploadHelper.uploadFile(img_key, "214", "252"));
                    }
                    if(ids.length() > 0) ids.append(",");
                    ids.append(img_key);
                }
                params.putString(key, ids.toString());
            }else if((key.equals("registration_id_card") || key.equals("registration_phone")) && TextHelper.maskText(item_t.getImg()).equals(item_t.getTitle())) {
                params.putString(key, item_t.getImg());
            }else{
                params.putString(key, item_t.getTitle());
            }
        }
        JSONObject jsonObject;
        String url = ApiUrls.getUserUrl("UpdateRegistrationDatas");
        jsonObject = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (jsonObject != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
            msg.obj = JsonBeanUtil.getString(jsonObject, "msg");
        }
        handler.sendMessage(msg);
    }
}

/*
 * Loads the user's registration form on a worker thread, rebuilding the caller's item list in
 * place and filling in saved values. When the server sends a non-empty show_data layout, the list
 * is rebuilt from it. A trailing state-32 item from the old list is carried to the end of the new
 * one. applyData then copies values from the datas object into each item by its type key. Because
 * the caller's list object is edited rather than replaced, anything holding that list sees the new
 * content.
 */
package app.personal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.basetype.BaseTypeUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import app.text.TextHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationLoadTask extends Thread {

    private Handler handler;
    private ArrayList items;
    int activityType;
    int what;

    public RegistrationLoadTask(ArrayList items, int activityType, Handler handler, int param) {
        this.items = items;
        this.activityType = activityType;
        this.handler = handler;
        this.what = param;
    }

    /**
     * Each item reads its value from data under its own type key, and key lh is skipped. State 7
     * takes the value as a single image. States 8 and 104 split it on commas and append the parts
     * to the item's existing image list. Every other state takes the value as its title.
     */
    public void applyData(ArrayList items, JSONObject data) {
        for (Object t : items) {
            BaseTypeInforBean item_t = (BaseTypeInforBean)t;
            String key = item_t.getType_key();

            if(key.equals("lh")) continue;
            int state_type = item_t.getState();
            String value = JsonBeanUtil.getString(data, key);

            if(state_type == 7) {
                item_t.setImg(value);
            }else if(state_type == 8 || state_type == 104) {
                // The split parts are added to whatever images the item already holds.
                item_t.getImgs().addAll(TextHelper.splitToList(value,",", true));
            }else{
                item_t.setTitle(value);
            }
        }
    }

    @Override
    public void run() {

        SecureRequestParams params = new SecureRequestParams();

        JSONObject jsonObject;

        Context context = DateTimeUtils.getCurrentContext();
        Message msg = handler.obtainMessage(what, 1, 1, context.getString(R.string.link_outtime));

        ArrayList items_new = null;
        String url = ApiUrls.getUserUrl("GetRegistrationDatas");
        jsonObject = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (jsonObject != null) {
            int error = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
            if(error == 0) {
                JSONArray show_data = JsonBeanUtil.getJsonArray(jsonObject, "show_data");
                if(show_data.length() > 0) {
                    items_new = BaseTypeUtil.buildItems(show_data, MyBaseActivity.getRealJson(activityType));
                    // The old list must be non-empty here because its last item is read. If that
                    // item has state 32, it is kept and moved to the end of the new layout.
                    if(((BaseTypeInforBean) items.get(items.size() - 1)).getState() == 32) {
                        items_new.add((BaseTypeInforBean) items.get(items.size() - 1));
                    }
                    // Cleared and refilled instead of reassigned, so the list object the caller
                    // passed in holds the new layout.
                    items.clear();
                    items.addAll(items_new);
                    for (Object t : items) {
                        BaseTypeInforBean item_t = (BaseTypeInforBean)t;
                        // Any state-32 item is hidden, and every other item gets setOptional(1).
                        if(item_t.getState() == 32) {
                            item_t.setHide_set(true);
                        } else {
                            item_t.setOptional(1);
                        }
                    }
                }
                // Values are applied even when show_data was empty, filling the existing layout.
                JSONObject regist_data = JsonBeanUtil.getJsonObject(jsonObject, "datas");
                applyData(items, regist_data);
            }
            // arg1 and obj are set only after the list is rebuilt and filled.
            msg.arg1 = error;
            msg.obj = JsonBeanUtil.getString(jsonObject, "msg");
        }
        handler.sendMessage(msg);
    }
}

/*
 * Fetches the signers for a live room's current program and rebuilds two views of them on
 * LiveDetailInfo. program_sign groups them by programs_id, and sign_data keeps them in reply
 * order. The static fetchSigns does the work and returns the error code, so it can also be called
 * directly. run wraps it and posts that code to the handler.
 */
package app.live.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.live.bean.EnvelopesSignBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签约
 */
public class LiveSignTask extends Thread
{
    LiveDetailInfo liveDetail;
    int what;
    Handler handler = null;

    public LiveSignTask(LiveDetailInfo liveDetail, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.liveDetail = liveDetail;
    }

    @Override
    public void run()
    {
        int getState = fetchSigns(liveDetail);
        // With a null handler, only liveDetail is updated.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, getState, 1));
        }
    }

    public static int fetchSigns(LiveDetailInfo liveDetail)
    {
        SecureRequestParams params = new SecureRequestParams();
        // liveDetail.bean must be set, because its program_id goes into the request.
        params.putString("video_live_id", liveDetail.id);
        params.putString("video_live_programs_id", liveDetail.bean.program_id);
        JSONObject object = ApiRequester.requestJson(ApiUrls.getLiveUrl("get_live_sign"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // 1 means failure and is returned as is if the request yields null. The stored signers
        // then stay as they were.
        int getState = 1;
        if (object != null) {
            getState = JsonBeanUtil.getIntOrDefault(object, "error", 1);
            if(getState == 0) {
                // Each grouped list is emptied in place before the map is cleared, so any
                // reference to those lists held elsewhere also sees them empty.
                for(String key : liveDetail.program_sign.keySet()) {
                    liveDetail.program_sign.get(key).clear();
                }
                liveDetail.program_sign.clear();
                liveDetail.sign_data.clear();

                JSONArray array = JsonBeanUtil.getJsonArray(object, "datas");
                List<EnvelopesSignBean> list = new ArrayList<>();
                int size = array.length();
                for(int i = 0; i < size ; i++) {
                    JSONObject json_object = JsonBeanUtil.getJsonObjectAt(array, i);
                    EnvelopesSignBean bean = new EnvelopesSignBean();
                    JsonBeanUtil.populateFromJsonObject(json_object, bean);
                    // Name and logo are taken from gf_name and show_icon after the generic fill,
                    // replacing what it set. type is fixed at 1 for every signer from this
                    // endpoint.
                    bean.name = JsonBeanUtil.getString(json_object, "gf_name");
                    bean.logo = JsonBeanUtil.getString(json_object, "show_icon");
                    bean.type = 1;
                    // A list is created the first time a programs_id appears. For example, signers
                    // with programs_id A, B, A give two keys, with A holding two beans.
                    if(!liveDetail.program_sign.containsKey(bean.programs_id)) {
                        liveDetail.program_sign.put(bean.programs_id, new ArrayList<EnvelopesSignBean>());
                    }
                    liveDetail.program_sign.get(bean.programs_id).add(bean);
                    list.add(bean);
                }
                // sign_data holds the same bean objects as program_sign, not copies.
                liveDetail.sign_data.addAll(list);
            }
        }
        return getState;
    }
}

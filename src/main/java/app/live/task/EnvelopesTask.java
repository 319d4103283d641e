/*
 * Fetches the red-envelope settings for a live room into the caller's EnvelopesInfo and posts only
 * the error code to the handler. Price limits, notice texts, rule details and reward images are
 * copied whenever a reply arrives, even one with a non-zero error. The list of envelope options is
 * replaced only on success.
 */
package app.live.task;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.live.bean.EnvelopesBean;
import cn.pelranor.zsyl.qmdd.live.bean.EnvelopesInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取直播间红包配置
 */
public class EnvelopesTask extends Thread
{
    int what;
    EnvelopesInfo envelopesInfo;
    /**
     * May be null; the settings are then still filled in, but no message is sent.
     */
    Handler       handler;

    public EnvelopesTask(EnvelopesInfo envelopesInfo,
            Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.envelopesInfo = envelopesInfo;
    }

    @Override
    public void run()
    {
        SecureRequestParams params = new SecureRequestParams();
        params.putString("live_id", envelopesInfo.live_id);
        JSONObject object = ApiRequester.requestJson(ApiUrls.getLiveUrl("get_envelopes"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        // Stays 1 when the request yields null, so the handler sees a failure.
        int getState = 1;
        if (object != null) {
            getState = JsonBeanUtil.getIntOrDefault(object, "error", 1);
            envelopesInfo.min_price = JsonBeanUtil.getString(object, "min_price");
            envelopesInfo.max_price = JsonBeanUtil.getString(object, "max_price");
            envelopesInfo.input_notify = JsonBeanUtil.getString(object, "input_notify");
            envelopesInfo.area_notify = JsonBeanUtil.getString(object, "area_notify");
            envelopesInfo.rule_name = JsonBeanUtil.getString(object, "rule_name");
            envelopesInfo.rule_url = JsonBeanUtil.getString(object, "rule_url");
            // The rule HTML is read from the rule_content_html_base key through the decoding
            // getter, not as plain text.
            envelopesInfo.rule_content_html = JsonBeanUtil.getDecodedString(object, "rule_content_html_base");
            envelopesInfo.reward_pic = JsonBeanUtil.getString(object, "reward_pic");
            envelopesInfo.reward_gif = JsonBeanUtil.getString(object, "reward_gif");
            if(getState == 0) {
                JSONArray array = JsonBeanUtil.getJsonArray(object, "datas");
                // Cleared before refilling so that repeated fetches do not pile up old options.
                envelopesInfo.data.clear();
                int size = array.length();
                // At most six options are kept. With eight items in datas, the loop stops after
                // index 5 and data holds six beans.
                int tmpTotal = 6;
                for(int i = 0; i < size && i < tmpTotal ; i++) {
                    JSONObject json_object = JsonBeanUtil.getJsonObjectAt(array, i);
                    EnvelopesBean bean = new EnvelopesBean();
                    JsonBeanUtil.populateFromJsonObject(json_object, bean);
                    envelopesInfo.data.add(bean);
                }
            }
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, getState, 1));
        }
    }
}

/*
 * Creates an order for sending a red envelope in a live room, using the option chosen in
 * liveDetail.envelopesinfo and an optional recipient. The recipient is either an explicit
 * sign_gfid or the signer at sign_pos. On success the message carries the order number plus a
 * Bundle with the payment details for the next step. sign_gfid is reset once the request returns.
 */
package app.live.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.live.bean.EnvelopesInfo;
import cn.pelranor.zsyl.qmdd.live.bean.EnvelopesSignBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * 发红包
 */
public class SendEnvelopeTask extends Thread
{
    EnvelopesInfo envelopes;
    LiveDetailInfo liveDetail;
    int what;
    Handler handler = null;

    public SendEnvelopeTask(LiveDetailInfo liveDetail, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.liveDetail = liveDetail;
        // envelopesinfo is read once here, so a later replacement on liveDetail is not seen by
        // this task.
        this.envelopes = liveDetail.envelopesinfo;
    }

    @Override
    public void run()
    {
        // Starts as a failure (arg1 1, arg2 0). A missing envelope choice or a null reply is then
        // reported without further data.
        Message msg = handler.obtainMessage(what, 1, 0);
        if (envelopes == null || envelopes.ene_bean == null) {
            handler.sendMessage(msg);
            return ;
        }

        SecureRequestParams params = new SecureRequestParams();
        params.putString("live_id", envelopes.live_id);
        params.putString("live_program_id", envelopes.live_program_id);
        // live_reward_id is sent only when the option id parses to a positive number.
        if(FormatUtils.parseInt(envelopes.ene_bean.id) > 0) {
            params.putString("live_reward_id", envelopes.ene_bean.id);
        }
        params.putString("buy_price", envelopes.ene_bean.reward_price);
        // An explicit sign_gfid comes first. Otherwise, if any signers exist, the one at sign_pos
        // is used: it is sent as live_reward_actor_id when its type is 1 and as live_reward_gfid
        // otherwise. sign_pos must be a valid index into getSign().
        if (envelopes.sign_gfid > 0) {
            params.putInt("live_reward_gfid", envelopes.sign_gfid);
        } else if (liveDetail.getSignTotal() > 0) {
            String key = "live_reward_gfid";
            if (((EnvelopesSignBean) liveDetail.getSign().get(envelopes.sign_pos)).type == 1) {
                key = "live_reward_actor_id";
            }
            params.putString(key, ((EnvelopesSignBean) liveDetail.getSign().get(envelopes.sign_pos)).id);
        }
        JSONObject object = ApiRequester.requestJson(ApiUrls.getLiveUrl("send_red_envelopes_add_order"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (object != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(object, "error", 1);
            msg.obj = JsonBeanUtil.getString(object, "msg");
            if (msg.arg1 == 0) {
                String order_num = JsonBeanUtil.getString(object, "order_num");
                // On success arg1 becomes 10, arg2 the sign_state (0 if absent) and obj the order
                // number.
                if(msg.arg1 == 0 && order_num.length() > 0) {
                    msg.arg1 = 10;
                    msg.arg2 = JsonBeanUtil.getIntOrDefault(object, "sign_state", 0);
                    msg.obj = order_num;
                    Bundle data = new Bundle();
                    // Payment extras: order type 1424, the envelope price, bean 0 and an exchange
                    // count of 1.
                    data.putInt("order_type", 1424);
                    data.putString("price", envelopes.ene_bean.reward_price);
                    data.putInt("bean", 0);
                    data.putInt("exchange_num", 1);
                    msg.setData(data);
                }
            }
        }
        // Cleared so the next envelope does not reuse this recipient unless it is set again.
        envelopes.sign_gfid = 0;
        handler.sendMessage(msg);
    }
}

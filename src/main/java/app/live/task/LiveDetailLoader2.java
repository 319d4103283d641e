/*
 * Refreshes a live-detail model on a background thread with two sequential authenticated requests.
 * The first loads the user's coin balance into detailInfo.mycoin. The second loads the reward list
 * into detailInfo.reward_datas, each reward with its nested gift items. If the reward response
 * arrived and no sign data is held yet, LiveSignTask.fetchSigns runs on the same thread. One
 * message then reports only the reward request's error code in arg1, so a failed balance request
 * does not show in it.
 */
package app.live.task;

import android.os.Handler;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.live.bean.LiveDetailInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveRewardBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveRewardItem;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveDetailLoader2 extends Thread {
    Handler handler;
    int what;
    LiveDetailInfo detailInfo;

    /**
     * 直播详情数据获取
     *
     * @param item
     * @param mHandler
     * @param iWhat
     */
    public LiveDetailLoader2(LiveDetailInfo item, Handler mHandler, int iWhat) {
        handler = mHandler;
        what = iWhat;
        detailInfo = item;
    }

    public void run() {
        //获取用户余额
        SecureRequestParams mycoin = new SecureRequestParams();
        JSONObject json = ApiRequester.requestJson(ApiUrls.getLiveUrl("get_user_coin"), mycoin.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            // A balance failure is silent: mycoin keeps whatever values it already had.
            if (JsonBeanUtil.getIntOrDefault(json, "error", 1) == 0) {
                JsonBeanUtil.populateFromJsonObject(json, detailInfo.mycoin);
            }
        }


        //获取打赏数据
        SecureRequestParams paramReward = new SecureRequestParams();
        paramReward.putString("video_live_id", detailInfo.id);
        JSONObject jsonReward = ApiRequester.requestJson(ApiUrls.getLiveUrl("getLiveReward"), paramReward.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        // Stays 1 when the reward response is null, so arg1 reports failure in that case.
        int error_type = 1;

        if (jsonReward != null) {
            error_type = JsonBeanUtil.getIntOrDefault(jsonReward, "error", 1);
            if (error_type == 0) {
                // Cleared only on a successful response, so a failed refresh keeps the earlier
                // rewards instead of leaving an empty list.
                detailInfo.reward_datas.clear();
                JSONArray datas = JsonBeanUtil.getJsonArray(jsonReward, "datas");
                int len = datas.length();
                for (int i = 0; i < len; i++) {
                    JSONObject node = JsonBeanUtil.getJsonObjectAt(datas, i);
                    LiveRewardBean item = new LiveRewardBean();
                    JsonBeanUtil.populateFromJsonObject(node, item);
                    JSONArray gift_data = JsonBeanUtil.getJsonArray(node, "gift_data");
                    int gift_len = gift_data.length();
                    for (int j = 0; j < gift_len; j++) {
                        JSONObject nd_g = JsonBeanUtil.getJsonObjectAt(gift_data, j);
                        LiveRewardItem rewardItem = new LiveRewardItem();
                        JsonBeanUtil.populateFromJsonObject(nd_g, rewardItem);
                        item.gift_data.add(rewardItem);
                    }
                    detailInfo.reward_datas.add(item);
                }
            }
            // Signs are fetched only while sign_data is empty and a reward response arrived. This
            // happens even when error_type is non-zero, and is skipped entirely when jsonReward is
            // null.
            if (detailInfo.sign_data.size() == 0) {
                LiveSignTask.fetchSigns(detailInfo);
            }
        }
        // With a null handler the loader only refreshes detailInfo and sends nothing; arg2 is
        // always 1.
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(what, error_type, 1));
    }
}

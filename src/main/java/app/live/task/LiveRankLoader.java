/*
 * Loads one page of a live ranking into a shared LiveRankInfo on a background thread.
 * rankInfo.type selects the endpoint, and the page's items are appended to rankInfo.datas. One
 * message reports the error code in arg1, the server text in obj and the requested page in arg2.
 * Every item is stamped with the ranking type it was loaded for.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.live.bean.LiveRankBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveRankInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveRankLoader extends Thread {
    Handler handler;
    int what;
    LiveRankInfo rankInfo;

    /**
     * 直播排行榜数据获取
     *
     * @param item     LiveRankInfo
     * @param mHandler Handler
     * @param iWhat    what
     */
    public LiveRankLoader(LiveRankInfo item, Handler mHandler, int iWhat) {
        handler = mHandler;
        what = iWhat;
        rankInfo = item;
    }

    public void run() {

        // arg1 starts at 1, so a missing reply reads as failure.
        Message msg = handler.obtainMessage(what, 1, rankInfo.page);
        SecureRequestParams param = new SecureRequestParams();
        param.putString("live_id", rankInfo.live_id);
        String url_key;
        // Type 1 maps to the envelopes ranking and type 2 to the share ranking. Any other value,
        // including 0, falls back to the reward ranking.
        switch (rankInfo.type) {
            case 1:
                url_key = "envelopes_rank";
                break;
            case 2:
                url_key = "share_rank";
                break;
            default:
                url_key = "reward_rank";
                break;
        }

        param.putInt("page", rankInfo.page);
        param.putInt("per_page", rankInfo.per_page);

        JSONObject json = ApiRequester.requestJson(ApiUrls.getLiveUrl(url_key), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            // count is stored whenever a response arrives, even one carrying a non-zero error.
            rankInfo.count = JsonBeanUtil.getInt(json, "count");
            if (msg.arg1 == 0) {

                JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");

                ArrayList<LiveRankBean> list = new ArrayList<LiveRankBean>();
                int len = datas.length();
                for (int i = 0; i < len; i++) {
                    JSONObject node = JsonBeanUtil.getJsonObjectAt(datas, i);
                    LiveRankBean item = new LiveRankBean();
                    JsonBeanUtil.populateFromJsonObject(node, item);
                    item.type = rankInfo.type;
                    // 邀请榜：显示邀请人数
                    if (rankInfo.type == 2) {
                        // For type 2 this replaces whatever total the JSON supplied with the
                        // formatted invite_num.
                        item.total = DateTimeUtils.formatCount(item.invite_num);
                    }
                    // Appended without clearing, so each new page adds to the rows already loaded.
                    rankInfo.datas.add(item);
                }
            }
        }
        handler.sendMessage(msg);
    }
}

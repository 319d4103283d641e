/*
 * Bridges the uni-app mini-program and native Android screens: handleEvent takes JS events for
 * this app's mini-program id and, by event name, either fans the payload out to registered
 * listeners or starts a native Activity inside the mini-program's task. sendEvent pushes data the
 * other way through the IUniMP instance stored by setUniMP or openUniMP3. openUniMP3 opens the
 * mini-program with the signed-in user's identity as extra data. It keeps polling
 * UniMpWgtManager.currentVersion until the loaded package reaches version 297, then reopens the
 * same page.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.comment.CommentPopActivity;
import cn.pelranor.zsyl.qmdd.common.activity.SharePopActivity;
import cn.pelranor.zsyl.qmdd.common.activity.ShareTransitionActivity;
import cn.pelranor.zsyl.qmdd.event.EventReviewDetailActivity;
import cn.pelranor.zsyl.qmdd.live.LiveDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.MallFxPopActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayPopActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.ShowImageActivity;
import cn.pelranor.zsyl.qmdd.uni.UniShowActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.video.VideoDetailActivity;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

import java.util.HashMap;
import java.util.Set;

import app.api.JsonBeanUtil;
import app.text.FormatUtils;
import app.ui2.ChatShare;

import org.json.JSONObject;

/**
 * uni-app 小程序的事件桥接器，作为 JS 与原生 Activity 之间的事件转发中心。
 *
 * <p>JS 层的事件经 {@link #handleEvent} 根据事件名分发到对应 Activity；
 * 反向通过 {@link #sendEvent} 向 JS 层推送数据。
 * 同时维护 listeners 用于原生层订阅回传数据。
 */
public abstract class UniMpBridge {
    /**
     * Mini-program instance that sendEvent targets; set by setUniMP or by openUniMP3, and null
     * until one of them runs, in which case sendEvent does nothing.
     */
    private static IUniMP uniMp;
    /**
     * Callbacks keyed by their toString, created lazily on the first addListener; backData events
     * are fanned out to every value.
     */
    private static HashMap listeners;

    /** 注册 JS 回传数据的监听器，key 为 callback.toString() */
    public static void addListener(JsonCallback callback) {
        if(callback == null) {
            return;
        }

        if(listeners == null) {
            listeners = new HashMap();
        }
        // Keying by toString means adding the same callback twice keeps one entry, and two
        // callbacks with the same toString replace each other.
        listeners.put(callback.toString(), callback);
    }

    /** 移除指定监听器 */
    public static void removeListener(JsonCallback callback) {
        if(callback == null || listeners == null) {
            return;
        }
        // Uses the same toString key as addListener, so only an entry whose key matches is
        // removed.
        listeners.remove(callback.toString());
    }

    /**
     * 处理来自 JS 层的事件，解析事件名后分发到对应的原生页面。
     *
     * @param activity  当前调用 context，为 null 时使用应用顶层 Activity
     * @param sn        小程序标识，仅处理本应用的小程序
     * @param event     事件名
     * @param data      事件参数 JsonObject
     * @return          选择媒体缺少参数时返回空串，其余返回 null
     */
    public static String handleEvent(Activity activity, String sn, String event, JSONObject data) {
        Log.e("m-uni_sdk", QmddApplication.pname + " onUniMPEventReceive "+sn+" e="+event+" data="+data.toString());
        // Events from any other mini-program id skip every branch and return null. Each branch
        // below tests a different name, so an event runs at most one of them; unknown names fall
        // through to the final return.
        if (sn.equals("__UNI__APP_ID")) {
            if (activity == null) {
                // Falls back to the topmost Activity so the intents below have a context to build
                // from.
                activity = DateTimeUtils.getTopActivity();
            }
            //回传更新数据
            if(event.equals("backData") && listeners != null) {
                // Every listener gets the same data object; returning here keeps backData out of
                // the other branches.
                for(String id : (Set<String>)listeners.keySet()) {
                    ((JsonCallback)listeners.get(id)).onResult(data);
                }
                return null;

            }
            if(event.equals("addPic") || event.equals("addVideo")){
                // Both key and code are required and are passed back on the intent; if either is
                // empty the caller gets an empty string and no picker opens.
                if(JsonBeanUtil.getString(data, "key").isEmpty() || JsonBeanUtil.getString(data, "code").isEmpty()) {
                    return "";
                }
                /** 启动媒体选择页面 */
                    Intent intent = new Intent(activity, ShowImageActivity.class);
                    intent.putExtra("uni_addpic", event);
                    int limit = JsonBeanUtil.getIntOrDefault(data, "limit", 1);
                    intent.putExtra("uni_code", JsonBeanUtil.getString(data, "code"));
                    intent.putExtra("uni_key", JsonBeanUtil.getString(data, "key"));
                    // Chooses the picker page: addVideo uses 3, addPic uses 0 for multi-select and
                    // 1 for single. E.g. addPic with limit 9 gives page 0 and total_sel 9, while a
                    // missing limit defaults to 1 and gives page 1.
                    intent.putExtra("page", event.equals("addVideo") ? 3 : (limit > 1 ? 0 : 1));
                    intent.putExtra("total_sel", limit);
                    // Starts inside the mini-program's task with no transition animation, as the
                    // other popup-style pages below do.
                    DCUniMPSDK.getInstance().startActivityForUniMPTask("__UNI__APP_ID",intent, R.anim.none_to, R.anim.none_to);
            }
            /** 评论 */
            if(event.equals("comment")) {
                Intent intent = new Intent(activity, CommentPopActivity.class);
                intent.putExtra("type_id", JsonBeanUtil.getInt(data, "comment_type"));
                intent.putExtra("news_id", JsonBeanUtil.getString(data, "id"));
                intent.putExtra("news_title", JsonBeanUtil.getString(data, "name"));
                DCUniMPSDK.getInstance().startActivityForUniMPTask("__UNI__APP_ID",intent, R.anim.none_to, R.anim.none_to);
            }
            /** 支付流程 */
            if(event.equals("pay")) {
                int paytype = JsonBeanUtil.getInt(data, "paytype");
                // Maps the JS pay type to the native pay way: paytype 1 gives 2, paytype 6 gives
                // 1, and any other value gives 0.
                int payway = paytype == 1 ? 2 : paytype == 6 ? 1 : 0;
                Intent intent = new Intent(activity, PayPopActivity.class);
                intent.putExtra("order_num", JsonBeanUtil.getString(data, "order_num"));
                intent.putExtra("fee", JsonBeanUtil.getString(data, "fee"));
                intent.putExtra("from", 0);
                intent.putExtra("payway", payway);
                intent.putExtra("order_type", JsonBeanUtil.getInt(data, "order_type"));
                DCUniMPSDK.getInstance().startActivityForUniMPTask("__UNI__APP_ID",intent, R.anim.none_to, R.anim.none_to);
            }
            /** 社群聊天 */
            if(event.equals("clubChat")) {
                ChatShare.startChatDirect(activity, JsonBeanUtil.getInt(data, "club_id"), JsonBeanUtil.getString(data, "club_name"), JsonBeanUtil.getInt(data, "is_mall"));
            }
            /** 客服聊天 */
            if(event.equals("csChat")) {
                // All other fields of data go into linkurl as an encoded query; club_id and
                // club_name are dropped from the map first and passed as separate arguments
                // instead.
                HashMap<String, String> map = JsonBeanUtil.jsonObjectToMap(data);
                map.remove("club_id");
                map.remove("club_name");
                map.put("linkurl", ChatShare.encodeQuery(map));
                ChatShare.startChatWithOption(activity, 0, JsonBeanUtil.getInt(data, "club_id"), JsonBeanUtil.getString(data, "club_name"), 0, "", map, true);
            }
            /** 订单聊天 */
            if(event.equals("orderChat")) {
                // Same handling as csChat: the remaining fields form linkurl and the club is
                // passed separately.
                HashMap<String, String> map = JsonBeanUtil.jsonObjectToMap(data);
                map.remove("club_id");
                map.remove("club_name");
                map.put("linkurl", ChatShare.encodeQuery(map));
                ChatShare.startChatWithOption(activity, 0, JsonBeanUtil.getInt(data, "club_id"), JsonBeanUtil.getString(data, "club_name"), 0, "", map, true);
            }

            /** 信息弹窗 */
            if(event.equals("share") || event.equals("more")) {
                if(event.equals("share")) {
                    // share and more open the same popup. share differs only by dropping collect
                    // before data is serialised, which also changes the caller's JSONObject.
                    data.remove("collect");
                }
                Intent intent = new Intent(activity, SharePopActivity.class);
                // The popup receives the whole event payload as one JSON string under map.
                intent.putExtra("map", data.toString());
                DCUniMPSDK.getInstance().startActivityForUniMPTask("__UNI__APP_ID",intent, R.anim.none_to, R.anim.none_to);
            }
            /** 社团详情 */
            if(event.equals("club")) {
                Intent intent = new Intent(activity, ClubDetailActivity.class);
                intent.putExtra("club_id", JsonBeanUtil.getString(data, "club_id"));
                intent.putExtra("club_name", JsonBeanUtil.getString(data, "club_name"));
                // Detail pages slide in with push_left_in, unlike the popups, which use none_to
                // for both animations.
                DCUniMPSDK.getInstance().startActivityForUniMPTask("__UNI__APP_ID",intent, R.anim.push_left_in, R.anim.none_to);
            }
            /** 直播详情 */
            if(event.equals("live_detail")) {
                Intent intent = new Intent(activity, LiveDetailActivity.class);
                intent.putExtra("id", JsonBeanUtil.getString(data, "id"));
                intent.putExtra("from_gfid", JsonBeanUtil.getInt(data, "from_gfid"));
                DCUniMPSDK.getInstance().startActivityForUniMPTask("__UNI__APP_ID",intent, R.anim.push_left_in, R.anim.none_to);
            }
            /** 视频详情 */
            if(event.equals("video_detail")) {
                Intent intent = new Intent(activity, VideoDetailActivity.class);
                intent.putExtra("id", JsonBeanUtil.getString(data, "id"));
                intent.putExtra("from_gfid", JsonBeanUtil.getInt(data, "from_gfid"));
                DCUniMPSDK.getInstance().startActivityForUniMPTask("__UNI__APP_ID",intent, R.anim.push_left_in, R.anim.none_to);
            }
            /** 分销 */
            if(event.equals("fx")) {
                Intent intent = new Intent(activity, MallFxPopActivity.class);
                intent.putExtra("type", JsonBeanUtil.getString(data, "sector_id"));
                intent.putExtra("id", JsonBeanUtil.getString(data, "id"));
                DCUniMPSDK.getInstance().startActivityForUniMPTask("__UNI__APP_ID",intent, R.anim.none_to, R.anim.none_to);
            }
            /** 直接分享 */
            if(event.equals("club_recommend")) {
                // share_type is taken out of data before conversion so it does not end up in the
                // map or in the web link built from it.
                int type = JsonBeanUtil.getInt(data, "share_type");
                data.remove("share_type");
                HashMap<String, String> map = JsonBeanUtil.jsonObjectToMap(data);
                // Called before the map is read, since web_link is taken from it below as msg_str.
                ChatShare.fillWebLink(map);
                // Only share types 150 to 155 open the share page; any other type leaves this
                // event with no action.
                switch (type) {
                    case 150:
                    case 151:
                    case 152:
                    case 153:
                    case 154:
                    case 155:{
                        Intent intent = new Intent(activity, ShareTransitionActivity.class);
                        intent.putExtra("uni_event", event);
                        intent.putExtra("type", type);
                        intent.putExtra("type_id", FormatUtils.parseInt(map.get("type_id")));
                        intent.putExtra("msg_str", map.get("web_link"));
                        intent.putExtra("linkurl", FormatUtils.nullToEmpty(map.get("linkurl")));
                        intent.putExtra("pic", map.get("pic"));
                        intent.putExtra("title", map.get("title"));
                        // Uses show_content when the payload has it, otherwise content.
                        intent.putExtra("content", map.get(map.get("show_content") != null ? "show_content" : "content"));
                        intent.putExtra("invite_card", FormatUtils.nullToEmpty(map.get("invite_card")));
                        DCUniMPSDK.getInstance().startActivityForUniMPTask("__UNI__APP_ID", intent, R.anim.push_left_in, R.anim.none_to);
                    }
                }
            }
            /** 打开赛事评审详情 */
            if(event.equals("eventReview")) {
                Intent intent = new Intent(activity, EventReviewDetailActivity.class);
                intent.putExtra("state", JsonBeanUtil.getInt(data, "state"));
                intent.putExtra("reviewer_id", JsonBeanUtil.getString(data, "reviewer_id"));
                intent.putExtra("game_sign_id", JsonBeanUtil.getString(data, "game_sign_id"));
                DCUniMPSDK.getInstance().startActivityForUniMPTask("__UNI__APP_ID",intent, R.anim.none_to, R.anim.none_to);
            }
        }

        // Null for every event handled or ignored here; only addPic or addVideo with a missing key
        // or code returns the empty string earlier.
        return null;
    }

    /**
     * 向当前 uniMp 的 JS 层推送事件。
     *
     * @param event 事件名
     * @param data  事件参数 JsonObject
     */
    public static void sendEvent(String event, JSONObject data) {
        Log.e("uni_sdk", "sendUni uniMp="+uniMp + " event="+event + " data="+data.toString());
        if (null != uniMp) {
            uniMp.sendUniMPEvent(event, data);
        }
    }

    /** 设置当前的小程序实例 */
    public static void setUniMP(IUniMP iUniMP) {
        // Replaces the instance sendEvent uses; openUniMP3 also overwrites it on each open.
        uniMp = iUniMP;
    }

    /**
     * 打开 uni-app 主页面。
     *
     * @param context Activity context
     * @param page    进入的子页面（可为 ""）
     */
    public static void openUniMP3(Context context, String page) {
        // Before the SDK is initialised, the page is handed to UniShowActivity as an extra
        // instead; openUniMP is called only once initialisation is done.
        if(!DCUniMPSDK.getInstance().isInitialize()) {
            Intent intent = new Intent(context, UniShowActivity.class);
            intent.putExtra("page", page);
            context.startActivity(intent);
        } else {
            try {
                UniMPOpenConfiguration options = new UniMPOpenConfiguration();
                // A null or empty page leaves options.path unset, so the mini-program opens at its
                // default entry.
                if (page != null && !page.isEmpty()) {
                    options.path = page;
                }
                // db_num is 4 when the url_port string parses to 0, and 2 for any other value.
                options.extraData.put("db_num", FormatUtils.parseInt(context.getString(R.string.url_port)) == 0 ? 4 : 2);
                // Passes the signed-in user's identity and profile to the mini-program; visit_gfid
                // and visit_str both carry the user id.
                options.extraData.put("visit_gfid", AppState.userId);
                options.extraData.put("visit_id", AppState.loginSignId);
                options.extraData.put("visit_key", AppState.loginSignKey);
                options.extraData.put("visit_str", AppState.userId);
                options.extraData.put("account", AppState.userAccount);
                options.extraData.put("nc", AppState.userName);
                options.extraData.put("tx", AppState.userIcon);
                options.extraData.put("darkmode", "light");

                Log.e("uni_sdk", page + " open");
                // The returned instance becomes the target of sendEvent. Context is cast to
                // Activity on the next line, so callers must pass an Activity.
                uniMp = DCUniMPSDK.getInstance().openUniMP(context, "__UNI__APP_ID", options);
                ((Activity) context).overridePendingTransition(R.anim.none_to, R.anim.none_to);
                Log.e("uni_sdk ver", "297 open ver="+UniMpWgtManager.currentVersion);
                // While the loaded version is below 297, the Runnable re-posts itself every 2000
                // ms and refreshes currentVersion through getVersion on each tick. Once the
                // version reaches 297, it calls openUniMP3 again with the same page. The Handler
                // uses the calling thread's Looper.
                if(297 > UniMpWgtManager.currentVersion) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("uni_sdk ver", "297 postDelayed open ver="+UniMpWgtManager.currentVersion);
                            UniMpWgtManager.getVersion();
                            if(297 > UniMpWgtManager.currentVersion) {
                                new Handler().postDelayed(this, 2000);
                            } else {
                                openUniMP3(context, page);
                            }
                        }
                    }, 2000);
                }
            } catch (Exception e) {
                // Any failure while opening is printed and swallowed, so the caller gets no
                // signal.
                e.printStackTrace();
            }
        }

    }

}

/*
 * Fetches one user's profile from the server on its own thread and spreads it over local state.
 * The response fills a UserBean, either the caller's or a new one. When the id is the logged-in
 * user's, it updates the stored profile. Otherwise, when the response carries a non-empty aes_key,
 * it places a friend bean in AppState.queueSparse and saves it in FriendDb. On success it also
 * updates the stored icon for the id, and when a Handler was given it reports the error code and
 * message.
 */
package app.crowd.sync;

import android.os.Handler;

import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.api.ApiUrls;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.bean.UserBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONObject;

public class UserInfoFetcher extends Thread {

    /**
     * Filled in place when the caller supplies it; run() creates one only when it is null and the
     * response has data.
     */
    UserBean user;
    Handler handler;
    int what;
    int gfId;

    public UserInfoFetcher(UserBean user, int gfId, Handler handler, int what) {
        this.user = user;
        this.gfId = gfId;
        this.handler = handler;
        this.what = what;
    }

    /**
     * Without a Handler, the fetch only updates local state and nothing is posted when it ends.
     */
    public UserInfoFetcher(int gfId) {
        this.gfId = gfId;
    }

    @Override
    public void run() {
        int errorState = 1;
        String msg = "";

        // A gfId of 0 or less sends no request and posts no message, even when a Handler is set.
        if (gfId > 0) {
            SecureRequestParams req = new SecureRequestParams();
            req.putInt("gfid", gfId);
            req.putString("show_logout", "1");
            String url = ApiUrls.getGfimUrl("get_user_info");
            JSONObject json = ApiRequester.requestJson(url, req.withCredentials(AppState.loginSignId, AppState.loginSignKey));

            if (json != null) {
                // errorState is its own default here, so a response without "error" keeps the
                // value 1.
                errorState = JsonBeanUtil.getIntOrDefault(json, "error", errorState);
                msg = JsonBeanUtil.getString(json, "msg");
                if (errorState == 0) {
                    JSONObject data = JsonBeanUtil.getJsonObject(json, "datas");
                    if (data != null) {
                        if (user == null) {
                            user = new UserBean();
                        }
                        user.setGF_ID(gfId);
                        user.passed = JsonBeanUtil.getInt(data, "passed");
                        user.passed_name = JsonBeanUtil.getString(data, "passed_name");
                        user.setGF_NAME(JsonBeanUtil.getString(data, "gf_name"));
                        user.setGF_ACCOUNT(JsonBeanUtil.getInt(data, "gf_account"));
                        String iconUrl = JsonBeanUtil.getString(data, "gf_icon");
                        user.setTX(iconUrl);
                        user.setSEX(JsonBeanUtil.getString(data, "sex"));
                        user.setAGE(FormatUtils.parseInt(JsonBeanUtil.getString(data, "age")));
                        user.setCOUNTRY(JsonBeanUtil.getString(data, "country"));
                        user.setPROVINCE(JsonBeanUtil.getString(data, "province"));
                        user.setCITY(JsonBeanUtil.getString(data, "city"));
                        user.setINTEREST(JsonBeanUtil.getString(data, "interest"));
                        user.setGRQM(JsonBeanUtil.getString(data, "grqm"));
                        user.setIcon_bg(JsonBeanUtil.getString(data, "mood_bigpic_url"));
                        user.mood_pic = JsonBeanUtil.getString(data, "mood_pic");
                        user.video_pic = JsonBeanUtil.getString(data, "video_pic");
                        user.setFriend_memo(JsonBeanUtil.getString(data, "gf_memo_name"));
                        user.isshow = JsonBeanUtil.getInt(data, "isshow");
                        user.can_see = JsonBeanUtil.getInt(data, "can_see");
                        user.look_his = JsonBeanUtil.getInt(data, "look_his");
                        user.show_mine = JsonBeanUtil.getInt(data, "show_mine");
                        user.share_type = JsonBeanUtil.getInt(data, "share_type");
                        user.report_type = JsonBeanUtil.getInt(data, "report_type");
                        // For the logged-in user, only the name, icon and signature go to ChatDao,
                        // and no friend record is written.
                        if (gfId == AppState.userId) {
                            ChatDao.updateUserProfile(AppState.userId, user.getGF_NAME(), user.getTX(), user.getGRQM());
                        } else {
                            // is_friend is reset to 0 on every fetch, so a bean reused from an
                            // earlier fetch does not keep an old value of 1.
                            user.is_friend = 0;
                            String aesKey = JsonBeanUtil.getString(data, "aes_key");
                            // Here, a non-empty aes_key is what marks the user as a friend.
                            if (aesKey.length() > 0) {
                                user.is_friend = 1;
                                FriendListInfo bean = new FriendListInfo();
                                bean.setGF_ID(gfId);
                                String name = JsonBeanUtil.getString(data, "gf_name");
                                bean.setGF_NAME(name);
                                String friend_memo = JsonBeanUtil.getString(data, "gf_memo_name");
                                bean.setGF_MEMO_NAME(friend_memo);
                                // gf_account defaults to 0 here, because it is read with
                                // getIntOrDefault, unlike the user bean's getInt above.
                                int account = JsonBeanUtil.getIntOrDefault(data, "gf_account", 0);
                                bean.setGF_ACCOUNT(account);
                                String grqm = JsonBeanUtil.getString(data, "grqm");
                                bean.setGRQM(grqm);
                                String tx = JsonBeanUtil.getString(data, "gf_icon");
                                bean.setTX(tx);
                                bean.setAes_key(aesKey);
                                String memo_phone = JsonBeanUtil.getString(data, "gf_memo_phone");
                                bean.gf_memo_phone = memo_phone;
                                String memo_info = JsonBeanUtil.getString(data, "gf_memo_info");
                                bean.gf_memo_info = memo_info;
                                // The three visibility flags are copied from the user bean filled
                                // above, so the two objects agree.
                                bean.look_his = user.look_his;
                                bean.show_mine = user.show_mine;
                                bean.can_see = user.can_see;
                                // The bean goes into queueSparse keyed by gfId, replacing any
                                // earlier one. It is then removed from entrySparse, and its id is
                                // passed to AppState.addPageId before the bean is saved.
                                AppState.queueSparse.put(gfId, bean);
                                AppState.entrySparse.remove(gfId);
                                AppState.addPageId(gfId);
                                FriendDb.saveFriend(bean);
                            }
                        }
                    }
                    // Runs on every response with error 0 once a bean exists, even one without
                    // "datas". The icon written is then whatever the bean already held.
                    if (user != null) {
                        ChatDao.updateUserIcon(gfId, user.getTX());
                    }
                }
            }

            // arg1 is the error code and arg2 is 1. obj is the server's msg, or an empty string
            // when no response arrived.
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(what, errorState, 1, msg));
            }
        }
    }
}

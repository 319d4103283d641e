/*
 * Searches for users either in the local friend database or on the server, and reports to a
 * Handler. Results are not put in the message; they accumulate in the FriendSearchInfo passed to
 * the constructor, which the caller reads once the message arrives. run chooses the branch from
 * friend_search. searchUsers is public and can also be called directly with an explicit handler
 * and paging. Remote results are appended to searchInfo.data, while the local branch replaces the
 * list outright.
 */
package app.crowd.sync;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendSearchInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.text.ApiRequester;
import app.text.SecureRequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSearchThread extends Thread {
    private Handler handler;
    private int messageWhat;
    /**
     * Shared with the caller: it supplies the query and paging and receives total and data.
     */
    FriendSearchInfo searchInfo;

    public FriendSearchThread(FriendSearchInfo banFriendSearch, Handler handler, int messageWhat) {
        this.searchInfo = banFriendSearch;
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    public void searchUsers(String keyword, int page, int perPage, Handler handler, int messageWhat) {
        // arg1 defaults to 1 (failure) and arg2 carries the page; if the request returns null,
        // that failure is sent with a null obj.
        Message obtainMessage = handler.obtainMessage(messageWhat, 1, page);
        SecureRequestParams httpSendMsg = new SecureRequestParams();
        httpSendMsg.putString("keyword", keyword);
        httpSendMsg.putInt("page", page);
        httpSendMsg.putInt("per_page", perPage);
        httpSendMsg.putInt("get_lock", 1);
        JSONObject request = ApiRequester.requestJson(ApiUrls.getGfimUrl("search_user"),
                httpSendMsg.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (request != null) {
            JSONArray jsonArray = JsonBeanUtil.getJsonArray(request, "datas");
            // The total count goes into the shared searchInfo instead of the message.
            this.searchInfo.total = JsonBeanUtil.getInt(request, "total_count");
            obtainMessage.arg1 = JsonBeanUtil.getIntOrDefault(request, "error", 1);
            // Here obj holds the server's text, not the result list.
            obtainMessage.obj = JsonBeanUtil.getString(request, "msg");
            FriendSearchInfo banFriendSearch = this.searchInfo;
            // The list is only created when absent, so page 2 is appended after page 1; a new
            // search needs data cleared by the caller first.
            if (banFriendSearch.data == null) {
                banFriendSearch.data = new ArrayList<>();
            }
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject = JsonBeanUtil.getJsonObjectAt(jsonArray, index);
                FriendListInfo friendListInfo = new FriendListInfo();
                friendListInfo.setGF_ID(JsonBeanUtil.getInt(jsonObject, "gfid"));
                friendListInfo.setGF_NAME(JsonBeanUtil.getString(jsonObject, "gf_name"));
                friendListInfo.setGF_ACCOUNT(JsonBeanUtil.getInt(jsonObject, "gf_account"));
                friendListInfo.setGRQM(JsonBeanUtil.getString(jsonObject, "grqm"));
                friendListInfo.setTX(JsonBeanUtil.getString(jsonObject, "gf_icon"));
                friendListInfo.user_state_notice = JsonBeanUtil.getString(jsonObject, "user_state_notice");
                friendListInfo.user_state = JsonBeanUtil.getInt(jsonObject, "user_state");
                // Each hit is checked against the local friend store by its gfid, so the list can
                // tell existing friends apart.
                friendListInfo.isFriend = FriendDb.isFriendWithKey(friendListInfo.getGF_ID());
                this.searchInfo.data.add(friendListInfo);
            }
        }
        handler.sendMessage(obtainMessage);
    }

    @Override
    public void run() {
        if (this.searchInfo.friend_search) {
            // The local branch overwrites any previous data rather than appending.
            this.searchInfo.data =  FriendDb.searchFriends(this.searchInfo.search_str);
            Handler handler = this.handler;
            // arg1 = 0 and arg2 = 1; obj is a "no local friend" string when the list is empty,
            // otherwise an empty string.
            handler.sendMessage(handler.obtainMessage(this.messageWhat, 0, 1, this.searchInfo.data.size() == 0 ? QmddApplication.context.getString(R.string.search_local_friend_none) : ""));
            return;
        }
        // sec is passed as the page number and num as the page size.
        searchUsers(this.searchInfo.search_str, this.searchInfo.sec, this.searchInfo.num, this.handler, this.messageWhat);
    }
}

/*
 * Loads the pending friend applications from the server, stores each one in NewFriendDb and hands
 * the list to a Handler. fetchNewFriends does the network work and the parsing, and it can be
 * called on its own. run() adds an unread count refresh and posts the list as the message obj.
 */
package app.crowd.sync;

import android.os.Handler;

import app.text.ApiRequester;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.friend.db.NewFriendDb;
import cn.pelranor.zsyl.qmdd.sj.bean.NewFriendBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFriendFetcher extends Thread {

    private Handler handler;
    private int what;

    public NewFriendFetcher(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    /**
     * Returns an empty list when no response arrives or error is not 0. Otherwise it returns one
     * bean per entry of "datas" in server order, and each bean is upserted before it is added.
     */
    public ArrayList fetchNewFriends() {
        ArrayList<NewFriendBean> newList = new ArrayList<NewFriendBean>();
        SecureRequestParams req = new SecureRequestParams();
        String url = ApiUrls.getGfimUrl("get_add_friend");
        JSONObject json = ApiRequester.requestJson(url, req.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null) {
            int errorState = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            JsonBeanUtil.getString(json, "msg");

            if (errorState == 0) {
                JSONArray list = JsonBeanUtil.getJsonArray(json, "datas");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject indata = JsonBeanUtil.getJsonObjectAt(list, i);
                    NewFriendBean mNewFriendBean = new NewFriendBean();

                    mNewFriendBean.apply_id = JsonBeanUtil.getString(indata, "id");
                    int apply_gfid = JsonBeanUtil.getInt(indata, "apply_gfid");
                    mNewFriendBean.ask_msg = JsonBeanUtil.getString(indata, "apply_msg");
                    mNewFriendBean.state = JsonBeanUtil.getInt(indata, "apply_state");
                    mNewFriendBean.apply_date = JsonBeanUtil.getString(indata, "apply_time");
                    mNewFriendBean.out_of_date = JsonBeanUtil.getString(indata, "invalid_time");
                    // When apply_gfid equals the logged-in user's id, the counterpart fields come
                    // from the to_* keys, apply_type is 0 and read_state is set to 1. Otherwise
                    // they come from the apply_* keys, with apply_type 1 and read_state left unset
                    // here.
                    if (apply_gfid == AppState.userId) {
                        mNewFriendBean.apply_type = 0;
                        mNewFriendBean.gfid = JsonBeanUtil.getString(indata, "to_gfid");
                        mNewFriendBean.gf_account = JsonBeanUtil.getString(indata, "to_account");
                        mNewFriendBean.gf_name = JsonBeanUtil.getString(indata, "to_name");
                        mNewFriendBean.gf_icon = JsonBeanUtil.getString(indata, "to_icon");
                        mNewFriendBean.read_state = 1;
                    } else {
                        mNewFriendBean.apply_type = 1;
                        mNewFriendBean.gfid = JsonBeanUtil.getString(indata, "apply_gfid");
                        mNewFriendBean.gf_account = JsonBeanUtil.getString(indata, "apply_account");
                        mNewFriendBean.gf_name = JsonBeanUtil.getString(indata, "apply_name");
                        mNewFriendBean.gf_icon = JsonBeanUtil.getString(indata, "apply_icon");
                    }

                    NewFriendDb.upsertNewFriend(mNewFriendBean, false);
                    newList.add(mNewFriendBean);
                }
            }
        }
        return newList;
    }

    @Override
    public void run() {
        // The count refresh runs after all entries are saved, and it runs even when the fetch
        // returned nothing. The Handler always gets a list, never null.
        ArrayList<NewFriendBean> result = fetchNewFriends();
        ChatDao.refreshNoReadCount();
        handler.sendMessage(handler.obtainMessage(what, result));
    }
}

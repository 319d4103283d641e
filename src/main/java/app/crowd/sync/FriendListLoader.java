/*
 * Rebuilds the local friend list from a server friend list, which is either fetched here with the
 * login credentials or passed in as text. Both methods follow the same steps: reject an error of
 * 1, save each friend to FriendDb, then swap a freshly built id-to-bean map into
 * AppState.queueSparse and store the id list in AppState.pageRecord. They differ in the JSON keys
 * they read: lowercase for the fetched list and uppercase for the passed-in text. Only an error of
 * exactly 0 also passes the kept ids on for flag clearing.
 */
package app.crowd.sync;

import android.util.SparseArray;

import app.text.ApiRequester;
import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.friend.db.FriendDb;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FriendListLoader {

    /**
     * Waits for ApiRequester.requestJson to return. Returns false when no response arrives or
     * error is 1, and true otherwise.
     */
    public static boolean loadFriendList() {
        boolean loaded = false;

        SecureRequestParams req = new SecureRequestParams();
        String url = ApiUrls.getGfimUrl("get_friends");
        JSONObject json = ApiRequester.requestJson(url, req.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null) {
            int errorState = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            // Only an error of 1 aborts here. Any other nonzero error still rebuilds the list
            // below but skips the flag clearing.
            if (errorState == 1) return false;

            JSONArray array = JsonBeanUtil.getJsonArray(json, "datas");
            StringBuffer ids = new StringBuffer();
            SparseArray queueSparse = new SparseArray();
            String batchIds = "";

            for (int i = 0; i < array.length(); i++) {
                JSONObject data = JsonBeanUtil.getJsonObjectAt(array, i);
                FriendListInfo bean = new FriendListInfo();
                bean.setGF_MEMO_NAME(JsonBeanUtil.getString(data, "gf_memo_name"));
                bean.setGF_ID(JsonBeanUtil.getInt(data, "gfid"));
                bean.setGF_NAME(JsonBeanUtil.getString(data, "gf_name"));
                bean.setGF_ACCOUNT(JsonBeanUtil.getInt(data, "gf_account"));
                bean.setGRQM(JsonBeanUtil.getString(data, "grqm"));
                bean.setTX(JsonBeanUtil.getString(data, "gf_icon"));
                bean.setZT(0);
                bean.setVersion(JsonBeanUtil.getInt(data, "version"));
                bean.setAes_key(JsonBeanUtil.getString(data, "aes_key"));
                bean.look_his = JsonBeanUtil.getInt(data, "look_his");
                bean.show_mine = JsonBeanUtil.getInt(data, "show_mine");
                bean.can_see = JsonBeanUtil.getInt(data, "can_see");

                // Example: gfids 12 then 34 give ids "12,34" for FriendDb and batchIds ",P12,P34"
                // for pageRecord. A comma follows every id except the last.
                queueSparse.put(bean.getGF_ID(), bean);
                batchIds = batchIds + ",P" + bean.getGF_ID();
                ids.append(bean.getGF_ID());
                if (i < array.length() - 1) ids.append(",");
                FriendDb.saveFriend(bean);
            }

            // The old map is emptied before the new one replaces it, so any code still holding the
            // old reference sees no friends.
            AppState.queueSparse.clear();
            AppState.queueSparse = queueSparse;
            AppState.pageRecord = batchIds;

            // Re-reads the same error field. Only with error 0 is the comma list of kept ids
            // passed to FriendDb.clearFriendFlagsExcept, and an empty "datas" passes an empty
            // string.
            if (JsonBeanUtil.getIntOrDefault(json, "error", 1) == 0) {
                FriendDb.clearFriendFlagsExcept(ids.toString());
            }
            loaded = true;
        }
        return loaded;
    }

    /**
     * Performs the same rebuild as loadFriendList on an already received body. Returns false when
     * the body does not parse to a JSON object or error is 1.
     */
    public static boolean parseFriendList(String responseContent, int sync) {
        boolean loaded = false;

        AppState.logEvent("GetJson", "getFriend " + " 获取所有好友信息 ");
        JSONObject json = JsonBeanUtil.parseJsonObject(responseContent);
        if (json != null) {
            int errorState = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            if (errorState == 1) return false;

            JSONArray list = JsonBeanUtil.getJsonArray(json, "datas");
            SparseArray queue = new SparseArray();
            StringBuffer ids = new StringBuffer();
            String idsS = "";

            for (int i = 0; i < list.length(); i++) {
                JSONObject data = JsonBeanUtil.getJsonObjectAt(list, i);
                FriendListInfo bean = new FriendListInfo();
                // This body uses uppercase keys, and the icon comes from "TX" rather than
                // "gf_icon".
                bean.setGF_MEMO_NAME(JsonBeanUtil.getString(data, "GF_MEMO_NAME"));
                bean.setGF_ID(JsonBeanUtil.getInt(data, "GF_ID"));
                bean.setGF_NAME(JsonBeanUtil.getString(data, "GF_NAME"));
                bean.setGF_ACCOUNT(JsonBeanUtil.getInt(data, "GF_ACCOUNT"));
                bean.setGRQM(JsonBeanUtil.getString(data, "GRQM"));
                bean.setTX(JsonBeanUtil.getString(data, "TX"));
                bean.setZT(0);
                bean.setVersion(JsonBeanUtil.getInt(data, "version"));
                bean.setAes_key(JsonBeanUtil.getString(data, "aes_key"));
                bean.look_his = JsonBeanUtil.getInt(data, "look_his");
                bean.show_mine = JsonBeanUtil.getInt(data, "show_mine");
                bean.can_see = JsonBeanUtil.getInt(data, "can_see");

                queue.put(bean.getGF_ID(), bean);
                idsS = idsS + ",P" + bean.getGF_ID();
                ids.append(bean.getGF_ID());
                if (i < list.length() - 1) ids.append(",");
                FriendDb.saveFriend(bean);
            }

            AppState.queueSparse.clear();
            AppState.queueSparse = queue;
            AppState.pageRecord = idsS;

            if (JsonBeanUtil.getIntOrDefault(json, "error", 1) == 0) {
                FriendDb.clearFriendFlagsExcept(ids.toString());
            }
            loaded = true;
        }
        return loaded;
    }
}

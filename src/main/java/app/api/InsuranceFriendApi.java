/*
 * Requests the current user's friends who are not yet relation persons for a given insurance and
 * crowd. The call is signed with the login credentials held in AppState, and each returned entry
 * is mapped into a FriendListInfo.
 */
package app.api;

import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保险好友相关API工具类
 */
public abstract class InsuranceFriendApi {
    /**
     * 好友不是他的保险关系人
     * @param InsuranceId   保险id
     */
    public static ArrayList fetchNoRelationFriends(String InsuranceId, String crowdId){
        SecureRequestParams maps = new SecureRequestParams();
        maps.putString("action", "get_insurance_no_relation_friend");
        maps.putString("insurance_id", InsuranceId);
        maps.putInt("gfid", AppState.userId);
        maps.putString("crowd_id", crowdId);

        // A missing reply or a non-zero error yields an empty list, never null.
        JSONObject jsonObject = ApiRequester.requestJson(ApiUrls.getGameInfoUrl(), maps.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        int error = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
        ArrayList<FriendListInfo> datebaselist = new ArrayList<FriendListInfo>();
        if (jsonObject != null && error == 0) {
            JSONArray dataArray = JsonBeanUtil.getJsonArray(jsonObject, "datas");
            int dataArrayLen = dataArray.length();

            for (int i = 0; i < dataArrayLen; ++i) {
                JSONObject dayjson = JsonBeanUtil.getJsonObjectAt(dataArray, i);
                FriendListInfo myfriend = new FriendListInfo();
                myfriend.setGF_ID(JsonBeanUtil.getInt(dayjson, "gfid"));
                // gf_account is read as an int, unlike the string fields around it.
                myfriend.setGF_ACCOUNT(JsonBeanUtil.getInt(dayjson, "gf_account"));
                myfriend.setGF_NAME(JsonBeanUtil.getString(dayjson, "gf_name"));
                myfriend.setTX(JsonBeanUtil.getString(dayjson, "tx"));
                myfriend.setSex(JsonBeanUtil.getInt(dayjson, "sex"));
                myfriend.setGF_MEMO_NAME(JsonBeanUtil.getString(dayjson, "memo"));  // 备注
                myfriend.setGRQM(JsonBeanUtil.getString(dayjson, "grqm"));
                datebaselist.add(myfriend);
            }
        }
        return datebaselist;
    }

}

/*
 * Saves a friend group (label) and its member list on the server. It sends the group id, the group
 * name and the members' GF ids joined by commas. When there is no response, obj stays as the
 * commit failure text and arg1 stays 1. Otherwise arg1 is the server error code, and obj is the
 * server's group_id on error 0 or its msg on any other code.
 */
package app.xq;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendBean;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.xq.bean.XqfsLimitLableBean;

import java.util.ArrayList;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;

import app.text.ApiRequester;
import app.text.SecureRequestParams;

import org.json.JSONObject;

/**
 * 设置分组权限
 *
 */
public class SetGroupAuthorityThread extends Thread{

    Handler handler;
    int what;
    XqfsLimitLableBean label;

    public SetGroupAuthorityThread(XqfsLimitLableBean label, Handler handler, int what){
        this.handler = handler;
        this.what = what;
        this.label = label;
    }

    /**
     * Joins the GF ids with commas, so ids 3 and 7 give "3,7". A null or empty list gives "".
     */
    public String joinFriendIds(ArrayList<FriendListInfo> friends){
        StringBuffer friendIds = new StringBuffer();

        if(friends!=null && friends.size()>0){
            for(FriendBean friend : friends){
                if(friendIds.length()>0){
                    friendIds.append(",");
                }
                friendIds.append(friend.getGF_ID());
            }
        }
        return friendIds.toString();
    }

    @Override
    public void run(){
        // 加入消息
        Message hm = handler.obtainMessage(what, 1, 1, DateTimeUtils.getCurrentContext().getString(R.string.link_commit_fail));

        // 构造Post参数
        SecureRequestParams params = new SecureRequestParams();
        params.putString("group_id", label.getGroup_id());
        params.putString("group_name", label.getGroup_name());
        params.putString("gfids", joinFriendIds(label.getSelect_friend()));

        // 发起post请求
        String url = ApiUrls.getGfimUrl("SetGroupAuthority");
        JSONObject jObj = ApiRequester.requestJson(url, params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        // 处理请求结果
        if(jObj!=null){
            // 获取错误码
            hm.arg1 = JsonBeanUtil.getIntOrDefault(jObj, "error", 1);
            // obj changes meaning with arg1: on 0 it holds the group id, otherwise error text, so
            // the receiver must check arg1 first.
            if(hm.arg1 == 0){
                // 传回群组ID
                hm.obj = JsonBeanUtil.getString(jObj, "group_id");
            }else{
                hm.obj = JsonBeanUtil.getString(jObj, "msg");
            }
        }
        handler.sendMessage(hm);
    }
}

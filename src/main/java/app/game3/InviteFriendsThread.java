/*
 * Sends a batch invitation for the chosen friends to join a team, then rebuilds the team's member
 * list from the server's reply. run joins the friends' ids into a comma list and keeps a map from
 * id to friend so that failed ids can be turned back into names. On success gameDetail.member is
 * replaced by sign_datas, and if some invitations failed, obj becomes the server's notice with the
 * failed names filled in; the Handler receives one message in every case.
 */
package app.game3;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.game.bean.MyGameDetailInfo;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendBean;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteFriendsThread  extends Thread {
    private Handler handler;
    int messageWhat;
    MyGameDetailInfo gameDetail;
    ArrayList friendList;


    public InviteFriendsThread(MyGameDetailInfo gameDetail, ArrayList friendList, Handler handler, int messageWhat)
    {
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.gameDetail = gameDetail;
        this.friendList = friendList;
    }

    @Override
    public void run()
    {
        // No obj is preset, so a null reply or an empty selection arrives with arg1 1 and obj
        // null.
        Message msg = handler.obtainMessage(messageWhat, 1, 1);
        JSONObject json = null;
        final StringBuffer sign_gfid= new StringBuffer();
        FriendBean friend;
        HashMap<Integer, FriendBean> fg_map = new HashMap<Integer, FriendBean>();
        for (Iterator iterator = friendList.iterator(); iterator.hasNext();) {
            // Every element is cast to FriendListInfo. A duplicate id is joined twice, and the map
            // keeps the later friend.
            friend = (FriendListInfo) iterator.next();
            if(sign_gfid.length() > 0) sign_gfid.append(",");
            sign_gfid.append(friend.getGF_ID());

            fg_map.put(friend.getGF_ID(), friend);
        }

        // With nothing selected, the failure message is sent at once and no request is made.
        if(sign_gfid.length() == 0)
        {
            handler.sendMessage(msg);
            return;
        }

        SecureRequestParams params = new SecureRequestParams();
        // Ids go as one string; e.g. friends 12 and 34 give "12,34".
        params.putString("sign_member", sign_gfid.toString());
        params.putString("team_id", gameDetail.team_id);
        json = ApiRequester.requestJson(ApiUrls.getGameUrl("Invite_friend_join_game"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (json != null)
        {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            if (msg.arg1 == 0)
            {
                JSONArray array = JsonBeanUtil.getJsonArray(json, "add_fail");
                JSONArray sign_datas = JsonBeanUtil.getJsonArray(json, "sign_datas");

                //重新填充报名人员
                gameDetail.member.clear();
                int j, len;
                JSONObject person;
                FriendListInfo info;
                // Each signed person becomes a FriendListInfo; invite_id is stored through
                // setInitial, and ifadd_idpic is 1 for everyone.
                for(j = 0, len = sign_datas.length(); j < len; j++)
                {
                    person = JsonBeanUtil.getJsonObjectAt(sign_datas, j);

                    info = new FriendListInfo();
                    info.setGF_ID(JsonBeanUtil.getInt(person, "sign_gfid"));
                    info.setGF_NAME(JsonBeanUtil.getString(person, "sign_name"));
                    info.setTX(JsonBeanUtil.getString(person, "sign_gftx"));
                    info.setZT(JsonBeanUtil.getInt(person, "agree_state"));
                    info.setGRQM(JsonBeanUtil.getString(person, "agree_state_name"));
                    info.setIfadd_idpic(1);
                    info.setInitial(JsonBeanUtil.getString(person, "invite_id"));
                    // Version marks the applicant: it is 1 when the person's id equals apply_gfid
                    // parsed as a number, and 0 otherwise.
                    info.setVersion(info.getGF_ID() == FormatUtils.parseInt(gameDetail.apply_gfid)?1:0);
                    // For the applicant the status text is cleared when teamType() is 1 and
                    // replaced with the applicant label otherwise.
                    if(info.getVersion() == 1) info.setGRQM(gameDetail.teamType() == 1?"":QmddApplication.context.getString(R.string.game_registration_infor_applyer));

                    gameDetail.member.add(info);
                }

                // add_fail lists the ids whose invitation failed; they are looked up in the map
                // built from the selection.
                len = array.length();
                if(len > 0)
                {
                    String fail_notify = JsonBeanUtil.getString(json, "add_fail_notify");
                    StringBuffer notify = new StringBuffer();
                    for(j = 0; j < len; j++)
                    {
                        if(notify.length() > 0) notify.append("、");
                        // Names are joined with the Chinese enumeration comma; e.g. two failed
                        // friends named A and B give "A、B".
                        notify.append(((FriendListInfo) fg_map.get(FormatUtils.parseInt(JsonBeanUtil.getStringAt(array, j)))).getGF_NAME());
                    }

                    // The literal gf_name in the notice template is replaced by the joined names,
                    // overwriting the msg text.
                    msg.obj = fail_notify.replace("gf_name", notify.toString());
                }

            }
        }

        handler.sendMessage(msg);
    }
}

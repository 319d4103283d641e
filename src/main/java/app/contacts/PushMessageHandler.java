/*
 * Sends push notifications to the screens they concern. The payload's type_id chooses which static
 * refresh hooks run, and the id from the first entry of its datas array goes to screens that show
 * one record. refreshAllViews refreshes three user-related views in one call.
 */
package app.contacts;

import android.util.Log;

import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.dalrizo.club.ClubApplyStateDetailActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.club.DalriZoClubActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.MineDalriZoServantActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.ServantDetailsActivity;
import cn.pelranor.zsyl.qmdd.sj.Activity_txl;
import cn.pelranor.zsyl.qmdd.sj.FUserInfoActivity;
import cn.pelranor.zsyl.qmdd.video.MyVideoActivity;
import cn.pelranor.zsyl.qmdd.video.VideoPublishActivity;

import app.api.JsonBeanUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles push message type dispatch.
 */
public abstract class PushMessageHandler {

    /** Refresh user-related views. */
    public static void refreshAllViews() {
        FUserInfoActivity.freshView();
        Activity_txl.freshView();
        FriendListView.refreshIfActive();
    }
    /**
     * 推送信息,不同的type会通知不同的模块信息更新
     */
    public static void handleMessageType(JSONObject jo) {
        String id;
        JSONArray ja;
        int type =  JsonBeanUtil.getInt(jo, "type_id");
        Log.e("MessageType_Notify al", "type_id="+type);
        // Only the first element of datas is read, and its id field is what the branches below
        // pass on.
        ja = JsonBeanUtil.getJsonArray(jo, "datas") ;
        JSONObject joson = JsonBeanUtil.getJsonObjectAt(ja, 0);
        id =JsonBeanUtil.getString(joson,"id");
        switch (type){
            case 38:
                MyVideoActivity.freshView();
                VideoPublishActivity.freshState(id);
                break;
            case 19:
            case 24:
                // Type 24 passes 1 to the servant list and type 19 passes 2.
                MineDalriZoServantActivity.freshView(type==24?1:2);
                ServantDetailsActivity.freshView(id);
                break;
            case 25:
                DalriZoClubActivity.freshView();
                ClubApplyStateDetailActivity.freshView(id);
                break;
            case 23:
                // Type 23 sends the whole first datas object as a string under the serviceOrder
                // name. Type codes with no case do nothing.
                joson = JsonBeanUtil.getJsonObjectAt(ja, 0);
                TabBar.sendToUni("serviceOrder",joson.toString());
                break;
        }
    }
}

package cn.pelranor.zsyl.qmdd.api;

import org.json.JSONObject;

import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.sj.bean.AddFriendRequest;

/**
 * Reads the friend request carried by a notify (the JSON of an im_notify row of type 5).
 */
public class FriendDataApi {

    /**
     * The sender's fields of the request; the nickname and the request text are Base64 in the
     * notify, as ImServerApi.buildNotifyInfo reads them. Null when notify holds no JSON object.
     */
    public static AddFriendRequest parseAddFriendRequest(String notify) {
        if (notify == null || notify.indexOf("{") == -1) return null;
        JSONObject json = JsonBeanUtil.parseJsonObject(notify.substring(notify.indexOf("{"), notify.lastIndexOf("}") + 1));
        if (json == null) return null;
        AddFriendRequest request = new AddFriendRequest();
        request.setS_gfid(JsonBeanUtil.getString(json, "s_gfid"));
        request.setS_nick(JsonBeanUtil.getDecodedString(json, "s_nick"));
        request.setS_sex(JsonBeanUtil.getString(json, "s_sex"));
        request.setS_head(JsonBeanUtil.getString(json, "s_head"));
        request.setS_msg(JsonBeanUtil.getString(json, "s_msg"));
        request.setS_requestBuf(JsonBeanUtil.getDecodedString(json, "s_requestBuf"));
        return request;
    }
}

/*
 * Background thread that requests the current user's group authorities with the login credentials,
 * then posts exactly one message to the handler. The message starts as what with arg1 1 and obj
 * the timeout text, so a null reply is sent like that. A reply sets arg1 from error, which is 1
 * when the field is missing. When the error is 0, obj becomes a list of XqfsLimitLableBean, each
 * filled with its group and member fields and a select_friend list. Any other error puts the
 * server's msg in obj.
 */
package task;

import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.xq.bean.XqfsLimitLableBean;

import java.util.ArrayList;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the user's visibility groups of moods (GetGroupAuthority). The handler gets what with
 * obj the list of groups, or the failure text when the request failed.
 */
public class MallCloseTask extends Thread {
    private final Handler handler;
    private final int what;

    public MallCloseTask(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        // arg1 and arg2 start at 1 with the timeout text, and the message goes out unchanged when
        // the request returns null.
        Message msg = handler.obtainMessage(what, 1, 1, DateTimeUtils.getCurrentContext().getString(R.string.link_outtime));
        JSONObject jObj = ApiRequester.requestJson(ApiUrls.getGfimUrl("GetGroupAuthority"), new SecureRequestParams().withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (jObj != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jObj, "error", 1);
            if (msg.arg1 == 0) {
                ArrayList<XqfsLimitLableBean> labels = new ArrayList<>();
                JSONArray datas = JsonBeanUtil.getJsonArray(jObj, "datas");
                for (int i = 0; i < datas.length(); i++) {
                    JSONObject item = JsonBeanUtil.getJsonObjectAt(datas, i);
                    XqfsLimitLableBean label = new XqfsLimitLableBean();
                    label.setGroup_id(JsonBeanUtil.getString(item, "group_id"));
                    label.setGroup_name(JsonBeanUtil.getString(item, "group_name"));
                    label.setMember_name(JsonBeanUtil.getString(item, "member_name"));
                    label.setMember_name_gfid(JsonBeanUtil.getString(item, "member_name_gfid"));
                    // The label's friends, which a mood limited by it sends and its edit page starts ticked.
                    String[] gfids = label.getMember_name_gfid().split(",");
                    String[] names = label.getMember_name().split(",");
                    // Ids and names are paired by position. Example: gfids "12,,34" with names
                    // "Ann,Bo" gives 12 as Ann and 34 with an empty name, while the empty middle
                    // entry is skipped.
                    for (int j = 0; j < gfids.length; j++) {
                        if (gfids[j].length() > 0) {
                            FriendListInfo friend = new FriendListInfo();
                            friend.setGF_ID(FormatUtils.parseInt(gfids[j]));
                            friend.setGF_NAME(j < names.length ? names[j] : "");
                            label.getSelect_friend().add(friend);
                        }
                    }
                    labels.add(label);
                }
                // obj is replaced only on success, so the receiver can tell a list from a failure
                // text by checking arg1 for 0.
                msg.obj = labels;
            } else {
                msg.obj = JsonBeanUtil.getString(jObj, "msg");
            }
        }
        handler.sendMessage(msg);
    }
}

package cn.pelranor.zsyl.qmdd.friend.db;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.sj.bean.NewFriendBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.api.JsonBeanUtil;
import app.contacts.UserInfoLauncher;
import app.text.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class NewFriendDb {
    public static synchronized boolean deleteNewFriendMsg(String applyId){
        int count = DatabaseManager2.execSqlResQuiet(R.string.dbdelete_new_friend_msg, applyId, AppState.userId);

        if(count!=-1){
            return true;
        }
        return false;
    }
    public static synchronized void saveNewFriend(NewFriendBean bean){
        upsertNewFriend(bean, true);
    }

    public static synchronized void upsertNewFriend(NewFriendBean bean, boolean refreshNoread){

        // -- 1 更新或插入申请消息到数据库

        String where = "zgfid = '"+AppState.userId+"' and apply_id='"+escapeText(bean.apply_id)+"'";
        if(bean.apply_id.length() == 0){
            where = "zgfid = '"+AppState.userId+"' and apply_id='' and state=0 and gfid="+bean.gfid +" and apply_type="+bean.apply_type;
        }

        String sql = null;
        int check = DatabaseManager2.countRows("new_friend",where,"apply_id");
        if(check==0){
            sql = "insert into new_friend";
            HashMap<String,String> info = JsonBeanUtil.parseStringToMap(JsonBeanUtil.toJsonString(bean));
            StringBuffer columns = new StringBuffer();
            StringBuffer values = new StringBuffer("");
            columns.append("zgfid");
            values.append("'"+AppState.userId+"'");

            for(String key : info.keySet()){
                if(columns.length()>0){
                    columns.append(",");
                    values.append(",");
                }

                columns.append(key);
                values.append("'");
                if(key.equals("gf_name")||key.equals("ask_msg")){
                    values.append(escapeText(ChatCipher.encodeText(info.get(key))));
                } else {
                    values.append(escapeText(info.get(key)));
                }
                values.append("'");
            }

            sql += "("+ columns.toString() + ") values(" +values.toString() +")";
        } else {
            //只修改申请状态
            sql = "update new_friend set " +
                    "state = "+bean.state+"" +
                    "  where "+where;
        }

        DatabaseManager2.execSql(sql);

        //修改未读消息
        if(refreshNoread)
            ChatDao.refreshNoReadCount();
    }
    public static synchronized void markNewFriendsRead() {
        String sql = "update new_friend set read_state = 1 where zgfid = "+ AppState.userId +" and read_state<>2";
        DatabaseManager2.execSql(sql);
        sql = "update im_notify set read=3 where read=0 and type=5 and logingfid = "+AppState.userId;
        DatabaseManager2.execSql(sql);

        //修改未读消息
        ChatDao.refreshNoReadCount();
    }


    public static synchronized void updateNewFriendState(String apply_id,int state, String replydate, String msg) {

        String where = "apply_id = '" + escapeText(apply_id) + "' and read_state<>2";
        ArrayList<HashMap<String,String>> listOld = DatabaseManager2.queryRows(QmddApplication.context, "select * from new_friend where " + where);
        if (listOld.size() == 1 && state == 1 && !listOld.get(0).get("state").equals("1")) {
            String receiveId = String.valueOf(System.currentTimeMillis());

            ChatDao.insertChatMessage( 6, AppState.userId, FormatUtils.parseInt(listOld.get(0).get("gfid")), 0,  receiveId,  msg , "", "", 1,  listOld.get(0).get("reply_date"), 0,  apply_id, 0, 0, "0");
        }

        //修改消息申请
        String sql = "update  new_friend set state = " + state + "" + ",reply_date='" + escapeText(replydate) + "' where  " + where;
        DatabaseManager2.execSql(sql);
        DatabaseManager2.execSqlRes(R.string.dbupdate_gf_notify_addfriend_by_apply, state, AppState.userId, apply_id);

    }

    public static synchronized int getUnreadNewFriendCount() {
        int count = DatabaseManager2.countRows("new_friend","zgfid = '" + AppState.userId + "' and read_state=0","apply_id");
        UserInfoLauncher.unreadOrders = count;
        return count;
    }

    private static String escapeText(String value) {
        return String.valueOf(value).replace("'", "''");
    }


}

/*
 * Reads, updates and inserts rows of the local gfchat chat table through DatabaseManager2. The
 * rows belong to the signed-in user in AppState.userId, and the data1 and translation columns are
 * stored encrypted with ChatCipher, keyed by the appName string resource. resendPendingMessages
 * and loadResendChats both pass media rows through updateMediaPath, which finds a cached copy of
 * the file and rewrites the row through ChatDao. insertBatch keeps a static set of row ids across
 * calls, so each forwarded entry is stored and sent at most once per process.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import android.os.Handler;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.Resend_Chat;
import cn.pelranor.zsyl.qmdd.chat.bean.DB_GfChat;
import cn.pelranor.zsyl.qmdd.tool.picture.PictureUtils;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.JsonBeanUtil;
import app.message.ChatSender;
import chatcore.ChatRouter;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import app.imageload.BitmapLoader;
import app.ui2.VideoThumbnailUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Chat message queries on the gfchat table. */
public abstract class ChatDb {

    public static synchronized void resendPendingMessages() {
        // Picks the user's own outgoing rows (ff=1) with status 2 or 4 and type 4 or 19, oldest
        // first, so each media row can be pointed at its cached file.
        String sql = "SELECT c.* from gfchat c where c.is_delete=0 and c.ff=1 and c.zt in(2,4)  and c.type in(4,19) group by c.id ORDER BY c.date ";

        ArrayList<HashMap<String,String>> list = DatabaseManager2.queryRows(null,sql);
        for(HashMap<String,String> map : list) {

            int type = FormatUtils.parseInt(map.get("type"));

            String id = map.get("id");
            String sightPath = map.get("data1");
            // data1 is stored encrypted, so it is decrypted with the app name as key before it is
            // used as a file path.
            sightPath = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), sightPath);
            String bigUrl = map.get("data3");
            // The return value is dropped here; only the side effect of rewriting the row through
            // ChatDao is wanted.
            updateMediaPath(id, type,sightPath,bigUrl);
        }

    }




    /**
     * Chooses which gfchat column holds the conversation id for a chat kind: s_g 1 gives crowd_id,
     * 5 gives club_id, and any other value, such as 0 or 2, gives cgfid.
     */
    private static String idColumn(int s_g) {
        if (s_g==1) {
            return "crowd_id";
        } else if(s_g==5) {
            return "club_id";
        } else {
            return "cgfid";
        }
    }
    /** Loads the unsent chat messages (zt=2) of the given user as Resend_Chat items. */
    public static synchronized ArrayList loadResendChats(int client_id){
        ArrayList<Resend_Chat> listChat = new ArrayList<>();
        // Returns an empty list for a non-positive id or for any id other than the signed-in user,
        // so rows of another account are never offered for resending.
        if(client_id<=0||client_id!= AppState.userId){
            return listChat;
        }

        // Rows of type 29 or 30 are included only while their data3 is empty; every other type is
        // taken whatever its data3 holds.
        String sql = "SELECT c.* from gfchat c where c.is_delete=0 and c.ff=1 " +
                "and c.zt=2 and c.zgfid = " + client_id + " and (c.type not in(29,30) or (c.type in (29,30) and c.data3='')) group by c.id ORDER BY c.date ";

        ArrayList<HashMap<String,String>> list = DatabaseManager2.queryRows(null,sql);
        for(HashMap<String,String> map : list) {

            int type = FormatUtils.parseInt(map.get("type"));
            // Type 24 rows match the query but are never turned into resend items.
            if(type==24){
                continue;
            }
            Resend_Chat chat = new Resend_Chat();

            chat.setZgfid(client_id);
            chat.setType(type);
            chat.setS_g(FormatUtils.parseInt(map.get("s_g")));
            // The target id is read from the column idColumn picks for this row's s_g, so a row
            // with s_g=5 takes its club_id.
            chat.setCgfid(FormatUtils.parseInt(map.get(idColumn(chat.getS_g()))));
            chat.setCaccount(0);
            chat.setNum(map.get("idrow"));
            chat.setCid(map.get("id"));


            String msg = "";
            String data1 = map.get("data1");
            data1 = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), data1);
            msg = data1;
            int data2 = FormatUtils.parseInt(map.get("data2"));

            String data3 = map.get("data3");
            int sound_secs=0;
            // Types 2, 16, 19 and 20 take data2 as the duration in seconds. Types 4, 17 and 26
            // keep data3 with 0 seconds. Every other type has data3 cleared, so it cannot later be
            // picked up as an http content URL.
            switch (type){
                case 2:{
                    sound_secs = data2;
                    break;
                }
                case 16:{
                    sound_secs = data2;
                    break;
                }
                case 17:{
                    break;
                }
                case 20:{
                    sound_secs = data2;
                    break;
                }
                case 4: {
                    break;
                }
                case 26: {
                    break;
                }
                case 19:{
                    sound_secs = data2;
                    break;
                }
                default:{
                    data3 = "";

                }
            }
            // For types 4 and 19, a found cached copy replaces both the content path and data3
            // with the new local path.
            if (type == 4||type==19) {

                String oldFile = updateMediaPath(chat.getCid(), type, msg, data3);
                if (oldFile!=null) {
                    data3 = oldFile;
                    msg = data3;
                }
            }
            String fileType = "";
            chat.setSound_secs(sound_secs);
            chat.setContent(msg);
            if(type == 4||type==17){

                // The extension is the text after the last dot, so "/img/a.b.jpg" gives "jpg";
                // with no dot, lastIndexOf gives -1 and the whole string is kept.
                fileType = msg.substring(msg.lastIndexOf(".") + 1,msg.length());
                // A remote data3 wins over the local path as the content, so the resend uses the
                // URL.
                if(data3.startsWith("http")){

                    chat.setContent(data3);
                }

            }

            //扩展名
            chat.setFileType(fileType);

            listChat.add(chat);
        }

        return listChat;
    }

    /**
     * 返回json，{"point":下标,"datas":[{"id":34,"data1":"","data3":""},...]}
     */
    public static synchronized String chatPointJson(int code,int point, int sg, String cid){
        String column = idColumn(sg);
        String sql = "SELECT * from gfchat where is_delete=0 and zgfid = " + AppState.userId + ""
                + " and " + column + " = " + code
                + " and s_g = " + sg + " and (type =4 or type=17) ";

        //查询出的所有消息
        String sqlall = sql + " ORDER BY date,data_msg_id";
        int chat_pos = 0;
        ArrayList<HashMap<String,String>> listall = DatabaseManager2.queryRows(null, sqlall);
        JSONObject obj = new JSONObject();
        // point stays -1 unless a row's id matches cid.
        JsonBeanUtil.putObject(obj, "point", -1);
        JSONArray array = new JSONArray();
        for(HashMap<String,String> map : listall) {
            JSONObject jsonObject = new JSONObject();
            int id = FormatUtils.parseInt(map.get("id"));
            JsonBeanUtil.putObject(jsonObject,  "id",id);
            String data1 = map.get("data1");
            data1 = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), data1);
            JsonBeanUtil.putString(jsonObject,  "data1",  data1);
            JsonBeanUtil.putString(jsonObject, "data3", map.get("data3"));
            array.put(jsonObject);
            // When it matches, point becomes that row's index in datas. If the matching row is
            // third in date order, point is 2.
            if (JsonBeanUtil.getString(jsonObject, "id").equals(cid)) {
                JsonBeanUtil.putObject(obj,  "point",  chat_pos);
            }
            chat_pos ++;
        }
        JsonBeanUtil.putJsonArray(obj, "datas", array);
        return obj.toString();
    }



    /**
     * Loads the media rows of types 4, 17, 19 and 20 for one conversation, oldest first,
     * decrypting data1 into DB_GfChat items. When a handler is given, it also posts the list to
     * that handler.
     */
    public static synchronized ArrayList loadChatMessages(int code,int sg,String cid,Handler handler,int what){



        String column = idColumn(sg);
        String sql = "SELECT * from gfchat where is_delete=0 and zgfid = " + AppState.userId + ""
                + " and " + column + " = " + code
                + " and s_g = " + sg + " and (type =4 or type=17 or type=19 or type=20) ";

        //查询出的所有消息
        String sqlall = sql + " ORDER BY date,data_msg_id";
        ArrayList<HashMap<String,String>> listall = DatabaseManager2.queryRows(null, sqlall);
        ArrayList<DB_GfChat> listall2 = new ArrayList<>();

        // p counts rows and chat_pos keeps the index of the row whose id equals cid. If no row
        // matches, chat_pos stays 0, unlike the -1 that chatPointJson uses.
        int chat_pos = 0,p=0;
        for(HashMap<String,String> map : listall) {
            DB_GfChat chat = new DB_GfChat();
            chat.setType(FormatUtils.parseInt(map.get("type")));
            chat.setId(FormatUtils.parseInt(map.get("id")));
            String data1 = map.get("data1");
            data1 = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), data1);
            chat.setData1(data1);
            chat.setData3(map.get("data3"));
            listall2.add(chat);
            if (map.get("id").equals(cid) && handler != null) {
                chat_pos = p;
            }
            p++;
        }

        if (handler != null) {
            // The posted message carries what, arg1 as the index of cid, arg2 as 1 and obj as the
            // list, which is the same list object the method returns.
            handler.sendMessage(handler.obtainMessage(what,chat_pos,1,listall2));
        }
        return listall2;
    }

    /**
     * 查询最后一条收到的消息的data_msg_id
     * @param crowd_id
     * @return
     */
    public static synchronized long latestDataMsgId(int crowd_id) {

        // Takes the largest data_msg_id among messages received (ff!=1) in crowd chats (s_g=1) for
        // this crowd, skipping type 29/30 rows that have a data3.
        String sql = "select data_msg_id from gfchat where zgfid = " + AppState.userId + "" +
                " and crowd_id=" + crowd_id + " and (type not in(29,30) or (type in (29,30) and data3='')) and s_g=1 and ff!=1 ORDER BY data_msg_id DESC limit 1";
        String result = DatabaseManager2.queryField(null, sql, "data_msg_id");
        long data_msg_id = FormatUtils.parseLong(result);


        return data_msg_id;

    }

    public static synchronized int countIdsOfType3(String codes) {

        // codes is inserted verbatim between the parentheses of IN, so it must be a
        // comma-separated id list such as "3,7,9".
        return DatabaseManager2.countRows("gfchat","id in( "+codes+") and type=3","id");

    }
    public static synchronized void updateChatStatus(String cid,int zt){
        // The update is limited to the signed-in user's rows, so a cid of another account changes
        // nothing.
        String sql = "update gfchat set zt="+zt+" where  zgfid = " + AppState.userId + " and id= " + cid;
        DatabaseManager2.execSql(sql);

    }
    public static synchronized void updateTranslation(String cid,String translation){
        // A non-empty translation is stored encrypted with the same app-name key as data1; null or
        // empty stores ''.
        String sql = "update gfchat set translation='"+(translation!=null&&!translation.isEmpty()?ChatCipher.encrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), translation):"")+"' where  zgfid = " + AppState.userId + " and id= " + cid;
        DatabaseManager2.execSql(sql);
    }

    /**
     * Acts only when file1 or file2 has a positive size, preferring file1 when it is a valid path.
     * It rewrites the row to the cached path and returns that path, or returns null when nothing
     * was found.
     */
    public static String updateMediaPath(String cid, int type, String file1,String file2) {

        if(MediaFileUtils.getPathSize(file1)>0||MediaFileUtils.getPathSize(file2)>0){
            String path;
            if (MediaFileUtils.isValidPath(file1)) {
                path = PictureUtils.getCachedImagePath(QmddApplication.context, file1);
            } else {
                path = PictureUtils.getCachedImagePath(QmddApplication.context, file2);
            }
            if (path!=null) {
                // The .mp4 test ignores case. Such a file is copied into AppState.videoPath and
                // given a thumbnail, and the row is rewritten as type 19 whatever type was passed
                // in.
                if (path.toLowerCase().endsWith(".mp4")) {
                    path = MediaFileUtils.copyFileToDirectoryOpt(path,  AppState.videoPath,  true);
                    VideoThumbnailUtil.saveVideoThumbnail(path);
                    ChatDao.updateChatMessage(cid, 19, path, path, 2);
                } else {
                    ChatDao.updateChatMessage(cid, type, path, path, 2);
                }
                return path;
            }
        }
        return null;
    }

    /**
     * Stores and sends the forward entries that ChatRouter.buildMessage made, joined by commas.
     * An entry whose row id was stored before is skipped, so the return value, the number of
     * entries stored by this call, is 0 once the whole batch is in.
     */
    private static final java.util.HashSet<String> batchRowids = new java.util.HashSet<>();

    public static synchronized int insertBatch(String joined) {
        int stored = 0;
        try {
            JSONArray entries = ChatRouter.parseMessages(joined);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                String rowid = entry.getString("rowid");
                // The set's add returns false for a row id seen before, in this call or any
                // earlier one, and that entry is skipped. The id is recorded before its fields are
                // read, so an entry that throws is also skipped on later calls.
                if (!batchRowids.add(rowid)) {
                    continue;
                }
                int type = entry.getInt("type");
                int gfid = entry.getInt("gfid");
                int group = entry.getInt("group");
                String msg = entry.getString("msg");
                String newid = ChatDao.insertCustomerChatMessage(type, entry.getInt("sender"), gfid, 1, rowid, msg,
                        String.valueOf(entry.getInt("time")), entry.getString("url"), 3, DateTimeUtils.getNowTime(), group, "0", gfid, "0");
                // stored counts every insert attempted, including one that yields an empty new id.
                stored++;
                // The message is sent only when ChatDao returned a non-empty local id, which is
                // then passed along with the row id.
                if (!newid.equals("")) {
                    ChatSender.sendMessage(type, gfid, entry.getInt("account"), msg, rowid, newid, entry.getInt("time"), group, "", 0, "0");
                }
            }
        } catch (JSONException e) {
            // A JSON error ends the loop, so the count covers only the entries handled before it.
            e.printStackTrace();
        }
        return stored;
    }
}

/*
 * Stores and reads the signed-in user's instant-messaging data in local SQLite tables through
 * static helpers. The data covers chat rows (gfchat), notifications (im_notify), groups and their
 * members, customer-service sessions, login accounts, cached JSON, photo and project history.
 * Nearly every query is scoped by AppState.userId, so loadLoginUser (which sets it) must run
 * before most calls. Message and notification text passes through ChatCipher, keyed by the appName
 * string resource, on write and on read. Most methods are static synchronized, so they share one
 * lock on the ChatDao class. Methods that change unread counts then call refreshNoReadCount or
 * updateNoReadBadge, which push the total to the tab bar.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.collection.ArrayMap;

import app.api.ImServerApi;
import app.api.JsonBeanUtil;
import app.contacts.CrowdListComparator;
import app.contacts.CrowdView;
import app.contacts.UserInfoLauncher;
import app.dateutil.DateUtil;
import app.pinyin.PinyinConverter;
import chatcore.ApiConfig;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import app.text.Base64Codec;
import app.text.FormatUtils;
import app.text.MediaFileUtils;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.bean.PhotoBaseInfo;
import cn.pelranor.zsyl.qmdd.bean.ProjectHistoryBean;
import cn.pelranor.zsyl.qmdd.chat.bean.ChatMsgEntity;
import cn.pelranor.zsyl.qmdd.chat.bean.DB_GfChat;
import cn.pelranor.zsyl.qmdd.chat.bean.FileBean;
import cn.pelranor.zsyl.qmdd.common.bean.CustomerServiceBean;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.login.bean.GfManageBean;
import cn.pelranor.zsyl.qmdd.sj.GroupMemberActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_List;
import cn.pelranor.zsyl.qmdd.sj.bean.Crowd_members;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.sj.bean.GFNotifyInfo;
import cn.pelranor.zsyl.qmdd.sj.bean.Zjlt;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Declared abstract and holding only static members, so it acts as a namespace of database helpers
 * rather than an object with state of its own.
 */
public abstract class ChatDao {

	/**会话列表排序：草稿（msg_type=-1）优先，其余按时间倒序**/
	public static class ChatListComparator implements Comparator {

		/**
		 * Returns a negative number when o1 belongs first. When neither item is a draft (msg_type
		 * -1), or both are, the time strings are compared with o2 first, so the later time sorts
		 * to the top. Otherwise the draft wins: o1 draft and o2 message gives -1, o1 message and
		 * o2 draft gives 1.
		 */
		public int compareItems(Zjlt o1, Zjlt o2) {
			if (o1.msg_type != -1 && o2.msg_type != -1) {
				return FormatUtils.nullToEmpty(o2.getTime()).compareTo(o1.getTime());
			} else {
				if (o1.msg_type == o2.msg_type) {
					return FormatUtils.nullToEmpty(o2.getTime()).compareTo(o1.getTime());
				} else {
					if (o2.msg_type == -1) return 1;
					else
						return -1;
				}
			}
		}

		/**
		 * Raw Comparator bridge for Collections.sort in loadChatList; any element that is not a
		 * Zjlt throws ClassCastException here.
		 */
		@Override
		public int compare(Object o1, Object o2) {
			return compareItems((Zjlt) o1, (Zjlt) o2);
		}

	}

	/**
	 * Tag passed to AppState.logEvent by updateNoReadBadge when it logs the computed unread total.
	 */
	public static final String logTag = "k";
	public static String dbName = "GFQMDD.db";
	
	/**
	 * Attempt counter shared by every call of updateLoginState; that method is not synchronized,
	 * so the counter sits outside the class lock, and it is reset to 0 once a write succeeds or
	 * the retries run out.
	 */
	private static int retryCount = 0;

	/**
	 * Maps a gfchat row id to the result value updateInviteStatus wrote into data2 (for example
	 * "-1" or "-2"), so in-memory readers can see the result without querying again.
	 */
	public static HashMap inviteResults = new HashMap<String,String>();

	/***是否关注*/
	public static synchronized boolean hasAttention(Context context, int gfid,String kfid){
        // Reads the attention table through DatabaseManager rather than DatabaseManager2, so it
        // queries the store that saveAttention and deleteAttention write.
        return DatabaseManager.countRows("attention", "gfid="+gfid+" and kfid= '"+kfid+"'","*")>0;
	}

   	/**更新未解决cs_id**/
    public synchronized  static void updateCsIdList(){
		// Collects the cs_id of every session for this user whose is_solve is not 649, the value
		// markCsSolved writes.
		ArrayList list = DatabaseManager2.queryRows(null,
				"select cs_id from new_customer_service where is_solve<>649 and logingfid="+AppState.userId);
		int cnt=list.size();
		String cs_list="";
		for (int i=0;i<cnt;i++){
			// Builds a comma-led list: sessions 12 and 30 give ",C12,C30", and no open sessions
			// give "", which is then stored in AppState.prefixCRecord.
			cs_list+=",C"+(String)((HashMap)list.get(i)).get("cs_id");
		}
		AppState.prefixCRecord=cs_list;
	}

	/**每个gfid只保留最新一条type=5的未读通知，其余标记为read=5**/
	private static void markNotifyReadRelated(){
		// Rows come newest first (id desc), so the first row met for a gfid holds its latest
		// pending friend-request notice (type 5 with read 0 or 3).
		String ids_sql = "SELECT msg_id,gfid from im_notify where logingfid = "+AppState.userId
				+" and type=5"
				+ " and ( read=0 or read=3)"
				+ " order by id desc";
		ArrayList list = DatabaseManager2.queryRows(null,ids_sql);
		ArrayMap<Integer, Long> maxMsgId = new ArrayMap<>();
		for (HashMap item : (ArrayList<HashMap>) list) {
			long msgid = FormatUtils.parseLong((String) item.get("msg_id"));
			int gfid = FormatUtils.parseInt((String) item.get("gfid"));
			// Only the first msg_id per gfid is kept; later, older rows for the same gfid are
			// ignored here and handled by the update below.
			if(maxMsgId.get(gfid)==null)
				maxMsgId.put(gfid,msgid);
		}
		for(Map.Entry<Integer,Long> entry:maxMsgId.entrySet()) {
			int gfid = entry.getKey();
			long msgid = entry.getValue();
			// Skips a gfid whose newest msg_id did not parse to a positive number, so such rows
			// keep their read state.
			if(msgid>0){
				// Hides every older pending request from the same gfid. With msg_ids 90, 85 and 80
				// for gfid 7, rows 85 and 80 get read=5 and related_msg_id=90, while row 90 stays
				// visible to loadNotifyList, which drops read=5.
				String sql = "update im_notify set read=5"
						+ ",related_msg_id="+msgid
						+ "  where  logingfid = "+AppState.userId
						+ " and gfid="+gfid
						+" and msg_id<>"+msgid
						+ " and type=5"
						+ " and ( read=0 or read=3)";
				DatabaseManager2.execSql(sql);
			}
		}
		maxMsgId.clear();
	}

	/**是否存在与该好友的聊天记录**/
	public synchronized static boolean hasFriendChat(int friend_id) {
		// Counts friend-chat rows (s_g=0) for the signed-in user and this peer; there is no
		// is_delete filter, so rows that are marked deleted but still stored count too.
		String sql = "select count(*) as count from gfchat where zgfid =" + AppState.userId  + " and cgfid = " + friend_id
				+ " and s_g = 0";
		String countText = DatabaseManager2.queryField(null,sql, "count");
		int count = FormatUtils.parseInt(countText);
		return count != 0;
	}

	/***之前的消息*/
	public synchronized static ArrayList loadOlderChats(String id, String date, int targetid, int targettype,int count) {

		// Pages backwards from the cursor (date, id), returning up to count undeleted rows that
		// are strictly older. For example, with cursor date D and id 40, a row at D with id 39 is
		// included, a row at D with id 41 is not, and any row with an earlier date is included.
		ArrayList<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		String targetColumn = getChatColumn(targettype);
		String select;
		/* 仅读取未删除（is_delete=0）的 gfchat */
		select = "SELECT * from gfchat where is_delete=0 and zgfid = " + AppState.userId
				+ " and " + targetColumn + " = " + targetid + " and s_g = " + targettype
				+ " and ( date < '" + date + "' or (date= '" + date + "' and id < " + id + "))"
				+ " ORDER BY date desc,data_msg_id desc " + " LIMIT " + count;

		// Customer-service rows are matched through new_customer_service on club_id. Grouping by
		// data_msg_id collapses copies of the same message that one club can produce across
		// several service sessions.
		if(targettype==5){
			select="SELECT c.* from gfchat c,new_customer_service f where c.is_delete=0 and c.zgfid = f.logingfid and f.club_id = c.club_id and c.zgfid ="+AppState.userId
					+" and c.s_g = 5 and f.club_id="+targetid+" and ( c.date < '"+date+"' or (c.date= '"+date+"' and c.id < "+id+"))"
					+" group by c.data_msg_id ORDER BY c.date desc,c.data_msg_id desc  LIMIT " + count;
		}

		ArrayList<HashMap> results = DatabaseManager2.queryRows(null,select);
		// Each row is turned into a ChatMsgEntity. Rows arrive newest first and are inserted at
		// index 0, so the returned list runs oldest to newest, ready to be put above the messages
		// already shown.
		for (HashMap item : results) {
			ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
			String datetime = (String) item.get("date");
			// Cuts stored timestamps to their first 19 characters, so any fractional seconds or
			// trailing text is dropped before display.
			if(datetime.length()>19)
				datetime = datetime.substring(0,19);
			int type = FormatUtils.parseInt((String) item.get("type"));
			String data1 = (String) item.get("data1");
			// data1 holds the encrypted message body; the key is the appName string resource, the
			// same key used by every encrypt and decrypt call in this class.
			String dstr = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), data1);
			int time = FormatUtils.parseInt((String) item.get("data2"));
			String data3 = (String) item.get("data3");
			if(( type==4 || type==17) && dstr.indexOf("http")==-1 && data3.indexOf("http")>=0) {
				chatMsgEntity.setText(data3);
				chatMsgEntity.setMsg_url(dstr);
			}
			// data2 is kept as a duration only for voice and small-video types (2, 16, 19, 20).
			// Images and files keep data3 but get time 0; any other type loses both, so a stray
			// data3 is not shown as a media link. Text (type 1) also decrypts its stored
			// translation.
			switch (type) {
				case 1: // text
					String translation = (String)item.get("translation");
					chatMsgEntity.translation = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), translation);
					break;
				case 2: // voice
				case 16: // voice
				case 19: // small video
				case 20: // small video
					break;
				case 4: // pic
				case 17: // pic
				case 26: // file
					time = 0;
					break;
				default:
					// other
					data3 = "";
					time = 0;
					break;
			}
			String rowid = (String) item.get("idrow");
			chatMsgEntity.setId((String) item.get("id"));
			chatMsgEntity.setRowid(rowid);
			chatMsgEntity.setZt(FormatUtils.parseInt((String) item.get("zt")));
			chatMsgEntity.setRecall(FormatUtils.parseInt((String) item.get("recall")) == 1);
			chatMsgEntity.setMsgType(type);

			chatMsgEntity.setText(dstr);
			chatMsgEntity.setMsg_url(data3);
			chatMsgEntity.setDate(datetime);
			chatMsgEntity.setTime(time);
			chatMsgEntity.setSend_rec(FormatUtils.parseInt((String) item.get("ff")));
			chatMsgEntity.setBf(false);
			chatMsgEntity.setS_gfid(FormatUtils.parseInt((String) item.get("cgfid")));
			String gfname = "";
			// Group chats resolve a display name for each row: sent rows (ff=1) look up the
			// signed-in user's own member entry, received rows look up the sender in cgfid,
			// through getMemberName.
			if(targettype==1) {
				gfname = getMemberName(null, targetid, chatMsgEntity.getSend_rec() == 1 ? AppState.userId : chatMsgEntity.getS_gfid());
			}
			chatMsgEntity.setName(gfname);
			list.add(0, chatMsgEntity);
		}
		return list;
	}

	/**更新聊天文本*/
	public synchronized static void updateChatText(String msgid, String text){
		// Re-encrypts the new body before writing it; any failure, from the cipher or the
		// database, is printed and swallowed, leaving the old text in place.
		try {
			DatabaseManager2.execSql("update gfchat set data1='" +
					ChatCipher.encrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName),text)+"' where id="+msgid);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**查找是否存在通知*/
	public synchronized static boolean hasNotify(int froid, int type, String code,String notifyText){
		String select = null;
		String result = null;
		// Type 317 notices are matched by their stored notify column (saveNotify passes the
		// encrypted sentence here). All other types are matched by msg_id; a null result means no
		// row exists.
		if(type == 317){
			select = "SELECT msg_id from im_notify where logingfid = "+AppState.userId+" and gfid ="+froid+" and type="+type+" and notify='"+sqlText(notifyText)+"'";
		}else{
			select = "SELECT msg_id from im_notify where logingfid = "+AppState.userId+" and gfid ="+froid+" and type="+type+" and msg_id='"+sqlText(code)+"'";
		}
		result = DatabaseManager2.queryField(null,select,"msg_id");
		return result!=null;
	}

   	/**获取文件消息列表**/
	public synchronized static ArrayList loadFileMessages(){
		// Lists every undeleted, unrecalled file message (type 26) across all conversations,
		// newest first. Left joins supply the group or friend name, which is '' when no joined row
		// exists.
		ArrayList<FileBean> list = new ArrayList<>();
		String select = "SELECT gfchat.*,ifnull(friend.name,'') as f_name,ifnull(crowd.crowd_name,'') as crowd_name from gfchat " +
				" left join crowd on gfchat.crowd_id=crowd.crowd_id and gfchat.s_g=1 and crowd.logingfid=gfchat.zgfid " +
				" left join friend on gfchat.cgfid=friend.gfid and gfchat.s_g=0 and friend.logingfid=gfchat.zgfid " +
				" where gfchat.is_delete=0 and recall=0 and zgfid = " + AppState.userId + " and gfchat.type= 26"
				+ " ORDER BY gfchat.date desc,gfchat.data_msg_id desc";
		ArrayList<HashMap> results = DatabaseManager2.queryRows(null,select);
		for (HashMap item : results) {
			FileBean bean = new FileBean();
			String data1 = (String) item.get("data1");
			String dstr = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), data1);
			String fpath = (String)item.get("data3");
			// Newer file messages carry JSON with title, size and fileUrl in data1; size is read
			// but the bean later takes the size of the file on disk instead.
			JSONObject jsonObject = JsonBeanUtil.parseJsonObject(dstr);
			String fname = JsonBeanUtil.getString(jsonObject, "title");
			String size = JsonBeanUtil.getString(jsonObject, "size");
			String url = JsonBeanUtil.getString(jsonObject, "fileUrl");
			// Older rows hold a bare URL instead of JSON; when parsing fails and the text starts
			// with "http", the name and URL are taken from that URL.
			if(jsonObject==null&& dstr.indexOf("http")==0) {
				fname = MediaFileUtils.getFileName(dstr);
				url = dstr;
			}
			// When no local path is stored in data3, the path is rebuilt under
			// AppState.recFilePath from the URL, which is where received files are expected to be
			// saved.
			if(fpath.length()==0)
				fpath = AppState.recFilePath +MediaFileUtils.buildFileName(url);
			// Rows whose path fails MediaFileUtils.isValidPath are left out, so the result can be
			// shorter than the query result.
			if(!MediaFileUtils.isValidPath(fpath))
				continue;
			String datetime = (String) item.get("date");
			if(datetime.length()>19)
				datetime = datetime.substring(0,19);
			int S_G = FormatUtils.parseInt((String) item.get("s_g"));
			int ff = FormatUtils.parseInt((String) item.get("ff"));
			// A friend message sent by the user shows the user's own name. Any group message, even
			// one the user sent, shows the group name. Other rows show the friend name from the
			// join.
			String from = S_G==0 && ff==1 ? AppState.userName : (String) item.get(S_G==1?"crowd_name":"f_name");
			bean.from_str = from;
			bean.topImagePath = fpath;
			bean.folderName = fname;
			bean.size = MediaFileUtils.getPathSize(fpath);
			bean.modify_date = datetime;
			bean.show_date = DateTimeUtils.formatRelativeDate(bean.modify_date);
			String fpath_tmp = bean.topImagePath.toLowerCase();
			// The file type is chosen by lowercase extension: "a.JPG" becomes ".jpg", so type 0
			// (image); ".mp4" gives 2; anything else gives 1.
			if(fpath_tmp.endsWith(".jpg")||fpath_tmp.endsWith(".jpeg")||fpath_tmp.endsWith(".png")||fpath_tmp.endsWith(".gif"))
				bean.filetype = 0;
			else if(fpath_tmp.endsWith(".mp4"))
				bean.filetype = 2;
			else
				bean.filetype = 1;
			list.add(bean);
		}
		return list;
	}

	/***修复聊天多媒体的文件缓存记录*/
	public synchronized static void repairChatMedia(){
  		// Walks the rows selected by the dbselect_gfchat_url resource SQL and registers each
  		// message's media URL and local file with DownloadVideoDb, fixing column order where
  		// needed.
  		ArrayList<HashMap> results = DatabaseManager2.queryRows(null, DateTimeUtils.getCurrentContext().getString(R.string.dbselect_gfchat_url));
		for (HashMap item : results) {
			String data1 = (String) item.get("data1");
			String dstr = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), data1);
			String data2 = (String) item.get("data2");
			String data3 = (String) item.get("data3");
			String msgid = (String) item.get("id");

			int type = FormatUtils.parseInt((String) item.get("type"));
			// An image whose data1 is a local path while data3 holds the URL has its columns
			// swapped: updateChatMessageData writes its second argument into data1 (encrypted) and
			// its third into data3. After the call, data1 holds the URL and data3 the path.
			if((type==4 || type==17) &&dstr.indexOf("http")==-1 && data3.indexOf("http")>=0) { //image
				DownloadVideoDb.addFileCache(data3, dstr, MediaFileUtils.getPathSize(dstr));
				updateChatMessageData(msgid, data3, dstr);
			}else if(type==2||type==16||type==19||type==20){
				if(FormatUtils.parseInt(dstr)>0 ){
					DownloadVideoDb.addFileCache(data3, data2, MediaFileUtils.getPathSize(data2));
					updateChatMessageData(msgid, data3,data2);
				}else{
					// Rows already in the expected layout (URL in data1, path in data3) are only
					// registered with the cache; nothing is rewritten.
					DownloadVideoDb.addFileCache(dstr, data3, MediaFileUtils.getPathSize(data3));
				}
			}else{
				DownloadVideoDb.addFileCache(dstr, data3, MediaFileUtils.getPathSize(data3));
			}
		}
	}

	/**保存群成员是否是群管理员**/
	public synchronized static void setCrowdMemberAdmin(int crowid,
														int gfid, int value) {
		// Only changes a member row that already exists; an unknown member or group leaves the
		// table unchanged, with no insert.
		if (DatabaseManager2.countRows("crowd_member",
				"member_gfid = " + gfid + " and crowd_id=" + crowid,"*") > 0) {

			String sql = "update crowd_member set 'MEMBER_ADMIN' ='"
					+ value + "' where member_gfid = "
					+ gfid + " and crowd_id=" + crowid;
			DatabaseManager2.execSql(sql);
		}
	}
	/**
	 * Same mapping as loadFileMessages, restricted to rows whose data3 (the stored local path)
	 * contains keyword. Quotes are doubled by sqlText, while % and _ in keyword still act as LIKE
	 * wildcards.
	 */
	public synchronized static ArrayList searchFileMessages(String keyword) {
		ArrayList<FileBean> list = new ArrayList<>();
		String select = "SELECT gfchat.*,ifnull(friend.name,'') as f_name,ifnull(crowd.crowd_name,'') as crowd_name from gfchat " +
				" left join crowd on gfchat.crowd_id=crowd.crowd_id and gfchat.s_g=1 and crowd.logingfid=gfchat.zgfid " +
				" left join friend on gfchat.cgfid=friend.gfid and gfchat.s_g=0 and friend.logingfid=gfchat.zgfid " +
				" where gfchat.is_delete=0 and recall=0 and zgfid = " + AppState.userId + " and gfchat.type= 26"
				+ " and data3 like'%"+sqlText(keyword)+"%'"
				+ " ORDER BY gfchat.date desc,gfchat.data_msg_id desc";
		ArrayList<HashMap> results = DatabaseManager2.queryRows(null,select);
		for (HashMap item : results) {
			FileBean bean = new FileBean();
			String data1 = (String) item.get("data1");
			String dstr = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), data1);
			String fpath = (String)item.get("data3");
			JSONObject jsonObject = JsonBeanUtil.parseJsonObject(dstr);
			String fname = JsonBeanUtil.getString(jsonObject, "title");
			String size = JsonBeanUtil.getString(jsonObject, "size");
			String url = JsonBeanUtil.getString(jsonObject, "fileUrl");
			if(jsonObject==null&& dstr.indexOf("http")==0) {
				fname = MediaFileUtils.getFileName(dstr);
				url = dstr;
			}
			if(fpath.length()==0)
				fpath = AppState.recFilePath +MediaFileUtils.buildFileName(url);
			if(!MediaFileUtils.isValidPath(fpath))
				continue;
			String datetime = (String) item.get("date");
			if(datetime.length()>19)
				datetime = datetime.substring(0,19);
			int S_G = FormatUtils.parseInt((String) item.get("s_g"));
			int ff = FormatUtils.parseInt((String) item.get("ff"));
			String from = S_G==0 && ff==1 ? AppState.userName : (String) item.get(S_G==1?"crowd_name":"f_name");
			bean.from_str = from;
			bean.topImagePath = fpath;
			bean.folderName = fname;
			bean.size = MediaFileUtils.getPathSize(fpath);
			bean.modify_date = datetime;
			bean.show_date = DateTimeUtils.formatRelativeDate(bean.modify_date);
			String fpath_tmp = bean.topImagePath.toLowerCase();
			if(fpath_tmp.endsWith(".jpg")||fpath_tmp.endsWith(".jpeg")||fpath_tmp.endsWith(".png")||fpath_tmp.endsWith(".gif"))
				bean.filetype = 0;
			else if(fpath_tmp.endsWith(".mp4"))
				bean.filetype = 2;
			else
				bean.filetype = 1;
			list.add(bean);
		}
		return list;
	}
	/***撤回消息数据*/
	public synchronized static int recallChatMessage(int zgfid, int cgfid, int ff, String datamsgid, int type,int sgrpType, int crowdId, String csId){
		// If the peer id equals the signed-in user, the row is treated as one the user sent: ff
		// becomes 1 and the peer id is taken from crowdId instead.
		if(sgrpType!=5){
			if(AppState.userId == cgfid){
				cgfid = crowdId;
				ff = 1;
			}
		}
		int targetGfid;
		// Customer-service rows store the session owner (customer_id, looked up by csId) in cgfid.
		// When the message is outgoing, the club id is carried in cgfid for the existence check
		// below. Other chat kinds use cgfid as the peer and zero the local copy.
		if(sgrpType==5) {
			if(ff != 0){
				cgfid = crowdId;
			}
			targetGfid = FormatUtils.parseInt(getCustomerServiceOwner(csId));
			crowdId = 0;
		}else{
			targetGfid = cgfid;
			cgfid = 0;
		}
		// An empty message code or no matching row returns 0 with no change. isChatExist also
		// resets zt to 0 on a matching sent row (ff=1) as a side effect.
		if(datamsgid.trim().length()==0||!isChatExist(zgfid,targetGfid,sgrpType,null,datamsgid,ff , sgrpType == 5?cgfid:crowdId)){
			return 0;
		}
		String sql = " where zgfid = " + zgfid + " and cgfid = "
				+ targetGfid + " and s_g= '" + sgrpType + "'"
				+" and data_msg_id='" + sqlText(datamsgid) + "' and ff=" + ff;
		if(sgrpType == 1)
			sql = "  where  zgfid = " + zgfid + " and cgfid = "
					+ targetGfid + " and crowd_id = " + crowdId
					+ " and s_g= '" + sgrpType + "'"
					+" and data_msg_id='" + sqlText(datamsgid) + "' and ff=" + ff;
		else if(sgrpType == 5)
			sql = "  where  zgfid = " + zgfid + " and cgfid = "
					+ targetGfid + " and club_id = " + crowdId
					+ " and s_g= '" + sgrpType + "'"
					+" and data_msg_id='" + sqlText(datamsgid) + "' and ff=" + ff;
		DatabaseManager2.getInstance();
		// The row id is read before the update so the caller gets it back; 0 is returned when no
		// row matched.
		String result = DatabaseManager2.queryField(null,"select id from gfchat "+sql,"id");
		DatabaseManager2.getInstance();
		// Recall only sets recall=1 and keeps the row; readers turn recall==1 into
		// setRecall(true), and getMessagePreview replaces the text with the recall string.
		DatabaseManager2.execSql("update gfchat set recall=1 "+sql);
		return FormatUtils.parseIntOrDefault(result,0);
	}

	/**消息在gfchat和im_notify表里是否已存在，避免多次推送*/
	public synchronized static boolean hasChatMessage(String code, int otherGfid,int otherWeltetec,int sgrpType, int type, String cs_id){
		// Returns true when an incoming push was already stored. A code that parses to 0 and lacks
		// the "Notice" or "Mood" prefix is treated as new without any query, for example code "0".
		int result = FormatUtils.parseInt(code);
		if(result==0 && !code.startsWith("Notice") && !code.startsWith("Mood"))
			return false;
		// The default duplicate test looks only at received rows (ff=0) of this chat kind with the
		// same data_msg_id; customer-service rows also require the same data_customer_service_id.
		String SQL = "ff=0 and s_g="+sgrpType
				+" and data_msg_id='"+sqlText(code)+"' and zgfid="+AppState.userId;
		String tableStr = "gfchat";
		if(sgrpType==5)
			SQL = "zgfid ="+AppState.userId+" and data_msg_id='"+sqlText(code)+"' and s_g = 5 and data_customer_service_id='"+sqlText(cs_id)+"'";
		switch (type) {
			// Type 1000 from the user's own account always counts as already stored; from anyone
			// else it falls back to the gfchat lookup.
			case 1000:
				if(otherGfid == AppState.userId){
					return true;
				}
				return DatabaseManager2.countRows(tableStr,SQL,"id")>0;
			// Types 5 and 6 are decided by the peer alone: the user's own id means not stored
			// (false), any other id means stored (true); no table is read.
			case 5:
			case 6:
				if(otherWeltetec == AppState.userId)
					return false;
				if(type == 7 && FriendDb.hasFriend(otherWeltetec) == false){
					return true;
				}
				return true;
			// Type 7 is always reported as already stored, so callers do not save it again.
			case 7:
				return true;
			// These notification types are looked up in im_notify by msg_id for the signed-in user
			// rather than in gfchat.
			case 301:
			case 302:
			case 356:
			case 1001:
			case 305: case 306: case 307: case 308: case 309: case 310: case 311: case 312:
			case 313: case 314: case 315: case 316: case 317: case 318: case 319: case 320:
			case 321: case 322: case 323: case 324: case 325: case 326: case 327:
			case 330: case 331: case 332: case 333: case 334: case 335:
				return DatabaseManager2.countRows("im_notify","msg_id='"+sqlText(code)+"' and logingfid="+AppState.userId,"id")>0;
			// For types 336–343 and 345–347 the answer depends only on the peer: a push about
			// someone else counts as stored, one about the user does not.
			case 336: case 337: case 338: case 339: case 340: case 341: case 342: case 343:
			case 345: case 346: case 347:
				return otherWeltetec != AppState.userId;
			// Every other type uses the gfchat duplicate test built above.
			default:
				return DatabaseManager2.countRows(tableStr,SQL,"id")>0;
		}
	}

	/**id之后的消息**/
	public synchronized static ArrayList loadNewerChats(String id,String date,int targetid, int targettype,int count) {

		// Returns up to count undeleted rows with an id above the given one. The rows are picked
		// newest first, so when more than count newer rows exist, this yields the latest count,
		// reversed into oldest-first order like loadOlderChats.
		ArrayList<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		String targetColumn = getChatColumn(targettype);
		String select;
		/* 仅读取未删除（is_delete=0）的 gfchat */
		select = "SELECT * from gfchat where is_delete=0 and zgfid = " + AppState.userId
				+ " and " + targetColumn + " = " + targetid + " and s_g = " + targettype
				+ " and id > " + id + " ORDER BY date desc,data_msg_id desc" + " LIMIT " + count;

		//客服
		if(targettype==5){
			select="SELECT c.* from gfchat c,new_customer_service f where c.is_delete=0 and c.zgfid = f.logingfid and f.club_id = c.club_id and c.zgfid ="+AppState.userId
					+" and c.s_g = 5 and f.club_id="+targetid+" and c.id > "+id
					+" group by c.data_msg_id ORDER BY c.date desc,c.data_msg_id desc LIMIT " + count;
		}

		ArrayList<HashMap> results = DatabaseManager2.queryRows(null,select);
		for (HashMap item : results) {
			ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
			String datetime = (String) item.get("date");
			if(datetime.length()>19)
				datetime = datetime.substring(0,19);
			int type = FormatUtils.parseInt((String) item.get("type"));
			String data1 = (String) item.get("data1");
			String dstr = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), data1);
			int time = FormatUtils.parseInt((String) item.get("data2"));
			String data3 = (String) item.get("data3");
			if(( type==4 || type==17) &&dstr.indexOf("http")==-1 && data3.indexOf("http")>=0) {
				chatMsgEntity.setText(data3);
				chatMsgEntity.setMsg_url(dstr);
			}
			switch (type) {
				case 1: // text
					String translation = (String)item.get("translation");
					chatMsgEntity.translation = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), translation);
					break;
				case 2: // voice
				case 16: // voice
				case 19: // small video
				case 20: // small video
					break;
				case 4: // pic
				case 17: // pic
				case 26: // file
					time = 0;
					break;
				default:
					// other
					data3 = "";
					time = 0;
					break;
			}
			String rowid = (String) item.get("idrow");
			chatMsgEntity.setId((String) item.get("id"));
			chatMsgEntity.setRowid(rowid);
			chatMsgEntity.setZt(FormatUtils.parseInt((String) item.get("zt")));
			chatMsgEntity.setRecall(FormatUtils.parseInt((String) item.get("recall")) == 1);
			chatMsgEntity.setMsgType(type);

			chatMsgEntity.setText(dstr);
			chatMsgEntity.setMsg_url(data3);
			chatMsgEntity.setDate(datetime);
			chatMsgEntity.setTime(time);
			chatMsgEntity.setSend_rec(FormatUtils.parseInt((String) item.get("ff")));
			chatMsgEntity.setBf(false);
			chatMsgEntity.setS_gfid(FormatUtils.parseInt((String) item.get("cgfid")));
			String gfname = "";
			if(targettype==1) {
				gfname = getMemberName(null, targetid, chatMsgEntity.getSend_rec() == 1 ? AppState.userId : chatMsgEntity.getS_gfid());
			}
			chatMsgEntity.setName(gfname);
			list.add(0, chatMsgEntity);
		}
		return list;
	}

	/**撤回消息**/
	public synchronized static int  recallChatById(int s_g,String id){
		// Flags one row as recalled by its local id and chat kind; the parsed id is returned
		// whether or not a row matched.
		DatabaseManager2.getInstance();
		String sql = "update gfchat set recall=1 where id='"+id+"' and s_g='"+s_g+"'";
		DatabaseManager2.execSql(sql);
		return FormatUtils.parseInt(id);
	}

	/**聊天消息类型对应的文本**/
	public static String getMessagePreview(int type, String text, int xiadan){
		// Chooses the conversation-list preview. A recall flag of 1 overrides every type. Type 1
		// text and type 303 pass through unchanged; most other types are replaced by a bracketed
		// or plain label string.
		if(xiadan == 1){
			text = DateTimeUtils.getCurrentContext().getString(R.string.immsg_recall,"");
		}else{
			// The type numbers match those stored in gfchat.type, for example 2/16 voice, 4/17
			// picture, 19/20 small video and 26 file. Unknown types fall to the default "[others]"
			// label.
			switch (type){
				case 30: // video
					text = DateTimeUtils.getCurrentContext().getString(R.string.chat_video);
					break;
				case 26: // file
					JSONObject jsonObject = JsonBeanUtil.parseJsonObject(text);
					text = "["+DateTimeUtils.getCurrentContext().getString(R.string.msg_file,JsonBeanUtil.getString(jsonObject, "title"))+"]";
					break;
				case 23:
					text = "["+DateTimeUtils.getCurrentContext().getString(R.string.link)+"]";
					break;
				case 1: // text
					break;
				case 2: // voice
				case 16:
					text = DateTimeUtils.getCurrentContext().getString(R.string.chat_voice);
					break;
				case 4: // pic
				case 17:
					text = DateTimeUtils.getCurrentContext().getString(R.string.chat_pic);
					break;
				case 19: // small video
				case 20:
					text = DateTimeUtils.getCurrentContext().getString(R.string.chat_smallvideo);
					break;
				case 3: // expression
					text = DateTimeUtils.getCurrentContext().getString(R.string.chat_expression);
					break;
				case 8: // large pic
					text = DateTimeUtils.getCurrentContext().getString(R.string.chat_large_pic);
					break;
				case 303:
					break;
				case 5:  // add friend request
					text = "["+DateTimeUtils.getCurrentContext().getString(R.string.add_friend_request)+"]";
					break;
				case 7:
					text = DateTimeUtils.getCurrentContext().getString(R.string.delete_friend2);
					break;
				case 6:
					text = "";
					break;
				case 29:
					text = DateTimeUtils.getCurrentContext().getString(R.string.chat_audio);
					break;
				case 18:
					text = "[" + DateTimeUtils.getCurrentContext().getString(R.string.position) + "]";
					break;

				case 309:
					text = "["+DateTimeUtils.getCurrentContext().getString(R.string.game_invitation)+"]";
					break;
				case 310:
					text = "["+DateTimeUtils.getCurrentContext().getString(R.string.game_invitation_reply)+"]";
					break;
				case 306:
					text = "["+DateTimeUtils.getCurrentContext().getString(R.string.qualified_person_invitation)+"]";
					break;
				case 307:
					text = "["+DateTimeUtils.getCurrentContext().getString(R.string.qualitified_person_reply)+"]";
					break;
				case 1000:
					text = DateTimeUtils.getCurrentContext().getString(R.string.customer_servie_msg_evaluate);
					break;
				case 46:
					text = "["+DateTimeUtils.getCurrentContext().getString(R.string.im_type_msg_history)+"]";
					break;
				case 301:
					text = "["+DateTimeUtils.getCurrentContext().getString(R.string.invite)+"]";
					break;
				case 302:
					text = "["+DateTimeUtils.getCurrentContext().getString(R.string.invite_reply)+"]";
					break;
				case 304:
					// A type 304 text containing the end marker string after its first character
					// is rewritten: the part before the start marker is the name, and it is fed
					// into the tickout_in_this_group format. Otherwise the text stays as stored.
					if(text.indexOf(DateTimeUtils.getCurrentContext().getString(R.string.tickout_in_this_group_end))>0){
						String name = text.substring(0, text.indexOf(DateTimeUtils.getCurrentContext().getString(R.string.tickout_in_this_group_start)));
						text = DateTimeUtils.getCurrentContext().getString(R.string.tickout_in_this_group, name);
					}
					break;
				default:
					// other
					text = "["+DateTimeUtils.getCurrentContext().getString(R.string.others)+"]";
					break;
			}
		}
		return text;
	}

	/**
	 * Maps a chat kind to the gfchat column holding its target: 1 gives crowd_id, 5 gives club_id,
	 * and every other value (friend chats use 0) gives cgfid.
	 */
	private static String getChatColumn(int type){
		return type == 1 ? "crowd_id" : (type==5?"club_id":"cgfid");
	}

	/**SQL字符串字面量中的单引号转义**/
	private static String sqlText(String value){
		return value == null ? null : value.replace("'", "''");
	}
	/***删除消息数据*/
	public synchronized static int deleteChatMessage(int zgfid, int cgfid, int send_rec, String datamsgid, int type, int otherType, int quanid, String customer_cs_id){
		// Uses the same peer and customer-service normalization as recallChatMessage, but
		// physically deletes the row with execSqlQuiet instead of flagging it.
		if(otherType!=5){
			if(AppState.userId == cgfid){
				cgfid = quanid;
				send_rec = 1;
			}
		}

		int targetGfid;
		if(otherType==5) {
			if(send_rec != 0){
				cgfid = quanid;
			}
			targetGfid = FormatUtils.parseInt(getCustomerServiceOwner(customer_cs_id));
			quanid = 0;
		}else{
			targetGfid = cgfid;
			cgfid = 0;
		}
		// Nothing is deleted and 0 is returned when the code is blank or no matching row is found;
		// a sent match also has its zt reset by isChatExist.
		if(datamsgid.trim().length()==0||!isChatExist(zgfid,targetGfid,otherType,null,datamsgid,send_rec , otherType == 5?cgfid:quanid)){
			return 0;
		}
		String sql = " cgfid = "
				+ targetGfid + " and s_g= '" + otherType + "'"
				+" and data_msg_id='" + sqlText(datamsgid) + "' and ff=" + send_rec;
		if(otherType == 1)
			sql = " cgfid = "
					+ targetGfid + " and crowd_id = " + quanid
					+ " and s_g= '" + otherType + "'"
					+" and data_msg_id='" + sqlText(datamsgid) + "' and ff=" + send_rec;
		else if(otherType == 5)
			sql = " cgfid = "
					+ targetGfid + " and club_id = " + quanid
					+ " and s_g= '" + otherType + "'"
					+" and data_msg_id='" + sqlText(datamsgid) + "' and ff=" + send_rec;
		DatabaseManager2.getInstance();
		// The local id is captured before the delete because the row is gone afterwards; 0 is
		// returned when it cannot be read.
		String result = DatabaseManager2.queryField(null,"select id from gfchat where zgfid = "+zgfid+" and "+sql,"id");
		DatabaseManager2.getInstance();
		DatabaseManager2.execSqlQuiet("delete from gfchat where zgfid = "+zgfid+" and "+sql);
		return FormatUtils.parseIntOrDefault(result,0);
	}

	/***保存群是否接收群消息**/
	public synchronized static void saveCrowdReceive(int crowd_id,int receive) {
		// Skipped before sign-in (userId 0) and for group id 0. Otherwise insertOrReplace writes
		// the receive flag for this group and user, replacing any row with the same key.
		if (AppState.userId != 0 && crowd_id != 0) {

			ContentValues values = new ContentValues();
			values.put("crowd_id", crowd_id);
			values.put("logingfid", AppState.userId);
			values.put("receive", receive);
			DatabaseManager2.insertOrReplace("crowd_receive_msg", null, values);
		}
	}

	/***获取聊天文本*/
	public synchronized static String getChatText(String id){
		// A null or empty id returns "" without a query; a missing row yields the decrypted form
		// of "".
		id = FormatUtils.nullToEmpty(id);
		if(id.equals(""))
			return "";
		// Reads with QmddApplication.context rather than the current activity context used
		// elsewhere.
		String result = DatabaseManager2.queryFieldOrDefault(QmddApplication.context, "select data1 from gfchat where id="+id, "data1", "");
		return ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), result);
	}

	public synchronized static String getDataMsgIds(int otherType, String ids){
		DatabaseManager2.getInstance();
		// ids is a comma-separated list of gfchat ids put directly into IN(...); queryField yields
		// one data_msg_id even when several rows match.
		return DatabaseManager2.queryField(null,"select data_msg_id from gfchat where id in("+ids+") and s_g='"+otherType+"'","data_msg_id");
	}

	/***获取俱乐部未读数**/
	public synchronized static int getClubUnreadNum(int club_id){
		// Sums num over every service session of this club, so a club with sessions at 2 and 3
		// unread reports 5.
		String sql = "select sum(num) as num from  new_customer_service where logingfid="+AppState.userId+" and club_id ="+club_id;
		String result = DatabaseManager2.queryField(null,sql,"num");
		return FormatUtils.parseInt(result);
	}

	/***获取所有群**/
	public synchronized static ArrayList getAllCrowds(Context context,int gfid) {
		// Type 2 matches neither case in getCrowdsByType, so the result is every group the user is
		// a member of.
		return getCrowdsByType(context, gfid, 2);
	}

	/**更新邀请协议活动结果*/
	public synchronized static void updateInviteStatus(String msgid, String data, String date){
		// Records the outcome of an invitation message in its data2 column; a blank msgid or null
		// data returns early.
		if(msgid.length()==0||data==null){
			return;
		}
		String selectStr = "select id,date,data2 from gfchat where data_msg_id='"+sqlText(msgid)+"'";
		ArrayList list = DatabaseManager2.queryRows(DateTimeUtils.getCurrentContext(),selectStr);
		if(list.size()==0){
			return;
		}

		// Only the first matching row is examined; its id keys the inviteResults entry and its
		// date is the start time for "close".
		String id = (String)((HashMap)list.get(0)).get("id");
		String sdate = (String)((HashMap)list.get(0)).get("date");
		long data2 = FormatUtils.parseLong((String)((HashMap)list.get(0)).get("data2"));
		long val = 0L;

		//本来已经有结果了
		if( data2 != 0 ){
			return;
		}

		JSONObject jsonObject = JsonBeanUtil.parseJsonObject(data);
		String type = JsonBeanUtil.getString(jsonObject, "type");

		try {
			// Only "cancel", "refuse" and "close" are stored. Tracing the branches: "close" stores
			// the timeDifference between the message date and the given date, "refuse" stores -1,
			// and "cancel" stores -2. Other types change nothing.
			if(type.equals("cancel")||type.equals("refuse")||type.equals("close")) {
				StringBuffer sb = new StringBuffer("update gfchat set ");
				if(type.equals("close"))
					val = DateTimeUtils.timeDifference(sdate, date);
				else if(!type.equals("cancel"))
					val = -1L;
				else if(!type.equals("refuse"))
					val = -2L;
				DatabaseManager2.execSql(sb.append("data2='").
						append(String.valueOf(val)).append("'").append(" where data_msg_id='").append(sqlText(msgid)).append("'").toString());

				// The in-memory map mirrors the stored value. The update itself covers every row
				// with that data_msg_id, not only the first.
				inviteResults.put(id,String.valueOf(val));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/***获取群的未读消息数**/
	public synchronized static int getCrowdNum(int crowd_id) {
		// Unread count for one group of the signed-in user; a missing row goes through
		// FormatUtils.parseInt.
		String sql = "select num from crowd where logingfid="+AppState.userId+" and crowd_id =" + crowd_id;
		String result = DatabaseManager2.queryField(null,sql,"num");
		return FormatUtils.parseInt(result);
	}

	/***获取群信息的列表 type: 0.MEMBER_ADMIN=2的群，1.MEMBER_ADMIN<>2的群，其他.所有群**/
	public synchronized static ArrayList getCrowdsByType(Context context,int gfid, int type) {
		ArrayList<Crowd_List> list = new ArrayList<Crowd_List>();
		String table = "crowd";
		// Only groups with isMember=1 are listed. Types 0 and 1 join the user's own crowd_member
		// row (member_gfid equals logingfid) and split by MEMBER_ADMIN equal to or not equal to 2.
		String condition = " where isMember=1 and logingfid = "+gfid;
		switch(type){
			case 0:
				table+=",crowd_member";
				condition += " and crowd_member.crowd_id=crowd.crowd_id and member_gfid=logingfid and MEMBER_ADMIN=2 group by crowd_member.crowd_id";
				break;
			case 1:
				table+=",crowd_member";
				condition += " and crowd_member.crowd_id=crowd.crowd_id and member_gfid=logingfid and MEMBER_ADMIN<>2 group by crowd_member.crowd_id";
				break;
		}
		String SQL = "select * from " + table + condition;
		ArrayList<HashMap> results = DatabaseManager2.queryRows(context,SQL);

		for (HashMap item : results) {

			Crowd_List crowd = new Crowd_List();
			crowd.setId(FormatUtils.parseInt((String) item.get("crowd_id")));
			crowd.setNumber((String) item.get("number"));
			crowd.setName((String) item.get("crowd_name"));
			crowd.setBASE_IMG((String) item.get("BASE_IMG"));
			crowd.setBASE_MARK((String) item.get("BASE_MARK"));
			crowd.setBASE_INTRO((String) item.get("BASE_INTRO"));
			crowd.setBASE_CREATE_GFID(FormatUtils.parseInt((String) item.get("BASE_CREATE_GFID")));
			crowd.setBASE_NNT(FormatUtils.parseInt((String) item.get("BASE_NNT")));
			crowd.setuDate((String) item.get("uDate"));
			crowd.setNum(FormatUtils.parseInt((String) item.get("num")));
			crowd.setVer(FormatUtils.parseInt((String) item.get("ver")));

			// The sort key is the first letter of the group name's pinyin, in upper case. An empty
			// pinyin defaults to "A", and anything outside A–Z, such as a leading digit, becomes
			// "#".
			String pinyin = PinyinConverter.toPinyin(crowd.getName());
			String headletter = "A";
			if(pinyin.length() >= 1){
				headletter = pinyin.substring(0,1).toUpperCase();
			}
			if(headletter.matches("[A-Z]")){
				crowd.setInitial(headletter.toUpperCase());
			}else{
				crowd.setInitial("#");
			}

			list.add(crowd);
		}
		// The comparator lives in a static field only during the sort and is cleared afterwards;
		// the class-wide synchronized lock keeps concurrent calls from sharing it.
		crowdSorter = new CrowdListComparator();
		Collections.sort(list, crowdSorter);
		crowdSorter = null;
		return list;
	}
	/**
	 * Scratch slot used by getCrowdsByType; it is null between calls.
	 */
	private static CrowdListComparator crowdSorter=null;

	public synchronized static void updateChatExtra(String msgid, String data){
		// An empty msgid or empty data is ignored; the update runs only when at least one row with
		// that data_msg_id exists, and then rewrites data3 on every such row.
		if(msgid.length()==0||data.length()==0){
			return;
		}
		String select = "select data3 from gfchat where data_msg_id='"+sqlText(msgid)+"'";
		ArrayList list = DatabaseManager2.queryRows(DateTimeUtils.getCurrentContext(),select);
		if(list.size()==0){
			return;
		}
		StringBuffer buffer = new StringBuffer("update gfchat set data3='").append(sqlText(data)).append("' where data_msg_id='").append(sqlText(msgid)).append("'");
		DatabaseManager2.execSql(buffer.toString());
	}

	/***是否存在该用户的登录记录**/

	public synchronized static boolean hasUserLogin(int gfid) {

		// True when a userlogin row exists for gfid; saveUserLogin uses this to choose between
		// update and insert.
		return DatabaseManager2.countRows("userlogin","gfid = "+gfid,"weltetec")>0;
	}
	/*** 新建用户设置记录（logintype、zd 与 saveUserLogin 新建时相同）**/
	public synchronized static void insertUserConfig(int gfid, int logintype, int zd) {
		// Writes only gfid, logintype, zd and the current time; insertOrReplace overwrites a row
		// with the same key.
		ContentValues values = new ContentValues();
		values.put("gfid", gfid);
		values.put("logintype", logintype);
		values.put("zd", zd);
		values.put("date", DateTimeUtils.getNowTime());
		DatabaseManager2.insertOrReplace("userlogin", null, values);
	}
	/*** 根据群id获取群安全key**/
	public synchronized static String getCrowdAesKey(Context context,  int gfid,int crowd_id) {
		// Looks up the group's key by crowd_id alone, not by logingfid, and returns "" instead of
		// null when nothing is stored.
		String select = "select aesKey from crowd where crowd_id="+crowd_id;
		String result = DatabaseManager2.queryField(null,select,"aesKey");
		return result==null?"":result;
	}

	/***保存拍照和选择照片记录**/
	public synchronized static void savePhotoHistory(int gfId,
													 String photoPath) {
		// Keeps one photo_h row per gfid in the DatabaseManager store: the first call inserts it,
		// and later calls overwrite the pic column.
		int cnt = DatabaseManager.countRows("photo_h"," gfid="+gfId,"*");
		if (cnt==0) {
			String sql = "insert into photo_h('gfid','pic')values("
					+ gfId + ",'" + photoPath + "')";
			DatabaseManager.execSql(sql);
		} else {
			String sql = "update photo_h set 'pic'='" + photoPath
					+ "' where gfid=" + gfId;
			DatabaseManager.execSql(sql);
		}
	}

	public synchronized static String loadLoginUser() {
		// Outside the main process nothing is loaded and "" is returned, so AppState stays unset
		// there.
		if(!QmddApplication.isMainProcess)
			return "";
		// Picks the most recently dated account that is still marked logged in (lout=1); other
		// accounts in userlogin are ignored.
		ArrayList list = DatabaseManager2.queryRows(null, "select * from userlogin where gfid>0"
				+ " and lout=1"
				+ " ORDER BY date desc LIMIT 1");
		String gfuser = "";
		for (int i = 0, len = list.size(); i < len; i++) {
			int gfid = FormatUtils.parseInt((String) ((HashMap) list.get(i)).get("gfid"));
			int lout = FormatUtils.parseInt((String) ((HashMap) list.get(i)).get("lout"));

			// Repeats the SQL conditions in Java, so a row with gfid 0 or another lout value is
			// skipped.
			if (gfid <= 0||1!=lout)
				continue;
			AppState.userAccount = FormatUtils.parseInt((String) ((HashMap) list.get(i)).get("weltetec"));
			ApiConfig.checkIn = FormatUtils.parseInt((String) ((HashMap) list.get(i)).get("check_in"));
			AppState.userId = FormatUtils.parseInt((String) ((HashMap) list.get(i)).get("gfid"));
			// The password is stored Base64-encoded. When decoding leaves the stored text
			// unchanged, it is written back through saveUserPassword, which stores it in encoded
			// form.
			AppState.password = Base64Codec.decode((String) ((HashMap) list.get(i)).get("password"));
			if(AppState.password.equals(((HashMap) list.get(i)).get("password")))
				saveUserPassword(AppState.userId, AppState.password);
			AppState.thirdType = FormatUtils.parseInt((String) ((HashMap) list.get(i)).get("third_type"));
			AppState.thirdInfo = Base64Codec.decode((String) ((HashMap) list.get(i)).get("third_info"));
			AppState.userIcon = (String) ((HashMap) list.get(i)).get("tx");
			AppState.userName = (String) ((HashMap) list.get(i)).get("name");
			ApiConfig.silentOn = FormatUtils.parseInt((String) ((HashMap) list.get(i)).get("jy"));
			ApiConfig.vibrateOn = FormatUtils.parseInt((String) ((HashMap) list.get(i)).get("zd"));
			ApiConfig.soundType = FormatUtils.parseInt((String) ((HashMap) list.get(i)).get("ls"));
			ApiConfig.chatBackground = (String) ((HashMap) list.get(i)).get("chat_bg");
			ApiConfig.streamType = FormatUtils.parseInt((String) ((HashMap) list.get(i)).get("speakerphone"));
			ApiConfig.chatTextSize = FormatUtils.parseInt((String) ((HashMap) list.get(i)).get("chat_text_size"));
			// A stored chat text size of 0 (unset) is treated as size 2, the same default
			// loadUserSettings applies.
			if(ApiConfig.chatTextSize==0)
				ApiConfig.chatTextSize = 2;
			AppState.loginLout = FormatUtils.parseInt((String) ((HashMap) list.get(i)).get("lout"));
			AppState.userVer = FormatUtils.parseInt((String) ((HashMap) list.get(i)).get("ver"));
			AppState.userSign = (String) ((HashMap) list.get(i)).get("grqm");
			AppState.userSex = FormatUtils.parseInt((String) ((HashMap) list.get(i)).get("sex"));
			AppState.msgKey = (String) ((HashMap) list.get(i)).get("aesKey");
			AppState.loginSignId = (String) ((HashMap) list.get(i)).get("io_id");
			AppState.loginSignKey = (String) ((HashMap) list.get(i)).get("io_key");
			AppState.loggedIn = true;

			((HashMap) list.get(i)).put("gfname", AppState.userName);
			((HashMap) list.get(i)).remove("password");
			// The returned JSON is the full userlogin row plus a gfname key, with the password key
			// removed before serialization.
			gfuser = JsonBeanUtil.mapToJsonString((Map)list.get(i));
			break;
		}
		// Translation settings are refreshed even when no logged-in row was found, using whatever
		// AppState.userId then holds.
		loadTranslateLang();
		return gfuser;
	}


	/***得到群聊天id**/
	public synchronized static void updateCrowdIdList() {
		// Collects the ids of groups the user still belongs to into AppState.queueRecord.
		String sql = "SELECT crowd_id from crowd where isMember=1 and logingfid = " + AppState.userId;

		ArrayList results = DatabaseManager2.queryRows(null,sql);
		StringBuffer stringBuffer = new StringBuffer();
		for (HashMap item : (ArrayList<HashMap>)results) {
			// Each id is prefixed with ",Q": groups 5 and 9 give ",Q5,Q9", and no groups give "".
			stringBuffer.append(",Q");
			stringBuffer.append((String) item.get("crowd_id"));
		}
		AppState.queueRecord = stringBuffer.toString();
	}

	/***保存json数据**/
	public synchronized static void saveJsonData(int gfid, String jsonTag,
												 String getJson, String jsonBase) {
		// A null tag becomes "", but a null getJson aborts without writing. The stored payload is
		// the Base64 form of jsonBase.
		jsonTag = FormatUtils.nullToEmpty(jsonTag);
		if (getJson == null)
			return;
		jsonBase = Base64Codec.encode(jsonBase);
		// Rows are keyed by gfid, tag and getjson together, so the same getjson under two tags
		// keeps two rows.
		String condition = "gfid=" + gfid
				+ " and json_tag='" + jsonTag
				+ "' and getjson='" + getJson + "'";

		// Count-then-write: no matching row inserts, otherwise only json_base is replaced.
		int cnt = DatabaseManager.countRows("jsondb", condition, "id");
		if (cnt == 0) {
			String sql = "insert into jsondb('gfid','json_tag','getjson','json_base')"
					+ "values(" + gfid + ",'" + jsonTag + "','" + getJson + "','" + jsonBase + "')";
			DatabaseManager.execSql(sql);
		} else {

			String sql = "update jsondb set 'json_base'='" + jsonBase + "' where " + condition;
			DatabaseManager.execSql(sql);
		}
	}
	public synchronized static ArrayList loadChatBetween(int froid,long starId, long toId, int type) {
		// Returns rows with ids from toId up to but not including starId: starId 50 and toId 40
		// give ids 40 through 49, oldest first.
		ArrayList<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();

		String cgfid = getChatColumn(type);
		// Types 29 and 30 are included only when data3 is empty, the same filter loadRecentChats
		// uses.
		ArrayList<HashMap> results = DatabaseManager2.queryRows(null,
				"SELECT * from gfchat where is_delete=0 and zgfid = " + AppState.userId
						+ " and " + cgfid + " = " + froid
						+ " and s_g = " + type
						+" and (type not in(29,30) or (type in (29,30) and data3='')) "
						+ "and id < " + starId + " and id > " + (toId - 1)
						+ " ORDER BY date desc,data_msg_id desc");

		// AppState.chatRecords is cleared and refilled with raw DB_GfChat copies in newest-first
		// order. The returned list holds the same rows as ChatMsgEntity, oldest first, so callers
		// must not expect the two orders to match.
		AppState.chatRecords.clear();
		for (HashMap item : results) {
			DB_GfChat chatEntity = new DB_GfChat();
			chatEntity.setId(FormatUtils.parseInt((String) item.get("id")));
			chatEntity.setType(FormatUtils.parseInt((String) item.get("type")));
			chatEntity.setCgfid(FormatUtils.parseInt((String) item.get("cgfid")));
			chatEntity.setFf(FormatUtils.parseInt((String) item.get("ff")));
			chatEntity.setIdrow((String) item.get("idrow"));
			String data1 = (String) item.get("data1");
			String dstr = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), data1);
			chatEntity.setData1(dstr);
			chatEntity.setData2((String) item.get("data2"));
			chatEntity.setData3((String) item.get("data3"));
			chatEntity.setDate((String) item.get("date"));
			chatEntity.setZt(FormatUtils.parseInt((String) item.get("zt")));
			chatEntity.setRecall(FormatUtils.parseInt((String) item.get("recall")) == 1);
			// The shared record list gets the decrypted data1, so it holds readable text rather
			// than the stored cipher text.
			AppState.chatRecords.add(chatEntity);

			ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
			String datetime = (String) item.get("date");
			if(datetime.length()>19)
				datetime = datetime.substring(0,19);
			int  type_msg = FormatUtils.parseInt((String) item.get("type"));
			int time = FormatUtils.parseInt((String) item.get("data2"));
			String data3 = (String) item.get("data3");
			if(( type_msg==4 || type_msg==17) &&dstr.indexOf("http")==-1 && data3.indexOf("http")>=0) {
				chatMsgEntity.setText(data3);
				chatMsgEntity.setMsg_url(dstr);
			}
			switch (type_msg) {
				case 1: // text
					String translation = (String)item.get("translation");
					chatMsgEntity.translation = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), translation);
					break;
				case 2: // voice
				case 16: // voice
				case 19: // small video
				case 20: // small video
					break;
				case 4: // pic
				case 17: // pic
				case 26: // file
					time = 0;
					break;
				default:
					// other
					data3 = "";
					time = 0;
					break;
			}
			String rowid = (String) item.get("idrow");
			chatMsgEntity.setId((String) item.get("id"));
			chatMsgEntity.setRowid(rowid);
			chatMsgEntity.setZt(FormatUtils.parseInt((String) item.get("zt")));
			chatMsgEntity.setRecall(FormatUtils.parseInt((String) item.get("recall")) == 1);
			chatMsgEntity.setMsgType(type_msg);

			chatMsgEntity.setText(dstr);
			chatMsgEntity.setMsg_url(data3);
			chatMsgEntity.setDate(datetime);
			chatMsgEntity.setTime(time);
			chatMsgEntity.setSend_rec(FormatUtils.parseInt((String) item.get("ff")));
			chatMsgEntity.setBf(false);
			chatMsgEntity.setS_gfid(FormatUtils.parseInt((String) item.get("cgfid")));
			String gfname = "";
			if(type==1) {
				gfname = getMemberName(null, froid, chatMsgEntity.getSend_rec() == 1 ? AppState.userId : chatMsgEntity.getS_gfid());
			}
			chatMsgEntity.setName(gfname);
			// Insertion at index 0 reverses the newest-first query into display order.
			list.add(0, chatMsgEntity);
		}
		return list;
	}

	/***获取群信息**/
	public synchronized static Crowd_List getCrowdInfo(Context context, int gfid, int crowd_id) {
		Crowd_List crowd = null;
		// Only groups the user is a member of are returned; otherwise the method returns null.
		String condition = " where isMember=1 and  logingfid = " + gfid + " and crowd_id=" + crowd_id;
		ArrayList<HashMap> results = DatabaseManager2.queryRows(context,"select * from crowd" + condition);
		// receive_notice comes from getCrowdReceive, which defaults to 1 when no crowd_receive_msg
		// row exists.
		if (results.size() > 0) {
			HashMap item = results.get(0);
			crowd = new Crowd_List();
			crowd.setId(FormatUtils.parseInt((String) item.get("crowd_id")));
			crowd.setNumber((String) item.get("number"));
			crowd.setName((String) item.get("crowd_name"));
			crowd.setBASE_IMG((String) item.get("BASE_IMG"));
			crowd.setBASE_MARK((String) item.get("BASE_MARK"));
			crowd.setBASE_INTRO((String) item.get("BASE_INTRO"));
			crowd.setBASE_CREATE_GFID(FormatUtils.parseInt((String) item.get("BASE_CREATE_GFID")));
			crowd.setBASE_NNT(FormatUtils.parseInt((String) item.get("BASE_NNT")));
			crowd.setuDate((String) item.get("uDate"));
			crowd.setNum(FormatUtils.parseInt((String) item.get("num")));
			crowd.setVer(FormatUtils.parseInt((String) item.get("ver")));

            //set receive_notice
            crowd.receive_notice = getCrowdReceive(context, crowd_id);
		}

		return crowd;
	}

	/***按getjson保存json数据**/
	public synchronized static void saveJsonByGfid(int gfid, String jsonTag,
												   String getJson, String jsonBase) {
		// Unlike saveJsonData, rows are keyed by gfid and getjson only, so a later save with
		// another tag overwrites the payload and replaces the tag.
		jsonTag = FormatUtils.nullToEmpty(jsonTag);
		if (getJson == null)
			return;
		jsonBase = Base64Codec.encode(jsonBase);
		String condition = "gfid=" + gfid
				+ " and getjson='" + getJson + "'";

		int cnt = DatabaseManager.countRows("jsondb", condition, "id");
		if (cnt == 0) {
			String sql = "insert into jsondb('gfid','json_tag','getjson','json_base')"
					+ "values(" + gfid + ",'" + jsonTag + "','" + getJson + "','" + jsonBase + "')";
			DatabaseManager.execSql(sql);
		} else {
			// The existing row gets both the new Base64 payload and the new tag.
			DatabaseManager.execSql("update jsondb set 'json_base'='" + jsonBase + "',json_tag='"+jsonTag+"' where " + condition);
		}
	}

	public synchronized static int getFriendNum(int gfid) {
		// Unread count for one friend of the signed-in user.
		String sql = "select num from  friend where logingfid="+AppState.userId+" and gfid =" + gfid;
		String result = DatabaseManager2.queryField(null,sql,"num");
		return FormatUtils.parseInt(result);
	}

	public synchronized static ArrayList getCrowdMembers(Context context,int crowd_id) {
		ArrayList<Crowd_members> list = new ArrayList<Crowd_members>();
		// Members with MEMBER_ADMIN '5' are left out, and rows are ordered by MEMBER_ADMIN
		// descending.
		String SQL = "select * from crowd_member where crowd_id = "+crowd_id
				+" and MEMBER_ADMIN<>'5' order by MEMBER_ADMIN desc";
		ArrayList<HashMap> results = DatabaseManager2.queryRows(null,SQL);

		for (HashMap item : results) {

			Crowd_members n = new Crowd_members();
			n.setCROWD_ID(crowd_id);
			n.setID(FormatUtils.parseInt((String) item.get("member_id")));
			n.setGF_ID(FormatUtils.parseInt((String) item.get("member_gfid")));
			n.setGF_ACCOUNT(FormatUtils.parseInt((String) item.get("member_weltetec")));
			n.setMEMBER_ADMIN(FormatUtils.parseInt((String) item.get("MEMBER_ADMIN")));
			n.setMEMBER_MARK((String) item.get("MEMBER_MARK"));
			// An empty member mark is replaced by the account number as text, so every member has
			// a display name.
			if(n.getMEMBER_MARK().length()==0)
				n.setMEMBER_MARK("" + n.getGF_ACCOUNT());
			n.setMEMBER_MEMO((String) item.get("MEMBER_MEMO"));
			n.setMEMBER_SEX((String) item.get("MEMBER_SEX"));
			n.setMEMBER_ICON((String) item.get("MEMBER_ICON"));

			list.add(n);
		}
		return list;
	}

	/**保存首页菜单记录**/
	public synchronized static void saveHomeMenu(HomeMenuBean menuBean) {
		// A non-empty menu_id for this id means the row exists. The update and insert resources
		// take their arguments in different orders (update ends with the id, insert starts with
		// it), matching their SQL formats.
		String data  = getMenuData(menuBean.id, "menu_id");
		if (data.length()>0) {
			DatabaseManager.execResSqlFormatted(R.string.dbupdate_menu_data,
					menuBean.name, menuBean.img,menuBean.click_img,menuBean.id);
		} else {
			DatabaseManager.execResSqlFormatted(R.string.dbinsert_menu_data,
					menuBean.id, menuBean.name,menuBean.img,menuBean.click_img);
		}
	}


	/**更新消息内容和状态**/
	public synchronized static void updateChatMessage(String id, int type,String data1, String data3, int zt){
		// A null or empty id, or an empty data3, exits without writing. So data1, type and zt
		// cannot be changed unless data3 is supplied too.
		id = FormatUtils.nullToEmpty(id);
		if(id.equals(""))
			return;

		// data3 is always written, with quotes doubled by sqlText.
		if(FormatUtils.nullToEmpty(data3).length()==0)
			return;
		StringBuffer sb = new StringBuffer("update gfchat set data3='"+sqlText(data3)+"'");
		// data1 is encrypted before storage; if encryption throws, data1 is left out but data3 and
		// the other columns are still updated.
		if(data1.length()>0) {
			try {
				sb.append(",data1='" + ChatCipher.encrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), data1)+"'");
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		// type and zt are written only when positive, so passing 0 keeps the stored value; neither
		// can be reset to 0 here.
		if(type>0)
			sb.append(",type=").append(type);
		if(zt>0){
			sb.append(",zt=").append(zt);
		}
		String sql = sb.append(" where id="+id).toString();
		DatabaseManager2.execSql(sql);
	}

	/**获取当前用户在群中的权限**/
	public synchronized static int getMemberAdmin(Context context, int crowd_id) {
		// Returns the user's MEMBER_ADMIN in this group, or -1 when the user has no member row.
		String SQL = "select MEMBER_ADMIN from crowd_member where crowd_id = "+crowd_id+" and member_gfid="+ AppState.userId;
		String result = DatabaseManager2.queryField(null,SQL, "MEMBER_ADMIN");
		return FormatUtils.parseIntOrDefault(result,-1);
	}

	/**更新消息体**/
	public synchronized static void updateChatMessageData(String id, String data2, String data3){
		// The argument named data2 is written to the data1 column (encrypted), and data3 to data3;
		// type and zt stay as stored because 0 is passed.
		updateChatMessage(id,0,data2,data3,0);
	}

	/**获取群聊成员信息*/
	public synchronized static ArrayList searchCrowdMembers(int crowd_id,String name) {
		ArrayList<FriendListInfo> list = new ArrayList<FriendListInfo>();
		// Leaves out members with MEMBER_ADMIN 5 or 2. A non-empty name also filters by
		// MEMBER_MEMO or account number containing the text.
		String SQL = "select * from crowd_member where crowd_id = "+crowd_id
				+" and MEMBER_ADMIN<>'5' and MEMBER_ADMIN<>'2'"
				+(name.length()>0?" and ( MEMBER_MEMO like '%"+sqlText(name)+"%' or member_weltetec like '%"+sqlText(name)+"%' )":"");
		ArrayList<HashMap> results = DatabaseManager2.queryRows(null,SQL);

		for (HashMap item : results) {
			FriendListInfo friendListInfo = new FriendListInfo();
			friendListInfo.setGF_ID(FormatUtils.parseInt((String) item.get("member_gfid")));
			friendListInfo.setGF_NAME((String) item.get("MEMBER_MARK"));
			friendListInfo.setGF_ACCOUNT(FormatUtils.parseInt((String) item.get("member_weltetec")));
			friendListInfo.setGRQM((String) item.get(""));
			friendListInfo.setTX((String) item.get("MEMBER_ICON"));
			friendListInfo.setZT(FormatUtils.parseInt((String) item.get("zt")));
			friendListInfo.setGF_MEMO_NAME((String) item.get("MEMBER_MEMO"));

			list.add(friendListInfo);
		}
		return list;
	}


	/***将read=0的通知标记为read=3**/
	public synchronized static void markNotifyRead(){
		// Moves every unread (read=0) notification of the user to read=3. Rows in state 3 still
		// count as pending for the friend-request checks elsewhere.
		String sql = "update im_notify set read=3  where read=0 and logingfid = "+AppState.userId;
		DatabaseManager2.execSql(sql);
	}


	/***获取群成员头像**/
	public synchronized static String getMemberIcon(Context context, int crowd_id,int gfid) {

		String result = "";

		String sql = "select MEMBER_ICON from crowd_member where crowd_id = "
				+ crowd_id + " and member_gfid=" + gfid;
		// Returns "" rather than null when the member or group is unknown.
		result = DatabaseManager2.queryFieldOrDefault(null,sql,"MEMBER_ICON","");
		return result;
	}

	/***更新背景**/
	public static void setChatBackground(int gfid,String pic) {

		// Not synchronized; the SQL comes from a string resource formatted with the picture and
		// gfid.
		DatabaseManager2.execSqlRes(R.string.dbupdate_userlogin_chat_bg, pic, gfid);
	}

	/***读取当前用户在群中的昵称和权限**/
	public synchronized static void fillCrowdMemberInfo(Context context, Crowd_List crowd_list) {

		// Fills the passed group bean with the user's own nickname and role in that group.
		String sql = "select MEMBER_ADMIN,MEMBER_MARK,member_weltetec from crowd_member where crowd_id = " + crowd_list.getId()
				+ " and member_gfid=" + AppState.userId;
		ArrayList<HashMap> results = DatabaseManager2.queryRows(context,sql);
		if (results.size() > 0) {
			HashMap item = results.get(0);
			String member_mark = "";
			member_mark = (String) item.get("MEMBER_MARK");
			// An empty mark falls back to the account number, in the same way as getCrowdMembers.
			crowd_list.member_nich = member_mark.length()==0?(String) item.get("member_weltetec"):member_mark;
			crowd_list.admin = FormatUtils.parseInt((String) item.get("MEMBER_ADMIN"));
		} else {
			// A user with no member row gets an empty nickname and admin -1, the value
			// getMemberAdmin also uses for "no row".
			crowd_list.member_nich = "";
			crowd_list.admin = -1;
		}
	}

	/***更新聊天字体大小**/
	public static void setChatTextSize(int gfId,int size) {

		DatabaseManager2.execSqlRes(R.string.dbupdate_userlogin_chat_text_size, size, gfId);
	}

	/***获取群成员显示名**/
	public synchronized static String getMemberName(Context context, int crowd_id,int gfid) {
		// Returns "" for an unknown member, otherwise the mark, or the account number when the
		// mark is empty.
		String SQL = "select MEMBER_MARK,member_weltetec,MEMBER_ICON from crowd_member" +
				" where crowd_id = "+crowd_id+" and member_gfid="+gfid+" limit 1";
		ArrayList<HashMap> list = DatabaseManager2.queryRows(context,SQL);
		HashMap item = new HashMap<String,String>();
		if(list.size()>0){
			item = list.get(0);
		}
		if(list.size()==0)
			return "";
		else if(FormatUtils.nullToEmpty((String)item.get("MEMBER_MARK")).length()==0)
			return (String)item.get("member_weltetec");
		else
			return (String)item.get("MEMBER_MARK");
	}

	/***更新客服未读数**/
	public synchronized static void updateCustomerServiceNum(int club_id, int num, int type, String cs_id) {
		String sql1 = "update  new_customer_service set 'num' = ";
		// Without a session id the update covers every session row of the club for this user.
		String sql2 = "logingfid="+AppState.userId+" and club_id = "+club_id;
		// Type 1 adds to the session's current count: stored 3 plus num 2 writes 5. Any other type
		// sets num exactly, which is how 0 clears unread.
		if(type ==1){
			sql2 += " and cs_id='"+sqlText(cs_id)+"'";
			String old = DatabaseManager2.queryFieldOrDefault(null,"select num from  new_customer_service where "+sql2,"num","0");
			int before = FormatUtils.parseInt(old);
			num += before;
		}
		sql1 += num;
		DatabaseManager2.execSql(sql1 + " where " + sql2);
		// When DateTimeUtils.canNotify() is true the badge refresh is skipped, so callers in that
		// state must refresh it themselves.
		if(DateTimeUtils.canNotify())
			return;
		refreshNoReadCount();
	}

	/***获取群成员数**/
	public synchronized static int getCrowdMemberCount(Context context,int crowd_id) {
		// Counts members excluding MEMBER_ADMIN '5', the same exclusion getCrowdMembers uses.
		String SQL = " crowd_id = "+crowd_id+" and MEMBER_ADMIN<>'5'";
		return DatabaseManager2.countRows("crowd_member",SQL,"*");
	}

	/***更新群名称、头像和背景*/
	public synchronized static void updateCrowdInfo(int crowd_id, String mark, String anounce, String bg){
		// Only an existing group row is updated; empty or null arguments leave their columns
		// untouched.
		int count = DatabaseManager2.countRows("crowd","crowd_id="+crowd_id,"*");
		if(count>0){
			// The SET list holds only the supplied values. The anounce argument is written to
			// BASE_IMG, and commas are added only between entries.
			if(FormatUtils.nullToEmpty(mark).length()>0||FormatUtils.nullToEmpty(anounce).length()>0||FormatUtils.nullToEmpty(bg).length()>0){
				StringBuffer sb = new StringBuffer();
				if(FormatUtils.nullToEmpty(mark).length()>0) {
					sb.append("'crowd_name' ='").
							append(sqlText(mark)).append("'");
				}
				if(FormatUtils.nullToEmpty(anounce).length()>0) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append("'BASE_IMG' ='").
							append(sqlText(anounce)).append("'");
				}
				if(FormatUtils.nullToEmpty(bg).length()>0){
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append("'crowd_bg' ='").
							append(sqlText(bg)).append("'");
				}
				String sql = "update crowd set "
						+ sb.toString()
						+ " where crowd_id="+crowd_id;
				DatabaseManager2.execSql(sql);
			}
		}

		// The tab and group list are refreshed even when no row was changed.
		TabBar.toInforChange(1);
		CrowdView.refreshActive();
		// A changed name triggers handler message 18 only when that group's chat screen is the one
		// on view.
		if (mark!=null&&mark.length()>0&&ChatActivity.getonView(1, crowd_id))
			ChatActivity.sendHandler(18);
	}

	/***获取群名字*/
	public synchronized static String getCrowdName(Context context,int crowd_id){
		String result = DatabaseManager2.queryField(context,
				"select crowd_name from crowd where crowd_id=" + crowd_id,
				"crowd_name");
		return result;
	}

	/***更新群成员信息**/
	public synchronized static void updateCrowdMember(int crowd_id, Crowd_members member) {
		// Incomplete members (group 0, gfid 0 or account 0) are ignored.
		if (crowd_id == 0 || member.getGF_ID() == 0
				|| member.getGF_ACCOUNT() == 0) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put("crowd_id", crowd_id);
		values.put("member_id", member.getID());
		values.put("member_gfid", member.getGF_ID());
		values.put("member_weltetec", member.getGF_ACCOUNT());
		values.put("MEMBER_ADMIN", "" + member.getMEMBER_ADMIN());
		values.put("MEMBER_MARK", ChatCipher.escape(member.getMEMBER_MARK()));
		values.put("MEMBER_MEMO", ChatCipher.escape(member.getMEMBER_MEMO()));
		values.put("MEMBER_SEX", member.getMEMBER_SEX());
		// A blank icon is left out of the values, so the stored icon is kept.
		if(member.getMEMBER_ICON().trim().length()>0)
			values.put("MEMBER_ICON", member.getMEMBER_ICON());

		// Uses bound arguments for the WHERE clause, so crowd_id and member_gfid need no quoting.
		String where = "crowd_id=? and member_gfid=?";
		String[] selectionArgs = {"" + crowd_id, "" + member.getGF_ID() };

		DatabaseManager2.updateRows("crowd_member", values, where, selectionArgs);
	}

	/***获取会话列表**/
	public synchronized static ArrayList loadChatList() {
		// Builds the conversation list and the unread total. An empty list is returned when nobody
		// is signed in. Otherwise the passes run in order: group drafts, groups with messages,
		// groups without, friend drafts, friends with messages, friends without, and finally one
		// entry for the latest notification.
		ArrayList<Zjlt> list = new ArrayList<Zjlt>();
		if(AppState.userId==0)
			return list;

		Context context = DateTimeUtils.getCurrentContext();
		// Marks conversations already added so later passes skip them; it holds group ids first
		// and is cleared before the friend passes, since group and friend ids are matched
		// separately.
		HashMap idHa= new HashMap();
		// Running unread total; rows from the passes without messages add nothing.
		int allnum = 0;

		// A group draft is a non-empty chat_edit row (s_g=1) for a group the user belongs to,
		// joined to the user's own member row.
		String sql = "SELECT e.s_g,e.gfid,e.edit_str,e.date,g.num,g.number,g.crowd_name,g.BASE_IMG,g.isMember,crowd_member.MEMBER_MARK,crowd_member.member_weltetec" +
				" from chat_edit e ,crowd g,crowd_member where e.s_g=1 and e.gfid>0" +
				" and e.edit_str<>'' and e.logingfid=g.logingfid and g.crowd_id = e.gfid"+
				" and crowd_member.crowd_id=e.gfid and crowd_member.member_gfid=e.logingfid" +
				" and g.isMember=1 and e.logingfid="+AppState.userId+"  group by e.gfid,e.s_g";

		// 群草稿
		ArrayList<HashMap> results = DatabaseManager2.queryRows(null,sql);
		if(results.size()>0){
			for (HashMap item : results) {
				Zjlt zjlt = new Zjlt();
				zjlt.setGfid(AppState.userId);
				zjlt.setTx((String) item.get("BASE_IMG"));
				zjlt.setZt(0);
				zjlt.setNum(FormatUtils.parseInt((String) item.get("num")));
				zjlt.setGroup(FormatUtils.parseInt((String) item.get("s_g")));
				zjlt.setCrowd_id(FormatUtils.parseInt((String) item.get("gfid")));

				idHa.put(zjlt.getCrowd_id(), 1);

				zjlt.setCrowd_name((String) item.get("crowd_name"));
				zjlt.setTime((String) item.get("date"));
				String edit_str = (String) item.get("edit_str");

				zjlt.setWeltetec(FormatUtils.parseInt((String) item.get("number")));
				zjlt.setGxqm("");
				zjlt.setNc("");
				// msg_type -1 marks a draft, which ChatListComparator sorts above all other
				// entries.
				zjlt.msg_type = -1;
				zjlt.setMessage(edit_str);

				list.add(zjlt);
				allnum += zjlt.getNum();
			}
		}

		// Groups with messages come from the dbselect_chat_crowd2 resource SQL; groups already
		// listed with a draft are skipped.
		sql = context.getString(R.string.dbselect_chat_crowd2, AppState.userId);
		results = DatabaseManager2.queryRows(context,sql);

		for (HashMap item : results) {
			int gfid = FormatUtils.parseInt((String) item.get("crowd_id"));
			if (idHa.get(gfid) != null)
				continue;
			Zjlt zjlt = new Zjlt();

			zjlt.setGfid(FormatUtils.parseInt((String) item.get("cgfid")));
			zjlt.setTx((String) item.get("BASE_IMG"));
			zjlt.setZt(0);
			zjlt.setNum(FormatUtils.parseInt((String) item.get("num")));
			zjlt.setGroup(FormatUtils.parseInt((String) item.get("s_g")));
			zjlt.setCrowd_id(gfid);

			idHa.put(zjlt.getCrowd_id(), 1);

			zjlt.setCrowd_name((String) item.get("crowd_name"));
			zjlt.setTime((String) item.get("date"));

			String data1 = (String) item.get("data1");
			// A conversation with a group the user has left gets the strange_crowd name instead of
			// its stored one.
			if(FormatUtils.parseInt((String) item.get("isMember"))!=1)
				zjlt.setCrowd_name(context.getString(R.string.strange_crowd));

			zjlt.setWeltetec(FormatUtils.parseInt((String) item.get("number")));
			zjlt.setGxqm("");
			int type = FormatUtils.parseInt((String) item.get("type"));
			// Sent rows (ff=1) show the user as sender with no nickname; received rows resolve the
			// sender's name below.
			boolean send = FormatUtils.parseInt((String) item.get("ff"))==1;
			if(send){
				zjlt.setGfid(AppState.userId);
				zjlt.setNc("");
			}else {
				// Types 303 and 304 first set nc to "0"; for received rows it is then replaced by
				// the member name below.
				if(type==303||type==304)
					zjlt.setNc("0");
				else
					zjlt.setNc("");
				// Received rows use the sender's member mark, falling back to the account number
				// as text.
				String markname = (String) item.get("MEMBER_MARK");
				if(markname.length()==0)
					markname = ""+FormatUtils.parseInt((String) item.get("member_weltetec"));

				if(markname.length()==0){
					if(AppState.queueSparse.get(zjlt.getGfid())!=null){
						markname = ((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid())).getGF_NAME();
					}else if(AppState.entrySparse.get(zjlt.getGfid())!=null){
						markname = ((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid())).getGF_NAME();
					}
				}
				zjlt.setNc(markname);
			}
			int xiadan = FormatUtils.parseInt((String) item.get("recall"));

			int send_rec = FormatUtils.parseInt((String) item.get("ff"));
			zjlt.msg_type = type;
			zjlt.setMessage(getMessagePreview(type, ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), data1), xiadan));
			list.add(zjlt);
			allnum += zjlt.getNum();
		}
		// Groups with no messages get zero unread and empty text; they are not added to idHa, and
		// the dedupe check runs on group ids only.
		sql = context.getString(R.string.dbselect_chat_crowd_nomsg, AppState.userId);
		results = DatabaseManager2.queryRows(context,sql);
		for (HashMap item : results) {
			int gfid = FormatUtils.parseInt((String) item.get("crowd_id"));
			if (idHa.get(gfid) != null)
				continue;
			Zjlt zjlt = new Zjlt();

			zjlt.setGfid(FormatUtils.parseInt((String) item.get("cgfid")));
			zjlt.setTx((String) item.get("BASE_IMG"));
			zjlt.setZt(0);
			// Rows from this pass never add to the unread total.
			zjlt.setNum(0);
			zjlt.setGroup(FormatUtils.parseInt((String) item.get("s_g")));
			zjlt.setCrowd_id(gfid);

			zjlt.setCrowd_name((String) item.get("crowd_name"));
			zjlt.setTime((String) item.get("date"));

			zjlt.setWeltetec(FormatUtils.parseInt((String) item.get("number")));
			zjlt.setGxqm("");
			int send_rec = FormatUtils.parseInt((String) item.get("ff"));
			if(send_rec==1){
				zjlt.setGfid(AppState.userId);
			}
			int type = FormatUtils.parseInt((String) item.get("type"));
			zjlt.setNc("");
			zjlt.msg_type = type;
			zjlt.setMessage("");
			list.add(zjlt);
		}
		// Cleared so the friend passes start with no seen ids.
		idHa.clear();


		// Friend drafts are non-empty chat_edit rows (s_g=0) joined to the user's friend rows.
		sql = "SELECT e.s_g,e.gfid,e.edit_str,e.date,f.num from chat_edit e ,friend f" +
				" where e.s_g=0 and e.gfid>0" +
				" and e.edit_str<>'' and e.logingfid=f.logingfid and f.gfid = e.gfid" +
				" and e.logingfid= "+AppState.userId+"  group by e.gfid,e.s_g";

		// 好友草稿
		results = DatabaseManager2.queryRows(null,sql);
		if(results.size()>0){
			for (HashMap item : results) {
				Zjlt zjlt = new Zjlt();
				zjlt.setGroup(FormatUtils.parseInt((String) item.get("s_g")));
				zjlt.setGfid(FormatUtils.parseInt((String) item.get("gfid")));

				// Recording the friend id keeps the message pass from adding the same friend a
				// second time.
				idHa.put(zjlt.getGfid(),1);

				zjlt.setTime((String) item.get("date"));
				String edit_str = (String) item.get("edit_str");
				// Friend details come first from AppState.queueSparse when that entry has a
				// non-zero account, otherwise from AppState.entrySparse.
				if (AppState.queueSparse.get(zjlt.getGfid())!=null&&((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid())).getGF_ACCOUNT() != 0) {
					zjlt.setWeltetec(((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid()))
							.getGF_ACCOUNT());
					zjlt.setGxqm(((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid()))
							.getGRQM());
					zjlt.setNc(((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid())).getShowName());
					zjlt.setTx(((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid()))
							.getTX());
					zjlt.setZt(((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid()))
							.getZT());
				} else if (AppState.entrySparse.get(zjlt.getGfid())==null){
					// A friend found in neither cache is queued in AppState.pendingUserIds for
					// later fetching and shown with blank fields for now.
					AppState.pendingUserIds.add(zjlt.getGfid());
					zjlt.setWeltetec(0);
					zjlt.setGxqm("");
					zjlt.setNc("");
					zjlt.setTx("");
					zjlt.setZt(0);
				}else {
					// A cache entry with an empty name and account 0 is also queued for fetching,
					// but its blank fields are still used.
					if (((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
							.getGF_NAME().equals("")&&((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
							.getGF_ACCOUNT() == 0) {
						AppState.pendingUserIds.add(zjlt.getGfid());
					}
					zjlt.setWeltetec(((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
							.getGF_ACCOUNT());
					zjlt.setGxqm(((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
							.getGRQM());
					zjlt.setNc(((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
							.getGF_NAME());
					zjlt.setTx(((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
							.getTX());
					zjlt.setZt(((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
							.getZT());
				}

				zjlt.setNum(FormatUtils.parseInt((String) item.get("num")));

				// Drafts show the draft text as the message and sort first through msg_type -1.
				zjlt.msg_type = -1;
				zjlt.setMessage(edit_str);
				list.add(zjlt);
				allnum += zjlt.getNum();
			}

		}

		// Friends with messages come from the dbselect_chat_friend resource SQL; each friend is
		// added once.
		sql = context.getString(R.string.dbselect_chat_friend, AppState.userId);
		results = DatabaseManager2.queryRows(context,sql);
		for (HashMap item : results) {
			int gfid = FormatUtils.parseInt((String) item.get("cgfid"));
			if (idHa.get(gfid) != null)
				continue;
			Zjlt zjlt = new Zjlt();

			zjlt.setGfid(gfid);
			idHa.put(zjlt.getGfid(),1);

            String datastr = (String) item.get("date");
			zjlt.setTime(datastr);
			String data1 = (String) item.get("data1");

			if (AppState.queueSparse.get(zjlt.getGfid())!=null&&((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid())).getGF_ACCOUNT() != 0) {
				zjlt.setWeltetec(((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid()))
						.getGF_ACCOUNT());
				zjlt.setGxqm(((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid()))
						.getGRQM());
				zjlt.setNc(((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid())).getShowName());
				zjlt.setTx(((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid()))
						.getTX());
				zjlt.setZt(((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid()))
						.getZT());
			}  else if (AppState.entrySparse.get(zjlt.getGfid())==null){
				AppState.pendingUserIds.add(zjlt.getGfid());
				zjlt.setWeltetec(0);
				zjlt.setGxqm("");
				zjlt.setNc("");
				zjlt.setTx("");
				zjlt.setZt(0);
			} else {
				if (((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
						.getGF_NAME().equals("")&& ((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
						.getGF_ACCOUNT() == 0) {
					AppState.pendingUserIds.add(zjlt.getGfid());
				}
				zjlt.setWeltetec(((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
						.getGF_ACCOUNT());
				zjlt.setGxqm(((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
						.getGRQM());
				zjlt.setNc(((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
						.getGF_NAME());
				zjlt.setTx(((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
						.getTX());
				zjlt.setZt(((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
						.getZT());
			}

			zjlt.setNum(FormatUtils.parseInt((String) item.get("num")));
			int type = FormatUtils.parseInt((String) item.get("type"));
            int xiadan = FormatUtils.parseInt((String) item.get("recall"));
			String msg=  data1;
			int send_rec = FormatUtils.parseInt((String) item.get("ff"));
			zjlt.msg_type = type;
			// The preview is the decrypted last message run through getMessagePreview, with the
			// recall flag from the row.
			zjlt.setMessage(getMessagePreview(type, ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), msg), xiadan));
			list.add(zjlt);
			allnum += zjlt.getNum();
		}

		// Friends with no messages get zero unread, empty text and the same profile lookup.
		sql = context.getString(R.string.dbselect_chat_friend_nomsg, AppState.userId);
		results = DatabaseManager2.queryRows(context,sql);
		for (HashMap item : results) {
			int gfid = FormatUtils.parseInt((String) item.get("cgfid"));
			if (idHa.get(gfid) != null)
				continue;
			Zjlt zjlt = new Zjlt();

			zjlt.setGfid(gfid);

			zjlt.setTime((String) item.get("date"));

			if (AppState.queueSparse.get(zjlt.getGfid())!=null&&((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid())).getGF_ACCOUNT() != 0) {
				zjlt.setWeltetec(((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid()))
						.getGF_ACCOUNT());
				zjlt.setGxqm(((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid()))
						.getGRQM());
				zjlt.setNc(((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid())).getShowName());
				zjlt.setTx(((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid()))
						.getTX());
				zjlt.setZt(((FriendListInfo) AppState.queueSparse.get(zjlt.getGfid()))
						.getZT());
			}  else if (AppState.entrySparse.get(zjlt.getGfid())==null){
				AppState.pendingUserIds.add(zjlt.getGfid());
				zjlt.setWeltetec(0);
				zjlt.setGxqm("");
				zjlt.setNc("");
				zjlt.setTx("");
				zjlt.setZt(0);
			} else {
				if (((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
						.getGF_NAME().equals("")&& ((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
						.getGF_ACCOUNT() == 0) {
					AppState.pendingUserIds.add(zjlt.getGfid());
				}
				zjlt.setWeltetec(((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
						.getGF_ACCOUNT());
				zjlt.setGxqm(((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
						.getGRQM());
				zjlt.setNc(((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
						.getGF_NAME());
				zjlt.setTx(((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
						.getTX());
				zjlt.setZt(((FriendListInfo) AppState.entrySparse.get(zjlt.getGfid()))
						.getZT());
			}
			zjlt.setNum(0);
			int type = FormatUtils.parseInt((String) item.get("type"));
			zjlt.msg_type = type;
			zjlt.setMessage("");

			list.add(zjlt);
		}
		// Cleared after use; the set holds no state between calls.
		idHa.clear();
		int notifyNo = 0;
		// The unread notification count arrives in a column named "count(id)" from the
		// dbselect_noread_notify resource SQL.
		ArrayList<HashMap> nresults = DatabaseManager2.queryRows(context,
				context.getString(R.string.dbselect_noread_notify, AppState.userId));
		if (nresults.size() > 0)
			notifyNo = FormatUtils.parseInt((String) nresults.get(0).get("count(id)"));

		// Only the first row of dbselect_chat_notify becomes the single notification entry.
		nresults = DatabaseManager2.queryRows(context,
				context.getString(R.string.dbselect_chat_notify, AppState.userId));
		// 通知
		if (nresults.size() > 0) {
			HashMap item = nresults.get(0);
			Zjlt zjlt = new Zjlt();
			zjlt.msg_id = (String) item.get("msg_id");
			zjlt.setGfid(FormatUtils.parseInt((String) item.get("gfid")));
			// Group 4 marks the notification entry, apart from friend (0), group (1) and service
			// (5) conversations.
			zjlt.setGroup(4);
			int itype = FormatUtils.parseInt((String) item.get("type"));
			String msg = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), 
					(String) item.get("notify"));
			zjlt.setMessage(ImServerApi.getNotifyType(itype,msg));
			zjlt.setNc(msg);
			zjlt.setTime((String) item.get("date"));
			zjlt.setNum(notifyNo);
			// The built notification info supplies the section name shown as the title and the
			// HTML title shown as the message.
			GFNotifyInfo notifyBean = ImServerApi.buildNotifyInfo(zjlt.msg_id,itype,zjlt.getGfid(),msg,0,zjlt.getTime());
			zjlt.setNc(notifyBean.section_name);
			zjlt.message_html = notifyBean.show_title;

			list.add(zjlt);
			// Publishes the notification count for other screens as it adds it to the total.
			UserInfoLauncher.unreadReplies = notifyNo;
			allnum += zjlt.getNum();
		}

		if (list.size() > 0) {
			// Drafts come first, then every other entry by time, newest first.
			Collections.sort(list, new ChatListComparator());
		}

		// Passes the summed count directly, so the badge is set without querying the totals again.
		updateNoReadBadge(allnum);
		return list;
	}

	/***更新群成员头像和昵称**/
	public synchronized static void updateCrowdMemberInfo(int crowd_id, int gfid, String mark, String icon) {
		// Does nothing for someone without a member row in this group.
		if(!hasCrowdMember(null, gfid, crowd_id))
			return;
		String markStr = ChatCipher.escape(mark);
		// The statement is left open after the last value; the closing quote and WHERE clause are
		// added below.
		String sql = "update crowd_member set 'MEMBER_ICON' ='" + sqlText(icon) + "','MEMBER_MARK' ='" + markStr;
		// A non-blank icon with an empty mark updates the icon only. A blank icon updates the mark
		// only, even when the mark is empty. Otherwise both columns are written.
		if(icon!=null&&icon.trim().length()!=0){
			if(markStr==null||markStr.trim().length()==0)
				sql = "update crowd_member set 'MEMBER_ICON' ='" + sqlText(icon);
		}else{
			sql = "update crowd_member set 'MEMBER_MARK' ='" + markStr;
		}
		// After the write, the tab bar, member screen and, when that group's chat is on view,
		// handler message 19 are refreshed.
		DatabaseManager2.execSql(sql + "' where crowd_id=" + crowd_id + " and member_gfid=" + gfid);
		TabBar.toInforChange(1);
		GroupMemberActivity.freshView();
		if(ChatActivity.getonView(1, crowd_id))
			ChatActivity.sendHandler(19);
	}

	/***最近的消息，handler不为空时发送未读起始消息id**/
	public synchronized static ArrayList loadRecentChats(int targetid, int count, int targettype, Handler handler, int what) {
		ArrayList<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		String targetColumn = getChatColumn(targettype);
		// With a handler, the oldest unread message is located so the screen can offer a jump to
		// it.
		if(handler!=null){
			int loginGfid = AppState.userId;
			// The unread count comes from the friend, service-session or group table according to
			// the chat kind.
			String numSql = targettype==0 ? "SELECT num from friend where logingfid =" + loginGfid + " and gfid=" + targetid + " group by gfid"
					: targettype==5 ? "SELECT num from new_customer_service where logingfid =" + loginGfid + " and club_id=" + targetid
					: "SELECT num from crowd where logingfid =" + loginGfid + " and crowd_id=" + targetid + " and isMember=1 group by crowd_id";
			ArrayList<HashMap> numResults = DatabaseManager2.queryRows(null, numSql);
			int num;
			if(numResults.size()>0)
				num = FormatUtils.parseInt((String) numResults.get(0).get("num"));
			else
				num = 0;
			// Skipping num-1 rows in newest-first order lands on the oldest unread message: with 3
			// unread, offset 2 selects the third newest row.
			int offset = num - 1;
			// Uses the same type 29/30 filter as the main query so offsets match the displayed
			// rows.
			ArrayList<HashMap> idResults = DatabaseManager2.queryRows(null,
					"SELECT id from gfchat where is_delete=0 and zgfid = " + AppState.userId + " and "
							+ targetColumn + " = " + targetid + " and s_g = " + targettype
							+ " and (type not in(29,30) or (type in (29,30) and data3='')) ORDER BY date desc,data_msg_id desc  LIMIT "
							+ offset + ",1");
			int firstId;
			if(idResults.size()>0)
				firstId = FormatUtils.parseInt((String) idResults.get(0).get("id"));
			else
				firstId = -1;
			// The message carries arg1 = unread count and arg2 = row id; it is sent only when a
			// positive id was found.
			if(firstId>0){
				handler.sendMessage(handler.obtainMessage(what, num, firstId));
			}
		}
		// Loads the newest count rows for the conversation, then reverses them into oldest-first
		// order.
		String select = "SELECT * from gfchat where is_delete=0 and zgfid = " + AppState.userId
				+ " and " + targetColumn + " = " + targetid + " and s_g = " + targettype
				+ " and (type not in(29,30) or (type in (29,30) and data3='')) ORDER BY date desc,data_msg_id desc  LIMIT "
				+ count;
		// Service chats join sessions by club and collapse duplicates by data_msg_id, as in
		// loadOlderChats.
		if(targettype==5){
			select = "SELECT c.* from gfchat c,new_customer_service f where c.is_delete=0 and c.zgfid = f.logingfid and f.club_id = c.club_id and c.zgfid ="
					+ AppState.userId + " and c.s_g = 5 and f.club_id=" + targetid
					+ " and (type not in(29,30) or (type in (29,30) and data3='')) group by c.data_msg_id ORDER BY c.date desc,c.data_msg_id desc LIMIT "
					+ count;
		}

		ArrayList<HashMap> results = DatabaseManager2.queryRows(null,select);
		for (HashMap item : results) {
			ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
			String datetime = (String) item.get("date");
			if(datetime.length()>19)
				datetime = datetime.substring(0,19);
			int type = FormatUtils.parseInt((String) item.get("type"));
			String data1 = (String) item.get("data1");
			String dstr = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), data1);
			int time = FormatUtils.parseInt((String) item.get("data2"));
			String data3 = (String) item.get("data3");
			if(( type==4 || type==17) &&dstr.indexOf("http")==-1 && data3.indexOf("http")>=0) {
				chatMsgEntity.setText(data3);
				chatMsgEntity.setMsg_url(dstr);
			}
			switch (type) {
				case 1: // text
					String translation = (String)item.get("translation");
					chatMsgEntity.translation = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), translation);
					break;
				case 2: // voice
				case 16: // voice
				case 19: // small video
				case 20: // small video
					break;
				case 4: // pic
				case 17: // pic
				case 26: // file
					time = 0;
					break;
				default:
					// other
					data3 = "";
					time = 0;
					break;
			}
			// 图片和小视频优先使用本地文件
			if(type==4 || type==19) {
				// For picture type 4 and small-video type 19, a non-null result from
				// ChatDb.updateMediaPath replaces both text and URL, so the entity points at the
				// local file.
				String localPath = ChatDb.updateMediaPath((String) item.get("id"), type, dstr, data3);
				if(localPath!=null) {
					data3 = localPath;
					dstr = data3;
				}
			}
			String rowid = (String) item.get("idrow");
			chatMsgEntity.setId((String) item.get("id"));
			chatMsgEntity.setRowid(rowid);
			chatMsgEntity.setZt(FormatUtils.parseInt((String) item.get("zt")));
			chatMsgEntity.setRecall(FormatUtils.parseInt((String) item.get("recall")) == 1);
			chatMsgEntity.setMsgType(type);

			chatMsgEntity.setText(dstr);
			chatMsgEntity.setMsg_url(data3);
			chatMsgEntity.setDate(datetime);
			chatMsgEntity.setTime(time);
			chatMsgEntity.setSend_rec(FormatUtils.parseInt((String) item.get("ff")));
			chatMsgEntity.setBf(false);
			chatMsgEntity.setS_gfid(FormatUtils.parseInt((String) item.get("cgfid")));
			String gfname = "";
			if(targettype==1) {
				gfname = getMemberName(null, targetid, chatMsgEntity.getSend_rec() == 1 ? AppState.userId : chatMsgEntity.getS_gfid());
			}
			chatMsgEntity.setName(gfname);
			// Index 0 insertion reverses newest-first rows into display order.
			list.add(0, chatMsgEntity);
		}
		return list;
	}

	/***更新群未读消息数，type=1时累加**/
	public synchronized static void updateCrowdNum(int crowd_id, int num, int type) {
		// Type 1 adds num to the stored count, so stored 4 plus num 1 writes 5; other types
		// overwrite, and 0 clears.
		String sql1 = "update crowd set 'num' = ";
		if(type ==1){
			num += FormatUtils.parseInt(DatabaseManager2.queryField(null,"select num from  crowd where logingfid="+
					AppState.userId+" and crowd_id = "+crowd_id,"num"));
		}
		DatabaseManager2.execSql(sql1+num + " where logingfid="+AppState.userId+" and crowd_id = "+crowd_id);
		// When DateTimeUtils.canNotify() is true the badge is not refreshed here.
		if(DateTimeUtils.canNotify())
			return;
		refreshNoReadCount();
	}

	public synchronized static void refreshNoReadCount() {
		// -1 makes updateNoReadBadge recount friend, group and notification totals from the
		// database.
		updateNoReadBadge(-1);
	}

	/***更新好友申请通知的read状态**/
	public synchronized static void updateInviteNotify(String msgid, int read) {
		// Parameters fill the dbupdate_gf_notify_invite resource in the order read, user, msgid.
		DatabaseManager2.execSqlRes(R.string.dbupdate_gf_notify_invite, read, AppState.userId, msgid);
	}

	/***更新未读总数，count为-1时从数据库统计**/
	public synchronized static void updateNoReadBadge(int count) {
		// Recomputes the badge when count is -1; any other count is used as the notification total
		// as given.
		if(count == -1){
			Context context = DateTimeUtils.getCurrentContext();
			int num = 0;
			ArrayList<HashMap> results = DatabaseManager2.queryRows(null,
					context.getString(R.string.dbselect_noread_friend, AppState.userId));
			// Adds the num column of every row from each resource query, first friends, then
			// groups.
			for (HashMap item : results) {
				num += FormatUtils.parseInt((String) item.get("num"));
			}
			results = DatabaseManager2.queryRows(null,
					context.getString(R.string.dbselect_noread_crowd, AppState.userId));
			for (HashMap item : results) {
				num += FormatUtils.parseInt((String) item.get("num"));
			}
			ArrayList<HashMap> nresults = DatabaseManager2.queryRows(null,
					context.getString(R.string.dbselect_noread_notify, AppState.userId));
			// With a notification count, unread notifications are messages plus notifications, and
			// the reply count is published; without one, only the message sum is used.
			if(nresults.size()>0){
				UserInfoLauncher.unreadReplies = FormatUtils.parseInt((String) nresults.get(0).get("count(id)"));
				UserInfoLauncher.unreadNotifications = num + UserInfoLauncher.unreadReplies;
			}else{
				UserInfoLauncher.unreadNotifications = num;
			}
		}else{
			UserInfoLauncher.unreadNotifications = count;
		}
		// Friend requests above 0 are added to the total. With no group invites, or with a
		// non-zero total, the total alone is used. With group invites and a zero total,
		// unreadMessages is not reassigned here.
		if(UserInfoLauncher.unreadFriendRequests > 0)
			UserInfoLauncher.unreadMessages = UserInfoLauncher.unreadNotifications + UserInfoLauncher.unreadFriendRequests;
		else if(UserInfoLauncher.unreadGroupInvites <= 0 || UserInfoLauncher.unreadNotifications != 0)
			UserInfoLauncher.unreadMessages = UserInfoLauncher.unreadNotifications;
		NewFriendDb.getUnreadNewFriendCount();
		// Pending orders are added after the combination step.
		UserInfoLauncher.unreadMessages += UserInfoLauncher.unreadOrders;
		AppState.logEvent(logTag, UserInfoLauncher.unreadMessages + " getGFNoRead  thread--->" + Thread.currentThread().getName());
		// Tab 7 receives the final number, which also goes to the log with the calling thread's
		// name.
		TabBar.toInforChange(7, Integer.valueOf(UserInfoLauncher.unreadMessages));
	}

	/***更新头像**/
	public synchronized static void updateUserIcon(int gfid, String icon) {

		// Updates the in-memory icon only when the change is for the signed-in user.
		if(AppState.userId==gfid)
			AppState.userIcon = icon;
		// The same icon is written to the login row, the friend row and every group member row of
		// that user.
		String sql = "update userlogin set 'tx' = '"+sqlText(icon)+"' where  gfid = "+gfid;
		DatabaseManager2.execSql(sql);
		sql = "update friend set 'tx' = '"+sqlText(icon)+"' where  gfid = "+gfid;
		DatabaseManager2.execSql(sql);
		sql = "update crowd_member set 'MEMBER_ICON' = '"+sqlText(icon)+"' where  member_gfid = "+gfid;
		DatabaseManager2.execSql(sql);
		// Both in-memory friend caches are patched so lists show the new icon without reloading.
		if(AppState.queueSparse.get(gfid)!=null)
			((FriendListInfo) AppState.queueSparse.get(gfid)).setTX(icon);
		if(AppState.entrySparse.get(gfid)!=null)
			((FriendListInfo) AppState.entrySparse.get(gfid)).setTX(icon);
	}

	/**** 获取通知列表**/
	public synchronized static ArrayList loadNotifyList(int start,int limit) {
		// Older duplicate friend requests are hidden first, so the page below no longer contains
		// them.
		markNotifyReadRelated();
		ArrayList<GFNotifyInfo> list = new ArrayList<GFNotifyInfo>();
		// Returns an empty list before sign-in.
		if(AppState.userId==0)
			return list;
		// Rows with read=5 (hidden duplicates) and type 7 are left out; the page starts at row
		// start and holds up to limit rows, newest first.
		String sql = "select * from im_notify" +
				" where logingfid = " + AppState.userId+" and read<>5 and type<>7"+
				" ORDER BY date desc,msg_id DESC,id desc limit "+start+","+limit;

		ArrayList<HashMap> results = DatabaseManager2.queryRows(null,sql);
		for (HashMap item : results) {
			String msg_id = (String) item.get("msg_id");
			int type = FormatUtils.parseInt((String) item.get("type"));
			int gfid = FormatUtils.parseInt((String) item.get("gfid"));
			String notify = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), (String) item.get("notify"));
			int read = FormatUtils.parseInt((String) item.get("read"));
			// A pending friend request from someone who is already a friend is marked read=1 in
			// the table and in the item being built.
			if(type==5 && (read==0 || read==3)){
				if(FriendDb.isFriendWithKey(gfid)) {
					updateInviteNotify(msg_id, 1);
					read = 1;
				}
			}
			// A notification is kept only when ImServerApi.buildNotifyInfo returns an info object
			// with the same msg_id reference.
			GFNotifyInfo notifyInfo = ImServerApi.buildNotifyInfo(msg_id,type,gfid,notify,read,(String) item.get("date"));
			if(notifyInfo!=null && notifyInfo.getMsg_id()==msg_id)
				list.add(notifyInfo);

			String sectionCode = (String) item.get("section_code");
			//数据缺section信息
			if(sectionCode.length()==0){
				// Rows stored without section data get section, title, content and detail URL
				// written back from the built info, so later section queries find them.
				String condition = " logingfid = "+AppState.userId+" and gfid ="+gfid+" and type="+type+" and msg_id="+msg_id;
				ContentValues values = new ContentValues();
				values.put("section_code", notifyInfo.section_code);
				values.put("section_name", notifyInfo.section_name);
				values.put("title_html", notifyInfo.show_title);
				values.put("content_html", notifyInfo.show_content);
				values.put("detail_url", FormatUtils.nullToEmpty(notifyInfo.detail_url));

				DatabaseManager2.updateRows("im_notify", values, condition, null);
			}
		}
		return list;
	}

	/***更新登录类型或登出状态，失败时重试**/
	public static void updateLoginState(int gfId,int logintype,int code_type){
		// Not synchronized. A failed write (result -1) retries itself, sharing the retryCount
		// field.
		int result = 0;
		// logintype 1 updates only the login type. Otherwise code_type 2 runs the change-login
		// statement, and other values run the logout statement, both stamped with the formatted
		// current time.
		if(logintype==1)
			result = DatabaseManager2.execSqlRes(R.string.dbupdate_userlogin_logintype, gfId);
		else{
			result = DatabaseManager2.execSqlRes(
					(code_type==2?R.string.dbupdate_userlogin_change_login:R.string.dbupdate_userlogin_logout),
					DateUtil.formatNow(QmddApplication.context),gfId);
		}
		// Up to three retries after the first attempt, so four writes at most; retryCount returns
		// to 0 in either case.
		if(result==-1&&retryCount<3) {
			retryCount += 1;
			updateLoginState(gfId,logintype,code_type);
		} else {
			retryCount = 0;
		}
	}

	/***获取通知的read状态**/
	public synchronized static int getNotifyReadState(String msgCode) {
		// Looks up the notification by msg_id for the signed-in user and parses its read state.
		String sql = "select read from im_notify where logingfid = "
				+ AppState.userId + " and msg_id='" + sqlText(msgCode) + "'";
		String result = DatabaseManager2.queryField(null,sql,"read");
		return FormatUtils.parseInt(result);
	}

	/***保存客服会话记录**/
	public synchronized static void saveCustomerService(CustomerServiceBean bean) {
		// A null bean or missing cs_id is ignored.
		if(bean==null||bean.cs_id==null)
			return;
		ContentValues values = new ContentValues();
		values.put("cs_id", bean.cs_id);
		values.put("logingfid", AppState.userId);
		values.put("club_id", bean.club_id);
		values.put("club_name", bean.club_name);
		values.put("club_logo", bean.club_logo);
		values.put("is_mall", bean.is_mall);
		values.put("project_id", bean.project_id);
		values.put("project_name", bean.project_name);
		values.put("problem_type", bean.problem_type);
		values.put("customer_id", bean.r_adminid);
		values.put("customer_weltetec", bean.admin_weltetec);
		values.put("customer_gfnick", bean.admin_gfnick);
		values.put("customer_gftx", bean.admin_gftx);
		values.put("update_time", DateTimeUtils.getNowTime());
		values.put("num", bean.num);
		values.put("chat_num", bean.chat_num);
		values.put("online", bean.online);
		values.put("aesKey", bean.aes_key);

		String where = "cs_id=? and logingfid=?";
		String[] selectionArgs = {bean.cs_id,String.valueOf(AppState.userId)};


		// Updates the session row for this cs_id and user; if no row changed, insertOrReplace adds
		// it.
		int cnt2 = DatabaseManager2.updateRows("new_customer_service", values, where, selectionArgs);
		if(cnt2<=0){
			DatabaseManager2.insertOrReplace("new_customer_service", null, values);
		}
	}

	/***保存登陆用户信息**/
	public synchronized static void updateUserLogin(int logingfid,
													int weltetec, int third_type, String third_info, String name,
													String password, String tx, String grqm, int sex, int lout, int ver,
													String date, String aesKey, String io_id, String io_key, int passed,
													String phoneCode, String phone) {
		// Accounts with id 0 or account 0 are ignored.
		if (weltetec == 0 || logingfid == 0)
			return;

		// Password, third-party info and phone are stored Base64-encoded; loadLoginUser and
		// loadLoginUsers decode them.
		password = Base64Codec.encode(password);
		third_info = Base64Codec.encode(third_info);
		phone = Base64Codec.encode(phone);

		StringBuffer sb = new StringBuffer();
		// name and grqm are written as given; saveUserLogin, which calls this, first passes them
		// through ChatCipher.escape.
		sb.append("update  userlogin set 'weltetec' = " + weltetec).append(",'third_type'=").append(third_type)
				.append(",'third_info'='").append(third_info)
				.append("','name' ='").append(name).append("','password' ='").append(password)
				.append("','aesKey'='").append(sqlText(aesKey))
				.append("','io_id'='").append(sqlText(io_id))
				.append("','io_key'='").append(sqlText(io_key))
				.append("','passed'=").append(passed)
				.append(",'phone_code' ='").append(sqlText(phoneCode))
				.append("','phone' ='").append(phone)
				.append("','tx' ='").append(sqlText(tx))
				.append("','grqm' ='").append(grqm)
				.append("','sex' =").append(sex)
				.append(",'lout' =").append(lout)
				.append(",'ver' =").append(ver)
				.append(" ,'date' ='").append(sqlText(date)).append("' where  gfid = ").append(logingfid);
		DatabaseManager2.execSql(sb.toString());
	}

	/**按section获取通知列表**/
	public synchronized static ArrayList loadNotifyBySection(String section_code, int start, int limit) {
		// Returns an empty list before sign-in.
		ArrayList<GFNotifyInfo> list = new ArrayList<GFNotifyInfo>();
		if(AppState.userId==0)
			return list;
		// Matches the exact section code or any code that starts with it: "A01" matches "A01" and
		// also "A0102".
		String sql = "select * from im_notify" +
				" where logingfid = " + AppState.userId+" and (section_code='"+section_code+
				"' or substr(section_code,1,"+section_code.length()+")='"+section_code+"')" +
				" and read<>5 and type<>7"+
				" ORDER BY date desc,msg_id DESC,id desc limit "+start+","+limit;

		ArrayList<HashMap> results = DatabaseManager2.queryRows(null,sql);
		for (HashMap item : results) {
			String msg_id = (String) item.get("msg_id");
			int type = FormatUtils.parseInt((String) item.get("type"));
			int gfid = FormatUtils.parseInt((String) item.get("gfid"));
			String notify = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), (String) item.get("notify"));
			int read = FormatUtils.parseInt((String) item.get("read"));

			// The same already-a-friend correction as loadNotifyList. This method neither hides
			// duplicates first nor backfills missing sections.
			if(type==5 && (read==0 || read==3)){
				if(FriendDb.isFriendWithKey(gfid)) {
					updateInviteNotify(msg_id, 1);
					read = 1;
				}
			}
			GFNotifyInfo n = ImServerApi.buildNotifyInfo(msg_id,type,gfid,notify,read,(String) item.get("date"));
			if(n!=null && n.getMsg_id()==msg_id)
				list.add(n);
		}
		return list;
	}

	/**The friend-request notifies (section A01) that carry msgId**/
	public static ArrayList<GFNotifyInfo> loadNotifyByMsgId(String msgId) {
		// Not synchronized itself; it loads the whole A01 section through the synchronized method
		// and keeps the entries whose msg_id equals msgId.
		ArrayList<GFNotifyInfo> list = new ArrayList<GFNotifyInfo>();
		// Integer.MAX_VALUE as the limit removes paging, so every matching row is read.
		for (Object item : loadNotifyBySection("A01", 0, Integer.MAX_VALUE)) {
			if (msgId != null && msgId.equals(((GFNotifyInfo) item).getMsg_id()))
				list.add((GFNotifyInfo) item);
		}
		return list;
	}

	/**更新群成员备注**/
	public synchronized static void updateMemberMark(int crowdId, int gfid, String mark) {

		// Only an existing member row is changed; the mark is passed through ChatCipher.escape.
		if (DatabaseManager2.countRows("crowd_member",
				"member_gfid = " + gfid + " and crowd_id=" + crowdId,"*") > 0) {

			String sql = "update crowd_member set 'MEMBER_MARK' ='"
					+ ChatCipher.escape(mark) + "' where member_gfid = "
					+ gfid + " and crowd_id=" + crowdId;
			DatabaseManager2.execSql(sql);
		}
	}

	/***更新登录状态**/
	public synchronized static void setUserLogout(int logingfid, int lout) {
		// Logging out through this method also clears the saved password when lout is 0.
		setUserLogoutState(logingfid, lout, true);
	}

	/***获取登录过的账号列表**/
	public synchronized static ArrayList loadLoginUsers() {
		// Lists accounts with lout above 0, grouped by lout and newest first within each value;
		// rows with gfid 0 or less are skipped.
		ArrayList<HashMap> results = DatabaseManager2.queryRows(null,"select * from userlogin where lout>0 ORDER BY lout,date desc");
		ArrayList<GfManageBean> list = new ArrayList<>();
		for (HashMap item : results) {
			int gfid = FormatUtils.parseInt((String) item.get("gfid"));
			if (gfid <= 0)
				continue;
			GfManageBean bean = new GfManageBean();
			bean.id = gfid;
			bean.account = (String) item.get("weltetec");
			bean.name = (String) item.get("name");
			bean.icon = (String) item.get("tx");
			bean.gfpw = Base64Codec.decode((String) item.get("password"));
			bean.third_type = FormatUtils.parseInt((String) item.get("third_type"));
			bean.third_info = Base64Codec.decode((String) item.get("third_info"));
			bean.io_id = (String) item.get("io_id");
			bean.io_key = (String) item.get("io_key");

			list.add(bean);
		}
		return list;
	}

	/****将不在列表中的群标记为非成员**/
	public synchronized static void resetCrowdMembership(String crowdIds) {
		// crowdIds is a comma-separated list placed directly into NOT IN; every other group of the
		// user is marked as no longer joined.
		String sql = "update crowd set 'isMember' =0"
				+ " where logingfid =" + AppState.userId
				+ " and crowd_id not in ("+crowdIds+")";
		DatabaseManager2.execSql(sql);
	}

	public synchronized static void setUserLogoutState(int logingfid, int lout, boolean clear) {
		// lout 0 clears the tab badge (-1) even when nobody is signed in, before the early return.
		if(lout==0)
			TabBar.toInforChange(7, -1);
		if(AppState.userId==0)
			return;
		StringBuffer sb = new StringBuffer();
		// The statement leaves the date value open; the next pieces close that quote.
		sb.append("update  userlogin set 'lout' = "+lout).append(", 'date'='").append(DateTimeUtils.getNowTime());
		// When clearing applies, an empty password value is inserted between the quotes, so the
		// stored password becomes "".
		if(clear&&lout==0)
			sb.append("','password' ='");
		sb.append("' where  gfid = "+logingfid);
		DatabaseManager2.execSql(sb.toString());
	}

	/**获取所有登录过的账号**/
	public synchronized static ArrayList loadUserAccounts() {
		// Returns account numbers (Integer) of every stored login, newest first, skipping account
		// 0.
		ArrayList results = DatabaseManager2.queryRows(null,"select * from userlogin ORDER BY date desc");
		ArrayList list = new ArrayList<>();
		for (int i = 0, len = results.size(); i < len; i++) {
			int weltetec = FormatUtils.parseInt((String) ((HashMap) results.get(i)).get("weltetec"));
			if(weltetec == 0)
				continue;
			list.add(weltetec);
		}
		return list;
	}

	/***将to_cbc=0的列数据转换为新格式**/
	public static void encryptTableColumn(String table, String col){
		// Runs only when DatabaseHelper.toCbcAdded is set; rows not yet converted (to_cbc=0) are
		// processed newest first.
		if(DatabaseHelper.toCbcAdded){
			String sqltest = "select id,"+col+" from "+table+" where to_cbc=0 order by id desc";
			ArrayList list = DatabaseManager2.queryRows(DateTimeUtils.getCurrentContext(),sqltest);

			for(HashMap hashMap:(ArrayList<HashMap>)list){
				// Each value is decrypted with the legacy scheme, then stored as Base64 of the
				// plain text with to_cbc set to 1, so a second run skips it.
				String data1 = ChatCipher.decryptLegacy(DateTimeUtils.getCurrentContext().getString(R.string.appName), (String) hashMap.get(col));
				String sql = "update "+table+" set "+col+"='"+Base64Codec.encode(data1)+"',to_cbc=1 where id="+(String) hashMap.get("id");
				DatabaseManager2.execSql(sql);
			}
		}
	}

	/***保存用户密码**/
	public synchronized static void saveUserPassword(int logingfid,
													 String password) {
		// The password is stored Base64-encoded, the form loadLoginUser decodes.
		DatabaseManager2.execSqlRes(R.string.dbupdate_userlogin_password, Base64Codec.encode(password), logingfid);
	}

	/***读取用户聊天设置**/
	public synchronized static void loadUserSettings(int logingfid) {
		// Rows are read oldest first and each logged-in row overwrites the settings, so the newest
		// such row decides.
		String sql = "select * from userlogin where gfid="+logingfid+" order by date";
		ArrayList results = DatabaseManager2.queryRows(null,sql);
		for (int i = 0, len = results.size(); i < len; i++) {
			int gfid = FormatUtils.parseInt((String) ((HashMap) results.get(i)).get("gfid"));
			int lout = FormatUtils.parseInt((String) ((HashMap) results.get(i)).get("lout"));

			// Rows that are not logged in (lout other than 1) leave the settings unchanged.
			if (gfid <= 0||1!=lout)
				continue;
			ApiConfig.checkIn = FormatUtils.parseInt((String) ((HashMap) results.get(i)).get("check_in"));
			ApiConfig.silentOn = FormatUtils.parseInt((String) ((HashMap) results.get(i)).get("jy"));
			ApiConfig.vibrateOn = FormatUtils.parseInt((String) ((HashMap) results.get(i)).get("zd"));
			ApiConfig.soundType = FormatUtils.parseInt((String) ((HashMap) results.get(i)).get("ls"));
			ApiConfig.chatBackground = (String) ((HashMap) results.get(i)).get("chat_bg");
			ApiConfig.streamType = FormatUtils.parseInt((String) ((HashMap) results.get(i)).get("speakerphone"));
			ApiConfig.chatTextSize = FormatUtils.parseInt((String) ((HashMap) results.get(i)).get("chat_text_size"));
			if(ApiConfig.chatTextSize==0)
				ApiConfig.chatTextSize = 2;
		}
		// Translation settings are refreshed after the user settings.
		loadTranslateLang();
	}

	/***删除关注**/
	public synchronized static void deleteAttention(Context context, int gfId,
													String kfId) {
		// Deletes from the DatabaseManager store using the dbdelete_attention resource.
		DatabaseManager.execResSqlArgs(R.string.dbdelete_attention, gfId, kfId);
	}

	/***更新昵称、头像和签名**/
	public synchronized static void updateUserProfile(int gfid,
													  String gfname, String icon, String grqm) {
		// Builds a SET list only from the supplied fields and mirrors each one into AppState.
		StringBuffer sql = new StringBuffer("update userlogin set");
		int cnt = 0;

		// Each value's closing quote is added by the next piece ("',") or by the final "' where",
		// so pieces must stay in this order.
		if(gfname!=null&&gfname.trim().length()>0){
			sql.append("'name'='").append(ChatCipher.escape(gfname));
			cnt++;
			AppState.userName = gfname;
        }

		if(icon!=null&&icon.trim().length()>0){
			if(cnt>0)
				sql.append("',");
			sql.append("'tx'='").append(icon);
			cnt++;
			AppState.userIcon = icon;
		}
		// A null grqm is skipped, but an empty string is written, which clears the signature.
		if(grqm!=null){
			if(cnt>0)
				sql.append("',");
			sql.append("'grqm'='").append(ChatCipher.escape(grqm));
			cnt++;
			AppState.userSign= grqm;
		}
		// With no field supplied nothing is written and no refresh runs.
		if(cnt==0)
			return;
		sql.append("' where gfid=").append(gfid);
		DatabaseManager2.execSql(sql.toString());
        // Refreshes tab 0 and sends handler message 19 to the chat screen.
        TabBar.toInforChange(0);
        ChatActivity.sendHandler(19);
	}

	/***获取最近登陆**/

	public synchronized static String getLastLoginJson(){
		// Looks only at the single newest userlogin row.
		ArrayList<HashMap> results = DatabaseManager2.queryRows(null,
				"select lout,gfid,date,aesKey,io_id,io_key from userlogin "
						+ "  ORDER BY date desc LIMIT 1");
		String gfuser = "";
		for (int i = 0, len = results.size(); i < len; i++) {
			int gfid = FormatUtils.parseInt((String) ((HashMap) results.get(i)).get("gfid"));
			int lout = FormatUtils.parseInt((String) ((HashMap) results.get(i)).get("lout"));

			// Returns "" unless that newest row has a positive gfid and lout 1; only the selected
			// columns appear in the JSON.
			if (gfid <= 0||1!=lout)
				continue;
			gfuser = JsonBeanUtil.mapToJsonString((Map)results.get(i));
		}
		return gfuser;
	}


	/**删除群信息**/
	public synchronized static void deleteCrowd(int crowdId) {
		// Removes the group row, then its chats, receive setting and member rows, in that order.
		DatabaseManager2.execSqlResQuiet(R.string.dbdelete_crowd, AppState.userId, crowdId);
		// The is_delete value 2 is passed to deleteCrowdChat for the row it keeps.
		deleteCrowdChat(crowdId, 2);
		deleteCrowdReceive(crowdId);
		deleteAllCrowdMembers(crowdId);
	}

	/***更新jy设置**/
	public static void setUserJy(int logingfid,
								 int value) {
		DatabaseManager2.execSqlRes(R.string.dbupdate_userlogin_jy, value, logingfid);
	}

	/**获取消息的data2**/
	public static String getChatData2(String id){
		// Returns "" when no row matches the id.
		String sql = "select data2 from gfchat where id='"+sqlText(id)+"'";
		return DatabaseManager2.queryFieldOrDefault(null,sql,"data2","");
	}

	/**
	 * Removes every member row of the group through a resource statement.
	 */
	public synchronized static void deleteAllCrowdMembers(int crowdId) {
		DatabaseManager2.execSqlResQuiet(R.string.dbdelete_crowd_all_member, crowdId);
	}

	/***更新ls设置**/
	public static void setUserLs(int logingfid,
								 int value) {
		DatabaseManager2.execSqlRes(R.string.dbupdate_userlogin_ls, value, logingfid);
	}

	/***获取照片记录**/
	public synchronized static PhotoBaseInfo getPhotoInfo(int gfid) {
		// Returns an empty bean rather than null when no row exists for gfid.
		PhotoBaseInfo pi = new PhotoBaseInfo();
		String sql = "select * from photo_h where gfid=" + gfid;
		ArrayList<HashMap> values = DatabaseManager.rawQueryList(null, sql);
		if (values.size() > 0) {
			HashMap item = values.get(0);
			pi.setGfid(FormatUtils.parseInt((String) item.get("gfid")));
			pi.setNich((String) item.get("nich"));
			pi.setIcon((String) item.get("icon"));
			pi.setPic((String) item.get("pic"));
			pi.setGrqm((String) item.get("grqm"));
		}
		return pi;
	}

	/***删除群成员**/
	public synchronized static void deleteCrowdMember(int crowdId, int gfid) {
		// Arguments follow the resource order: gfid, then group id.
		DatabaseManager2.execSqlResQuiet(R.string.dbdelete_crowd_member,
				gfid, crowdId);
	}

	/***更新zd设置**/
	public static void setUserZd(int logingfid,
								 int value) {
		DatabaseManager2.execSqlRes(R.string.dbupdate_userlogin_zd, value, logingfid);
	}

	/**是否接收群消息，没有记录时为1**/
	public synchronized static int getCrowdReceive(Context context, int crowdId) {
		// Reads this user's receive flag for the group.
		String sql = "select receive from crowd_receive_msg where crowd_id = "
				+ crowdId + " and logingfid="+AppState.userId;
		String result = DatabaseManager2.queryField(null,sql, "receive");
		// A missing row means 1, so groups without a stored setting receive messages.
		return FormatUtils.parseIntOrDefault(result,1);
	}

	public synchronized static void deleteCrowdMembers(int crowdId,
													   String members) {
		// members is passed into the resource SQL as one string.
		DatabaseManager2.execSqlResQuiet(R.string.dbdelete_crowd_more_member, members, crowdId);
	}

	/***登出，失败时重试**/
	public static void setLogoutRetry(int gfid ,int times)
	{
		// Starts at the given times value and retries while the result is -1 and times is below 3;
		// starting at 0 gives up to four attempts.
		int result = DatabaseManager2.execSqlRes(R.string.dbupdate_userlogin_logout_set, gfid);
		if(result==-1&&times<3)
			setLogoutRetry(gfid,times+1);

	}

	/***获取指定类型且data3为空的最新data_msg_id**/
	public synchronized static String getLastDataMsgId(int type, int zgfid, int cgfid, int ff, int s_g){
		// Finds the newest row of this type and conversation whose data3 is still empty; returns
		// "" when none.
		String sql = "select data_msg_id from gfchat where data3='' and type='"+type+"'"+
				" and zgfid="+zgfid+" and cgfid="+cgfid+" and ff="+ff+" and s_g="+s_g
				+" order by data_msg_id desc limit 1";
		return DatabaseManager2.queryFieldOrDefault(DateTimeUtils.getCurrentContext(),sql,"data_msg_id","");
	}

	public synchronized static void deleteUserLogin(int gfid) {
		// Removes the stored login of that gfid through a resource statement.
		DatabaseManager2.execSqlResQuiet(R.string.dbdelete_userlogin, gfid);
	}

	/***补全缺少section信息的通知**/
	public static void refreshNotifySections() {
		// Does nothing before sign-in; otherwise fills missing section data for every visible
		// notification, not one page.
		if(AppState.userId==0)
			return;
		// Selects rows with an empty section_code, excluding hidden (read=5) and type 7 rows, as
		// loadNotifyList does.
		String sql = "select * from im_notify where logingfid = "+AppState.userId+" and section_code='' and read<>5 and type<>7 ";
		ArrayList<HashMap> results = DatabaseManager2.queryRows(null,sql);
		for (HashMap item : results) {
			String msg_id = (String) item.get("msg_id");
			int type = FormatUtils.parseInt((String) item.get("type"));
			int gfid = FormatUtils.parseInt((String) item.get("gfid"));
			String notify = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), (String) item.get("notify"));
			int read = FormatUtils.parseInt((String) item.get("read"));
			if(type==5 && (read==0 || read==3)){
				if(FriendDb.isFriendWithKey(gfid)) {
					updateInviteNotify(msg_id, 1);
					read = 1;
				}
			}
			GFNotifyInfo notifyInfo = ImServerApi.buildNotifyInfo(msg_id,type,gfid,notify,read,(String) item.get("date"));

			// The built info supplies the section code, name, HTML and detail URL written back to
			// the row.
			String condition = " logingfid = "+AppState.userId+" and gfid ="+gfid+" and type="+type+" and msg_id="+msg_id;
			ContentValues values = new ContentValues();
			values.put("section_code", notifyInfo.section_code);
			values.put("section_name", notifyInfo.section_name);
			values.put("title_html", notifyInfo.show_title);
			values.put("content_html", notifyInfo.show_content);
			values.put("detail_url", FormatUtils.nullToEmpty(notifyInfo.detail_url));

			DatabaseManager2.updateRows("im_notify", values, condition, null);
		}
	}

	/**gfchat客服 id**/
	public static String getCustomerServiceId(String msgid){
		// Returns "0" when the message has no row.
		String sql = "select data_customer_service_id from gfchat" +
				" where id='"+sqlText(msgid)+"'";
		return DatabaseManager2.queryFieldOrDefault(null,sql,"data_customer_service_id","0");
	}

	public synchronized static void deleteCrowdNotMember(int crowdId,
														 String members) {
		// Arguments follow the resource order: group id, then members.
		DatabaseManager2.execSqlResQuiet(R.string.dbdelete_crowd_not_member, crowdId, members);

	}

	/***更新好友未读消息数，type=1时累加**/
	public synchronized static void updateFriendNum(int gfid, int num, int type) {
		// Type 1 adds num to the stored friend count; other types overwrite it, and 0 clears it.
		String sql1 = "update  friend set 'num' = ";
		if(type ==1){
			num += FormatUtils.parseInt(DatabaseManager2.queryField(null,"select num from  friend where logingfid="+
					AppState.userId+" and gfid = "+gfid,"num"));
		}
		DatabaseManager2.execSql(sql1+num + " where logingfid="+AppState.userId+" and gfid = "+gfid);
		if(DateTimeUtils.canNotify())
			return;
		refreshNoReadCount();
	}

	/**获取俱乐部的客服id**/
	public static String getClubCustomerServiceId(String club_id){
		// Finds any non-empty, non-zero service session id already recorded for this club; "0"
		// means none was found.
		String sql = "select data_customer_service_id from gfchat" +
				" where s_g=5 and zgfid="+AppState.userId+" and club_id='"+sqlText(club_id)+"'" +
				" and data_customer_service_id<>'' and data_customer_service_id<>'0'";
		String result = DatabaseManager2.queryFieldOrDefault(null,sql,"data_customer_service_id","0");
		//补全没有客服id的消息
		if(FormatUtils.parseInt(result)>0){
			// Copies that id onto the club's rows that lack one, so later lookups by session id
			// find them.
			String sql2 = "update gfchat set data_customer_service_id='"+sqlText(result)+"'" +
					" where s_g=5 and zgfid="+AppState.userId+" and club_id='"+sqlText(club_id)+"'" +
					" and (data_customer_service_id='' or data_customer_service_id='0')";
			DatabaseManager2.execSql(sql2);
		}
		return result;
	}

	public synchronized static void deleteCrowdReceive(int crowdId) {
		// Arguments follow the resource order: group id, then user.
		DatabaseManager2.execSqlResQuiet(R.string.dbdelete_crowd_receive_msg, crowdId, AppState.userId);
	}

	/***更新扬声器设置**/
	public static void setUserSpeakerphone(int logingfid,
										   int value) {
		// Writes the speakerphone setting through a resource statement; not synchronized.
		DatabaseManager2.execSqlRes(R.string.dbupdate_userlogin_speakerphone, value, logingfid);
	}

	/**
	 * Reads the user's IM_TRANSLATE entries from jsondb into ApiConfig.
	 */
	private static void loadTranslateLang(){
		// A missing or empty code falls back to "en" with the default name; otherwise both code
		// and name come from jsondb.
		String code = loadJsonBaseByTag(null, AppState.userId, "IM_TRANSLATE", "code");
		if(code==null||code.isEmpty()){
			ApiConfig.translateCode = "en";
			ApiConfig.translateName = ApiConfig.defaultTranslateName;
		}else{
			ApiConfig.translateCode = code;
			ApiConfig.translateName = loadJsonBaseByTag(null, AppState.userId, "IM_TRANSLATE", "name");
		}
	}

	/***获取好友申请通知的read状态**/
	public synchronized static int getNotifyRead(String msg_id){
		// Looks up a friend request (type 5) by apply_id, without limiting to the signed-in user.
		String sql = "select read from im_notify where type=5"
				+" and apply_id = '"+sqlText(msg_id)+"'";
		return FormatUtils.parseInt(DatabaseManager2.queryField(null,sql,"read"));
	}

	public synchronized static void saveAttention(Context context, int gfid,String kfid, String title, String logo, String newsTitle, int count, String addDate, int type){
		// Count-then-write in the DatabaseManager store: insert when no row exists for gfid and
		// kfid, otherwise update the row.
		int cnt = DatabaseManager.countRows("attention","kfid = '"+kfid+"' and gfid="+gfid,"*");
		if (cnt==0) {
			String sql = "insert into attention('gfid','kfid','title','logo','news_title','member_count','add_date','if_del')values(" + gfid + ",'" + kfid + "','" + title + "','" + logo + "','" + newsTitle+ "','" + count +"','" + addDate+"',"+type+")";

			DatabaseManager.execSql(sql);
		} else {
			String sql = "update attention set title='" + title + "',logo='"+logo+"',member_count='"+count+"',news_title='"+newsTitle+"',add_date='"+addDate+"',if_del="+type
					+ " where gfid=" + gfid + " and kfid='"+kfid+"';";
			DatabaseManager.execSql(sql);
		}

	}

	/***获取最近使用的项目**/
	public synchronized static SimpleBean getDefaultProject(int gfid) {
		// Stays null when no displayed project exists.
		SimpleBean simpleBean = null;

		// Left-joins displayed projects with the history of this user or gfid 0. Projects with no
		// history sort as date '' and id 0, which puts them last, so the most recently used
		// project comes first.
		String sql = "select project_history.project_id,project_history.project_name,project.xm_name from project " +
				"left join project_history on project_history.project_id=project.xm_id and (project_history.gfid=0 or project_history.gfid="+gfid+") " +
				"where project.display=1 order by ifnull(project_history.date,'') desc,ifnull(project_history.id,0) desc limit 1";
		ArrayList<HashMap> values = DatabaseManager.rawQueryList(null, sql);
		if (values.size() > 0) {
			simpleBean = new SimpleBean();
			String xm_name = (String) values.get(0).get("xm_name");
			String project_name = (String) values.get(0).get("project_name");
			// An empty xm_name falls back to the history's project_name.
			simpleBean.name = xm_name.length()==0?project_name:xm_name;
			simpleBean.id = (String) values.get(0).get("project_id");
		}
		return simpleBean;
	}
	/**
	 * Returns the session key for cs_id.
	 */
	public synchronized static String getCustomerServiceAesKey(String cs_id){
		String sql = "SELECT aesKey from new_customer_service where logingfid = "+AppState.userId+" and cs_id="+cs_id;
		String aesKey = DatabaseManager2.queryFieldOrDefault(null,sql,"aesKey","");
		// An empty key triggers ImServerApi.fetchCustomerService and one more read; "" is returned
		// if it is still missing.
		if(aesKey.equals("")){
			ImServerApi.fetchCustomerService(cs_id);
			aesKey = DatabaseManager2.queryFieldOrDefault(null,sql,"aesKey","");
		}
		return aesKey;
	}

	/***保存项目浏览记录**/
	public synchronized static void saveProjectHistory(int gfId,
													   String project_name, int project_id) {
		// The same timestamp is used for both the insert and the update.
		String now = DateTimeUtils.getNowTime();
		// One row per user and project: the first visit inserts it, later visits only move its
		// date forward.
		int cnt = DatabaseManager.countRows("project_history"," gfid="+gfId+" and project_id="+project_id,"*");
		if (cnt==0) {
			String sql = "insert into project_history('gfid','project_name','project_id','date')values("
					+ gfId + ",'" + project_name + "',"+project_id+",'"+now+"')";
			DatabaseManager.execSql(sql);
		} else {
			DatabaseManager.execSql("update project_history set 'date'='" + now + "'" +
					" where gfid=" + gfId+" and project_id="+project_id);
		}
	}

	/***获取最近使用的项目id ***/
	public synchronized static String getDefaultProjectId(int gfid) {
		// Starts from AppState.projectId, which is returned when no displayed project exists.
		String id = String.valueOf(AppState.projectId);
		String sql = "select project_history.project_id,project_history.project_name,project.xm_name from project " +
				"left join project_history on project_history.project_id=project.xm_id and (project_history.gfid=0 or project_history.gfid="+gfid+") " +
				"where project.display=1 order by ifnull(project_history.date,'') desc,ifnull(project_history.id,0) desc limit 1";
		// Same ordering as getDefaultProject, so both return the same project.
		ArrayList<HashMap> values = DatabaseManager.rawQueryList(null, sql);
		if (values.size() > 0) {
			id = (String) values.get(0).get("project_id");
		}

		return id;
	}

	/**获取客服的customer_id**/
	public synchronized static String getCustomerServiceOwner(String cs_id){
		// Returns "" when the session is unknown; callers parse the result to a number.
		String result = DatabaseManager2.queryFieldOrDefault(null,
				"SELECT customer_id from new_customer_service where logingfid = "
						+ AppState.userId + " and cs_id="+cs_id, "customer_id", "");
		return result;
	}

	/**重置消息状态**/
	public synchronized static void resetChatZt(String msgid){
		// Clears zt on the user's row with this idrow.
		String sql = "update gfchat set zt = 0 "
				+ " where  zgfid = "+AppState.userId+"  and idrow=" + msgid;
		DatabaseManager2.execSql(sql);
	}


	/**获取项目浏览历史**/
	public synchronized static ArrayList loadProjectHistory(int gfid, int flag) {
		// Lists displayed projects from history, most recent first, one entry per project id.
		String sql = "select project_history.project_id,project_history.project_name,project.xm_name from project_history,project where project_history.project_id=project.xm_id" +
				"  and (project_history.gfid=0 or project_history.gfid="+gfid+") and project.display=1 group by project_history.project_id order by project_history.date desc,project_history.id desc";
		ArrayList<HashMap> values = DatabaseManager.rawQueryList(null, sql);
		ArrayList<ProjectHistoryBean> beans = new ArrayList<ProjectHistoryBean>();
		// flag 1 places a "no limit" entry with id 0 at the top of the list.
		if(flag==1){
			ProjectHistoryBean bean = new ProjectHistoryBean();
			bean.setProject_title(DateTimeUtils.getCurrentContext().getString(R.string.no_limit));
			bean.setProject_id(0);
			beans.add(bean);
		}
		for (int i = 0, len = values.size(); i < len; i++) {
			ProjectHistoryBean bean = new ProjectHistoryBean();
			String xm_name = (String) values.get(i).get("xm_name");
			String project_name = (String) values.get(i).get("project_name");
			xm_name=xm_name.length()==0?project_name:xm_name;
			bean.setProject_title(xm_name);
			bean.setProject_id(FormatUtils.parseInt(
					(String) values.get(i).get("project_id")));

			// Entries with id 0 or an empty title are skipped, so only the flag entry can carry id
			// 0.
			if(bean.getProject_id()==0||bean.getProject_title().length()==0)
				continue;
			beans.add(bean);
		}
		return beans;
	}

	/***获取客服头像**/
	public synchronized static String getCustomerGfTx(int adminId) {
		String result = "";

		// Looks the icon up by customer_id over the user's service sessions.
		String sql = "select customer_gftx from  new_customer_service where logingfid=" + AppState.userId + " and customer_id =" + adminId;
		result = DatabaseManager2.queryField(null, sql, "customer_gftx");
		return result;
	}

	/**
	 * Moves every gfchat row with zt 3 to zt 2, for all accounts.
	 */
	public synchronized static void resetChatZtThree(){
		String sql = "update gfchat set zt = 2"
				+ " where zt= 3";
		DatabaseManager2.execSql(sql);
	}



	/**某个人是否在某个群**/
	public synchronized static boolean hasCrowdMember(Context context, int gfId, int crowdId) {
		// True when a crowd_member row exists for that person and group.
		return DatabaseManager2.countRows("crowd_member",
				"member_gfid=" + gfId + " and crowd_id=" + crowdId,"*")>0;
	}


	/***获取客服信息**/
	public synchronized static Crowd_List getClubInfo(String csId){
		// Returns a non-null bean; it stays empty when the session is unknown.
		Crowd_List crowdList = new Crowd_List();

		String sql = "SELECT club_id,club_name,club_logo from new_customer_service where logingfid = " +AppState.userId+" and cs_id="+csId;
		ArrayList<HashMap> results = DatabaseManager2.queryRows(null,sql);
		int cnt=results.size();
		// When several rows match, the last one read fills the bean.
		for (int i=0;i<cnt;i++){
			crowdList.setName((String)results.get(i).get("club_name"));
			// The club id is stored in the initial field of the bean.
			crowdList.setInitial((String)results.get(i).get("club_id"));
			crowdList.setBASE_IMG((String)results.get(i).get("club_logo"));
		}
		return crowdList;
	}
	/**更新发送消息状态，返回会话id***/
	public synchronized static int updateChatStatus(String msgid,int zt,String data2,String data1,String datamsgid, String datetime){
		// An empty msgid returns AppState.userId and writes nothing.
		if(msgid.equals(""))
			return AppState.userId;
		StringBuffer sb = new StringBuffer();
		sb.append("update gfchat set zt = " + zt);
		String dateStr = datetime==null?"":" ,date = '"+sqlText(datetime)+"' ";
		// data_msg_id, and the date when given, are written only for ids longer than 2 characters
		// or above 0: "12" passes by value, "0" passes neither test.
		if(datamsgid.trim().length()>2 || FormatUtils.parseLong(datamsgid)>0){
			sb.append(dateStr + ",data_msg_id='"+sqlText(datamsgid)+"'");
		}
		if(data1.length()>0){
			sb.append(",data1='"+ ChatCipher.encrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), data1) +"'");
		}
		// The data2 argument is written to the data3 column; empty data1 or data2 leave their
		// columns unchanged.
		if(data2.length()>0){
			sb.append(",data3='"+sqlText(data2)+"'");
		}
		// Only sent rows (ff=1) are updated.
		String sql = sb.append(" where ff=1 and id="+msgid).toString();
		DatabaseManager2.execSql(sql);
		// Reads the conversation back so the caller can refresh it.
		sql = "select cgfid,s_g,crowd_id from gfchat where ff=1 and id="+msgid;
		ArrayList<HashMap> values = DatabaseManager2.queryRows(null, sql);
		int qid=0;
		if(values.size()>0){
			int s_g = FormatUtils.parseInt((String)values.get(0).get("s_g"));
			// Friend rows return cgfid; all other kinds return crowd_id, which
			// insertChatMessageCore sets to 0 for service rows. 0 is returned when no sent row has
			// that id.
			qid = FormatUtils.parseInt((String)values.get(0).get(s_g==0?"cgfid":"crowd_id"));
		}
		return qid;
	}

	/**是否加群**/
	public synchronized static boolean hasJoinedCrowd(Context context, int gfId, int crowdId) {

		// True when the user is an active member (isMember=1) of the group.
		return DatabaseManager2.countRows("crowd","isMember=1 and logingfid = " + gfId + " and crowd_id=" + crowdId,"*")>0;
	}


	/***刷新登录用户信息**/
	public synchronized static void refreshLoginUser(Context main) {
		// Reloads the login state; the passed context is not used in the call.
		loadLoginUser();
	}

	/***更新状态**/
	public static synchronized  void markCsSolved(String csId){
		// 649 is the is_solve value updateCsIdList excludes, so a marked session leaves
		// AppState.prefixCRecord on its next rebuild.
		String sql = "update new_customer_service set is_solve=649 where cs_id='" + sqlText(csId) + "'";
		DatabaseManager2.execSql(sql);
	}
	/**消息在gfchat表里是否已存在，已存在的发送消息重置状态*/
	public synchronized static boolean isChatExist(int zgfid, int cgfid, int stype,String idrow, String msgid, int ff, int quanid){
		// Builds a lookup for the conversation and direction; group and service kinds also match
		// crowd_id or club_id through quanid.
		String SQL = "SELECT id from gfchat where  zgfid = " +zgfid+" and cgfid = "
				+ cgfid + " and s_g= '" + stype + "'"
				+" and ff="+ff;
		if(stype==1){
			SQL = "SELECT id from gfchat where  zgfid = " +zgfid+" and cgfid = "
					+ cgfid + " and crowd_id = "+quanid
					+ " and s_g= '" + stype + "'"
					+" and ff="+ff;
		}else if(stype==5){
			SQL = "SELECT id from gfchat where  zgfid = " +zgfid+" and cgfid = "
					+ cgfid + " and club_id = "+quanid
					+ " and s_g= '" + stype + "'"
					+" and ff="+ff;
		}
		// With an idrow, a match on either idrow or data_msg_id counts; without one, only
		// data_msg_id is checked.
		if(idrow!=null)
			SQL += " and (idrow='"+sqlText(idrow)+"' or data_msg_id='"+sqlText(msgid)+"')";
		else
			SQL += " and data_msg_id='"+sqlText(msgid)+"'";

		String result = DatabaseManager2.queryField(null,SQL,"id");
		boolean exist = result!=null;
		// A sent match gets zt reset to 0 through updateChatStatus, which also stores msgid as its
		// data_msg_id when that id passes the length or value test.
		if(exist){
			if(ff==1){
				updateChatStatus(result,0,"","",msgid, null);
			}
		}

		// Every call writes the result and SQL to the error log.
		Log.e("recMessage "+exist,msgid+"isExistgfChat idrow="+idrow+" sql="+SQL);
		return exist;
	}

	/***保存群信息，版本有更新时返回true**/
	public synchronized static boolean saveCrowd(Crowd_List crowd,
												 int gfId, int flag) {
		// Text fields go through ChatCipher.escape; other strings are quote-doubled by sqlText.
		String crowgfName = ChatCipher.escape(crowd.getName());
		String crowMemo = ChatCipher.escape(crowd.getBASE_MARK());
		String crowIntro = ChatCipher.escape(crowd.getBASE_INTRO());

		String where = " logingfid = "+AppState.userId+" and crowd_id="+crowd.getId();
		// -1 is the default for a missing row, so it marks "insert" and also makes the return
		// value true for any version 0 or above.
		String verStr = DatabaseManager2.queryFieldOrDefault(null,"select ver from crowd where "+where,"ver","-1");
		int ver = FormatUtils.parseInt(verStr);
		// A new row starts with num 0, the current time and isMember set to flag.
		if (ver==-1) {

			String sql = "insert into crowd('crowd_id','number','crowd_name','BASE_IMG',"
					+ "'BASE_MARK','BASE_INTRO','BASE_CREATE_GFID','BASE_NNT','uDate',"
					+ "'logingfid','ver','num','date','isMember','aesKey') values("
					+ crowd.getId() + ",'"
					+ sqlText(crowd.getNumber())+ "','" + crowgfName
					+ "','"+  sqlText(crowd.getBASE_IMG()) +"','"
					+ crowMemo+"','"
					+ crowIntro+"',"
					+ crowd.getBASE_CREATE_GFID() + ","
					+ crowd.getBASE_NNT() + ",'"
					+ sqlText(crowd.getuDate()) + "',"
					+ gfId + ","
					+ crowd.getVer() + ","
					+ 0 + ",'"+ DateTimeUtils.getNowTime()+"',"
					+ flag + ",'"
					+ sqlText(crowd.getAesKey()) + "')";
			DatabaseManager2.execSql(sql);
		}else{
			String change = "update crowd set 'number'='"+ sqlText(crowd.getNumber())
					+ "','crowd_name'='" + crowgfName
					+ "','BASE_IMG'='" + sqlText(crowd.getBASE_IMG())
					+ "','BASE_MARK'='" + crowMemo
					+ "','BASE_INTRO'='" + crowIntro
					+ "','BASE_CREATE_GFID'=" + crowd.getBASE_CREATE_GFID()
					+ ",'BASE_NNT'=" + crowd.getBASE_NNT()
					+ ",'uDate'='" + sqlText(crowd.getuDate())
					+ "','ver'=" + crowd.getVer();
			StringBuffer sb = new StringBuffer(change);
			// Updates set isMember only when flag is 1, so saving with flag 0 does not demote an
			// existing member row.
			if(flag==1) {
				sb.append(",'isMember'=" + flag);
			}
			sb.append(",'aesKey'='"+sqlText(crowd.getAesKey())+"'")
					.append(",'date'='"+DateTimeUtils.getNowTime()+"'")
					.append(" where logingfid = "+gfId+" and crowd_id=" + crowd.getId());
			DatabaseManager2.execSql(sb.toString());
		}
		//接收消息
		saveCrowdReceive(crowd.getId(), crowd.receive_notice);
		// Reports a newer version: stored 3 and incoming 4 gives true, equal versions give false.
		return ver < crowd.getVer();
	}

	/***清除登录通知**/
	public synchronized static void clearLoginNotify() {
		// Removes login notices for the user, then marks the remaining unread notifications
		// read=3.
		DatabaseManager2.execSqlResQuiet(R.string.dbdelete_gf_notify_login, AppState.userId);
		markNotifyRead();
	}

	/***更新会话的离线标记**/
	public static void updateChatOffline(int chatId, int type){
		String column = getChatColumn(type);
		// The column for the chat kind comes from getChatColumn and is passed into the resource
		// SQL.
		DatabaseManager2.execSqlRes(R.string.dbupdate_chat_offline, AppState.userId, type, column, chatId);
	}

	/***保存群组成员信息**/
	public synchronized static void saveCrowdMember(int crowdId,
													Crowd_members member) {
		// An existing member is updated with the same rules as updateCrowdMember.
		if(hasCrowdMember(DateTimeUtils.getCurrentContext(),member.getGF_ID(),crowdId)){
			updateCrowdMember(crowdId, member);
		}else{
			// New members with group 0, gfid 0 or account 0 are not inserted.
			if (crowdId == 0 || member.getGF_ID() == 0
					|| member.getGF_ACCOUNT()==0){
				return;
			}

			// Fields match updateCrowdMember, and a blank icon is again left out.
			ContentValues values = new ContentValues();
			values.put("crowd_id", crowdId);
			values.put("member_id", member.getID());
			values.put("member_gfid", member.getGF_ID());
			values.put("member_weltetec", member.getGF_ACCOUNT());
			values.put("MEMBER_ADMIN", "" + member.getMEMBER_ADMIN());
			values.put("MEMBER_MARK", ChatCipher.escape(member.getMEMBER_MARK()));
			values.put("MEMBER_MEMO", ChatCipher.escape(member.getMEMBER_MEMO()));
			values.put("MEMBER_SEX", member.getMEMBER_SEX());
			if(member.getMEMBER_ICON().trim().length()>0)
				values.put("MEMBER_ICON", member.getMEMBER_ICON());

			DatabaseManager2.insertOrReplace("crowd_member", null, values);
		}
	}

	/***清空聊天记录，返回最新消息时间**/
	public synchronized static String clearDeletedChats() {
		/* 每个会话（按 s_g 及 cgfid/crowd_id/club_id 分组）最新的一条消息标记 is_delete=1 */
		DatabaseManager2.execSql("update gfchat set 'is_delete'=1 " +
				" where is_delete=0 and id in (select max(id) from gfchat where s_g in(0,1,5) and zgfid = " + AppState.userId
				+ " group by s_g,(case when s_g=5 then club_id when s_g=1 then crowd_id else cgfid end))");

		// 获取最新的消息时间
		String newdate = DatabaseManager2.queryFieldOrDefault(QmddApplication.context,
				"select date from gfchat order by date desc limit 1", "date", "");

		// Runs after the newest row of each conversation was flagged is_delete=1, and after the
		// newest date of the whole table was read. The resource delete then clears the rest of the
		// user's chat rows.
		DatabaseManager2.execSqlResQuiet(R.string.dbdelete_gfchat, AppState.userId);

		//重置朋友，群组和客服未读消息
		DatabaseManager2.execSql("update friend set 'num' = 0 where logingfid="+AppState.userId);
		DatabaseManager2.execSql("update crowd set 'num' = 0 where logingfid="+AppState.userId);
		DatabaseManager2.execSql("update new_customer_service set 'num' = 0 where logingfid="+AppState.userId);

		// When DateTimeUtils.canNotify() is true the badge is not refreshed, but the date is still
		// returned.
		if(DateTimeUtils.canNotify())
			return newdate;
		refreshNoReadCount();
		return newdate;
	}

	/***获取json列表**/
	public synchronized static ArrayList loadJsonList(Context context,int gfid,String jsonTag) {
		// Despite the jsonTag name, the argument filters getjson; each payload is Base64-decoded.
		ArrayList list = new ArrayList();
		ArrayList<HashMap> results = DatabaseManager.rawQueryList(context,
				"select * from jsondb where gfid = "+gfid+" and getjson='"
						+jsonTag+"'");
		for (int i = 0, len = results.size(); i < len; i++) {
			list.add(Base64Codec.decode((String) ((HashMap) results.get(i)).get("json_base")));
		}
		return list;
	}

	/**保存聊天消息，返回id**/
	public synchronized  static String insertChatMessage(int type,
			int zgfid, int cgfid, int send_rec, String idrows,
			String text, String size, String url_file, int ZT, String datetime, int stype,
			String data_msg_id, int crowd_id, int club_id, String cs_id) {

		// Delegates with recall and offline both 0.
		return insertChatMessageWithOffline(type,zgfid,cgfid,send_rec,idrows,text,size,url_file,ZT,datetime,stype,data_msg_id,crowd_id,club_id,cs_id,0);
	}

	/***删除客服会话记录**/
	public synchronized  static void deleteCustomerChat(int club_id, int isDelete) {

		// The newest service message of the club, by data_msg_id, gets is_delete set to isDelete;
		// "0" is used when none exists.
		String id = DatabaseManager2.queryFieldOrDefault(null,"select id from gfchat where zgfid = " + AppState.userId
				+ " and club_id=" + club_id + " and s_g=5"
				+ " ORDER BY data_msg_id DESC limit 1", "id", "0");

		String sql = "update gfchat set 'is_delete' =" +isDelete + "  where id=" + id
				+ " and zgfid = " + AppState.userId + " and s_g = 5"
				+ " and club_id = "+club_id;


		DatabaseManager2.execSql(sql);

		// The resource delete takes the kept id, so the other rows of that club can be removed.
		DatabaseManager2.execSqlResQuiet(R.string.dbdelete_customer_gfchat, AppState.userId, club_id, id);

		// Type 0 with an empty session id sets num to 0 on every session of the club.
		updateCustomerServiceNum(club_id,0, 0, "");
	}

	/** 按json_tag获取json列表**/
	public synchronized  static ArrayList loadJsonBase(int gfid, String jsonTag) {
		// Returns every payload for the tag, newest first, decoded from Base64.
		jsonTag = FormatUtils.nullToEmpty(jsonTag);
		String sql = "select json_base from jsondb where gfid = "+gfid
				+" and json_tag='" +jsonTag+"' order by id desc";
		ArrayList<HashMap> values = DatabaseManager.rawQueryList(
				DateTimeUtils.getCurrentContext(), sql);
		ArrayList list = new ArrayList();
		for(HashMap item:values){
			list.add(Base64Codec.decode((String)item.get("json_base")));
		}
		return list;
	}

	/***保存聊天消息，recall为撤回标记**/
	public synchronized  static String insertChatMessageWithOffline(int type,
																	int zgfid, int cgfid, int send_rec, String idrow,
																	String text, String size, String url_file, int ZT, String datetime, int stype,
																	String data_msg_id, int crowd_id, int club_id, String cs_id, int recall) {

		// Delegates with offline 0.
		return insertChatMessageCore(type, zgfid, cgfid, send_rec, idrow, text, size,
				url_file, ZT, datetime, stype, data_msg_id, crowd_id, club_id,
				cs_id, recall, 0);
	}

	/***删除群聊记录**/
	public synchronized  static void deleteCrowdChat(int crowd_id, int isDelete) {
		// Same pattern as deleteCustomerChat for groups: the newest row is kept with is_delete
		// set, the rest go through the resource delete.
		String id = DatabaseManager2.queryFieldOrDefault(null,"select id from gfchat where zgfid = " + AppState.userId
				+ " and crowd_id=" + crowd_id + " and s_g=1"
				+ " ORDER BY data_msg_id DESC limit 1", "id", "0");
		String sql = "update gfchat set 'is_delete' = " + isDelete + "  where id="
				+ id + " and zgfid = " + AppState.userId + " and s_g = 1 and crowd_id = "
				+ crowd_id;

		DatabaseManager2.execSql(sql);

		DatabaseManager2.execSqlResQuiet(R.string.dbdelete_crowd_gfchat, AppState.userId, crowd_id, id);

		// Clears the group's unread count, which also refreshes the badge unless canNotify() is
		// true.
		updateCrowdNum(crowd_id, 0, 0);
	}

	/** 获取json 对象**/
	public synchronized  static HashMap loadJsonMap(int gfid, String jsonTag){
		// Returns the newest row for the tag with json_base already decoded, or null when none
		// exists.
		jsonTag = FormatUtils.nullToEmpty(jsonTag);
		String sql = "select id,json_base,getjson from jsondb where gfid = "+gfid
				+" and json_tag='" +jsonTag+"' order by id desc";
		ArrayList<HashMap> values = DatabaseManager.rawQueryList(
				DateTimeUtils.getCurrentContext(), sql);
		HashMap map = null;
		if(values.size()>0){
			map = values.get(0);
			map.put("json_base", Base64Codec.decode((String)values.get(0).get("json_base")));
		}
		return map;
	}

	/***保存客服消息*/
	public synchronized  static String insertCustomerChatMessage(int type,
																 int zgfid, int cgfid, int send_rec, String idrow,
																 String text, String size, String url_file, int ZT, String datetime, int stype,
																 String data_msg_id, int crowd_id, String customer_cs_id) {

		// Service messages travel through the general path; with stype 5, insertChatMessageCore
		// reads the club id from the crowd_id argument when the message is outgoing.
		return insertChatMessage(type,zgfid,cgfid,send_rec,idrow,text,size,url_file,ZT,datetime,stype,data_msg_id,crowd_id,5,customer_cs_id);
	}

	/***删除好友聊天记录**/
	public synchronized  static void deleteFriendChat(int cgfid, int isDelete) {
		// Same keep-newest pattern for a friend chat, then the friend's unread count is set to 0.
		String id = DatabaseManager2.queryFieldOrDefault(null,
				"select id from gfchat where zgfid = " + AppState.userId
						+ " and cgfid = " + cgfid + " and s_g=0"
						+ " ORDER BY data_msg_id DESC limit 1", "id", "0");
		String sql = "update gfchat set 'is_delete' = " + isDelete
				+ "  where id=" + id + " and zgfid = " + AppState.userId
				+ " and s_g = 0 and cgfid = " + cgfid;
		DatabaseManager2.execSql(sql);

		DatabaseManager2.execSqlResQuiet(R.string.dbdelete_friend_chat, AppState.userId, cgfid, id);

		updateFriendNum(cgfid, 0, 0);
	}

	/***按getjson和json_tag获取json**/
	public synchronized  static String loadJsonBaseByTag(Context context, int gfid,
														 String jsonTag, String getJson) {
		// A null getJson returns "". A null jsonTag drops the tag filter; a non-null one must
		// match exactly.
		String result = "";
		if(getJson==null)
			return "";
		String sql = "select * from jsondb where gfid = "+gfid+" and getjson='"+getJson+"'";
		// The newest matching row is decoded from Base64.
		if(jsonTag!=null)
			sql += " and json_tag='"+jsonTag+"'";
		sql += " order by id desc";
		ArrayList<HashMap> results = DatabaseManager.rawQueryList(context,sql);
		if(results.size()>0){
			result = Base64Codec.decode((String)results.get(0).get("json_base"));
		}
		return result;
	}

	/***保存聊天消息，已存在时返回-100**/
	public synchronized  static String insertChatMessageCore(int type,
			int zgfid, int cgfid, int ff, String idrows,
			String text, String size, String url_file, int ZT, String datetime, int stype,
			String data_msg_id, int crowd_id, int club_id, String cs_id,
			int recall, int offline) {

		// Stores one chat message and returns its local id, "-100" for a duplicate, or "-1" if it
		// cannot be read back.
		if(stype != 5){
			if(AppState.userId == cgfid){
				cgfid = crowd_id;
				ff = 1;
			}
		}
		int targetGfid;
		// For service rows, cgfid holds the owner's customer_id, and the club id goes into the
		// club_id column through the local cgfid.
		if(stype==5) {
			if(ff!=0)
				cgfid=crowd_id;
			// A missing session id is looked up from the club's earlier rows, which also backfills
			// rows that lack it.
			if(FormatUtils.parseInt(cs_id)==0)
				cs_id = getClubCustomerServiceId(String.valueOf(cgfid));
			// An unknown session gives an empty owner, which parses to the stored cgfid value.
			targetGfid = FormatUtils.parseInt(getCustomerServiceOwner(cs_id));
			crowd_id = 0;
		}else{
			targetGfid = cgfid;
			cgfid = 0;
		}

		// Only ids longer than 2 characters or above 0 are checked for duplicates; short ids such
		// as "0" are always inserted.
		if((data_msg_id.trim().length()>2 || FormatUtils.parseLong(data_msg_id)>0)&&
				isChatExist(zgfid,targetGfid,stype,idrows,data_msg_id,ff,stype == 5?cgfid:crowd_id)){
			return String.valueOf(-100);
		}

		// Dates are cut to 19 characters before storage, matching what the readers expect.
		if(datetime.length()>19)
			datetime = datetime.substring(0,19);
		// New rows start undeleted with to_cbc 1, the same value encryptTableColumn sets, so that
		// migration skips them.
		String sql = "insert into gfchat('type','zgfid','cgfid','ff','idrow','data1','data2','data3','zt','date','data_msg_id','s_g','crowd_id','is_delete','club_id','data_customer_service_id','to_cbc','recall','offline') values("
				+ type + ","
				+ zgfid + ","
				+ targetGfid + ","
				+ ff + ",'"
				+ sqlText(idrows) + "','"
				+ ChatCipher.encrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), text) + "','"
				+ sqlText(size) + "','"
				+ sqlText(url_file) + "',"
				+ ZT + ",'"
				+ sqlText(datetime) + "','"
				+ sqlText(data_msg_id) + "','"
				+ stype + "',"
				+ crowd_id + ",0,'"
				+ cgfid +"','"
				+ sqlText(cs_id) +"',1,"+recall+","+offline+")";

		// The insert result is not checked; the id is read back below instead.
		DatabaseManager2.execSql(sql);
		// Takes the highest id in this conversation as the new row's id; the class-wide lock
		// serializes writes made through these methods.
		sql = "SELECT  c.id from gfchat c where c.zgfid = " + zgfid
				+ " and c.cgfid =" + targetGfid + " and c.s_g =" + stype
				+ (stype==5?" and c.club_id="+cgfid:"")
				+ " ORDER BY c.id desc " + " LIMIT 1";

		ArrayList<HashMap> results = DatabaseManager2.queryRows(null, sql);
		// "-1" signals that no row could be read back.
		if (results.isEmpty())
			return "-1";
		else
			return String.valueOf(FormatUtils.parseInt((String) results.get(0)
					.get("id")));
	}


	/***删除指定tag的json数据**/
	public synchronized static void deleteJsonTagAll(int gfid, String jsonTag) {
		// Removes every jsondb row of the user with that tag in the DatabaseManager store.
		DatabaseManager.execResSqlArgs(R.string.dbdelete_jsondb_tagall, gfid, jsonTag);
	}

	/** 按getjson获取json**/
	public synchronized  static HashMap loadJsonMapByGetJson(Context context, String getJson) {
		// A null getJson returns null; the newest row for the signed-in user is returned with
		// json_base decoded.
		if(getJson==null)
			return null;
		String sql = "select * from jsondb where gfid = "+AppState.userId+" and getjson='"+getJson+"'";
		ArrayList<HashMap> results = DatabaseManager.rawQueryList(context,sql+" order by id desc");
		if(results.size()>0){
			String base = Base64Codec.decode((String)results.get(0).get("json_base"));
			((HashMap)results.get(0)).put("json_base", base);
			return (HashMap) results.get(0);
		}
		return null;
	}

	/**保存通知，已经存在则更新并返回null，否则返回通知**/
	public synchronized  static GFNotifyInfo saveNotify(int type, int gfid,
														int qid, int send_rec, String text, int send,
														String datetime, int group, String msgid) {
		// The info is built from the plain text before encryption, and its section fields are
		// stored with the row.
		GFNotifyInfo notifyBean = ImServerApi.buildNotifyInfo(msgid,type,qid,text,0,datetime);
		// The stored notify column holds this encrypted form, which hasNotify and the type 317
		// update compare against.
		String sentence = ChatCipher.encrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), text);
		if(datetime.length()>19)
			datetime = datetime.substring(0,19);
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("logingfid", gfid);
		values.put("gfid", qid);
		values.put("weltetec", send_rec);
		values.put("notify", sentence);
		values.put("read", send);
		values.put("date", datetime);
		values.put("s_g", group);
		values.put("msg_id", msgid);
		values.put("to_cbc", 1);
		values.put("section_code", notifyBean.section_code);
		values.put("section_name", notifyBean.section_name);
		values.put("title_html", notifyBean.show_title);
		values.put("content_html", notifyBean.show_content);
		values.put("detail_url", FormatUtils.nullToEmpty(notifyBean.detail_url));
		values.put("apply_id", FormatUtils.nullToEmpty(notifyBean.getId()));
		int retu;

		// Inserts when the msgid is too short and not positive, or when no matching notification
		// exists; the && binds before ||.
		if(msgid.trim().length()<=1 && FormatUtils.parseLong(msgid)<=0 || !hasNotify(qid,type,msgid,sentence)){
			DatabaseManager2.insertOrReplace("im_notify", null, values);
			String SQL = "SELECT id from im_notify where logingfid = "+gfid+" and gfid ="+qid+" and msg_id='"+sqlText(msgid)+"' limit 1";
			int id  = FormatUtils.parseInt(DatabaseManager2.queryField(null,SQL,"id"));
			//好友申请只保留最新一条
			if(type==5){
				// For friend requests (type 5) only the newest row per sender and apply_id is
				// kept; older ones are deleted.
				DatabaseManager2.execSqlQuiet("delete from im_notify" +
						" where logingfid = "+gfid+" and gfid="+qid+" and type="+type+
						" and id<>"+id+" and apply_id="+notifyBean.getId());
			}
			retu = 	id;
		}else{
			// An existing notice is updated in place: type 317 is matched by its encrypted text,
			// all others by msg_id.
			String where = " logingfid = "+AppState.userId+" and gfid ="+qid+" and type="+type;
			if(type != 317){
				where += " and msg_id='"+sqlText(msgid)+"'";
			}else{
				where +=" and notify='"+sqlText(sentence)+"'";
			}
			DatabaseManager2.updateRows("im_notify", values, where, null);
			// -100 marks the update path, which makes the method return null.
			retu = -100;
		}
		// The badge is recounted after every save.
		refreshNoReadCount();
		return retu==-100?null:notifyBean;
	}

	/*** 删除json数据**/
	public synchronized static void deleteJsonData(int gfid, String jsonTag,
												   String getJson) {
		// Arguments follow the resource order: gfid, tag, getjson.
		DatabaseManager.execResSqlArgs(R.string.dbdelete_jsondb, gfid, jsonTag, getJson);
	}

	/**** 获取菜单字段**/
	public synchronized  static String getMenuData(String menuId, String field) {
		// The field name and menu id are formatted into the resource SQL; "" is returned when no
		// row matches.
		String sql = DateTimeUtils.getCurrentContext().getString(R.string.dbselect_menu_data_byid,field,menuId);
		return DatabaseManager.queryString(null, sql, field, "");
	}

	/***保存登陆用户**/
	public synchronized static void saveUserLogin(int logingfid, int weltetec, int third_type, String third_info,
												  String name, String password, String tx, String grqm, int sex, int lout, int ver,
												  String aesKey, String io_id, String io_key, int passed, String phoneCode, String phone) {
		// Accounts with id 0 or account 0 are ignored.
		if (weltetec == 0 || logingfid == 0)
			return;

		DateTimeUtils.getCurrentContext();
		String date = DateTimeUtils.getNowTime();

		// Name and signature are escaped once here, before either the update or the insert uses
		// them.
		name = ChatCipher.escape(name);
		grqm = ChatCipher.escape(grqm);

		// An existing account row is updated with the current time as its date.
		if(hasUserLogin(logingfid)){
			updateUserLogin(logingfid, weltetec, third_type,	third_info, name, password, tx, grqm, sex, lout, ver, date, aesKey, io_id, io_key, passed, phoneCode, phone);
		}else{
			// New rows start with logintype 1, jy 0, zd 1, ls 0 and an empty chat background;
			// password, third-party info and phone are stored Base64-encoded.
			StringBuffer sql = new StringBuffer("insert into userlogin('gfid','weltetec','third_type','third_info',");
			sql.append("'name','password','aesKey','tx','logintype','jy','zd','ls','chat_bg',")
					.append("'lout','ver','date','grqm','sex',")
					.append("'io_id','io_key','passed','phone_code','phone') values(")
					.append(logingfid).append(",").append(weltetec).append(",").append(third_type).append(",'")
					.append(Base64Codec.encode(third_info))
					.append("','").append(name).append("','")
					.append(Base64Codec.encode(password)).append("','")
					.append(sqlText(aesKey))
					.append("','").append(sqlText(tx)).append("',1,0,1,0,'',")
					.append(lout).append(",").append(ver).append(",'")
					.append(date)
					.append("','").append(grqm).append("',").append(sex).append(",'")
					.append(sqlText(io_id)).append("','").append(sqlText(io_key)).append("',").append(passed)
					.append(",'").append(sqlText(phoneCode)).append("','").append(Base64Codec.encode(phone)+"')");
			DatabaseManager2.execSql(sql.toString());
		}
	}

	/***批量标记消息已删除**/
	public synchronized static void deleteChatByType(String ids, int stype, int crowid) {
		// Picks the target column for the chat kind in the same way as getChatColumn.
		String column = "cgfid";
		if(stype==5)
			column="club_id";
		else if(stype==1)
			column="crowd_id";
		// ids is a comma-separated list; only rows of this user, kind and target are flagged
		// deleted.
		String sql = "update gfchat set 'is_delete' = 1 "
				+ " where id in("+ids+") and zgfid = " + AppState.userId + " and s_g = "+stype+" and "+column+" = "+crowid;
		DatabaseManager2.execSqlQuiet(sql);
	}

	/***按名称搜索群**/
	public synchronized static ArrayList searchCrowds(Context context, int gfId, String name) {
		// Searches joined groups by name, with quotes doubled and LIKE wildcards kept. Results are
		// ordered by group id and, unlike getCrowdsByType, get no initial letter.
		ArrayList<Crowd_List> list = new ArrayList<Crowd_List>();
		String condition = " where isMember=1 and logingfid = "+gfId
				+" and crowd_name like '%"+sqlText(name)+"%'"+" order by crowd_id";

		ArrayList<HashMap> results = DatabaseManager2.queryRows(context,"select * from crowd" + condition);
		for (HashMap item : results) {

			Crowd_List crowd = new Crowd_List();
			crowd.setId(FormatUtils.parseInt((String) item.get("crowd_id")));
			crowd.setNumber((String) item.get("number"));
			crowd.setName((String) item.get("crowd_name"));
			crowd.setBASE_IMG((String) item.get("BASE_IMG"));
			crowd.setBASE_MARK((String) item.get("BASE_MARK"));
			crowd.setBASE_INTRO((String) item.get("BASE_INTRO"));
			crowd.setBASE_CREATE_GFID(FormatUtils.parseInt((String) item.get("BASE_CREATE_GFID")));
			crowd.setBASE_NNT(FormatUtils.parseInt((String) item.get("BASE_NNT")));
			crowd.setuDate((String) item.get("uDate"));
			crowd.setNum(FormatUtils.parseInt((String) item.get("num")));
			crowd.setVer(FormatUtils.parseInt((String) item.get("ver")));
			list.add(crowd);
		}
		return list;
	}
}

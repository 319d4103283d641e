package cn.pelranor.zsyl.qmdd.friend.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import app.contacts.UserInfoLauncher;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.xq.bean.CareerMsgInfo;
import cn.pelranor.zsyl.qmdd.xq.bean.XqApproveInfo;
import cn.pelranor.zsyl.qmdd.xq.bean.XqCommentInfo;
import cn.pelranor.zsyl.qmdd.xq.bean.XqInfo;

import java.util.ArrayList;

/**
 * Local store of moods (GFQMDD.db, tables xq, xq_pic, xq_approve, xq_comment, xq_msg and
 * xq_msg_num, created from R.string.dbcreate_xq*). Rows of the mood feed have xq_photo 0; the
 * published list of a user (store_gfid) has xq_photo 1. Rows belong to the signed-in user
 * (login_gfid). The unread counters of xq_msg_num are mirrored in UserInfoLauncher for the badges:
 * new moods in unreadGroupInvites, new notices in unreadFriendRequests.
 */
public abstract class XqDatabase {

	private interface Reader<T> {
		T read(Cursor c);
	}

	private static <T> ArrayList<T> query(String sql, Reader<T> reader, Object... args) {
		ArrayList<T> list = new ArrayList<>();
		DatabaseManager manager = DatabaseManager.getInstance(QmddApplication.context);
		SQLiteDatabase db = manager == null ? null : manager.openWritable();
		if (db == null) {
			return list;
		}
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = String.valueOf(args[i]);
		}
		Cursor c = null;
		try {
			c = db.rawQuery(sql, values);
			while (c.moveToNext()) {
				list.add(reader.read(c));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			manager.release();
		}
		return list;
	}

	private static int delete(String table, String where, Object... args) {
		DatabaseManager manager = DatabaseManager.getInstance(QmddApplication.context);
		SQLiteDatabase db = manager == null ? null : manager.openWritable();
		if (db == null) {
			return 0;
		}
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = String.valueOf(args[i]);
		}
		try {
			return db.delete(table, where, values);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			manager.release();
		}
	}

	private static void exec(String sql, Object... args) {
		DatabaseManager manager = DatabaseManager.getInstance(QmddApplication.context);
		SQLiteDatabase db = manager == null ? null : manager.openWritable();
		if (db == null) {
			return;
		}
		try {
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			manager.release();
		}
	}

	private static String text(Cursor c, String column) {
		String value = c.getString(c.getColumnIndexOrThrow(column));
		return value == null ? "" : value;
	}

	private static int number(Cursor c, String column) {
		return c.getInt(c.getColumnIndexOrThrow(column));
	}

	private static final Reader<XqInfo> MOOD = new Reader<XqInfo>() {
		@Override
		public XqInfo read(Cursor c) {
			XqInfo xq = new XqInfo();
			xq.setF_xqid(number(c, "f_xqid"));
			xq.setF_gfid(number(c, "f_gfid"));
			xq.setF_nich(text(c, "f_nich"));
			xq.setF_icon(text(c, "f_icon"));
			xq.setF_time(text(c, "f_time"));
			xq.setContent(text(c, "content"));
			xq.setF_addr(text(c, "f_addr"));
			xq.setWeb_title(text(c, "web_title"));
			xq.setWeb_content(text(c, "f_web_content"));
			xq.setWeb_url(text(c, "web_url"));
			xq.setWeb_img(text(c, "web_img"));
			xq.setPubType(number(c, "pub_type"));
			xq.setIf_remind(number(c, "if_remind"));
			return xq;
		}
	};

	/** Adds pictures, approvals, comments and the signed-in user's approval state. */
	private static XqInfo fill(XqInfo xq) {
		int xqId = xq.getF_xqid();
		xq.getPics().clear();
		xq.getPics().addAll(query("select pic from xq_pic where f_xqid=? order by sort", new Reader<String>() {
			@Override
			public String read(Cursor c) {
				return text(c, "pic");
			}
		}, xqId));
		xq.getApproves().clear();
		xq.getApproves().addAll(query("select gfid,nich from xq_approve where f_xqid=? and type=1 and login_gfid=? order by id",
				new Reader<XqApproveInfo>() {
					@Override
					public XqApproveInfo read(Cursor c) {
						XqApproveInfo approve = new XqApproveInfo();
						approve.setGfid(number(c, "gfid"));
						approve.setNich(text(c, "nich"));
						return approve;
					}
				}, xqId, AppState.userId));
		xq.getComments().clear();
		xq.getComments().addAll(query("select * from xq_comment where f_xqid=? and login_gfid=? order by id", COMMENT, xqId, AppState.userId));
		xq.setApproved(getApproveType(xqId, AppState.userId));
		// The likers' names, joined and each in blue, as the feed row's like line shows them.
		StringBuilder names = new StringBuilder();
		for (XqApproveInfo approve : xq.getApproves()) {
			names.append(names.length() > 0 ? "、" : "").append(approve.getNich());
		}
		xq.approve_str = names.length() > 0 ? new SpannableString(names) : null;
		int start = 0;
		for (XqApproveInfo approve : xq.getApproves()) {
			xq.approve_str.setSpan(new ForegroundColorSpan(QmddApplication.context.getResources().getColor(R.color.blue_428dde)),
					start, start + approve.getNich().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start += approve.getNich().length() + 1;
		}
		return xq;
	}

	private static final Reader<XqCommentInfo> COMMENT = new Reader<XqCommentInfo>() {
		@Override
		public XqCommentInfo read(Cursor c) {
			XqCommentInfo comment = new XqCommentInfo();
			comment.setC_gfid(number(c, "c_gfid"));
			comment.setC_nich(text(c, "c_nich"));
			comment.setC_icon(text(c, "c_icon"));
			comment.setT_gfid(number(c, "t_gfid"));
			comment.setT_nich(text(c, "t_nich"));
			comment.setReply_id(number(c, "reply_id"));
			comment.setComment(text(c, "comment"));
			comment.setTime(text(c, "time"));
			return comment;
		}
	};

	private static long storeMood(XqInfo xq, int xqPhoto, int storeGfid) {
		ContentValues cv = new ContentValues();
		cv.put("login_gfid", AppState.userId);
		cv.put("xq_photo", xqPhoto);
		cv.put("store_gfid", storeGfid);
		cv.put("f_xqid", xq.getF_xqid());
		cv.put("f_gfid", xq.getF_gfid());
		cv.put("f_nich", xq.getF_nich());
		cv.put("f_icon", xq.getF_icon());
		cv.put("f_time", xq.getF_time());
		cv.put("content", xq.getContent());
		cv.put("f_addr", xq.getF_addr());
		cv.put("web_title", xq.getWeb_title());
		cv.put("f_web_content", xq.getWeb_content());
		cv.put("web_url", xq.getWeb_url());
		cv.put("web_img", xq.getWeb_img());
		cv.put("pub_type", xq.getPubType());
		cv.put("if_remind", xq.getIf_remind());
		long row = DatabaseManager.replaceRow("xq", null, cv);
		delete("xq_pic", "f_xqid=?", xq.getF_xqid());
		for (int i = 0; i < xq.getPics().size(); i++) {
			ContentValues pic = new ContentValues();
			pic.put("f_xqid", xq.getF_xqid());
			pic.put("pic", xq.getPics().get(i));
			pic.put("sort", i);
			DatabaseManager.insertRow("xq_pic", pic);
		}
		return row;
	}

	/** Stores a mood of the feed of the signed-in user gfid. */
	public static void saveMood(Context context, XqInfo xq, int gfid) {
		storeMood(xq, 0, gfid);
	}

	/** Stores a mood of the published list of storeGfid, with its approvals and comments. */
	public static void savePublished(Context context, XqInfo xq, int storeGfid) {
		storeMood(xq, 1, storeGfid);
		for (XqApproveInfo approve : xq.getApproves()) {
			saveApprove(xq.getF_xqid(), approve.getGfid(), 1, approve.getNich());
		}
		clearComments(xq.getF_xqid());
		for (XqCommentInfo comment : xq.getComments()) {
			saveComment(xq.getF_xqid(), comment);
		}
	}

	public static void clearPublished(Context context, int storeGfid) {
		delete("xq", "login_gfid=? and xq_photo=1 and store_gfid=?", AppState.userId, storeGfid);
	}

	public static void clearMoods(Context context, int gfid) {
		delete("xq", "login_gfid=? and xq_photo=0", gfid);
	}

	/** The feed, newest first: count rows from start, or with newerThan > 0 only newer moods. */
	public static ArrayList<XqInfo> getXqList(Context context, int gfid, int start, int count, int newerThan) {
		ArrayList<XqInfo> list = query("select * from xq where login_gfid=? and xq_photo=0 and f_xqid>? order by f_xqid desc limit ? offset ?",
				MOOD, gfid, newerThan, count, start);
		for (XqInfo xq : list) {
			fill(xq);
		}
		return list;
	}

	/** The published list of storeGfid, newest first. */
	public static ArrayList<XqInfo> queryMoods(Context context, int storeGfid, int start, int count) {
		ArrayList<XqInfo> list = query("select * from xq where login_gfid=? and xq_photo=1 and store_gfid=? order by f_xqid desc limit ? offset ?",
				MOOD, AppState.userId, storeGfid, count, start);
		for (XqInfo xq : list) {
			fill(xq);
		}
		return list;
	}

	/** One mood with its pictures, approvals and comments, or null when it is not stored. */
	public static XqInfo getXqInfo(Context context, int xqId) {
		ArrayList<XqInfo> list = query("select * from xq where login_gfid=? and f_xqid=? order by xq_photo limit 1", MOOD, AppState.userId, xqId);
		return list.isEmpty() ? null : fill(list.get(0));
	}

	public static void deleteMood(int xqId) {
		delete("xq", "f_xqid=?", xqId);
		delete("xq_pic", "f_xqid=?", xqId);
		delete("xq_approve", "f_xqid=?", xqId);
		delete("xq_comment", "f_xqid=?", xqId);
	}

	public static void deleteUserMood(int xqId, int gfid) {
		if (delete("xq", "f_xqid=? and f_gfid=?", xqId, gfid) > 0) {
			deleteMood(xqId);
		}
	}

	/** Removes the feed moods of a former friend and returns their ids joined by commas. */
	public static String deleteXqByFriend(int gfid) {
		ArrayList<Integer> ids = query("select f_xqid from xq where login_gfid=? and xq_photo=0 and f_gfid=?", new Reader<Integer>() {
			@Override
			public Integer read(Cursor c) {
				return number(c, "f_xqid");
			}
		}, AppState.userId, gfid);
		StringBuilder joined = new StringBuilder();
		for (Integer id : ids) {
			deleteMood(id);
			if (joined.length() > 0) {
				joined.append(",");
			}
			joined.append(id);
		}
		return joined.toString();
	}

	public static void markUpdated(int xqId) {
		ContentValues cv = new ContentValues();
		cv.put("is_update", 1);
		DatabaseManager.updateRows("xq", cv, "f_xqid=? and login_gfid=?", new String[]{String.valueOf(xqId), String.valueOf(AppState.userId)});
	}

	/** type 1 likes, 0 records a user who does not (any more). */
	public static void saveApprove(int xqId, int gfid, int type, String nich) {
		ContentValues cv = new ContentValues();
		cv.put("login_gfid", AppState.userId);
		cv.put("f_xqid", xqId);
		cv.put("gfid", gfid);
		cv.put("type", type);
		cv.put("nich", nich);
		DatabaseManager.replaceRow("xq_approve", null, cv);
	}

	public static void deleteApprove(int xqId, int gfid) {
		delete("xq_approve", "f_xqid=? and gfid=?", xqId, gfid);
	}

	/** The approval type that gfid gave the mood, 0 when none is stored. */
	public static int getApproveType(int xqId, int gfid) {
		ArrayList<Integer> types = query("select type from xq_approve where f_xqid=? and gfid=? and login_gfid=?", new Reader<Integer>() {
			@Override
			public Integer read(Cursor c) {
				return number(c, "type");
			}
		}, xqId, gfid, AppState.userId);
		return types.isEmpty() ? 0 : types.get(0);
	}

	/** The comment id is kept in c_gfid, as MoodApi fills it. */
	public static void saveComment(int xqId, XqCommentInfo comment) {
		ContentValues cv = new ContentValues();
		cv.put("login_gfid", AppState.userId);
		cv.put("f_xqid", xqId);
		cv.put("c_gfid", comment.getC_gfid());
		cv.put("c_nich", comment.getC_nich());
		cv.put("c_icon", comment.getC_icon());
		cv.put("t_gfid", comment.getT_gfid());
		cv.put("t_nich", comment.getT_nich());
		cv.put("reply_id", comment.getReply_id());
		cv.put("comment", comment.getComment());
		cv.put("time", comment.getTime());
		DatabaseManager.replaceRow("xq_comment", null, cv);
	}

	public static void clearComments(int xqId) {
		delete("xq_comment", "f_xqid=? and login_gfid=?", xqId, AppState.userId);
	}

	public static void deleteComment(String commentId) {
		delete("xq_comment", "c_gfid=?", commentId);
	}

	/** The comment with this id, or null. */
	public static XqCommentInfo getXqComment(Context context, int commentId) {
		ArrayList<XqCommentInfo> list = query("select * from xq_comment where c_gfid=? and login_gfid=?", COMMENT, commentId, AppState.userId);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Stores a mood notice (like, comment, reply, reminder). Returns its row id, 0 when the same
	 * notice is already stored and -1 when it could not be stored.
	 */
	public static long insertMessage(CareerMsgInfo info) {
		if (!query("select id from xq_msg where login_gfid=? and type=? and xq_id=? and type_id=?", new Reader<Integer>() {
			@Override
			public Integer read(Cursor c) {
				return number(c, "id");
			}
		}, AppState.userId, info.type, info.xq_id, String.valueOf(info.type_id)).isEmpty()) {
			return 0;
		}
		ContentValues cv = new ContentValues();
		cv.put("login_gfid", AppState.userId);
		cv.put("type", info.type);
		cv.put("type_id", String.valueOf(info.type_id));
		cv.put("xq_id", info.xq_id);
		cv.put("f_gfid", info.f_gfid);
		cv.put("gf_name", info.gf_name);
		cv.put("gf_icon", info.gf_icon);
		cv.put("ttime", info.ttime);
		cv.put("media_url", info.media_url);
		cv.put("content", info.content);
		cv.put("comment_content", info.comment_content);
		cv.put("reply_content", info.reply_content);
		cv.put("comment_id", info.comment_id);
		cv.put("comment_gfid", info.comment_gfid);
		cv.put("comment_gf_name", info.comment_gf_name);
		cv.put("web_link", info.web_link);
		cv.put("pub_type", info.pubType);
		cv.put("del", info.del);
		cv.put("only_show", info.only_show);
		cv.put("state", 0);
		return DatabaseManager.insertRow("xq_msg", cv);
	}

	public static int getMsgCount() {
		ArrayList<Integer> counts = query("select count(*) as count from xq_msg where login_gfid=?", new Reader<Integer>() {
			@Override
			public Integer read(Cursor c) {
				return number(c, "count");
			}
		}, AppState.userId);
		return counts.isEmpty() ? 0 : counts.get(0);
	}

	/** Mood notices, newest first. */
	public static ArrayList<CareerMsgInfo> queryMsgs(int start, int count) {
		return query("select * from xq_msg where login_gfid=? order by id desc limit ? offset ?", new Reader<CareerMsgInfo>() {
			@Override
			public CareerMsgInfo read(Cursor c) {
				CareerMsgInfo info = new CareerMsgInfo();
				info.type = number(c, "type");
				info.type_id = text(c, "type_id");
				info.xq_id = number(c, "xq_id");
				info.f_gfid = number(c, "f_gfid");
				info.gf_name = text(c, "gf_name");
				info.gf_icon = text(c, "gf_icon");
				info.ttime = text(c, "ttime");
				info.media_url = text(c, "media_url");
				info.content = text(c, "content");
				info.comment_content = text(c, "comment_content");
				info.reply_content = text(c, "reply_content");
				info.comment_id = text(c, "comment_id");
				info.comment_gfid = text(c, "comment_gfid");
				info.comment_gf_name = text(c, "comment_gf_name");
				info.web_link = text(c, "web_link");
				info.pubType = number(c, "pub_type");
				info.del = number(c, "del");
				info.only_show = number(c, "only_show");
				return info;
			}
		}, AppState.userId, count, start);
	}

	/** Moves the notices in state from to state to (0 unread, 1 read). */
	public static void updateMsgState(int from, int to) {
		ContentValues cv = new ContentValues();
		cv.put("state", to);
		DatabaseManager.updateRows("xq_msg", cv, "login_gfid=? and state=?", new String[]{String.valueOf(AppState.userId), String.valueOf(from)});
	}

	/** Adds to the unread counters: new moods and new notices. */
	public static void addUnreadCount(int moods, int notices) {
		exec("insert or ignore into xq_msg_num(login_gfid,p_num,c_num) values(?,0,0)", AppState.userId);
		exec("update xq_msg_num set p_num=p_num+?,c_num=c_num+? where login_gfid=?", moods, notices, AppState.userId);
		UserInfoLauncher.unreadGroupInvites += moods;
		UserInfoLauncher.unreadFriendRequests += notices;
	}

	/** Clears the counters whose flag is 1. */
	public static void clearMsgNum(int moods, int notices) {
		ContentValues cv = new ContentValues();
		if (moods == 1) {
			cv.put("p_num", 0);
			UserInfoLauncher.unreadGroupInvites = 0;
		}
		if (notices == 1) {
			cv.put("c_num", 0);
			UserInfoLauncher.unreadFriendRequests = 0;
		}
		if (cv.size() > 0) {
			DatabaseManager.updateRows("xq_msg_num", cv, "login_gfid=?", new String[]{String.valueOf(AppState.userId)});
		}
	}
}

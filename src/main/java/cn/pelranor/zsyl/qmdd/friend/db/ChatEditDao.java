/*
 * Keeps one chat draft per combination of logingfid, s_g and gfid in the chat_edit table, saving
 * it in encoded form with the current time and reading it back as stored. saveEdit checks for a
 * row with the same where clause it later uses for the update, so the lookup and the update target
 * the same combination.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import app.text.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ChatEditDao
{
	/**
	 * 保存编辑
	 */
	public static synchronized void saveEdit(int logingfid, int s_g, int gfid, String edit)
	{
		String where = " where logingfid = " + logingfid + " and s_g = " + s_g + " and gfid=" + gfid;
		String sql = "SELECT edit_str from chat_edit " + where;
		ArrayList<HashMap<String, Object>> list = DatabaseManager2.queryRows(null, sql);
		// The draft is stored in ChatCipher-encoded form, and getEdit returns that stored text
		// without decoding it.
		String edits = ChatCipher.encode(edit);
		StringBuffer buffer = new StringBuffer();
		// Any matching row leads to the update branch, and the update rewrites every row the where
		// clause matches.
		if (list.size() == 0)
		{
			// 没有则增加
			buffer.append("insert into chat_edit('logingfid','s_g','gfid','edit_str','date') values(");
			buffer.append(AppState.userId);
			buffer.append(",");
			buffer.append(s_g);
			buffer.append(",");
			buffer.append(gfid);
			buffer.append(",'");
			buffer.append(edits);
			buffer.append("','");
			buffer.append(DateTimeUtils.getNowTime());
			buffer.append("')");
		}
		else
		{
			buffer.append("update chat_edit set 'edit_str' = '");
			buffer.append(edits);
			buffer.append("','date'='");
			buffer.append(DateTimeUtils.getNowTime());
			buffer.append("' ");
			buffer.append(where);
		}
		DatabaseManager2.execSql(buffer.toString());
	}

	/**
	 * 获取一个聊天编辑
	 */
	public static synchronized String getEdit(int logingfid, int s_g, int gfid)
	{
		String edit = "";
		// A logingfid or gfid of zero or below skips the query and returns the empty string, as
		// does a missing row.
		if (logingfid > 0 && gfid > 0)
		{
			String sql = "SELECT edit_str from chat_edit where logingfid = " + logingfid + " and s_g = " + s_g + " and gfid=" + gfid;
			ArrayList<HashMap<String, Object>> list = DatabaseManager2.queryRows(null, sql);
			if (list.size() > 0)
			{
				edit = FormatUtils.nullToEmpty((String) list.get(0).get("edit_str"));
			}
		}
		return edit;

	}
}

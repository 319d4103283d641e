/*
 * Stores and reads AI chat conversations through DatabaseManager2, building each SQL statement
 * from a string resource formatted with arguments. A ChatSession's type field holds the database
 * id of its conversation row. loadAiList builds sessions from the list table, and loadAiData fills
 * one session's messages from the data table. insertAiData first creates the list row when type is
 * 0, then inserts the message. Each message is a MenuEntry whose fields hold columns: count is the
 * row id, tag the role, subtitle the content, summary respon_str, iconUrl content_audio and
 * labelResId the date. Every public method is static synchronized, so calls run one at a time.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import android.content.Context;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import model.ChatSession;
import model.MenuEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class AiChatDao {
   /**
    * Adds rows to session.messages without clearing it first, so calling this twice on the same
    * session repeats every message. The query is keyed by session.type, the conversation's row id.
    */
   public static synchronized void loadAiData(ChatSession session) {
      StringBuffer sb = new StringBuffer();
      sb.append(DateTimeUtils.getCurrentContext().getString(R.string.dbselect_ai_data, session.type));
      ArrayList list = DatabaseManager2.queryRows((Context)null, sb.toString());
      if (list.size() > 0) {
         Iterator it = list.iterator();

         while(it.hasNext()) {
            HashMap item = (HashMap)it.next();
            MenuEntry entry = new MenuEntry();
            entry.count = FormatUtils.parseInt((String)item.get("id"));
            entry.tag = (String)item.get("role");
            entry.subtitle = (String)item.get("content");
            // Content stored as the literal text "null" is shown as an empty string.
            entry.subtitle = entry.subtitle.equals("null") ? "" : entry.subtitle;
            entry.summary = (String)item.get("respon_str");
            entry.iconUrl = FormatUtils.nullToEmpty((String)item.get("content_audio"));
            entry.checked = false;
            entry.labelResId = FormatUtils.nullToEmpty((String)item.get("date"));
            // enabled marks messages written under the session's own role, and insertAiData later
            // uses it to pick the insert template.
            entry.enabled = entry.tag.equals(session.role);
            // Only entries with another role have a date of literal "null" cleared. Entries with
            // the session's role keep it as stored.
            if (!entry.enabled && entry.labelResId.equals("null")) {
               entry.labelResId = "";
            }

            session.messages.add(entry);
         }
      }

   }

   /**
    * Returns the new message's row id, which is also written into entry.count. Returns 0 when a
    * read-back query finds no row. A session with type 0 has no list row yet, so one is created
    * first.
    */
   public static synchronized int insertAiData(ChatSession session, MenuEntry entry) {
      int res = 0;
      int resId;
      if (session.type == 0) {
         StringBuffer list = new StringBuffer();
         list.append(DateTimeUtils.getCurrentContext().getString(R.string.dbinsert_ai_list, AppState.userId, sqlEscape(session.name), session.sessionId, session.role, session.timeSource));
         DatabaseManager2.execSql(list.toString());
         // Reads back the id of the list row just created for the current user and stores it in
         // session.type, so this message and later ones link to it. With no row, the method
         // returns 0 and the message is not inserted.
         ArrayList list1 = DatabaseManager2.queryRows((Context)null, DateTimeUtils.getCurrentContext().getString(R.string.dbinsert_ai_list_get, AppState.userId));
         if (list1.size() <= 0) {
            return res;
         }

         session.type = FormatUtils.parseInt((String)((HashMap)list1.get(0)).get("id"));
      }

      StringBuffer sb = new StringBuffer();
      resId = entry.enabled ? R.string.dbinsert_ai_data_user : R.string.dbinsert_ai_data;
      // Text values pass through sqlEscape because the templates embed them inside quoted SQL
      // literals.
      sb.append(DateTimeUtils.getCurrentContext().getString(resId, session.type, sqlEscape(entry.tag), sqlEscape(FormatUtils.nullToEmpty(entry.subtitle)), sqlEscape(entry.labelResId), entry.position, sqlEscape(FormatUtils.nullToEmpty(entry.summary)), sqlEscape(FormatUtils.nullToEmpty(entry.iconUrl))));
      DatabaseManager2.execSql(sb.toString());
      // The new message id is found by querying with session.type after the insert, not returned
      // by the insert itself.
      ArrayList list3 = DatabaseManager2.queryRows((Context)null, DateTimeUtils.getCurrentContext().getString(R.string.dbinsert_ai_data_id, session.type));
      if (list3.size() > 0) {
         res = entry.count = FormatUtils.parseInt((String)((HashMap)list3.get(0)).get("id"));
      }

      return res;
   }

   /**
    * Doubles each single quote so the value can sit inside a quoted SQL literal, for example it's
    * becomes it''s. A null value is returned unchanged.
    */
   private static String sqlEscape(String s) {
      return s == null ? null : s.replace("'", "''");
   }

   /**
    * Removes the conversation row and then its messages, both keyed by the same chatId.
    */
   public static synchronized void deleteAi(int chatId) {
      DatabaseManager2.execSqlResQuiet(R.string.dbdelete_ai, chatId);
      DatabaseManager2.execSqlResQuiet(R.string.dbdelete_ai_data, chatId);
   }

   /**
    * Overwrites the row whose id is entry.count, so the entry must have been inserted or loaded
    * first.
    */
   public static synchronized void updateAiData(MenuEntry entry) {
      DatabaseManager2.execSqlRes(R.string.dbupdate_ai_data_respon, sqlEscape(entry.labelResId), sqlEscape(entry.tag), sqlEscape(FormatUtils.nullToEmpty(entry.subtitle)), sqlEscape(FormatUtils.nullToEmpty(entry.summary)), sqlEscape(FormatUtils.nullToEmpty(entry.iconUrl)), entry.count);
   }

   /**
    * deleteUser selects which of two reset statements runs. Both take the conversation type and
    * todayId.
    */
   public static synchronized void resetAiData(int type, int todayId, boolean deleteUser) {
      DatabaseManager2.execSqlResQuiet(deleteUser ? R.string.dbdelete_ai_data_reset_user : R.string.dbdelete_ai_data_reset, type, todayId);
   }

   public static synchronized void deleteAiData(int type, String ids) {
      // ids is substituted into the template as given, without sqlEscape.
      DatabaseManager2.execSqlResQuiet(R.string.dbdelete_ai_data_del, type, ids);
   }

   /**
    * Returns one ChatSession per conversation row of the current AppState.userId, or an empty list
    * when there are none. Each session's type is its row id, which loadAiData and insertAiData
    * expect.
    */
   public static synchronized ArrayList loadAiList() {
      ArrayList list = new ArrayList();
      StringBuffer sb = new StringBuffer();
      sb.append(DateTimeUtils.getCurrentContext().getString(R.string.dbselect_ai_list, AppState.userId));
      ArrayList dbInfos = DatabaseManager2.queryRows((Context)null, sb.toString());
      if (dbInfos.size() > 0) {
         Iterator it = dbInfos.iterator();

         while(it.hasNext()) {
            HashMap dbInfo = (HashMap)it.next();
            ChatSession session = new ChatSession();
            session.type = FormatUtils.parseInt((String)dbInfo.get("id"));
            session.sessionId = (String)dbInfo.get("model");
            session.timeSource = (String)dbInfo.get("ldate");
            session.name = (String)dbInfo.get("ask");
            session.role = (String)dbInfo.get("role_c");
            list.add(session);
         }
      }

      return list;
   }
}

/*
 * Reads and writes rows of the local friend table, keyed by the logged-in user id (logingfid) and
 * the other party's gfid, and keeps the in-memory caches in AppState in step with it. The fr
 * column decides which cache a row lands in. getFriendList and reloadFriendCache load rows with fr
 * 1 or 2 into queueSparse and pageRecord, and loadPendingFriends puts fr 0 rows into entrySparse.
 * Methods that write change the table first, then patch the cached FriendListInfo or ask
 * FriendListView and ChatActivity to refresh. Every statement is built by string concatenation.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import android.content.Context;
import app.text.FormatUtils;
import android.util.SparseArray;

import cn.pelranor.zsyl.qmdd.activity.TabBar;
import app.contacts.FriendListInfoComparator;
import app.contacts.FriendListView;
import app.pinyin.PinyinConverter;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendBean;
import cn.pelranor.zsyl.qmdd.sj.bean.FriendListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 好友数据库操作集合。
 * 所有公开方法统一以 synchronized 保证线程安全。
 */
public abstract class FriendDb {
    /**
     * 修改好友状态，并把该好友从好友缓存移到非好友缓存
     */
    public static synchronized void applyFriendState(int GFID, boolean isFriend, boolean clearChat) {
        // The row's fr becomes 0 when isFriend is true and 2 when it is false. The chat is cleared
        // and the list refreshed only when execSql returns 1.
        if (DatabaseManager2.execSql("update friend set 'fr' = " + (isFriend ? 0 : 2) + " where logingfid =" + AppState.userId + " and gfid = " + GFID) == 1) {
            if (isFriend && clearChat) {
                // Chat history is removed only in the isFriend case, and only when the caller asks
                // for it with clearChat.
                ChatDao.deleteFriendChat(GFID, 2);
            }
            FriendListView.refreshIfActive();
        }
        // The cache move runs whatever execSql returned. The entry is copied from queueSparse to
        // entrySparse, which stores null if it was never cached. It is then removed from
        // queueSparse and passed to removePageId, and the unread count is recomputed last so it
        // sees the new state.
        AppState.entrySparse.put(GFID, AppState.queueSparse.get(GFID));
        AppState.queueSparse.remove(GFID);
        AppState.removePageId(GFID);
        ChatDao.refreshNoReadCount();
    }


    /**
     * 将未出现在给定列表中的好友标记为非好友。
     */
    public static synchronized void clearFriendFlagsExcept(String keepIdsWithPrefix) {
        // The argument is spliced verbatim into the NOT IN list, so it must already be a
        // comma-separated list that SQLite accepts. Every other row of the current user gets fr 0,
        // the value loadPendingFriends reads into entrySparse.
        DatabaseManager2.execSql("update friend set 'fr' = 0 where logingfid =" + AppState.userId + " and gfid not in(" + keepIdsWithPrefix + ")");
    }


    /**
     * 查询对方的aeskey
     */
    public static synchronized String getAesKey(int gfid) {
        // Filters by the current user and gfid, and passes an empty string as the default value to
        // queryFieldOrDefault.
        return DatabaseManager2.queryFieldOrDefault(null, "SELECT aesKey from friend where " + "logingfid = " + AppState.userId + " and gfid=" + gfid, "aesKey", "");
    }

    /**
     * 查询好友信息
     */
    public static synchronized FriendListInfo getFriend(int gfid) {
        // The lookup ignores fr, so pending (fr 0) and fr 2 rows are returned too. When several
        // rows share the gfid, only the first one read is used.
        String sql="SELECT * from friend where " + "logingfid = " + AppState.userId + " and gfid=" + gfid;
        Context tableName = null;
        ArrayList<HashMap<String, String>> list = DatabaseManager2.queryRows(tableName, sql);
        FriendListInfo friend = null;
        // Returns null when no row matches.
        if (list.size() > 0) {
            HashMap<String, String> item = list.get(0);
            friend = new FriendListInfo();
            friend.setGF_ID(FormatUtils.parseInt(item.get("gfid")));
            friend.setGF_NAME(item.get("name"));
            friend.setGF_ACCOUNT(FormatUtils.parseInt(item.get("weltetec")));
            friend.setGRQM(item.get("gxqm"));
            friend.setTX(item.get("tx"));
            friend.setZT(FormatUtils.parseInt(item.get("zt")));
            friend.setGF_MEMO_NAME(item.get("bz"));

            // look_his and show_mine are public fields set directly. can_see, bz_phone and bz_info
            // are not read into the object here.
            friend.look_his=FormatUtils.parseInt(item.get("look_his"));
            friend.show_mine=FormatUtils.parseInt(item.get("show_mine"));
        }
        return friend;
    }

    /**
     * 查询好友头像地址
     */
    public static synchronized String getFriendTx(int gfid) {
        Context tableName = null;
        // Unlike the other lookups this query has no logingfid condition, so it matches the gfid
        // among rows stored for any logged-in user.
        return DatabaseManager2.queryFieldOrDefault(tableName, "SELECT tx from friend where gfid=" + gfid, "tx", "");
    }

    /**
     * Upserts a full friend record for the current user and marks it as fr 1. The existence check
     * counts rows of any fr value, so a pending fr 0 row is promoted by the update branch instead
     * of a second row being inserted.
     */
    public static synchronized void saveFriend(FriendListInfo friendInfo) {

        int ln = DatabaseManager2.countRows("friend", "logingfid = " + AppState.userId + " and gfid=" + friendInfo.getGF_ID(), "*");
        StringBuffer sqlbf = new StringBuffer();

        // Each text field is escaped before it is placed between single quotes in the statement.
        String name = ChatCipher.escapeQuotes(friendInfo.getGF_NAME());
        String bz = ChatCipher.escapeQuotes(friendInfo.getGF_MEMO_NAME());
        String bz_info = ChatCipher.escapeQuotes(friendInfo.gf_memo_info);
        String gxqm = ChatCipher.escapeQuotes(friendInfo.getGRQM());
        String tx = ChatCipher.escapeQuotes(friendInfo.getTX());
        String aesKey = ChatCipher.escapeQuotes(friendInfo.getAes_key());
        String bzPhone = ChatCipher.escapeQuotes(friendInfo.gf_memo_phone);

        if (ln == 0) {
            // The insert fills ver with the same getZT value as zt, sets num to 0 and fr to 1, and
            // stamps date with the current time. Here zt and logingfid are written as quoted
            // literals.
            sqlbf.append("insert into friend('gfid','weltetec','aesKey'," +
                    "'name','tx','bz','bz_phone','bz_info','gxqm','zt','logingfid','ver','date','num','fr'," +
                    "'look_his','show_mine','can_see')" +
                    " values(").append(friendInfo.getGF_ID()).
                    append(",").append(friendInfo.getGF_ACCOUNT()).
                    append(",'").append(aesKey).
                    append("','").append(name).
                    append("','").append(tx).
                    append("','").append(bz).
                    append("','").append(bzPhone).
                    append("','").append(bz_info).
                    append("','").append(gxqm).
                    append("','").append(friendInfo.getZT()).
                    append("','").append(AppState.userId).
                    append("','").append(friendInfo.getZT()).
                    append("','").append(DateTimeUtils.getNowTime()).
                    append("',").append(0).
                    append(",1,").append(friendInfo.look_his).
                    append(",").append(friendInfo.show_mine).
                    append(",").append(friendInfo.can_see).
                    append(")");

            DatabaseManager2.execSql(sqlbf.toString());

            // Only a newly inserted row triggers a list refresh; the update branch leaves the view
            // alone.
            FriendListView.refreshIfActive();
        } else {
            // The update forces fr back to 1 and rewrites every stored column except num, gfid and
            // logingfid.
            sqlbf.append("update friend set 'fr' = 1 ,'weltetec'=").append(friendInfo.getGF_ACCOUNT()).
                    append(",'aesKey'=").append("'").append(aesKey).append("'").
                    append(",'name'=").append("'").append(name).append("'").
                    append(",'tx'=").append("'").append(tx).append("'").
                    append(",'bz'=").append("'").append(bz).append("'").
                    append(",'bz_phone'=").append("'").append(bzPhone).append("'").
                    append(",'bz_info'=").append("'").append(bz_info).append("'").
                    append(",'gxqm'=").append("'").append(gxqm).append("'").
                    append(",'zt'=").append(friendInfo.getZT()).
                    append(",'ver'=").append(friendInfo.getZT()).
                    append(",'date'=").append("'").append(DateTimeUtils.getNowTime()).append("'").
                    append(",'look_his'=").append(friendInfo.look_his).
                    append(",'show_mine'=").append(friendInfo.show_mine).
                    append(",'can_see'=").append(friendInfo.can_see).
                    append(" where logingfid = ").append(AppState.userId).append(" and gfid=").append(friendInfo.getGF_ID());
            DatabaseManager2.execSql(sqlbf.toString());
        }
    }

    /**
     * 保存好友table（fr = 0）
     */
    public static synchronized void saveFriendFromSearch(int gfid, int gf_account, String name, String tx, String bz, String gxqm, int zt, int ver) {
        name = ChatCipher.escapeQuotes(name);
        bz = ChatCipher.escapeQuotes(bz);
        gxqm = ChatCipher.escapeQuotes(gxqm);
        tx = ChatCipher.escapeQuotes(tx);
        // The existence check counts only fr 0 rows. If this gfid is already stored with fr 1 or
        // 2, the insert adds a second, fr 0 row next to it. getFriendList skips repeated gfids and
        // the search queries group by gfid.
        int ln = DatabaseManager2.countRows("friend", "logingfid = " + AppState.userId + " and fr = 0 and gfid=" + gfid, "*");
        if (ln == 0) {
            DatabaseManager2.execSql("insert into friend('gfid','weltetec','name','tx','bz','gxqm','zt','logingfid','ver','date','num','fr')" + " values(" + gfid + "," + gf_account + ",'" + name + "','" + tx + "','" + bz + "','" + gxqm + "'," + zt + "," + AppState.userId + "," + ver + ",'" + DateTimeUtils.getNowTime() + "'," + 0 + ",0)");
        } else {
            // This update has no fr condition, so it sets fr 0 on every row of this user and gfid.
            DatabaseManager2.execSql("update friend set 'fr' = 0 ,'weltetec'=" + gf_account + ",'name'=" + "'" + name + "'" + ",'tx'=" + "'" + tx + "'" + ",'bz'=" + "'" + bz + "'" + ",'gxqm'=" + "'" + gxqm + "'" + ",'zt'=" + zt + ",'ver'=" + ver + ",'date'=" + "'" + DateTimeUtils.getNowTime() + "'" + " where logingfid = " + AppState.userId + " and gfid=" + gfid);
        }
    }

    public static synchronized boolean hasFriend(int friendId) {
        // Counts rows of any fr value, so pending and fr 2 entries also make this true. The alias
        // "count" names the column that is read back.
        int count = FormatUtils.parseInt(DatabaseManager2.queryField(null, "SELECT count(*) as count from friend where logingfid = " + AppState.userId + " and gfid=" + friendId, "count"));
        return count != 0;
    }

    public static synchronized boolean isFriendWithKey(int gfid) {
        // With no alias the result column is named count(gfid), which is the key read below. A
        // friend qualifies only with fr 1 and a non-empty aesKey.
        String sql = "SELECT count(gfid) from friend where logingfid = " + AppState.userId + " and gfid=" + gfid + " and fr=1 and length(aesKey)>0";
        ArrayList<HashMap<String, String>> list = DatabaseManager2.queryRows(null, sql);
        if (list.size() > 0) {
            int count = FormatUtils.parseInt(list.get(0).get("count(gfid)"));
            return count > 0;
        }
        return false;
    }

    /**
     * 更新好友昵称、头像和个性签名
     */
    public static synchronized void updateFriendInfo(int gfid, String name, String tx, String gxqm) {
        // The closing quote is deferred: each field appends "','col'='value" and the tail adds "'
        // where ...". With name "Li" and tx "a.png" the result is update friend set
        // 'date'='<now>','name'='Li','tx'='a.png' where ...
        String sql = "update friend set 'date'=" + "'" + DateTimeUtils.getNowTime();
        int ln = 0;
        // The cached FriendListInfo, if there is one, is patched in place along with the row, so
        // readers of queueSparse see the new values without a reload.
        FriendListInfo cached = (FriendListInfo) AppState.queueSparse.get(gfid);

        // Null or blank fields are skipped, so stored values are never overwritten with empty
        // text.
        if (name != null && name.trim().length() > 0) {
            sql += "','name'=" + "'" + ChatCipher.escapeQuotes(name);
            ln++;
            if (cached != null) cached.setGF_NAME(name);
        }
        if (tx != null && tx.trim().length() > 0) {
            sql += "','tx'=" + "'" + ChatCipher.escapeQuotes(tx);
            ln++;
            if (cached != null) cached.setTX(tx);
        }
        if (gxqm != null && gxqm.trim().length() > 0) {
            sql += "','gxqm'='" + ChatCipher.escapeQuotes(gxqm);
            ln++;
            if (cached != null) cached.setGRQM(gxqm);
        }
        // When no field was usable, nothing is written and no refresh or handler message is sent.
        if (ln == 0) return;

        DatabaseManager2.execSql(sql + "' where logingfid = " + AppState.userId + " and gfid=" + gfid);
        TabBar.toInforChange(1);
        FriendListView.refreshIfActive();
        // Handler message 19 follows an avatar change and 20 a name change. Both are sent only
        // when getonView(0, gfid) is true.
        if (ChatActivity.getonView(0, gfid)) {
            if (tx != null && tx.length() > 0) {
                ChatActivity.sendHandler( 19);
            }
            if (name != null && name.length() > 0) {
                ChatActivity.sendHandler( 20);
            }
        }

        if (tx != null && tx.trim().length() > 0) {
            // A new avatar is also copied to every crowd_member row for this gfid, with no crowd
            // or login filter, before getonView(2, gfid) is checked.
            DatabaseManager2.execSql("update crowd_member set 'MEMBER_ICON' = '" + ChatCipher.escapeQuotes(tx) + "' where  member_gfid = " + gfid);
            if (ChatActivity.getonView(2, gfid)) {
                ChatActivity.sendHandler( 19);
            }
        }
    }

    /**
     * Loads the current user's fr 1 and fr 2 rows, excluding the user's own row, and replaces
     * AppState.queueSparse and pageRecord with what it read.
     */
    public static synchronized ArrayList<FriendListInfo> getFriendList() {
        ArrayList<FriendListInfo> friendList = new ArrayList<FriendListInfo>();
        // With userId 0 the caches are left untouched and an empty list is returned.
        if (AppState.userId == 0)
            return friendList;
        String sql = "SELECT * from friend where " + "logingfid = " + AppState.userId + " and fr in(1,2) and logingfid<>gfid ";
        Context tableName = null;
        ArrayList<HashMap<String, String>> rows = DatabaseManager2.queryRows(tableName, sql);
        FriendListInfo friend;
        int gfid;
        SparseArray<FriendListInfo> map = new SparseArray<FriendListInfo>();
        String recordCode = "";
        for (HashMap<String, String> item : rows) {
            gfid = FormatUtils.parseInt(item.get("gfid"));
            // Rows sharing a gfid are collapsed, so both the list and the map keep only the first
            // one read.
            if (map.get(gfid) != null) {
                continue;
            }
            friend = new FriendListInfo();
            friend.setGF_ID(gfid);
            friend.setGF_NAME(item.get("name"));
            friend.setGF_ACCOUNT(FormatUtils.parseInt(item.get("weltetec")));
            friend.setGRQM(item.get("gxqm"));
            friend.setTX(item.get("tx"));
            friend.setZT(FormatUtils.parseInt(item.get("zt")));
            friend.setGF_MEMO_NAME(item.get("bz"));
            friendList.add(friend);
            map.put(friend.getGF_ID(), friend);
            //加入朋友列表
            if (FormatUtils.parseInt(item.get("fr")) == 1) {
                recordCode += ",P" + friend.getGF_ID();
            }
        }
        // The old map is cleared before the reference is swapped, so code still holding it sees an
        // empty cache.
        AppState.queueSparse.clear();
        AppState.queueSparse = map;
        AppState.pageRecord = recordCode;
        return friendList;
    }

    /**
     * Rebuilds the same caches as getFriendList but returns nothing and has no userId 0 guard.
     * Every loaded row, fr 2 included, is added to pageRecord. A later row with the same gfid
     * replaces the earlier one in the map.
     */
    public static synchronized void reloadFriendCache() {
        SparseArray<FriendListInfo> queueMap = new SparseArray<FriendListInfo>();
        String sql = "SELECT * from friend where " + "logingfid = " + AppState.userId + " and fr in(1,2) and logingfid<>gfid";
        Context tableName = null;
        ArrayList<HashMap<String, String>> rows = DatabaseManager2.queryRows(tableName, sql);
        String recordCode = "";
        for (HashMap<String, String> row : rows) {
            FriendListInfo friend = new FriendListInfo();
            friend.setGF_ID(FormatUtils.parseInt(row.get("gfid")));
            friend.setGF_NAME(row.get("name"));
            friend.setGF_ACCOUNT(FormatUtils.parseInt(row.get("weltetec")));
            friend.setGRQM(row.get("gxqm"));
            friend.setTX(row.get("tx"));
            friend.setZT(FormatUtils.parseInt(row.get("zt")));
            friend.setGF_MEMO_NAME(row.get("bz"));
            queueMap.put(friend.getGF_ID(), friend);
            recordCode += ",P" + friend.getGF_ID();
        }
        AppState.pageRecord = recordCode;
        AppState.queueSparse.clear();
        AppState.queueSparse = queueMap;
    }

    /**
     * 根据传入的gfids获取朋友，并生成拼音
     *
     * @param gfids 好友id列表 ,隔开
     */
    public static synchronized ArrayList<FriendBean> getSortedFriends(String gfids) {
        // gfids goes into the IN list as given, so it must be a comma-separated id string. Only
        // the current user's fr 1 or fr 2 rows are returned.
        String query = "SELECT * from friend where logingfid = " + AppState.userId
                + " and fr in(1,2) and logingfid<>gfid and gfid in(" + gfids + ")";

        ArrayList<FriendBean> beans = new ArrayList<FriendBean>();


        ArrayList<HashMap<String, String>> results = DatabaseManager2.queryRows(null, query);


        for (HashMap<String, String> hashMap : results) {

            FriendBean friendBean;

            friendBean = new FriendListInfo();
            friendBean.setGF_ID(FormatUtils.parseInt(hashMap.get("gfid")));
            friendBean.setGF_NAME(hashMap.get("name"));
            friendBean.setGF_ACCOUNT(FormatUtils.parseInt(hashMap.get("weltetec")));
            friendBean.setTX(hashMap.get("tx"));
            friendBean.setGF_MEMO_NAME(hashMap.get("bz"));

            // The initial is the upper-cased first character of the pinyin of getShowName. A
            // pinyin starting with "zhang" gives "Z", a leading digit or symbol gives "#", and an
            // empty pinyin falls back to "A".
            String pinyin = PinyinConverter.toPinyin(friendBean.getShowName());

            String key = "A";
            if (pinyin.length() >= 1) {
                key = pinyin.substring(0, 1).toUpperCase();
            }

            if (key.matches("[A-Z]")) {
                friendBean.setInitial(key.toUpperCase());
            } else {
                friendBean.setInitial("#");
            }

            beans.add(friendBean);
        }


        // Sorting runs once, after every bean has its initial set.
        Collections.sort(beans, new FriendListInfoComparator());//进行排序
        return beans;
    }

    /**
     * 获取好友备注
     *
     * @return 只有gfaccount,name,tx,bz字段，bz是个人备注，有备注时name取备注
     */
    public static synchronized HashMap<String, String> getFriendRemark(int LoginID, int GFID) {
        // Uses the login id passed in rather than AppState.userId. Non-positive ids or a missing
        // row give null.
        if (LoginID > 0 && GFID > 0) {
            String sql = "SELECT weltetec,name,tx,bz from friend where " + "logingfid = " + LoginID + " and gfid=" + GFID;
            ArrayList<HashMap<String, String>> rows = DatabaseManager2.queryRows(null, sql);
            if (rows.size() > 0) {
                HashMap<String, String> item = rows.get(0);


                // When a remark exists it overwrites name in the returned map, so callers can read
                // name as the display name; bz itself stays in the map.
                String bz_name1 = FormatUtils.nullToEmpty(item.get("bz"));
                if (bz_name1.length() > 0) {
                    item.put("name", item.get("bz"));
                }
                return item;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Lists fr 1 friends matching the keyword in name, remark or account, leaving out those
     * already in the given crowd. keyword must not be null, and an empty keyword disables the
     * filter.
     */
    public static synchronized ArrayList<FriendListInfo> searchNonCrowdFriends(int crowdId, String keyword) {
        ArrayList<FriendListInfo> friendList = new ArrayList<FriendListInfo>();
        String keywordFilter = "";
        if (keyword.length() > 0) {
            String kw = ChatCipher.escapeQuotes(keyword);
            keywordFilter = " and ( name like '%" + kw + "%' or bz like '%" + kw + "%' or weltetec like '%" + kw + "%' )";
        }

        // The count runs first. When it reports zero matches the method returns null rather than
        // an empty list, so callers must handle both.
        ArrayList<HashMap<String, String>> rows = DatabaseManager2.queryRows(null, "SELECT count(gfid) from friend where " + " logingfid = " + AppState.userId + " and fr=1 " + keywordFilter);
        if (rows.size() > 0) {
            String count = rows.get(0).get("count(gfid)");
            if (FormatUtils.parseInt(count) == 0) {
                rows.clear();
                return null;
            }
        }

        String sql = "SELECT * from friend where " + "logingfid = " + AppState.userId + " and fr=1 " + keywordFilter;

        Context tableName = null;
        // crowdId 0 skips the crowd filter. Otherwise gfids in that crowd's crowd_member rows are
        // excluded unless their MEMBER_ADMIN is '5'. group by gfid yields one row per friend.
        rows = DatabaseManager2.queryRows(tableName, sql + (crowdId == 0 ? "" : " and gfid not in(select member_gfid from crowd_member where crowd_id = " + crowdId + " and MEMBER_ADMIN<>'5')") + " group by gfid");
        FriendListInfo friend;
        int gfid;

        for (HashMap<String, String> item : rows) {
            gfid = FormatUtils.parseInt(item.get("gfid"));
            friend = new FriendListInfo();
            friend.setGF_ID(gfid);

            friend.setGF_NAME(item.get("name"));
            friend.setGF_ACCOUNT(FormatUtils.parseInt(item.get("weltetec")));
            friend.setGRQM(item.get("gxqm"));
            friend.setTX(item.get("tx"));
            friend.setZT(FormatUtils.parseInt(item.get("zt")));
            friend.setGF_MEMO_NAME(item.get("bz"));
            friendList.add(friend);
        }
        return friendList;
    }

    /**
     * 获取显示名称，备注优先
     */
    public static synchronized String getDisplayName(int LoginID, int GFID) {
        // Returns the remark first, then the name, otherwise an empty string. Non-positive ids and
        // a missing row also yield "".
        if (LoginID > 0 && GFID > 0) {
            String sql = "SELECT weltetec,name,bz from friend where " + "logingfid = " + LoginID + " and gfid=" + GFID;
            ArrayList<HashMap<String, String>> rows = DatabaseManager2.queryRows(null, sql);
            if (rows.size() > 0) {
                HashMap<String, String> hashMap = rows.get(0);
                String bz = FormatUtils.nullToEmpty(hashMap.get("bz"));
                if (bz.length() > 0) {
                    return bz;
                }
                return FormatUtils.nullToEmpty(hashMap.get("name"));
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 获取好友备注
     *
     * @return name 名称，bz 备注，bz_phone 电话，bz_info 备注信息
     */
    public static synchronized HashMap<String, String> getFriendRemarkRow(int LoginID, int GFID) {
        // Returns the raw row with name, bz, bz_phone and bz_info, without putting the remark in
        // place of name the way getFriendRemark does. Gives null on non-positive ids or no row.
        if (LoginID > 0 && GFID > 0) {
            String sql = "SELECT name,bz,bz_phone,bz_info from friend where " + "logingfid = " + LoginID + " and gfid=" + GFID;
            ArrayList<HashMap<String, String>> rows = DatabaseManager2.queryRows(null, sql);
            if (rows.size() > 0) {
                HashMap<String, String> item = rows.get(0);
                return item;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Adds each fr 0 row of the current user to entrySparse, replacing entries with the same gfid.
     * The map is never cleared first, so entries put there earlier, for example by
     * applyFriendState, remain. The remark is not copied.
     */
    public static synchronized void loadPendingFriends() {
        String sql = "SELECT * from friend where " + "logingfid = " + AppState.userId + " and fr=0";
        Context tableName = null;
        ArrayList<HashMap<String, String>> rows = DatabaseManager2.queryRows(tableName, sql);
        for (HashMap<String, String> row : rows) {
            FriendListInfo friend = new FriendListInfo();
            friend.setGF_ID(FormatUtils.parseInt(row.get("gfid")));
            friend.setGF_NAME(row.get("name"));
            friend.setGF_ACCOUNT(FormatUtils.parseInt(row.get("weltetec")));
            friend.setGRQM(row.get("gxqm"));
            friend.setTX(row.get("tx"));
            friend.setZT(FormatUtils.parseInt(row.get("zt")));
            AppState.entrySparse.put(friend.getGF_ID(), friend);
        }
        rows.clear();
    }

    public static synchronized ArrayList<FriendListInfo> searchFriends(String skeyword) {
        ArrayList<FriendListInfo> friendList = new ArrayList<FriendListInfo>();
        if (AppState.userId == 0)
            return friendList;

        String kw = ChatCipher.escapeQuotes(skeyword);
        // An empty keyword becomes like '%%' and matches every fr 1 or fr 2 row. Results are
        // grouped by gfid and ordered by account.
        String sql = "SELECT * from friend where " + "logingfid = " + AppState.userId + " and fr in(1,2) and logingfid<>gfid and ( name like '%" + kw + "%'" + " or bz like '%" + kw + "%'" + " or weltetec like '%" + kw + "%' )" + " group by gfid" + " order by weltetec";
        ArrayList<HashMap<String, String>> rows = DatabaseManager2.queryRows(null, sql);
        if (rows.size() > 0) {
            FriendListInfo friend;
            int gfid;
            for (HashMap<String, String> item : rows) {
                gfid = FormatUtils.parseInt(item.get("gfid"));
                friend = new FriendListInfo();
                friend.setGF_ID(gfid);
                friend.setGF_NAME(item.get("name"));
                friend.setGF_ACCOUNT(FormatUtils.parseInt(item.get("weltetec")));
                friend.setGRQM(item.get("gxqm"));
                friend.setTX(item.get("tx"));
                friend.setZT(FormatUtils.parseInt(item.get("zt")));
                friend.setGF_MEMO_NAME(item.get("bz"));
                friend.isFriend = true;
                friendList.add(friend);
            }
        }
        return friendList;
    }


    /**
     * 更新好友可见设置，并同步更新 queueSparse 中的缓存值。
     */
    public static synchronized void updateCanSee(int logingfid, int gfid, int canSee) {
        // The cached entry is dereferenced without a null check, so for positive ids gfid must
        // already be in queueSparse, as loaded by getFriendList or reloadFriendCache. The table is
        // written before the cache.
        if (logingfid > 0 && gfid > 0) {
            DatabaseManager2.execSql("update friend set can_see=" + canSee + " where logingfid = " + logingfid + " and gfid=" + gfid);
            ((FriendListInfo) AppState.queueSparse.get(gfid)).can_see = canSee;
        }
    }

    /**
     * 修改好友备注等
     */
    public static synchronized void updateRemark(int logingfid, int gfid, String bz, String bz_phone, String bz_info) {
        // Has the same cache precondition as updateCanSee. Only the remark name is mirrored into
        // the cached object; bz_phone and bz_info are kept only in the table.
        if (logingfid > 0 && gfid > 0) {
            DatabaseManager2.execSql("update friend set bz='" + ChatCipher.escapeQuotes(bz) +
                    "',bz_phone='" + ChatCipher.escapeQuotes(bz_phone) +
                    "',bz_info='" + ChatCipher.escapeQuotes(bz_info) +
                    "' where logingfid = " + logingfid + " and gfid=" + gfid);
            ((FriendListInfo) AppState.queueSparse.get(gfid)).setGF_MEMO_NAME(bz);
        }
    }

    public static synchronized void updateLookHis(int logingfid, int gfid, int look_his) {
        if (logingfid > 0 && gfid > 0) {
            // Writes look_his to the table, then to the cached entry, which must exist in
            // queueSparse.
            DatabaseManager2.execSql("update friend set look_his=" + look_his + " where logingfid = " + logingfid + " and gfid=" + gfid);
            ((FriendListInfo) AppState.queueSparse.get(gfid)).look_his = look_his;
        }
    }
}

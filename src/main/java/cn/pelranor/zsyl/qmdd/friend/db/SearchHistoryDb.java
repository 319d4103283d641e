/*
 * Keeps per-user search history by formatting SQL templates from string resources with the given
 * values and running them through DatabaseManager. Saves work as a lookup followed by an insert or
 * an update, and loadHomeSearchHistory moves legacy rows from the jsondb table into search_history
 * the first time it finds them.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.JsonBeanUtil;
import app.text.Base64Codec;
import app.text.TextHelper;
import app.dateutil.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/** Search history storage. */
public abstract class SearchHistoryDb {


    /**
     * 删除搜索记录
     * @param keys
     * @param type
     * @param gfid
     * @param typeId
     */
    public static synchronized void deleteSearchHistory(String keys, String type, int gfid, String typeId){
        // The template is filled with gfid, keys, type and typeId in that order and run as one
        // statement.
        DatabaseManager.execResSqlArgs(R.string.dbdelete_search_history, gfid, keys, type, typeId);
    }

    /**
     * 删除首页搜索历史
     * @param gfid
     * @param keys
     */
    public static synchronized void deleteHomeSearchHistory(int gfid,String keys){
        // Splits keys on commas and runs one delete per key, with each key's single quotes
        // doubled.
        ArrayList<String> listKey = TextHelper.splitToList(keys, ",", true);
        for(String key : listKey){
            DatabaseManager.execResSqlArgs(R.string.dbdelete_home_search_history,gfid,sqlQuote(key));
        }
    }
    public static synchronized void deleteHomeSearchHistoryAll(int gfid){
        DatabaseManager.execResSqlArgs(R.string.dbdelete_home_search_history_all, gfid);
    }

    /**
     * 查询所有搜索的名称
     */
    public static synchronized ArrayList searchHistoryNames(String keys,String type,int gfid,String typeId){
        // Template arguments follow the delete's order: gfid, keys, type, typeId.
        String sql = DateTimeUtils.getCurrentContext().getString(R.string.dbselect_search_history,gfid,keys,type,typeId);

        ArrayList<HashMap<String,Object>> list;
        list = (ArrayList<HashMap<String,Object>>) DatabaseManager.rawQueryList(null,sql);
        ArrayList names = new ArrayList();
        for(HashMap<String,Object> map : list){

            // Rows with an empty name are left out of the result.
            if(((String) map.get("name")).length()==0)
                continue;

            names.add((String) map.get("name"));
        }

        return names;
    }

    /**
     * 保存搜索记录
     * 已有该记录则更新，否则保存新的
     * @param keys
     * @param type
     * @param id
     * @param type_id
     * @param name
     */
    public static synchronized void saveSearchHistory(String keys,String type,String id,int type_id, String name){
        // The four string arguments have their quotes doubled, so a name such as "Bob's" becomes
        // "Bob''s" inside the SQL literal; type_id is an int and is passed as is.
        keys = sqlQuote(keys);
        type = sqlQuote(type);
        id = sqlQuote(id);
        name = sqlQuote(name);

        String sql = DateTimeUtils.getCurrentContext().getString(R.string.dbselect_search_history_by_name, type_id,keys, type,id,name);
        ArrayList<HashMap<String,Object>> list;
        list = (ArrayList<HashMap<String,Object>>) DatabaseManager.rawQueryList(null, sql);
        // The insert is prepared first and swapped for the update when the lookup found any row,
        // so an existing entry only gets a new time instead of a duplicate row.
        sql = DateTimeUtils.getCurrentContext().getString(R.string.dbinsert_search_history, type_id,keys, type,id,name, DateUtil.formatNow(QmddApplication.context));
        if(list.size()>0){
            sql = DateTimeUtils.getCurrentContext().getString(R.string.dbupdate_search_history, type_id,keys, type,id,name, DateUtil.formatNow(QmddApplication.context));
        }
        DatabaseManager.execSql(sql);
    }
    /**
     * Doubles each single quote so the value can sit inside a '...' SQL literal, turning "it's"
     * into "it''s"; null is returned as null.
     */
    private static String sqlQuote(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * 默认的名称，keys和name设为"0"
     * @param type
     * @param id
     * @param type_id
     */
    public static synchronized void saveSearchHistoryDefault(String type,String id,int type_id){

        // Same lookup-then-insert-or-update as saveSearchHistory, with "0" as both keys and name.
        String sql = DateTimeUtils.getCurrentContext().getString(R.string.dbselect_search_history_by_name, type_id,"0", type,id,"0");
        ArrayList<HashMap<String,Object>> list;
        list = (ArrayList<HashMap<String,Object>>) DatabaseManager.rawQueryList(null,sql);
        sql = DateTimeUtils.getCurrentContext().getString(R.string.dbinsert_search_history, type_id,"0", type,id,"0", DateUtil.formatNow(QmddApplication.context));
        if(list.size()>0){
            sql = DateTimeUtils.getCurrentContext().getString(R.string.dbupdate_search_history, type_id,"0", type,id,"0", DateUtil.formatNow(QmddApplication.context));
        }
        DatabaseManager.execSql(sql);
    }

    /**
     * 首页全服搜索搜索历史
     * 从jsondb查询，迁移到search_history表，每条都加上时间，返回搜索的name
     * @param gfid
     * @return
     */
    public static synchronized ArrayList loadHomeSearchHistory(int gfid){

        //旧的搜索历史保持类型为SearchAllTypeActivity
        ArrayList<HashMap<String,String>> olds = DatabaseManager.rawQueryList(null,"select * from jsondb where gfid = "+gfid+" and json_tag='SearchAllTypeActivity' order by id desc");
        ArrayList names = new ArrayList<>();
        // With no legacy rows, names come straight from search_history, skipping empty ones.
        if(olds.size()==0){
            String sql = DateTimeUtils.getCurrentContext().getString(R.string.dbselect_home_search_history,gfid);
            ArrayList<HashMap<String,Object>> list;
            list = (ArrayList<HashMap<String,Object>>) DatabaseManager.rawQueryList(null,sql);
            for(HashMap<String,Object> map : list){

                if(((String) map.get("name")).length()==0)
                    continue;

                names.add((String) map.get("name"));
            }
        } else {
            HashMap<String, Integer> mapCount = new HashMap<>();
            String type_id = "0";

            // Legacy rows come newest first (id desc). After this loop they are all deleted, so
            // the migration runs only on the first call that finds them.
            for (int i=0;i<olds.size();i++) {
                HashMap<String,String> map = olds.get(i);
                String base64 = map.get("json_base");
                // json_base holds Base64 text that decodes to the JSON entry.
                JSONObject jsonObject = JsonBeanUtil.parseJsonObject(Base64Codec.decode(base64));
                String key = JsonBeanUtil.getString(jsonObject, "key");
                // An entry with an empty key falls back to its type value as the name.
                if (key.length() == 0) {
                    key = JsonBeanUtil.getString(jsonObject,  "type");
                }

                // Only the first, newest occurrence of a key is returned and migrated; later
                // duplicates are dropped.
                if(mapCount.get(key)!=null)
                    continue;
                mapCount.put(key, 1);
                names.add(key);

                // The insert that follows stamps the row with formatTimeOffset(-1000 * i), so
                // index 0 gets offset 0 and index 2 gets -2000. Older entries therefore sort
                // earlier. Skipped duplicates still use up an index.
                type_id = JsonBeanUtil.getString(jsonObject, "type_id");

                //加上时间
                DatabaseManager.execSql(DateTimeUtils.getCurrentContext().getString(R.string.dbinsert_search_history, gfid, "0", type_id, sqlQuote(key), "0", DateUtil.formatTimeOffset(QmddApplication.context,-1000 * i)));

            }

            //迁移数据，删除旧的
            DatabaseManager.execSql("delete from jsondb where gfid = "+gfid+" and json_tag='SearchAllTypeActivity'");
        }

        return names;
    }
}

/*
 * Reads and writes the ranking table through DatabaseManager. saveRankRecord inserts one row of
 * ids and titles for each confirmed filter, getRankRecords reads one user's rows back as
 * RankRecord objects, and clearRankRecords empties the table. Each method is synchronized on the
 * class, so calls from different threads run one at a time.
 */
package cn.pelranor.zsyl.qmdd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.friend.db.DatabaseManager;
import cn.pelranor.zsyl.qmdd.gfofficial.RankRecord;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rank filters a user has confirmed, kept in the ranking table (R.string.dbcreate_ranking),
 * newest first.
 */
public abstract class DataStore {

    /**
     * Returns an empty list when there is no manager or no writable database. Rows come back by id
     * descending, so the latest insert is first. Each row becomes a map from column name to
     * string, with null columns as empty strings, before RankRecord reads it.
     */
    public static synchronized ArrayList<RankRecord> getRankRecords(Context context, int gfid) {
        ArrayList<RankRecord> records = new ArrayList<RankRecord>();
        DatabaseManager manager = DatabaseManager.getInstance(context);
        SQLiteDatabase db = manager == null ? null : manager.openWritable();
        if (db == null) return records;
        Cursor cur = null;
        try {
            cur = db.rawQuery("select * from ranking where gfid=? order by id desc", new String[]{String.valueOf(gfid)});
            while (cur.moveToNext()) {
                HashMap<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < cur.getColumnCount(); i++) {
                    row.put(cur.getColumnName(i), FormatUtils.nullToEmpty(cur.getString(i)));
                }
                records.add(new RankRecord(row));
            }
        } finally {
            // The cursor is closed and the manager released even if the query throws.
            if (cur != null) cur.close();
            manager.release();
        }
        return records;
    }

    /**
     * Deletes the rows of every user, not just the rows of one gfid.
     */
    public static synchronized void clearRankRecords(Context context) {
        DatabaseManager.execSql("delete from ranking");
    }

    /**
     * Column names differ from the parameter names: level is stored as grade_id and grade_name,
     * area as province and province_name, and sex as gender_id and gender_name.
     */
    public static synchronized void saveRankRecord(Context context, int gfid, int projectId, String projectTitle,
            int typeId, String typeTitle, int levelId, String levelTitle, int countryId, String countryTitle,
            int areaId, String areaTitle, int groupId, String groupTitle, int sexId, String sexTitle) {
        ContentValues cv = new ContentValues();
        cv.put("gfid", gfid);
        cv.put("type", typeId);
        cv.put("type_name", typeTitle);
        cv.put("project", projectId);
        cv.put("project_name", projectTitle);
        cv.put("grade_id", levelId);
        cv.put("grade_name", levelTitle);
        cv.put("country", countryId);
        cv.put("country_name", countryTitle);
        cv.put("province", areaId);
        cv.put("province_name", areaTitle);
        cv.put("group_id", groupId);
        cv.put("group_name", groupTitle);
        cv.put("gender_id", sexId);
        cv.put("gender_name", sexTitle);
        DatabaseManager.insertRow("ranking", cv);
    }
}

package cn.pelranor.zsyl.qmdd.friend.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;

/**
 * Keeps the version (and file md5) of a downloaded package per type and name, e.g. the
 * mini-program package "uni_wgt" that UniMpWgtUpdater is fetching. The table is created on first
 * use.
 */
public abstract class VersionRecordDao {
    private static final String TABLE = "version_record";

    private static void ensureTable() {
        DatabaseManager.execSql("create table if not exists " + TABLE + " (type INTEGER NOT NULL, name VARCHAR(64) NOT NULL, version VARCHAR(64), md5 VARCHAR(64), PRIMARY KEY (type, name))");
    }

    public static synchronized void save(int type, String name, String version, String md5) {
        ensureTable();
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("name", name);
        cv.put("version", version);
        cv.put("md5", md5);
        DatabaseManager.replaceRow(TABLE, null, cv);
    }

    public static synchronized void remove(int type, String name) {
        ensureTable();
        DatabaseManager manager = DatabaseManager.getInstance(QmddApplication.context);
        SQLiteDatabase db = manager == null ? null : manager.openWritable();
        if (db != null) {
            db.delete(TABLE, "type=? and name=?", new String[]{String.valueOf(type), name});
            manager.release();
        }
    }
}

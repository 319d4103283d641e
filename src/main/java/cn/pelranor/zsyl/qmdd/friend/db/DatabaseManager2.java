/*
 * Wraps one SQLite database, opened through DatabaseHelper, in static helpers. Each helper lazily
 * creates the singleton and calls openDatabase, which raises openCount and opens the database for
 * the first holder. In finally it calls release, which lowers the count and closes the database
 * when it reaches zero. queryRows turns every row into a map from column name to string, and
 * countRows, queryField and queryFieldOrDefault build on it. The exec methods run non-query SQL
 * through executeRaw, while insertOrReplace and updateRows call replace and update directly,
 * returning -1 on failure instead of throwing.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.log.AppLog;
import app.text.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager2 {

    /**
     * Singleton, created by initInstance together with helper.
     */
    private static DatabaseManager2 instance;
    /**
     * Open only while at least one caller holds it through openDatabase.
     */
    private SQLiteDatabase database;
    private static DatabaseHelper helper;
    // number of callers currently holding the database open
    private AtomicInteger openCount = new AtomicInteger();
    // cursor of the last query run through executeRaw
    private static Cursor openCursor;

    /**
     * A null context falls back to the current context, and with none the result is an empty list.
     * Outside the main process it is also empty. An exception is printed, and the rows collected
     * before it are returned.
     */
    public static synchronized ArrayList queryRows(Context context, String statement) {
        Cursor cursor = null;
        ArrayList items = new ArrayList();
        if (!QmddApplication.isMainProcess)
            return items;
        if(context == null)
            context = DateTimeUtils.getCurrentContext();
        if (context != null)
            try {
                HashMap parameters;
                String t;
                // initInstance assigns instance itself, so its return value is not needed here.
                if(instance == null)
                    DatabaseManager2.initInstance(context);
                if(instance == null)
                    return items;
                SQLiteDatabase database = instance.openDatabase();
                if (database == null)
                    return items;
                // Uses rawQuery directly rather than executeRaw, so this cursor is closed here and
                // is not kept as openCursor.
                cursor = database.rawQuery(statement, null);
                while (cursor.moveToNext()) {
                    parameters = new HashMap();
                    int count = cursor.getColumnCount();
                    for (int i = 0; i < count; ++i) {
                        // Each column becomes text. An integer goes through getLong, so 42 gives
                        // "42". A float goes through getDouble, so 1.5 gives "1.5". A blob is
                        // decoded with the platform default charset.
                        int type = cursor.getType(i);
                        String value;
                        switch (type) {
                            case Cursor.FIELD_TYPE_INTEGER:
                                value = String.valueOf(cursor.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                value = String.valueOf(cursor.getDouble(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                value = cursor.getString(i);
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                value = new String(cursor.getBlob(i));
                                break;
                            case Cursor.FIELD_TYPE_NULL:
                            default:
                                value = null;
                                break;
                        }
                        t = cursor.getColumnName(i);
                        // A SQL NULL becomes "", so callers cannot tell NULL from an empty string.
                        value = value == null ? "" : value;
                        // If two columns share a name, the later column's value replaces the
                        // earlier one in the map.
                        parameters.put(t, value);
                    }
                    items.add(parameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even after the early returns inside try, so the count raised by
                // openDatabase is lowered again.
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                if(instance != null)
                    instance.release();
            }
        return items;
    }

    /**
     * Called with no extra arguments, varargs gives an empty array rather than null, so the
     * resource still goes through formatted getString.
     */
    public static synchronized int execSqlRes(int res, Object... args) {
        Context context = DateTimeUtils.getCurrentContext();
        if (context == null)
            return -1;
        return DatabaseManager2.execSql(args == null ? context.getString(res) : context.getString(res, args));
    }

    /**
     * Returns 1 when the statement runs and -1 when there is no context, no instance, a non-main
     * process or an exception. Exceptions are also written to AppLog.
     */
    public static synchronized int execSql(String statement) {
        Context context = DateTimeUtils.getCurrentContext();
        int returnV = -1;
        if (context == null)
            return returnV;
        if(instance == null)
            instance = DatabaseManager2.initInstance(context);
        if(instance == null)
            return returnV;
        if (!QmddApplication.isMainProcess)
            return returnV;
        try {
            // With isQuery false, executeRaw calls execSQL, and its returned cursor is not used.
            instance.executeRaw(context, statement, false);
            returnV = 1;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("", e.getMessage());
        } finally {
            if(instance != null)
                instance.release();
        }
        return returnV;
    }

    public static synchronized int execSqlResQuiet(int res, Object... args) {
        Context context = DateTimeUtils.getCurrentContext();
        if (context == null)
            return -1;
        return DatabaseManager2.execSqlQuiet(args == null ? context.getString(res) : context.getString(res, args));
    }

    /**
     * Same as execSql, except exceptions are only printed and not sent to AppLog.
     */
    public static synchronized int execSqlQuiet(String statement) {
        Context context = DateTimeUtils.getCurrentContext();
        int returnV = -1;
        if (context == null)
            return returnV;
        if(instance == null)
            instance = DatabaseManager2.initInstance(context);
        if(instance == null)
            return returnV;
        if (!QmddApplication.isMainProcess)
            return returnV;
        try {
            instance.executeRaw(context, statement, false);
            returnV = 1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(instance != null)
                instance.release();
        }
        return returnV;
    }

    /**
     * For example, table "friend", condition "uid=5" and countName "*" give "select count(*) as
     * count from friend where uid=5". The condition is inserted verbatim.
     */
    public static synchronized int countRows(String table, String condition, String countName) {
        StringBuffer sql = new StringBuffer("select count(");
        sql.append(countName);
        sql.append(") as count from ");
        sql.append(table);
        if (condition != null) {
            sql.append(" where ");
            sql.append(condition);
        }
        ArrayList<HashMap<String, String>> list = DatabaseManager2.queryRows(null, sql.toString());
        // One row gives its parsed count column. More than one row, as a grouped condition would
        // produce, gives the number of rows instead. No rows gives 0.
        return list.size() > 1 ? list.size() : (list.size() > 0 ? FormatUtils.parseInt(list.get(0).get("count")) : 0);
    }

    /**
     * Throws IllegalStateException rather than creating the instance, unlike the static helpers,
     * which call initInstance.
     */
    public static synchronized DatabaseManager2 getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager2.class.getSimpleName() +" is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public static synchronized String queryField(Context context, String sql, String fieldName) {
        return DatabaseManager2.queryFieldOrDefault(context, sql, fieldName, null);
    }

    /**
     * Reads only the first row. A missing column gives null, and no rows give defaultValue, which
     * queryField passes as null.
     */
    public static synchronized String queryFieldOrDefault(Context context, String sql, String fieldName, String defaultValue) {
        ArrayList<HashMap<String, String>> list = DatabaseManager2.queryRows(context, sql);
        return list.size() > 0 ? list.get(0).get(fieldName) : defaultValue;
    }

    /**
     * helper is built once from the DBNAME string resource. A context passed on later calls is not
     * used.
     */
    public static synchronized DatabaseManager2 initInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager2();
            helper = new DatabaseHelper(context, context.getString(R.string.DBNAME), null);
        }
        return instance;
    }

    /**
     * Returns the row id from SQLiteDatabase.replace, or -1 when there is no context, no database
     * or an exception.
     */
    public static synchronized long insertOrReplace(String table, String nullColumnHack, ContentValues values) {
        Context context = DateTimeUtils.getCurrentContext();
        long returnV = -1;
        if (context == null)
            return returnV;
        if(instance == null)
            instance = DatabaseManager2.initInstance(context);
        if(instance == null)
            return returnV;
        try {
            SQLiteDatabase database = instance.openDatabase();
            if (database == null)
                return returnV;
            returnV = database.replace(table, nullColumnHack, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(instance != null)
                instance.release();
        }
        return returnV;
    }

    /**
     * Returns the number of rows update changed, or -1 on the same failures as insertOrReplace.
     */
    public static synchronized int updateRows(String table, ContentValues values, String where, String[] args) {
        Context context = DateTimeUtils.getCurrentContext();
        int returnV = -1;
        if (context == null)
            return returnV;
        if(instance == null)
            instance = DatabaseManager2.initInstance(context);
        if(instance == null)
            return returnV;
        try {
            SQLiteDatabase database = instance.openDatabase();
            if (database == null)
                return returnV;
            returnV = database.update(table, values, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(instance != null)
                instance.release();
        }
        return returnV;
    }

    /**
     * Opens through openDatabase but never releases, so the caller must call release afterwards,
     * as execSql does. Any earlier query cursor is closed first. A query cursor returned here
     * stays owned by the class and is closed by the next release or executeRaw.
     */
    public synchronized Cursor executeRaw(Context context, String statement, boolean isQuery) {
        SQLiteDatabase database = instance.openDatabase();
        if (database == null)
            return null;
        if(openCursor != null && !openCursor.isClosed()) {
            openCursor.close();
            openCursor = null;
        }
        if(isQuery)
            DatabaseManager2.openCursor = database.rawQuery(statement, null);
        else
            database.execSQL(statement);
        return DatabaseManager2.openCursor;
    }

    /**
     * Closing openCursor here makes any cursor returned by executeRaw unusable once its caller
     * releases.
     */
    public synchronized void release() {
        if(openCursor != null && !openCursor.isClosed())
            openCursor.close();
        if(this.openCount.decrementAndGet() == 0 && this.database != null) {
            this.database.close();
            this.database = null;
        }
    }

    /**
     * Opens the database for the first holder, or again after it was closed. A SQLiteException is
     * retried once, and a second failure propagates to the caller. Write-ahead logging is enabled
     * on every call.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (!QmddApplication.isMainProcess)
            return null;
        if(this.openCount.incrementAndGet() == 1 || this.database == null)
            try {
                this.database = helper.getReadableDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                this.database = helper.getReadableDatabase();
            }
        if(this.database != null)
            this.database.enableWriteAheadLogging();
        return this.database;
    }

}

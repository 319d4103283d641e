/*
 * Holds one SQLiteOpenHelper over ChatDao.dbName as a singleton that exists only in the main
 * process. Each static helper gets the instance through getInstance with QmddApplication.context,
 * calls openWritable, runs one statement and then release. When there is no context, when running
 * outside the main process, or when the statement throws, the helpers return -1, an empty list or
 * the given default. openWritable and release move two counters, and the helper is closed only
 * when both fall below zero. rawQueryList turns rows into maps of column name to string, and
 * countRows and queryString are built on it.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;

import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
   /**
    * openCount and busyCount both rise in openWritable and fall in release. release compares both
    * against zero before closing the helper.
    */
   private AtomicInteger openCount = new AtomicInteger();
   private static DatabaseManager instance;
   private DbOpenHelper helper;
   private SQLiteDatabase database;
   private int busyCount = 0;

   /**
    * Runs the resource string as SQL without format arguments. Returns 1 when execSQL completes,
    * otherwise -1.
    */
   public static int execResSql(int resId) {
      if (QmddApplication.context == null) {
         return -1;
      } else {
         int flag = -1;
         if (instance == null) {
            instance = getInstance(QmddApplication.context);
         }

         if (instance == null) {
            return -1;
         } else {
            try {
               SQLiteDatabase db = null;
               if (instance != null) {
                  db = instance.openWritable();
               }

               if (instance != null && db != null) {
                  db.execSQL(QmddApplication.context.getString(resId));
                  flag = 1;
                  instance.release();
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            return flag;
         }
      }
   }

   /**
    * A varargs call with no extra arguments passes an empty array, not null, so it takes the
    * formatted branch. The null branch is reached only when null is passed explicitly.
    */
   public static int execResSqlArgs(int resId, Object... args) {
      if (QmddApplication.context == null) {
         return -1;
      } else {
         int flag = -1;
         if (instance == null) {
            instance = getInstance(QmddApplication.context);
         }

         if (instance == null) {
            return -1;
         } else {
            try {
               SQLiteDatabase db = null;
               if (instance != null) {
                  db = instance.openWritable();
               }

               if (instance != null && db != null) {
                  String sql = null;
                  if (args == null) {
                     sql = QmddApplication.context.getString(resId);
                  } else {
                     sql = QmddApplication.context.getString(resId, args);
                  }

                  db.execSQL(sql);
                  flag = 1;
                  instance.release();
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            return flag;
         }
      }
   }

   /**
    * ctx is ignored. Returns an empty list outside the main process, without an application
    * context, or when the query throws.
    */
   public static ArrayList rawQueryList(Context ctx, String qSql) {
      ArrayList res = new ArrayList();
      if (!QmddApplication.isMainProcess) {
         return res;
      } else {
         if (QmddApplication.context != null) {
            Cursor cur = null;

            try {
               if (instance == null) {
                  // getInstance assigns the static field itself, so its return value need not be
                  // kept here.
                  getInstance(QmddApplication.context);
               }

               if (instance == null) {
                  return res;
               }

               SQLiteDatabase db = null;
               if (instance != null) {
                  db = instance.openWritable();
               }

               if (instance != null && db != null) {
                  cur = db.rawQuery(qSql, (String[])null);

                  while(cur.moveToNext()) {
                     HashMap data = new HashMap();
                     int column = cur.getColumnCount();

                     for(int i = 0; i < column; ++i) {
                        String values = null;
                        // Matches the Cursor field-type codes: 1 integer, 2 float, 3 string, 4
                        // blob. A null column (type 0) leaves values null. A blob becomes a String
                        // using the platform default charset.
                        switch (cur.getType(i)) {
                           case 1:
                              values = String.valueOf(cur.getLong(i));
                              break;
                           case 2:
                              values = String.valueOf(cur.getDouble(i));
                              break;
                           case 3:
                              values = cur.getString(i);
                              break;
                           case 4:
                              values = new String(cur.getBlob(i));
                        }

                        String key = cur.getColumnName(i);
                        // Null columns are stored as an empty string, so callers of this method
                        // never get null for a column that is present.
                        if (values == null) {
                           values = "";
                        }

                        data.put(key, values);
                     }

                     res.add(data);
                  }

                  // The cursor is closed before the manager is released. If an exception is
                  // thrown, the finally block closes the cursor instead.
                  cur.close();
                  instance.release();
               }
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
               if (cur != null && !cur.isClosed()) {
                  cur.close();
               }

            }
         }

         return res;
      }
   }

   /**
    * Formats the resource the same way as execResSqlArgs, then delegates to execSql. It returns
    * execSql's result, 1 on success or -1.
    */
   public static int execResSqlFormatted(int resId, Object... args) {
      if (QmddApplication.context == null) {
         return -1;
      } else {
         String sql = null;
         if (args == null) {
            sql = QmddApplication.context.getString(resId);
         } else {
            sql = QmddApplication.context.getString(resId, args);
         }

         return execSql(sql);
      }
   }

   public static int execSql(String sql) {
      if (QmddApplication.context == null) {
         return -1;
      } else {
         int flag = -1;
         if (instance == null) {
            instance = getInstance(QmddApplication.context);
         }

         if (instance == null) {
            return -1;
         } else {
            try {
               SQLiteDatabase db = null;
               if (instance != null) {
                  db = instance.openWritable();
               }

               if (instance != null && db != null) {
                  db.execSQL(sql);
                  flag = 1;
                  instance.release();
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            return flag;
         }
      }
   }

   /**
    * Builds "select count(select) as count from tableName", adding " where ..." when where is not
    * null. For example, ("t", "a=1", "*") gives select count(*) as count from t where a=1.
    */
   public static int countRows(String tableName, String where, String select) {
      StringBuffer sb = new StringBuffer();
      sb.append("select count(");
      sb.append(select);
      sb.append(") as count from ");
      sb.append(tableName);
      if (where != null) {
         sb.append(" where ");
         sb.append(where);
      }

      ArrayList list = rawQueryList((Context)null, sb.toString());
      // With more than one result row, as a grouped where clause would give, the number of rows is
      // returned instead of a count. One row returns its parsed count column, and no rows return
      // 0.
      return list.size() > 1 ? list.size() : (list.size() > 0 ? FormatUtils.parseInt((String)((HashMap)list.get(0)).get("count")) : 0);
   }

   /**
    * Returns the key column of the first row, or defValue when there are no rows. ctx is not used.
    */
   public static String queryString(Context ctx, String qSql, String key, String defValue) {
      ArrayList list = rawQueryList((Context)null, qSql);
      return list.size() > 0 ? (String)((HashMap)list.get(0)).get(key) : defValue;
   }

   public DatabaseManager(Context context) {
      this.helper = new DbOpenHelper(context, ChatDao.dbName, (CursorFactory)null);
   }

   /**
    * Returns null outside the main process. It builds the singleton from the application context
    * so it does not hold on to an Activity.
    */
   public static synchronized DatabaseManager getInstance(Context context) {
      if (!QmddApplication.isMainProcess) {
         return null;
      } else {
         if (instance == null) {
            synchronized(DatabaseManager.class) {
               if (instance == null) {
                  if (context instanceof Application) {
                     instance = new DatabaseManager(context);
                  } else {
                     instance = new DatabaseManager(context.getApplicationContext());
                  }
               }
            }
         }

         return instance;
      }
   }

   /**
    * Returns the new row id from SQLiteDatabase.insert, or -1 on failure or exception.
    */
   public static long insertRow(String table, ContentValues cv) {
      if (QmddApplication.context == null) {
         return -1L;
      } else if (instance == null) {
         instance = getInstance(QmddApplication.context);
      }

      if (instance == null) {
         return -1L;
      } else {
         long count = -1L;

         try {
            SQLiteDatabase db = instance.openWritable();
            if (db == null) {
               return -1L;
            }

            count = db.insert(table, null, cv);
            instance.release();
         } catch (Exception e) {
            e.printStackTrace();
         }

         return count;
      }
   }

   /**
    * Uses SQLiteDatabase.replace, which inserts the row or replaces one with a conflicting key.
    * Returns the row id, or -1.
    */
   public static long replaceRow(String table, String where, ContentValues cv) {
      if (QmddApplication.context == null) {
         return -1L;
      } else if (instance == null) {
         instance = getInstance(QmddApplication.context);
      }

      if (instance == null) {
         return -1L;
      } else {
         long count = -1L;

         try {
            SQLiteDatabase db = instance.openWritable();
            if (db == null) {
               return -1L;
            }

            count = db.replace(table, where, cv);
            instance.release();
         } catch (Exception e) {
            e.printStackTrace();
         }

         return count;
      }
   }

   /**
    * Returns the number of rows updated, or -1 when there is no context or instance, or the update
    * throws.
    */
   public static int updateRows(String table, ContentValues cv, String where, String[] whereArgs) {
      if (QmddApplication.context == null) {
         return -1;
      } else if (instance == null) {
         instance = getInstance(QmddApplication.context);
      }

      if (instance == null) {
         return -1;
      } else {
         int count = -1;

         try {
            SQLiteDatabase db = instance.openWritable();
            if (db == null) {
               return -1;
            }

            count = db.update(table, cv, where, whereArgs);
            instance.release();
         } catch (Exception e) {
            e.printStackTrace();
         }

         return count;
      }
   }

   /**
    * A single openWritable followed by one release leaves both counters at 0, so the helper stays
    * open. It closes only once both counters go negative.
    */
   public synchronized void release() {
      --this.busyCount;
      if (this.openCount.decrementAndGet() < 0 && this.busyCount < 0) {
         this.helper.close();
      }

   }

   /**
    * Counts as an open and returns the writable database, so it must be paired with release like
    * openWritable.
    */
   public SQLiteDatabase openReadable() {
      return this.openWritable();
   }

   /**
    * Returns null outside the main process, before any counter is touched. Otherwise it counts the
    * open and retries getWritableDatabase once after a SQLiteException. A second failure is thrown
    * to the caller.
    */
   public SQLiteDatabase openWritable() {
      if (!QmddApplication.isMainProcess) {
         return null;
      } else {
         ++this.busyCount;
         this.openCount.incrementAndGet();

         try {
            this.database = this.helper.getWritableDatabase();
         } catch (SQLiteException e) {
            e.printStackTrace();
            this.database = this.helper.getWritableDatabase();
         }

         return this.database;
      }
   }
}

/*
 * Exposes the app's local tables through an Android ContentProvider. onCreate registers eleven URI
 * paths under the authority and maps each match code to a table name. Codes 8 and 9 (brow_list and
 * brow_data_list) go to the DatabaseManager2 database, and every other code goes to
 * DatabaseManager. Each operation fetches its manager again if the static field is null, catches
 * SQLiteException and logs it. delete and update then notify observers of the request URI.
 * uriMatcher is static and assigned only in onCreate, so getTableName and getUriCode need onCreate
 * to have run.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.net.Uri.Builder;
import android.util.SparseArray;

import app.log.AppLog;
import cn.pelranor.zsyl.qmdd.activity.R;

public class DBContentProvider extends ContentProvider {
   /**
    * Static and built in onCreate. It is shared by the static lookup methods and every operation.
    */
   private static UriMatcher uriMatcher;
   public String authority;
   public String authorityUri;
   private static DatabaseManager dbManager;
   private static DatabaseManager2 auxManager;
   /**
    * Keyed by the same codes that onCreate registers with uriMatcher.
    */
   private static SparseArray<String> tableNames = new SparseArray();
   SQLiteDatabase database = null;

   public DBContentProvider() {
   }

   /**
    * An unregistered path matches -1, which has no entry here, so the result is null. The database
    * call then receives a null table name.
    */
   public static String getTableName(Uri uri) {
      String tableName = null;
      int nType = uriMatcher.match(uri);
      if (tableNames.get(nType) != null) {
         tableName = (String)tableNames.get(nType);
      }

      return tableName;
   }

   public static int getUriCode(Uri uri) {
      return uriMatcher.match(uri);
   }

   /**
    * Returns the number of rows removed, or 0 if a SQLiteException was caught.
    */
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      int ret = 0;
      int nType = uriMatcher.match(uri);

      try {
         // codes 8 and 9 (brow_list, brow_data_list) use the second database
         if (nType != 8 && nType != 9) {
            if (dbManager == null) {
               dbManager = DatabaseManager.getInstance(this.getContext());
            }

            SQLiteDatabase db = dbManager.openWritable();
            ret = db.delete(getTableName(uri), selection, selectionArgs);
         } else {
            if (auxManager == null) {
               auxManager = DatabaseManager2.initInstance(this.getContext());
            }

            SQLiteDatabase db = auxManager.openDatabase();
            ret = db.delete(getTableName(uri), selection, selectionArgs);
         }
      } catch (SQLiteException e) {
         AppLog.printError("", e);
      }

      // Observers are notified even when nothing was deleted or the delete failed.
      this.getContext().getContentResolver().notifyChange(uri, (ContentObserver)null);
      return ret;
   }

   public String getType(Uri uri) {
      return null;
   }

   /**
    * The row URI is built from authorityUri plus the new id, not from the request URI. For
    * example, id 42 appends the segment 42 to authorityUri.
    */
   public Uri insert(Uri uri, ContentValues values) {
      int nType = uriMatcher.match(uri);
      long nId = 0L;

      try {
         if (nType != 8 && nType != 9) {
            if (dbManager == null) {
               dbManager = DatabaseManager.getInstance(this.getContext());
            }

            SQLiteDatabase db = dbManager.openWritable();
            // The empty string is passed as the null-column hack argument of
            // SQLiteDatabase.insert.
            nId = db.insert(getTableName(uri), "", values);
         } else {
            if (auxManager == null) {
               auxManager = DatabaseManager2.initInstance(this.getContext());
            }

            SQLiteDatabase db = auxManager.openDatabase();
            nId = db.insert(getTableName(uri), "", values);
         }
      } catch (SQLiteException e) {
         e.printStackTrace();
         AppLog.printError("", e);
      }

      // A caught SQLiteException leaves nId at 0, and insert returns -1 on failure. Both cases end
      // in the SQLException below, so callers see a failed insert as an exception.
      if (nId > 0L) {
         Uri tableUri = Uri.parse(this.authorityUri);
         Builder builder = tableUri.buildUpon();
         uri = ContentUris.appendId(builder, nId).build();
         this.getContext().getContentResolver().notifyChange(uri, (ContentObserver)null);
         return uri;
      } else {
         throw new SQLException("Failed to insert row into " + uri);
      }
   }

   /**
    * Creates both managers before any request arrives. It reads the authority and its URI from
    * string resources, then fills the code-to-table map and the matcher with the same codes 1 to
    * 11.
    */
   public boolean onCreate() {
      dbManager = DatabaseManager.getInstance(this.getContext());
      auxManager = DatabaseManager2.initInstance(this.getContext());
      this.authority = this.getContext().getString(R.string.authority_name);
      this.authorityUri = this.getContext().getString(R.string.authority_uri);
      tableNames.clear();
      tableNames.put(1, "area_province");
      tableNames.put(2, "area_province_city");
      tableNames.put(3, "jsondb");
      tableNames.put(4, "photo_cache");
      tableNames.put(5, "project");
      tableNames.put(6, "video_download_history");
      tableNames.put(7, "file_cache");
      tableNames.put(8, "brow_list");
      tableNames.put(9, "brow_data_list");
      tableNames.put(10, "ranking");
      tableNames.put(11, "club_ranking");
      // -1 is the code that match returns when no path fits, and it has no table entry.
      uriMatcher = new UriMatcher(-1);
      uriMatcher.addURI(this.authority, "area_province", 1);
      uriMatcher.addURI(this.authority, "area_province_city", 2);
      uriMatcher.addURI(this.authority, "jsondb", 3);
      uriMatcher.addURI(this.authority, "photo_cache", 4);
      uriMatcher.addURI(this.authority, "project", 5);
      uriMatcher.addURI(this.authority, "video_download_history", 6);
      uriMatcher.addURI(this.authority, "file_cache", 7);
      uriMatcher.addURI(this.authority, "brow_list", 8);
      uriMatcher.addURI(this.authority, "brow_data_list", 9);
      uriMatcher.addURI(this.authority, "ranking", 10);
      uriMatcher.addURI(this.authority, "club_ranking", 11);
      return true;
   }

   /**
    * Returns null when a SQLiteException was caught, so callers must handle a null cursor. For
    * DatabaseManager, openReadable hands back the same writable database.
    */
   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      Cursor cursor = null;
      int nType = uriMatcher.match(uri);

      try {
         if (nType != 8 && nType != 9) {
            if (dbManager == null) {
               dbManager = DatabaseManager.getInstance(this.getContext());
            }

            SQLiteDatabase db = dbManager.openReadable();
            cursor = db.query(getTableName(uri), projection, selection, selectionArgs, null, null, sortOrder);
         } else {
            if (auxManager == null) {
               auxManager = DatabaseManager2.initInstance(this.getContext());
            }

            SQLiteDatabase db = auxManager.openDatabase();
            cursor = db.query(getTableName(uri), projection, selection, selectionArgs, null, null, sortOrder);
         }
      } catch (SQLiteException e) {
         e.printStackTrace();
         AppLog.printError("", e);
      }

      return cursor;
   }

   /**
    * Returns the number of rows changed, or 0 after a caught SQLiteException. It notifies
    * observers regardless.
    */
   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      int ret = 0;
      int nType = uriMatcher.match(uri);

      try {
         if (nType != 8 && nType != 9) {
            if (dbManager == null) {
               dbManager = DatabaseManager.getInstance(this.getContext());
            }

            SQLiteDatabase db = dbManager.openWritable();
            ret = db.update(getTableName(uri), values, selection, selectionArgs);
         } else {
            if (auxManager == null) {
               auxManager = DatabaseManager2.initInstance(this.getContext());
            }

            SQLiteDatabase db = auxManager.openDatabase();
            ret = db.update(getTableName(uri), values, selection, selectionArgs);
         }
      } catch (SQLiteException e) {
         e.printStackTrace();
         AppLog.printError("update ex", e);
      }

      this.getContext().getContentResolver().notifyChange(uri, (ContentObserver)null);
      return ret;
   }
}

/*
 * Creates and migrates the app's local SQLite database at schema version 104. SQLiteOpenHelper
 * calls onCreate for a new file and onUpgrade when the stored version is lower, and it runs each
 * inside a transaction that rolls back if the call throws. onCreate writes the latest schema in
 * one pass, partly from inline SQL and partly from dbcreate_* string resources. onUpgrade runs a
 * chain of cumulative steps, each guarded by the old version, in ascending order, so later steps
 * can rely on tables and columns that earlier steps in the same pass created. columnExists
 * supports the steps that must cope with a column already being present, and the static toCbcAdded
 * flag records that the step below 64 ran.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import app.api.JsonBeanUtil;
import app.log.AppLog;
import app.text.MediaFileUtils;
import app.text.TextHelper;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Used to read the dbcreate_* string resources that hold several CREATE statements. Both
	 * onCreate and onUpgrade need it, and the constructor sets it before the database can be
	 * opened.
	 */
	private Context context;
	/**
	 * Public and static, so one value is shared by every instance for the life of the process. In
	 * this class it is only ever set to true, in the step below 64 of onUpgrade, and nothing here
	 * resets it.
	 */
	public static boolean toCbcAdded = false;

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory) {
		// 104 is the schema version written to the file. Raising it is what makes SQLiteOpenHelper
		// call onUpgrade on existing files. A new step therefore goes at the end of onUpgrade as a
		// block guarded by oldVersion below the new number. The same change must also go into
		// onCreate, because fresh installs never run onUpgrade. Example: a file at 103 runs only
		// the translation step.
		super(context, name, cursorFactory, 104);
		this.context = context;
	}
	/**
	 * 列是否存在
	 */
	private boolean columnExists(SQLiteDatabase _db, String _tb, String _rw) {
		// The result is true only when the query succeeds and the cursor reports the column. LIMIT
		// 0 returns no rows, but the cursor still carries the table's column names, so no data is
		// read. A missing table makes rawQuery throw, and the catch turns that into false:
		// columnExists(db, "nope", "id") returns false instead of failing. _tb is joined into the
		// SQL unquoted, so it must be a table name written in code.
		boolean zt = false;
		Cursor cursor = null;
		try {
			cursor = _db.rawQuery("SELECT * FROM " + _tb + " LIMIT 0", null);
			if (cursor != null) {
				if (cursor.getColumnIndex(_rw) != -1) {
					zt = true;
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			// rawQuery may have thrown before cursor was assigned, so the null check comes before
			// the close. The finally block closes the cursor whether or not the query failed.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return zt;
	}

	/* 创建表 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// onUpgrade is not called for a new file, so every column an upgrade step adds must also
		// appear here or in the matching dbcreate_* resource. The statements run in this order.
		// The first SQLiteException skips all that follow; it is logged here and not thrown on.
		try {
			db.execSQL(context.getString(R.string.dbcreate_userlogin));
			db.execSQL(context.getString(R.string.dbcreate_friend));
			db.execSQL("create table main.crowd (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,crowd_id  INTEGER NOT NULL,number  TEXT NOT NULL,crowd_name  TEXT NOT NULL,BASE_IMG TEXT,BASE_INTRO  TEXT NOT NULL,BASE_MARK  TEXT NOT NULL,BASE_CREATE_GFID INTEGER,BASE_NNT INTEGER,uDate  datetime NOT NULL,logingfid  INTEGER NOT NULL,ver  INTEGER NOT NULL  DEFAULT 0,num  INTEGER NOT NULL DEFAULT 0,date  datetime NOT NULL,isMember INTEGER NOT NULL DEFAULT 0,aesKey TEXT NOT NULL DEFAULT '',UNIQUE  (crowd_id,logingfid));");
			db.execSQL("create table main.crowd_member (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,crowd_id  INTEGER NOT NULL,member_id  INTEGER NOT NULL,member_gfid  INTEGER NOT NULL,member_weltetec  INTEGER NOT NULL,MEMBER_ADMIN TEXT,MEMBER_MARK  TEXT,MEMBER_MEMO  TEXT,MEMBER_ICON  TEXT,MEMBER_SEX TEXT,UNIQUE  (crowd_id,member_gfid));");
			// A fresh gfchat has only data_msg_id and data_customer_service_id. Upgraded databases
			// also keep msg_id, new_msg_id and customer_service_id from the steps below 26, 48 and
			// 72, because no step drops a gfchat column.
			db.execSQL("create table main.gfchat (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,type  INTEGER NOT NULL,zgfid  INTEGER NOT NULL,cgfid  INTEGER NOT NULL,crowd_id  INTEGER NOT NULL,club_id  INTEGER NOT NULL DEFAULT 0,ff  INTEGER NOT NULL DEFAULT 0,offline INTEGER NOT NULL DEFAULT 0,idrow  TEXT,data1  TEXT,data2  TEXT,data3  TEXT,translation TEXT DEFAULT '',zt INTEGER NOT NULL DEFAULT 1,recall INTEGER NOT NULL DEFAULT 0,s_g  INTEGER NOT NULL DEFAULT 0,data_msg_id  VARCHAR(128) NOT NULL DEFAULT '',is_delete INTEGER NOT NULL DEFAULT 0,device_type  INTEGER NOT NULL DEFAULT 5,data_customer_service_id VARCHAR(128) NOT NULL DEFAULT '',date  datetime NOT NULL,to_cbc INTEGER NOT NULL DEFAULT 0);");
			db.execSQL(context.getString(R.string.dbcreate_new_friend));
			db.execSQL("create table main.group_delete (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,zgfid  INTEGER NOT NULL,crowd_id  INTEGER NOT NULL,crowd_name  TEXT,crowd_logo  TEXT,msg  TEXT,date  datetime NOT NULL);");

			db.execSQL("create table main.group_add (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,zgfid  INTEGER NOT NULL,crowd_id  INTEGER NOT NULL,crowd_name  TEXT,crowd_logo  TEXT,gfid  INTEGER NOT NULL,weltetec  INTEGER NOT NULL,gfname  TEXT,type INTEGER NOT NULL DEFAULT 0,num INTEGER NOT NULL DEFAULT 0,date  datetime NOT NULL);");

			db.execSQL("create table main.log (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,gfid  INTEGER NOT NULL,LOG  TEXT,date  datetime NOT NULL);");

			db.execSQL("create table main.crowd_receive_msg (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,crowd_id INTEGER NOT NULL,logingfid INTEGER NOT NULL,receive INTEGER NOT NULL,UNIQUE  (crowd_id,logingfid));");

			db.execSQL("create table main.new_customer_service (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,logingfid INTEGER NOT NULL,club_id INTEGER NOT NULL,club_name TEXT NOT NULL,club_logo TEXT NOT NULL,is_mall INTEGER NOT NULL,project_id INTEGER NOT NULL,project_name TEXT NOT NULL,problem_type INTEGER NOT NULL,cs_id VARCHAR(128) NOT NULL DEFAULT '',customer_id INTEGER NOT NULL,customer_weltetec INTEGER NOT NULL,customer_gfnick TEXT NOT NULL,customer_gftx TEXT NOT NULL,update_time datetime NOT NULL,num INTEGER NOT NULL DEFAULT 0,chat_num INTEGER NOT NULL DEFAULT 0,online INTEGER NOT NULL DEFAULT 0,aesKey TEXT NOT NULL DEFAULT '',is_solve INTEGER NOT NULL DEFAULT 0,evaluate VARCHAR(10) NOT NULL DEFAULT '',UNIQUE  (cs_id,logingfid));");

			db.execSQL("create table im_notify (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,logingfid INTEGER NOT NULL,gfid INTEGER NOT NULL,weltetec INTEGER NOT NULL,type INTEGER NOT NULL,date  datetime NOT NULL,notify TEXT NOT NULL,s_g  INTEGER NOT NULL DEFAULT 0,msg_id  VARCHAR(128) NOT NULL DEFAULT '',read INTEGER NOT NULL DEFAULT 0,related_msg_id  VARCHAR(128) NOT NULL DEFAULT '',to_cbc INTEGER NOT NULL DEFAULT 0,section_id INTEGER ,section_code VARCHAR(50) DEFAULT '',section_name VARCHAR(128) DEFAULT '',title_html TEXT DEFAULT '',content_html TEXT DEFAULT '',detail_url VARCHAR(256) DEFAULT '',apply_id  VARCHAR(128) NOT NULL DEFAULT '',UNIQUE (logingfid,gfid,msg_id,s_g));");

			db.execSQL(context.getString(R.string.dbcreate_chat_edit));
			db.execSQL(context.getString(R.string.dbcreate_brow));
			db.execSQL(context.getString(R.string.dbcreate_brow_data));
			db.execSQL(context.getString(R.string.dbcreate_ai));
			db.execSQL(context.getString(R.string.dbcreate_ai_data));
		}
		catch (SQLiteException e) {
			e.printStackTrace();
			AppLog.printError("", e);
		}
	}

	// 升级DB
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every block whose bound is above oldVersion runs, from top to bottom. From oldVersion
		// 50, for example, the blocks below 50 and earlier are skipped, and every block from the
		// one below 51 through the one below 104 runs in order. A block may depend on tables and
		// columns created by any earlier block in the same pass.
		try {
			// This test uses == rather than <, so the step runs only for a database at exactly
			// version 1.
			if (oldVersion == 1) {
				db.execSQL("ALTER TABLE gfchat ADD COLUMN zt INTEGER NOT NULL DEFAULT 1");
				//新增字段：gfchat.zt

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 3) {
				db.execSQL("create table main.log (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,gfid  INTEGER NOT NULL,LOG  TEXT,date  datetime NOT NULL);");

				//新增字段：无

				//移除字段：无

				//新建表：log

				//移除表：无
			}

			if (oldVersion < 5) {
				// SQLite refuses ADD COLUMN with NOT NULL unless a non-NULL default is given. That
				// is why every NOT NULL column added in these steps carries a DEFAULT, and
				// existing rows take that default.
				db.execSQL("ALTER TABLE userlogin ADD COLUMN lout  INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE userlogin ADD COLUMN ver  INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE friend ADD COLUMN ver  INTEGER NOT NULL DEFAULT 0");
				//新增字段：userlogin.lout  userlogin.ver  friend.ver

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 9) {
				db.execSQL("ALTER TABLE friend ADD COLUMN num  INTEGER NOT NULL DEFAULT 0");
				//新增字段：friend.num

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 14) {
				db.execSQL("ALTER TABLE gfriend ADD COLUMN num  INTEGER NOT NULL DEFAULT 0");
				//新增字段：gfriend.num

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 15) {
				db.execSQL("ALTER TABLE friend ADD COLUMN fr  INTEGER NOT NULL DEFAULT 0");
				//新增字段：friend.fr

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 16) {
				db.execSQL("ALTER TABLE userlogin ADD COLUMN ls INTEGER NOT NULL DEFAULT 0");
				//新增字段：userlogin.ls

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 17) {
				db.execSQL("ALTER TABLE userlogin ADD COLUMN chat_bg TEXT NOT NULL DEFAULT ''");
				//新增字段：userlogin.chat_bg

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 26) {
				db.execSQL("ALTER TABLE gfchat ADD COLUMN s_g  INTEGER NOT NULL DEFAULT 0");
				// These columns start a chain of id copies: the step below 48 copies msg_id into
				// new_msg_id, and the step below 72 copies new_msg_id into data_msg_id. Reordering
				// these steps would leave the later columns empty.
				db.execSQL("ALTER TABLE gfchat ADD COLUMN msg_id  INTEGER NOT NULL DEFAULT 0");
				//新增字段：gfchat.s_g  gfchat.msg_id

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 27) {
				// For any oldVersion below 27, this crowd table with a name column exists only
				// briefly. The step below 29 in the same pass drops it and rebuilds it with
				// crowd_name.
				db.execSQL("create table main.crowd (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,crowd_id  INTEGER NOT NULL,number  TEXT NOT NULL,name  TEXT NOT NULL,BASE_IMG TEXT,logingfid  INTEGER NOT NULL,ver  INTEGER NOT NULL  DEFAULT 0,num  INTEGER NOT NULL DEFAULT 0,date  datetime NOT NULL,UNIQUE  (crowd_id,logingfid));");
				//新增字段：无

				//移除字段：无

				//新建表：crowd

				//移除表：无
			}

			if (oldVersion < 28) {
				db.execSQL("create table main.crowd_member (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,crowd_id  INTEGER NOT NULL,member_id  INTEGER NOT NULL,member_gfid  INTEGER NOT NULL,member_weltetec  INTEGER NOT NULL,MEMBER_ADMIN TEXT,MEMBER_MARK  TEXT,MEMBER_MEMO  TEXT,MEMBER_SEX TEXT,UNIQUE  (crowd_id,member_gfid));");
				db.execSQL("create table main.crowd_receive_msg (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,crowd_id INTEGER NOT NULL,logingfid INTEGER NOT NULL,receive INTEGER NOT NULL,UNIQUE  (crowd_id,logingfid));");
				//新增字段：无

				//移除字段：无

				//新建表：crowd_member  crowd_receive_msg

				//移除表：无
			}

			if (oldVersion < 29) {
				db.execSQL("ALTER TABLE gfchat ADD COLUMN crowd_id  INTEGER NOT NULL DEFAULT 0");
				// Dropping crowd discards all its rows, so the rebuilt table starts empty.
				db.execSQL("DROP TABLE IF EXISTS crowd");
				db.execSQL("create table main.crowd (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,crowd_id  INTEGER NOT NULL,number  TEXT NOT NULL,crowd_name  TEXT NOT NULL,BASE_IMG TEXT,logingfid  INTEGER NOT NULL,ver  INTEGER NOT NULL  DEFAULT 0,num  INTEGER NOT NULL DEFAULT 0,date  datetime NOT NULL,UNIQUE  (crowd_id,logingfid));");
				//新增字段：gfchat.crowd_id

				//移除字段：无

				//新建表：crowd

				//移除表：crowd
			}

			if (oldVersion < 30) {
				db.execSQL("create table main.group_add (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,zgfid  INTEGER NOT NULL,crowd_id  INTEGER NOT NULL,crowd_name  TEXT,crowd_logo  TEXT,gfid  INTEGER NOT NULL,weltetec  INTEGER NOT NULL,gfname  TEXT,type INTEGER NOT NULL DEFAULT 0,num INTEGER NOT NULL DEFAULT 0,date  datetime NOT NULL);");
				//新增字段：无

				//移除字段：无

				//新建表：group_add

				//移除表：无
			}

			if (oldVersion < 31) {
				// These columns are appended after date, so in upgraded databases crowd's column
				// order differs from onCreate's. Only access by column name behaves the same on
				// both.
				db.execSQL("ALTER TABLE crowd ADD COLUMN BASE_INTRO  TEXT NOT NULL DEFAULT ''");
				db.execSQL("ALTER TABLE crowd ADD COLUMN BASE_MARK  TEXT NOT NULL DEFAULT ''");
				db.execSQL("ALTER TABLE crowd ADD COLUMN BASE_CREATE_GFID  INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE crowd ADD COLUMN BASE_NNT  INTEGER NOT NULL DEFAULT 1");
				// uDate is NOT NULL, so existing rows receive an empty string rather than a date.
				db.execSQL("ALTER TABLE crowd ADD COLUMN uDate  datetime NOT NULL DEFAULT ''");
				//新增字段：crowd.BASE_INTRO  crowd.BASE_MARK  crowd.BASE_CREATE_GFID  crowd.BASE_NNT  crowd.uDate

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 32) {
				db.execSQL("ALTER TABLE crowd ADD COLUMN isMember INTEGER NOT NULL DEFAULT 0");
				//新增字段：crowd.isMember

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 33) {
				db.execSQL("create table main.group_delete (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,zgfid  INTEGER NOT NULL,crowd_id  INTEGER NOT NULL,crowd_name  TEXT,crowd_logo  TEXT,msg  TEXT,date  datetime NOT NULL);");
				//新增字段：无

				//移除字段：无

				//新建表：group_delete

				//移除表：无
			}

			if (oldVersion < 34) {
				db.execSQL("ALTER TABLE crowd_member ADD COLUMN MEMBER_ICON  TEXT NOT NULL DEFAULT ''");
				// Besides the schema change, this step deletes the files at AppState.icCachePath.
				// File deletion is outside the database transaction, so a rollback of the upgrade
				// does not restore them.
				MediaFileUtils.deleteFile(AppState.icCachePath);
				//新增字段：crowd_member.MEMBER_ICON

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 36) {
				// gf_notify is dropped before it is recreated, so any notification rows it held
				// are lost at this step.
				db.execSQL("DROP TABLE IF EXISTS order_status");
				db.execSQL("DROP TABLE IF EXISTS gf_notify");
				db.execSQL("create table gf_notify (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,logingfid INTEGER NOT NULL,gfid INTEGER NOT NULL,weltetec INTEGER NOT NULL,type INTEGER NOT NULL,date  datetime NOT NULL,notify TEXT NOT NULL,s_g  INTEGER NOT NULL DEFAULT 0,msg_id  LONG NOT NULL DEFAULT 0,read INTEGER NOT NULL DEFAULT 0,UNIQUE (logingfid,gfid,msg_id,s_g));");
				//新增字段：无

				//移除字段：无

				//新建表：gf_notify

				//移除表：order_status  gf_notify
			}

			if (oldVersion < 37) {
				db.execSQL("ALTER TABLE gfchat ADD COLUMN is_delete  INTEGER NOT NULL DEFAULT 0");
				//新增字段：gfchat.is_delete

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 38) {
				db.execSQL("ALTER TABLE userlogin ADD COLUMN grqm  TEXT NOT NULL DEFAULT ''");
				db.execSQL("ALTER TABLE userlogin ADD COLUMN sex INTEGER NOT NULL DEFAULT 0");
				//新增字段：userlogin.grqm  userlogin.sex

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 41) {
				db.execSQL("ALTER TABLE gf_notify ADD COLUMN related_msg_id  LONG NOT NULL DEFAULT 0");
				//新增字段：gf_notify.related_msg_id

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 42) {
				db.execSQL("ALTER TABLE userlogin ADD COLUMN check_in INTEGER NOT NULL DEFAULT 0");
				//新增字段：userlogin.check_in

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 43) {
				db.execSQL("ALTER TABLE gfchat ADD COLUMN device_type INTEGER NOT NULL DEFAULT 5");
				//新增字段：gfchat.device_type

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 47) {
				db.execSQL("ALTER TABLE crowd ADD COLUMN aesKey TEXT NOT NULL DEFAULT ''");
				db.execSQL("ALTER TABLE friend ADD COLUMN aesKey TEXT NOT NULL DEFAULT ''");
				db.execSQL("ALTER TABLE userlogin ADD COLUMN aesKey TEXT NOT NULL DEFAULT ''");
				//新增字段：crowd.aesKey  friend.aesKey  userlogin.aesKey

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 48) {
				//新增字段：
				db.execSQL("ALTER TABLE gfchat ADD COLUMN new_msg_id VARCHAR(30) NOT NULL DEFAULT ''");
				// This runs right after the ADD COLUMN, so every existing row, whose new_msg_id is
				// still '', gets its integer msg_id. The VARCHAR column has text affinity, so
				// SQLite stores the number as text.
				db.execSQL("update gfchat set new_msg_id=msg_id where new_msg_id=''");
				db.execSQL("ALTER TABLE gfchat ADD COLUMN club_id INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE gfchat ADD COLUMN customer_service_id VARCHAR(30) NOT NULL DEFAULT ''");
				//移除字段：无

				//新建表：
				db.execSQL("create table gfnotify (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,logingfid INTEGER NOT NULL,gfid INTEGER NOT NULL,weltetec INTEGER NOT NULL,type INTEGER NOT NULL,date  datetime NOT NULL,notify TEXT NOT NULL,s_g  INTEGER NOT NULL DEFAULT 0,msg_id  VARCHAR(30) NOT NULL DEFAULT '',read INTEGER NOT NULL DEFAULT 0,related_msg_id  VARCHAR(30) NOT NULL DEFAULT '',UNIQUE (logingfid,gfid,msg_id,s_g));");
				//移除表：gf_notify，数据移入 gfnotify
				db.execSQL("Insert into gfnotify select * from gf_notify");
				// gf_notify is dropped only after its rows are copied. Both statements run in the
				// upgrade transaction, so a failure between them keeps neither change.
				db.execSQL("DROP TABLE IF EXISTS gf_notify");
				//新建表：customer_service
				db.execSQL("create table main.customer_service (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,logingfid INTEGER NOT NULL,club_id INTEGER NOT NULL,club_name TEXT NOT NULL,project_id INTEGER NOT NULL,problem_type INTEGER NOT NULL,cs_id VARCHAR(30) NOT NULL DEFAULT '',customer_id INTEGER NOT NULL,customer_weltetec INTEGER NOT NULL,customer_gfnick TEXT NOT NULL,customer_gftx TEXT NOT NULL,update_time datetime NOT NULL,chat_num INTEGER NOT NULL DEFAULT 0,online INTEGER NOT NULL DEFAULT 0,UNIQUE  (cs_id,logingfid));");
			}

			if (oldVersion < 50) {
				//新增字段：
				db.execSQL("ALTER TABLE customer_service ADD COLUMN club_logo TEXT NOT NULL DEFAULT ''");
				db.execSQL("ALTER TABLE customer_service ADD COLUMN num INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE customer_service ADD COLUMN evaluate VARCHAR(10) NOT NULL DEFAULT ''");

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 51) {
				//新增字段：
				db.execSQL("ALTER TABLE customer_service ADD COLUMN is_solve INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE customer_service ADD COLUMN aesKey TEXT NOT NULL DEFAULT ''");
				db.execSQL("ALTER TABLE customer_service ADD COLUMN project_name TEXT NOT NULL DEFAULT ''");

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 52) {
				//新增字段：
				db.execSQL("ALTER TABLE userlogin ADD COLUMN io_id TEXT NOT NULL DEFAULT ''");
				db.execSQL("ALTER TABLE userlogin ADD COLUMN io_key TEXT NOT NULL DEFAULT ''");

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 56) {
				//新增字段：无

				//移除字段：无

				//新建表：
				db.execSQL(context.getString(R.string.dbcreate_brow));
				db.execSQL(context.getString(R.string.dbcreate_brow_data));

				//移除表：无
			}

			if (oldVersion < 57) {
				//新增字段：
				db.execSQL("delete from brow_list");
				db.execSQL("delete from brow_data_list");
				// ADD COLUMN fails on a duplicate column name. The check lets this step run
				// whether or not brow_list, which the step below 56 builds from a string resource,
				// already has total.
				if (!columnExists(db, "brow_list", "total")) {
					db.execSQL("ALTER TABLE brow_list ADD COLUMN total INTEGER NOT NULL DEFAULT 0");
				}

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 64) {
				//新增字段：
				SQLiteDatabase _db = db;
				// The flag is set before the column checks, whether or not either column ends up
				// being added.
				toCbcAdded = true;
				//列已存在时不再重复添加
				String _tb = "gfchat";
				String _rw = "to_cbc";
				// _rw stays "to_cbc" for both checks; only _tb changes between them.
				if (!columnExists(_db, _tb, _rw)) {
					db.execSQL("ALTER TABLE gfchat ADD COLUMN to_cbc INTEGER NOT NULL DEFAULT 0");
				}
				_tb = "gfnotify";
				if (!columnExists(_db, _tb, _rw)) {
					db.execSQL("ALTER TABLE gfnotify ADD COLUMN to_cbc INTEGER NOT NULL DEFAULT 0");
				}

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 66) {
				//新增字段：
				db.execSQL("ALTER TABLE userlogin ADD COLUMN third_type INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE userlogin ADD COLUMN third_info TEXT NOT NULL DEFAULT ''");

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 67) {
				//新增字段：
				if (!columnExists(db, "brow_list", "brow_type")) {
					db.execSQL("ALTER TABLE brow_list ADD COLUMN brow_type INTEGER NOT NULL DEFAULT 1");
				}

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 71) {
				//新增字段：
				db.execSQL("ALTER TABLE gfchat ADD COLUMN recall INTEGER NOT NULL DEFAULT 0");

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 72) {
				//新增字段：gfchat
				db.execSQL("ALTER TABLE gfchat ADD COLUMN data_msg_id  VARCHAR(128) NOT NULL DEFAULT ''");
				//旧的 new_msg_id 复制到新字段 data_msg_id
				db.execSQL("update gfchat set data_msg_id=new_msg_id where data_msg_id=''");
				//旧的 customer_service_id 复制到新字段 data_customer_service_id
				db.execSQL("ALTER TABLE gfchat ADD COLUMN data_customer_service_id  VARCHAR(128) NOT NULL DEFAULT ''");
				db.execSQL("update gfchat set data_customer_service_id=customer_service_id where data_customer_service_id=''");
				//移除字段：无

				//新建表：im_notify 代替 gfnotify
				db.execSQL("create table im_notify (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,logingfid INTEGER NOT NULL,gfid INTEGER NOT NULL,weltetec INTEGER NOT NULL,type INTEGER NOT NULL,date  datetime NOT NULL,notify TEXT NOT NULL,s_g  INTEGER NOT NULL DEFAULT 0,msg_id  VARCHAR(128) NOT NULL DEFAULT '',read INTEGER NOT NULL DEFAULT 0,related_msg_id  VARCHAR(128) NOT NULL DEFAULT '',to_cbc INTEGER NOT NULL DEFAULT 0,UNIQUE (logingfid,gfid,msg_id,s_g));");
				// select * copies by position again. gfnotify holds gf_notify's eleven columns
				// plus to_cbc from the step below 64, and im_notify's twelve columns match that
				// order.
				db.execSQL("Insert into im_notify select * from gfnotify");
				db.execSQL("DROP TABLE IF EXISTS gfnotify");

				//new_customer_service 代替 customer_service
				db.execSQL("create table main.new_customer_service (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,logingfid INTEGER NOT NULL,club_id INTEGER NOT NULL,club_name TEXT NOT NULL,club_logo TEXT NOT NULL,project_id INTEGER NOT NULL,project_name TEXT NOT NULL,problem_type INTEGER NOT NULL,cs_id VARCHAR(128) NOT NULL DEFAULT '',customer_id INTEGER NOT NULL,customer_weltetec INTEGER NOT NULL,customer_gfnick TEXT NOT NULL,customer_gftx TEXT NOT NULL,update_time datetime NOT NULL,num INTEGER NOT NULL DEFAULT 0,chat_num INTEGER NOT NULL DEFAULT 0,online INTEGER NOT NULL DEFAULT 0,aesKey TEXT NOT NULL DEFAULT '',is_solve INTEGER NOT NULL DEFAULT 0,evaluate VARCHAR(10) NOT NULL DEFAULT '',UNIQUE  (cs_id,logingfid));");
				// Copied by column name: customer_service gained club_logo, num, evaluate, is_solve,
				// aesKey and project_name at its end (steps below 50 and 51), so its order differs.
				String csColumns = "id,logingfid,club_id,club_name,club_logo,project_id,project_name,problem_type,cs_id,customer_id,customer_weltetec,customer_gfnick,customer_gftx,update_time,num,chat_num,online,aesKey,is_solve,evaluate";
				db.execSQL("Insert into new_customer_service(" + csColumns + ") select " + csColumns + " from customer_service");
				db.execSQL("DROP TABLE IF EXISTS customer_service");
			}

			if (oldVersion < 74) {
				//新增字段：无

				//移除字段：无

				//移除表：gfriend
				db.execSQL("DROP TABLE IF EXISTS gfriend");
				//新建表：new_friend
				db.execSQL(context.getString(R.string.dbcreate_new_friend));
			}

			if (oldVersion < 79) {
				//新增字段：section_id,section_name,title_html,content_html,detail_url
				db.execSQL("ALTER TABLE im_notify ADD COLUMN section_id INTEGER");
				db.execSQL("ALTER TABLE im_notify ADD COLUMN section_name VARCHAR(128) DEFAULT ''");
				db.execSQL("ALTER TABLE im_notify ADD COLUMN title_html TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE im_notify ADD COLUMN content_html TEXT DEFAULT ''");
				db.execSQL("ALTER TABLE im_notify ADD COLUMN detail_url VARCHAR(256) DEFAULT ''");

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 80) {
				//新增字段：section_code
				db.execSQL("ALTER TABLE im_notify ADD COLUMN section_code VARCHAR(50) DEFAULT ''");

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 82) {
				//新增字段：apply_id
				db.execSQL("ALTER TABLE im_notify ADD COLUMN apply_id  VARCHAR(128) NOT NULL DEFAULT ''");
				//从已有 type=5 通知的内容中解析出 apply_id
				Cursor cur = db.rawQuery("select id,notify from im_notify where apply_id='' and type =5", null);
				try {
				while (cur.moveToNext()) {
					int id_indexCol = cur.getColumnIndex("id");
					int notify_indexCol = cur.getColumnIndex("notify");
					int id = cur.getInt(id_indexCol);
					String notify = cur.getString(notify_indexCol);
					// Each notify value is decrypted with ChatCipher, using the app-name string
					// read through DateTimeUtils.getCurrentContext() rather than the context
					// field. The result is Base64-decoded and parsed as JSON, and its id field
					// becomes apply_id. Exceptions other than SQLiteException from this chain pass
					// the outer catch unlogged, but they still abort the upgrade transaction.
					String base64 = ChatCipher.decrypt(DateTimeUtils.getCurrentContext().getString(R.string.appName), notify);
					String json = TextHelper.decodeBase64(base64);
					String applyId = JsonBeanUtil.getString(JsonBeanUtil.parseJsonObject(json), "id");
					// The row id is an int joined into the SQL text, while applyId is bound as an
					// argument. String.valueOf turns a null applyId into the text "null".
					db.execSQL("update im_notify set apply_id= ? where id=" + id, new Object[]{String.valueOf(applyId)});
				}
				}
				finally {
					// Closed in finally, so this close also runs when the loop throws.
					if (!cur.isClosed()) {
						cur.close();
					}
				}

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 86) {
				//新增字段：hide
				if (!columnExists(db, "brow_list", "hide")) {
					db.execSQL("ALTER TABLE brow_list ADD COLUMN hide INTEGER NOT NULL DEFAULT 0");
				}

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 90) {
				//新增字段：is_mall
				db.execSQL("ALTER TABLE new_customer_service ADD COLUMN is_mall INTEGER NOT NULL DEFAULT 0");
				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 91) {
				//新增字段：chat_text_size
				db.execSQL("ALTER TABLE userlogin ADD COLUMN chat_text_size  INTEGER NOT NULL DEFAULT 16");
				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 92) {
				//friend 表缺少 id 列时重新建表，否则补充 look_his、show_mine
				String tb = "friend", cl = "id";
				// columnExists also returns false when friend is missing, because the failed query
				// is caught. In that case this branch runs the resource CREATE instead of the two
				// ALTER statements.
				if (!columnExists(db, tb, cl)) {
					db.execSQL(context.getString(R.string.dbcreate_friend));
				}
				else {
					db.execSQL("ALTER TABLE main.friend ADD COLUMN look_his INTEGER NOT NULL DEFAULT 0");
					db.execSQL("ALTER TABLE main.friend ADD COLUMN show_mine INTEGER NOT NULL DEFAULT 0");
				}
			}

			if (oldVersion < 93) {
				//新增字段：can_see
				if (!columnExists(db, "friend", "can_see")) {
					db.execSQL("ALTER TABLE main.friend ADD COLUMN can_see INTEGER NOT NULL DEFAULT 0");
				}
				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 94) {
				//新增字段：bz_phone  bz_info
				if (!columnExists(db, "friend", "bz_phone")) {
					// DEFAULT 0 on a TEXT column gives existing rows the text '0', not an empty
					// string. The same holds for bz_info below.
					db.execSQL("ALTER TABLE main.friend ADD COLUMN bz_phone TEXT NOT NULL DEFAULT 0");
				}
				if (!columnExists(db, "friend", "bz_info")) {
					db.execSQL("ALTER TABLE main.friend ADD COLUMN bz_info TEXT NOT NULL DEFAULT 0");
				}
				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 95) {
				//新增字段：reply_date 回复时间
				if (!columnExists(db, "new_friend", "reply_date")) {
					// Unlike most added columns, this one allows NULL. Existing requests get NULL,
					// which is distinct from any stored reply time.
					db.execSQL("ALTER TABLE main.new_friend ADD COLUMN reply_date datetime DEFAULT NULL");
				}

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 96) {
				//新增字段：无

				//移除字段：无

				//新建表：chat_edit
				db.execSQL(context.getString(R.string.dbcreate_chat_edit));

				//移除表：无
			}

			if (oldVersion < 97) {
				//新增字段：passed  phone_code 手机区号  phone 手机号
				db.execSQL("ALTER TABLE main.userlogin ADD COLUMN passed INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE main.userlogin ADD COLUMN phone_code VARCHAR(20) DEFAULT ''");
				db.execSQL("ALTER TABLE main.userlogin ADD COLUMN phone VARCHAR(50) DEFAULT ''");

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 98) {
				//新增字段：speakerphone
				db.execSQL("ALTER TABLE main.userlogin ADD COLUMN speakerphone INTEGER NOT NULL DEFAULT 0");

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 99) {
				//新增字段：logout_time  logout_set
				db.execSQL("ALTER TABLE main.userlogin ADD COLUMN logout_time datetime DEFAULT NULL");
				db.execSQL("ALTER TABLE main.userlogin ADD COLUMN logout_set INTEGER DEFAULT 0");

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 100) {
				//新增字段：无

				//移除字段：无

				//新建表：ai  ai_data_list
				db.execSQL(context.getString(R.string.dbcreate_ai));
				db.execSQL(context.getString(R.string.dbcreate_ai_data));

				//移除表：无
			}

			if (oldVersion < 101) {
				//新增字段：ask_id
				if (!columnExists(db, "ai_data_list", "ask_id")) {
					db.execSQL("ALTER TABLE ai_data_list ADD COLUMN ask_id integer DEFAULT 0");
				}

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 102) {
				//清空 respon_str
				db.execSQL("update ai_data_list set respon_str=''");
				//新增字段：content_audio
				if (!columnExists(db, "ai_data_list", "content_audio")) {
					// The guard lets this step run whether or not the table created from
					// dbcreate_ai_data in the step below 100 already has content_audio.
					db.execSQL("ALTER TABLE ai_data_list ADD COLUMN content_audio varch(512) DEFAULT ''");
				}

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 103) {
				//新增字段：offline
				db.execSQL("ALTER TABLE gfchat ADD COLUMN offline INTEGER NOT NULL DEFAULT 0");

				//移除字段：无

				//新建表：无

				//移除表：无
			}

			if (oldVersion < 104) {
				//新增字段：translation
				db.execSQL("ALTER TABLE gfchat ADD COLUMN translation  TEXT DEFAULT ''");

				//移除字段：无

				//新建表：无

				//移除表：无
			}
		}
		catch (SQLiteException e) {
			// Any SQLiteException stops the remaining steps. It is logged and thrown on, so
			// SQLiteOpenHelper rolls the upgrade back and keeps oldVersion, and the next open runs
			// every step again.
			e.printStackTrace();
			AppLog.printError("", e);
			throw e;
		}
	}
}

/*
 * Builds and migrates the app's local SQLite database for the SQLiteOpenHelper framework, which
 * calls onCreate for a new file and onUpgrade when a file stored at a lower version is opened.
 * onCreate runs table-creation SQL taken from string resources. onUpgrade applies guarded steps in
 * ascending order, keyed on the stored oldVersion. The static fields, and AppState.flagAlpha,
 * record for other code which of these paths ran.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import app.log.AppLog;

/*
 * 数据库创建助手
 */
public class DbOpenHelper extends SQLiteOpenHelper {
    /**
     * Raising this value is what makes SQLiteOpenHelper call onUpgrade on existing files; the
     * newest step in onUpgrade pairs with it (oldVersion < 99 adds country_hzcode).
     */
    private static final int  DATABASE_VERSION = 99;  //国家地区汉字短码

	/**
	 * Static, so it is shared by every helper instance; it starts true and onCreate sets it to
	 * false.
	 */
	public static boolean newDatabase = true;

	/**
	 * Set to true only by the oldVersion < 13 upgrade step; a fresh database built by onCreate
	 * leaves it false.
	 */
	public static boolean mallProjectCreated = false;

	private Context context;

	public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context,name,factory,DATABASE_VERSION);
		// Kept so both callbacks can read SQL text from string resources.
		this.context = context;
	}


	/*
	 * 创建数据库
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// onUpgrade does not follow onCreate on the same open, so these resource statements
			// alone set the schema of a fresh database at version 99. A column added in a later
			// upgrade step reaches new installs only through the matching resource string.
			AppState.logEvent("DBOpenHelper","DBOpenHelper num");
			newDatabase = false;
			db.execSQL(context.getString(R.string.dbcreate_project));
			db.execSQL(context.getString(R.string.dbcreate_attention));
			db.execSQL(context.getString(R.string.dbcreate_club_ranking_history));
			db.execSQL(context.getString(R.string.dbcreate_xq)); // xq
			db.execSQL(context.getString(R.string.dbcreate_xq_pic)); // xq_pic
			db.execSQL(context.getString(R.string.dbcreate_xq_approve)); // xq_approve
			db.execSQL(context.getString(R.string.dbcreate_xq_comment)); // xq_comment
			db.execSQL(context.getString(R.string.dbcreate_xq_msg));
            db.execSQL(context.getString(R.string.dbcreate_xq_msg_num));
			db.execSQL(context.getString(R.string.dbcreate_photo_h)); // photo_h  照片表
			db.execSQL(context.getString(R.string.dbcreate_mall_project));
			db.execSQL(context.getString(R.string.dbcreate_area_country));
			db.execSQL(context.getString(R.string.dbcreate_area_province));
			db.execSQL(context.getString(R.string.dbcreate_area_province_city));
			db.execSQL(context.getString(R.string.dbcreate_jsondb));
			db.execSQL(context.getString(R.string.dbcreate_guidedb));
			db.execSQL(context.getString(R.string.dbcreate_photo_cache));
			db.execSQL(context.getString(R.string.dbcreate_ranking));
			db.execSQL(context.getString(R.string.dbcreate_project_history));
			db.execSQL(context.getString(R.string.dbcreate_video_download_history));
			db.execSQL(context.getString(R.string.dbcreate_file_cache));
			db.execSQL(context.getString(R.string.dbcreate_weather_data));
			db.execSQL(context.getString(R.string.dbcreate_menu_data));
			db.execSQL(context.getString(R.string.dbcreate_search_history));
		} catch (SQLiteException e) {
			// The exception is logged and not rethrown, so the helper still records the new
			// version, and statements after a failing one are not retried on later opens.
			AppLog.printError("db create", e);
		} 
	}

	/**
	 * 更新数据库
	 * 
	 * @param db
	 * @param oldVersion 旧版本号
	 * @param newVersion 新版本号
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A failing step skips all later steps. It is logged and thrown on, so SQLiteOpenHelper
		// rolls the upgrade back and keeps oldVersion, and the next open runs every step again.
		try {
			AppState.logEvent("dbopenhelper",oldVersion+" db="+newVersion);
				// Uses == rather than <, so only a database stored at exactly version 1 gets the
				// zt column.
				if (oldVersion == 1) {// 升级数据库，在project里增加zt列
					db.execSQL("ALTER TABLE project ADD COLUMN zt INTEGER NOT NULL DEFAULT 0");
				}
				// Each step runs whenever oldVersion is below its threshold, so the steps add up.
				// For example, an upgrade from 10 runs the <11 block, then <12, <13 and so on down
				// to <99, in this order.
				if (oldVersion < 7) {// 升级数据库，创建attention数据库
					db.execSQL("create table attention (gfid integer,kfid varch(10))");
				}
				if (oldVersion < 11) {// 升级数据库，创建xq相关数据库
					db.execSQL(context.getString(R.string.dbcreate_xq)); // xq
					db.execSQL(context.getString(R.string.dbcreate_xq_pic)); // xq_pic
					db.execSQL(context.getString(R.string.dbcreate_xq_approve)); // xq_approve
					db.execSQL(context.getString(R.string.dbcreate_xq_comment)); // xq_comment
					db.execSQL(context.getString(R.string.dbcreate_photo_h)); // photo_h
				}
				if (oldVersion < 12) {// 升级数据库，删除xq_photo建立photo_h
					db.execSQL("DROP TABLE IF EXISTS xq_photo");
					// Uses "if not exists" because the <11 block just above may already have
					// created photo_h during the same upgrade.
					db.execSQL("create table if not exists main.photo_h(gfid integer not null,pic text,icon text,nich text,grqm text)");
					// For versions below 11, xq was just built from the resource string in this
					// upgrade, so the column is added only when xq existed before.
					if (oldVersion >= 11)
						db.execSQL("ALTER TABLE main.xq ADD COLUMN xq_photo INTEGER NOT NULL DEFAULT 0");
				}
				if (oldVersion < 13) {// 升级数据库，创建商城项目数据库
					mallProjectCreated = true;
					db.execSQL("create table mall_project (xm_id integer,xm_name varch(50))");
				}

				if (oldVersion < 19) {// 升级数据库，升级attention
					// Existing attention rows are removed first, so the new title and logo columns
					// start on an empty table.
					db.execSQL("delete from attention");
					db.execSQL("ALTER TABLE attention ADD COLUMN title text NOT NULL DEFAULT ''");
					db.execSQL("ALTER TABLE attention ADD COLUMN logo text NOT NULL DEFAULT ''");
				}
				if (oldVersion < 20) {// 升级数据库，创建area数据库
					db.execSQL("CREATE TABLE area_province (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,country  TEXT NOT NULL,province  TEXT NOT NULL,type INTEGER NOT NULL DEFAULT 1);");
					db.execSQL("CREATE TABLE area_province_city (country  TEXT NOT NULL,province  TEXT NOT NULL,city  TEXT NOT NULL);");
				}
				if (oldVersion < 21) { // 升级数据库: area_province:增加省id
					db.execSQL("ALTER TABLE area_province ADD COLUMN province_id text NOT NULL DEFAULT '0'");
				}
				if (oldVersion < 22) { // 升级数据库: attention:增加关注类型
					db.execSQL("ALTER TABLE attention ADD COLUMN type varch(10) NOT NULL DEFAULT '0000'");
				}
				if (oldVersion < 23) { // 升级数据库: attention:增加关注id
					// Drops attention with all its rows and earlier columns, then recreates it
					// with title, logo and type built in. The later steps (<45, <69, <84, <85) add
					// their columns to this new table.
					db.execSQL("DROP TABLE IF EXISTS attention");
					db.execSQL("create table attention (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
							"gfid integer,kfid varch(10),title text,logo text,type varch(10) NOT NULL DEFAULT '0000')");
				}
				if (oldVersion < 24) { // 升级数据库: 删除表ddgca,建立新的json数据
					// Both tables are dropped first, so jsondb is rebuilt empty even if it
					// existed.
					db.execSQL("DROP TABLE IF EXISTS ddgca");
					db.execSQL("DROP TABLE IF EXISTS jsondb");
					db.execSQL("create table jsondb (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
							"gfid integer,getjson varch(50),json_base text)");
				}
				if (oldVersion < 25) { // 升级数据库: 建立新的guidedb数据
					db.execSQL(context.getString(R.string.dbcreate_guidedb));
				}
				if (oldVersion < 34) { // 升级数据库: jsondb增加json_tag列
					db.execSQL("ALTER TABLE jsondb ADD COLUMN json_tag varch(50) NOT NULL DEFAULT '0'");
				}
				if (oldVersion < 39) {
					db.execSQL("ALTER TABLE project ADD COLUMN initial varch(2) NOT NULL DEFAULT ''");
				}
				if (oldVersion < 40) {
					db.execSQL("ALTER TABLE project ADD COLUMN display INTEGER NOT NULL DEFAULT 0");
				}
				if (oldVersion < 44) { // 升级数据库, 建立新的photo_cache数据
					db.execSQL(context.getString(R.string.dbcreate_photo_cache));
				}
				if (oldVersion < 45) {
					db.execSQL("create table ranking (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,gfid integer,"
							+ "type varch(10),type_name text,grade_id varch(10),grade_name text,"
							+ "project varch(10),project_name text,country varch(10),country_name text,province varch(10),"
							+ "province_name text,group_id varch(10),group_name text,gender_id varch(10),gender_name text)");
					db.execSQL("ALTER TABLE attention ADD COLUMN member_count varch(10)  NOT NULL DEFAULT '0'");
				}
				if (oldVersion < 46) {
					db.execSQL("create table project_history (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,gfid integer not null,project_name text,project_id varch(10))");
				}
				if (oldVersion < 48) {
					db.execSQL("create table club_ranking (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
							"gfid integer,club text,sex_id varch(10),sex varchar,team_id varch(10),team varchar)");
				}
				if (oldVersion < 52) {
					// Replaces area_province_city with the resource definition. Later ALTERs on
					// this table therefore run only when oldVersion >= 52. For example, from 50
					// the table is created here, and the city_code step at <59 skips it.
					db.execSQL("DROP TABLE IF EXISTS area_province_city");
					db.execSQL(context.getString(R.string.dbcreate_area_province_city));
				}
				// 增加云视频
				if (oldVersion < 53) {
					db.execSQL(context.getString(R.string.dbcreate_video_download_history));
				} else if (oldVersion < 54) {
					db.execSQL("ALTER TABLE video_download_history ADD COLUMN class_id integer");
					db.execSQL("ALTER TABLE video_download_history ADD COLUMN project_id integer");
					db.execSQL("ALTER TABLE video_download_history ADD COLUMN type integer");
				}

				if (oldVersion < 55) {
					db.execSQL("ALTER TABLE project_history ADD COLUMN date datetime");
				}

				//建立file_cache，并从视频下载记录导入
				if (oldVersion < 58) {
					// Creates file_cache, then fills it with the resource insert statement, which
					// reads from video download history, so video_download_history must already
					// exist at this point. The static AppState.flagAlpha is then raised for other
					// code to read.
					db.execSQL(context.getString(R.string.dbcreate_file_cache));
					db.execSQL(context.getString(R.string.dbinsert_file_cache_from_video));
					AppState.flagAlpha = true;
				}



				if (oldVersion < 59) {
					db.execSQL("ALTER TABLE area_province ADD COLUMN province_code  varch(100) NOT NULL default ''");
					// Same >= 52 guard as above, since older versions got area_province_city fresh
					// from the resource in the <52 step.
					if (oldVersion >= 52)
						db.execSQL("ALTER TABLE area_province_city ADD COLUMN city_code  varch(100) NOT NULL default ''");
				}

				if(oldVersion < 60) {
					db.execSQL("ALTER TABLE area_province ADD COLUMN ver decimal(10,3) DEFAULT '0.000'");
					if (oldVersion >= 52) {
						db.execSQL("ALTER TABLE area_province_city ADD COLUMN ver decimal(10,3) DEFAULT '0.000'");
						db.execSQL("ALTER TABLE area_province_city ADD COLUMN child_num INTEGER NOT NULL DEFAULT '0'");
					}
				}

				if(oldVersion < 61) {
					db.execSQL(context.getString(R.string.dbcreate_weather_data));
				}
				if(oldVersion < 62) {
					db.execSQL("ALTER TABLE project ADD COLUMN logo varch(200) NOT NULL DEFAULT ''");
				}
				// Runs only from 53 to 64; below 53 the table was created from the resource in
				// this same upgrade.
				if(oldVersion >= 53 && oldVersion < 65) {
					db.execSQL("ALTER TABLE video_download_history ADD COLUMN program_title varch(100) NOT NULL DEFAULT ''");
				}
				if(oldVersion < 68) {
					db.execSQL("ALTER TABLE club_ranking ADD COLUMN project varch(10) NOT NULL DEFAULT ''");
					db.execSQL("ALTER TABLE club_ranking ADD COLUMN project_name varch(100) NOT NULL DEFAULT ''");
				}
				if(oldVersion < 69) {
					db.execSQL("ALTER TABLE attention ADD COLUMN news_title varch(100) NOT NULL DEFAULT ''");
				}
				if(oldVersion < 70) {
					if(oldVersion >= 53) {
						db.execSQL("ALTER TABLE video_download_history ADD COLUMN gfid integer default 0");
					}
					// Stamps every existing row with the current user id, concatenated into the
					// SQL. For example, userId 1234 sets gfid = 1234 on all rows. A userId of 0 or
					// below skips the update.
					if(AppState.userId > 0) {
						db.execSQL("update video_download_history set gfid=" + AppState.userId);
					}
				}
				if(oldVersion < 73) {
					db.execSQL(context.getString(R.string.dbcreate_menu_data));
				}
				if(oldVersion < 74) {
					// Dropped and recreated, so cached photo rows are discarded.
					db.execSQL("DROP TABLE IF EXISTS photo_cache");
					db.execSQL(context.getString(R.string.dbcreate_photo_cache));
				}
				if(oldVersion < 76) {
					db.execSQL(context.getString(R.string.dbcreate_xq_msg));
					db.execSQL(context.getString(R.string.dbcreate_xq_msg_num));
				}
                // The >= 11 guard matches the xq tables: below 11 they were created from resources
                // in this upgrade.
                if(oldVersion >= 11 && oldVersion < 81){
                    db.execSQL("ALTER TABLE main.xq_approve ADD COLUMN login_gfid VARCHAR(128) NOT NULL DEFAULT ''");
                    db.execSQL("ALTER TABLE main.xq_comment ADD COLUMN login_gfid VARCHAR(128) NOT NULL DEFAULT ''");
                }
				if(oldVersion >= 11 && oldVersion < 83) {
					db.execSQL("ALTER TABLE main.xq ADD COLUMN if_remind integer NOT NULL DEFAULT 0");
				}
				if(oldVersion < 84) {
					db.execSQL("ALTER TABLE attention ADD COLUMN add_date datatime");
				}
				if(oldVersion < 85) {
					db.execSQL("ALTER TABLE attention ADD COLUMN if_del INTEGER DEFAULT 0");
				}
				if(oldVersion < 86) {
					// Creates area_country, then runs the resource delete statement on it. Later
					// area_country ALTERs require oldVersion >= 86 because earlier versions get
					// the table from this step.
					db.execSQL(context.getString(R.string.dbcreate_area_country));
					db.execSQL(context.getString(R.string.dbdelete_all_area_country));
				}
				if(oldVersion < 89) {//搜索历史
					// Dropping before recreating means existing search history rows are lost on
					// this upgrade.
					db.execSQL("DROP TABLE IF EXISTS search_history");
					db.execSQL(context.getString(R.string.dbcreate_search_history));
				}
				if(oldVersion >= 53 && oldVersion < 91) {
					db.execSQL("ALTER TABLE video_download_history ADD COLUMN watch_pos integer default 0");
				}
				// Guarded at 58 because file_cache is created by the <58 step for older versions.
				if(oldVersion >= 58 && oldVersion < 92) {
					db.execSQL("ALTER TABLE file_cache ADD COLUMN state integer default 0");
				}
				if(oldVersion >= 86 && oldVersion < 93) {
					db.execSQL("ALTER TABLE area_country ADD COLUMN phone_length_min INTEGER NOT NULL DEFAULT 0");
					db.execSQL("ALTER TABLE area_country ADD COLUMN phone_length_max INTEGER NOT NULL DEFAULT 0");
				}
				if(oldVersion < 94) {
					db.execSQL("ALTER TABLE area_province ADD COLUMN en_name varch(200) NOT NULL DEFAULT ''");
					if (oldVersion >= 52)
						db.execSQL("ALTER TABLE area_province_city ADD COLUMN en_name varch(200) NOT NULL DEFAULT ''");
				}
				if(oldVersion >= 11 && oldVersion < 95) {
					db.execSQL("ALTER TABLE xq ADD COLUMN f_web_content text NOT NULL DEFAULT ''");
				}
                if(oldVersion < 96) {
                    // The leading and trailing % match any url containing ".m3u8" anywhere. This
                    // also runs on a table created earlier in the same upgrade, which has no rows
                    // yet.
                    db.execSQL("delete from video_download_history where url like '%.m3u8%'");
                }
                if(oldVersion >= 53 && oldVersion < 97) {
                    db.execSQL("ALTER TABLE video_download_history ADD COLUMN definition varch(64) DEFAULT ''");
                }
                // Pairs with DATABASE_VERSION 99; a database already at 99 runs none of these
                // steps.
                if(oldVersion >= 86 && oldVersion < 99) {
                    db.execSQL("ALTER TABLE area_country ADD COLUMN country_hzcode varch(100) DEFAULT ''");
                }
		} catch (SQLiteException e) {
			AppLog.printError("db upgrade", e);
			throw e;
		}
	}


}

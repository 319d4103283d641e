/*
 * Reads and writes the locally stored browse lists and their items through DatabaseManager2,
 * filling SQL templates from string resources and copying each result row, a column-name map, onto
 * a BrowBean or BrowDataBean. Text arguments go through escapeSql before being formatted in, and
 * numeric ones are boxed. Every public method is static synchronized on the class, so calls here
 * run one at a time and each save method's select and following write cannot interleave with
 * another call in this class.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BrowBean;
import cn.pelranor.zsyl.qmdd.common.bean.BrowDataBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BrowDao
{

	/**
	 * 删除浏览图
	 */
	public static synchronized void deleteNotIn(String browIds)
	{
		DatabaseManager2.execSqlResQuiet(R.string.dbdelete_brow_notin, browIds);
		DatabaseManager2.execSqlResQuiet(R.string.dbdelete_brow_data_notin, browIds);
	}

	/**
	 * 删除浏览图细节
	 *
	 * @param browId 浏览图
	 * @param version 版本号
	 */
	public static synchronized void deleteDataByVersion(String browId, String version)
	{
		DatabaseManager2.execSqlResQuiet(R.string.dbdelete_brow_data_by_version, browId, version);
	}

	/**
	 * 获取一个浏览图的元素
	 */
	public static synchronized ArrayList getBrowDataList(String browId)
	{
		ArrayList arraylist = new ArrayList();
		// The browId is quote-escaped and formatted into the item-list template, and every
		// returned row becomes a fresh bean in query order; no rows gives an empty list, not null.
		ArrayList rows = DatabaseManager2.queryRows(null, DateTimeUtils.getCurrentContext().getString(R.string.dbselect_brow_data_list, (new Object[]
				{ escapeSql(browId) })));
		for (int i = 0, m = rows.size(); i < m; i++)
		{
			BrowDataBean browdatabean = new BrowDataBean();
			JsonBeanUtil.populateFromMap((HashMap) rows.get(i), browdatabean);
			arraylist.add(browdatabean);
		}

		return arraylist;
	}

	/**
	 * 获取浏览图
	 */
	public static synchronized ArrayList getBrowList(boolean showAll)
	{
		ArrayList arraylist = new ArrayList();
		// showAll true picks the dbselect_brow_list_small template and false the other one; both
		// are formatted with the current AppState.userId.
		ArrayList rows = DatabaseManager2.queryRows(null, DateTimeUtils.getCurrentContext().getString(showAll ? R.string.dbselect_brow_list_small : R.string.dbselect_brow_list, (new Object[]
				{ Integer.valueOf(AppState.userId) })));
		int i = 0;
		for (int m = rows.size(); i < m; i++)
		{
			BrowBean browbean = new BrowBean();
			JsonBeanUtil.populateFromMap((HashMap) rows.get(i), browbean);
			// total is recounted from brow_data_list for each row and overwrites whatever the row
			// held; brow_id is appended unquoted, so brow_id 12 gives the condition brow_id=12.
			browbean.total = DatabaseManager2.countRows("brow_data_list", (new StringBuilder("brow_id=")).append(browbean.brow_id).toString(), "id");
			arraylist.add(browbean);
		}

		return arraylist;
	}

	/**
	 * 获取浏览图的细节
	 */
	public static synchronized BrowDataBean getBrowData(String id)
	{
		String sql = DateTimeUtils.getCurrentContext().getString(R.string.dbselect_brow_data_info, (new Object[]
				{ escapeSql(id) }));
		ArrayList rows = DatabaseManager2.queryRows(null, sql);

		// Only the first row is used, and no row yields null.
		if (rows.size() > 0)
		{
			BrowDataBean b = new BrowDataBean();
			JsonBeanUtil.populateFromMap((HashMap) rows.get(0), b);
			// Relative image paths get the configured file server prefix: "a/b.png" becomes
			// file_path_url + "a/b.png", while anything starting with "http", https included, is
			// kept as is.
			if (!b.brow_img.startsWith("http"))
			{
				b.brow_img = ApiUrls.loadUrlConfig().file_path_url + b.brow_img;
			}
			return b;
		}
		return null;
	}

	/**
	 * 获取浏览图
	 */
	public static synchronized BrowDataBean getBrowDataByName(String label)
	{
		String sql = DateTimeUtils.getCurrentContext().getString(R.string.dbselect_brow_data_info_by_name, (new Object[]
				{ escapeSql(label) }));
		ArrayList list = DatabaseManager2.queryRows(null, sql);
		// Same first-row-or-null rule as getBrowData, but the label lookup returns brow_img
		// without adding the file server prefix.
		if (list.size() > 0)
		{
			BrowDataBean browdatabean = new BrowDataBean();
			JsonBeanUtil.populateFromMap((HashMap) list.get(0), browdatabean);
			return browdatabean;
		}
		return null;
	}

	/**
	 * 获取浏览图的版本
	 */
	public static synchronized String getBrowVersion(String browId)
	{
		String sql = DateTimeUtils.getCurrentContext().getString(R.string.dbselect_brow_by_id, (new Object[]
				{ escapeSql(browId) }));
		ArrayList arraylist = DatabaseManager2.queryRows(null, sql);
		// The version is returned only when the first row's brow_id equals the argument exactly;
		// with no row or a different id, the result is the empty string.
		if (arraylist.size() > 0 && ((String) ((HashMap) arraylist.get(0)).get("brow_id")).equals(browId))
		{
			return (String) ((HashMap) arraylist.get(0)).get("version");
		} else
		{
			return "";
		}
	}

	/**
	 * 保存浏览图
	 */
	public static synchronized void saveBrow(BrowBean browbean, int hide)
	{
		String selectSql = DateTimeUtils.getCurrentContext().getString(R.string.dbselect_brow_by_id, (new Object[]
				{ escapeSql(browbean.brow_id) }));
		ArrayList arraylist = DatabaseManager2.queryRows(null, selectSql);
		// The insert statement is built even when an update follows; its arguments must stay in
		// the placeholder order of dbinsert_brow_list.
		String insertSql = DateTimeUtils.getCurrentContext().getString(R.string.dbinsert_brow_list, (new Object[]
				{ escapeSql(browbean.brow_id), escapeSql(browbean.brow_title), escapeSql(browbean.brow_pic), escapeSql(browbean.brow_banner), escapeSql(browbean.brow_describe), escapeSql(browbean.version), Integer.valueOf(browbean.total), Integer.valueOf(browbean.brow_type), Integer.valueOf(hide) }));
		String sql;
		// An existing row with the same brow_id is updated, otherwise a new row is inserted.
		if (arraylist.size() > 0 && ((String) ((HashMap) arraylist.get(0)).get("brow_id")).equals(browbean.brow_id))
		{
			// hide is passed only to the insert, so an update leaves the stored hide value as it
			// was.
			sql = DateTimeUtils.getCurrentContext().getString(R.string.dbupdate_brow_item, (new Object[]
					{ escapeSql(browbean.version), escapeSql(browbean.brow_title), escapeSql(browbean.brow_pic), escapeSql(browbean.brow_banner), escapeSql(browbean.brow_describe), Integer.valueOf(browbean.total), Integer.valueOf(browbean.brow_type), escapeSql(browbean.brow_id) }));
		} else
		{
			sql = insertSql;
		}
		DatabaseManager2.execSql(sql);
	}

	/**
	 * 保存浏览图细节
	 */
	public static synchronized void saveBrowData(BrowDataBean browdatabean, int hide)
	{
		// The existing row is looked up by item id, and the update branch is taken when that row's
		// brow_id equals the bean's brow_id.
		ArrayList arraylist = DatabaseManager2.queryRows(null, QmddApplication.context.getString(R.string.dbselect_brow_data_info, (new Object[]
				{ escapeSql(browdatabean.id) })));
		String insertSql = DateTimeUtils.getCurrentContext().getString(R.string.dbinsert_brow_data, (new Object[]
				{ escapeSql(browdatabean.id), escapeSql(browdatabean.brow_id), escapeSql(browdatabean.brow_img_label), escapeSql(browdatabean.brow_cover_map), escapeSql(browdatabean.brow_img), escapeSql(browdatabean.version), Integer.valueOf(hide) }));
		String sql;
		if (arraylist.size() > 0 && ((String) ((HashMap) arraylist.get(0)).get("brow_id")).equals(browdatabean.brow_id))
		{
			// As in saveBrow, hide reaches only the insert; the update's arguments end with the
			// item id and must match the template order.
			sql = DateTimeUtils.getCurrentContext().getString(R.string.dbupdate_brow_data_item, (new Object[]
					{ escapeSql(browdatabean.brow_id), escapeSql(browdatabean.brow_img_label), escapeSql(browdatabean.brow_cover_map), escapeSql(browdatabean.brow_img), escapeSql(browdatabean.version), escapeSql(browdatabean.id) }));
		} else
		{
			sql = insertSql;
		}
		DatabaseManager2.execSql(sql);
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value)
	{
		// Doubles each single quote so the value can sit inside a quoted SQL literal, turning
		// O'Neil into O''Neil; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}

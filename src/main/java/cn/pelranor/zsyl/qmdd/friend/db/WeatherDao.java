/*
 * Caches weather icon entries from a JSON array in the weather_data table through DatabaseManager,
 * one row per data_id, and turns an icon's image column, looked up by weather name, into a full
 * URL. saveWeatherData updates entries whose data_id already exists and inserts the rest;
 * getWeatherImage reads whichever column imgType names.
 */
package cn.pelranor.zsyl.qmdd.friend.db;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 天气数据
 */
public abstract class WeatherDao
{

	/**
	 * 保存天气数据
	 */
	public static synchronized void saveWeatherData(JSONArray array)
	{
		// A null array is ignored; each element's fields are escaped one by one before being
		// concatenated into quoted SQL.
		if (array != null)
		{
			int len = array.length();
			for (int i = 0; i < len; i++)
			{
				JSONObject dataobj = JsonBeanUtil.getJsonObjectAt(array, i);
				String id = escapeSql(JsonBeanUtil.getString(dataobj, "id"));
				String name = escapeSql(JsonBeanUtil.getString(dataobj, "name"));
				String img = escapeSql(JsonBeanUtil.getString(dataobj, "img"));
				String gif = escapeSql(JsonBeanUtil.getString(dataobj, "gif"));
				String where = " data_id = '" + id + "'";
				// 判断本地是否存在此天气的图标
				long count = DatabaseManager.countRows("weather_data", where, "id");
				if (count == 0)
				{
					// 本地不存在,则添加新的
					String sql = "insert into weather_data('data_id','name','img','gif')values('" + id + "','" + name + "','" + img + "','" + gif + "')";
					DatabaseManager.execSql(sql);
				}
				else
				{
					// 本地存在,则更新
					String sql = "update weather_data set 'name'='" + name + "','img'='" + img + "','gif'='" + gif + "' where " + where;
					DatabaseManager.execSql(sql);
				}
			}
		}

	}

	/**
	 * 获取一个天气的图片字串
	 */
	public static synchronized String getWeatherImage(String name, String imgType)
	{
		// imgType serves as both the selected column and the key read back, so it must name a real
		// column such as img or gif.
		String sql = "select " + imgType + " from weather_data where name='" + escapeSql(name) + "' limit 1";
		String img = DatabaseManager.queryString(DateTimeUtils.getCurrentContext(), sql, imgType, "");
		// Any value not containing "http" anywhere gets the file server prefix, so "sun.png"
		// becomes file_path_url + "sun.png" and an empty result becomes the bare file_path_url.
		if (img != null && img.indexOf("http") == -1)
		{
			img = ApiUrls.loadUrlConfig().file_path_url + img;
		}
		return img;
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}

/*
 * Static date and time helpers that parse date strings using patterns read from Android string
 * resources, and turn them into milliseconds, clock text, durations, relative labels or week-day
 * labels. Parsing to milliseconds goes through parseTime, which reads the string as Asia/Shanghai
 * time and returns 0 on failure. The range, comparison and interval methods build on it, so an
 * unparseable string usually counts as the epoch. "Now" comes from ApiRequester.getServerTime, not
 * the device clock, except in getCurrentMonth and getCurrentYear. Methods without a Context read
 * resources through QmddApplication.context, which must be set first. Formatters are created per
 * call or passed in by the caller; no field holds one.
 */
package app.dateutil;

import android.content.Context;

import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.TimeZone;

import app.text.ApiRequester;
import app.text.FormatUtils;

/**
 * 统一的日期时间处理工具类。所有静态方法无状态，SimpleDateFormat 不存储为静态字段，避免线程不安全。
 */
public abstract class DateUtil {
	/**
	 * Zone for reading strings in parseTime and parseDate, and for output in formatWithZone.
	 */
	public static final TimeZone SHANGHAI_ZONE = TimeZone.getTimeZone("Asia/Shanghai");

	/**
	 * 统一的日期解析，需要 Context。
	 * 线程安全：每次调用新建 SimpleDateFormat，不共享对象。
	 */
	public static long parseTime(Context context, String strtime) {
		if (FormatUtils.nullToEmpty(strtime).length() == 0)
			return 0;
		int formatId;
		// Length alone picks the pattern: exactly 10 characters selects the date-only resource,
		// and any other length selects the date-time one. A '.' after the first character selects
		// the point variant of either.
		if (strtime.length() == 10) {
			boolean hasPoint = strtime.indexOf(".") > 0;
			formatId = hasPoint ? R.string.date_ymd_point : R.string.date_ymd;
		} else {
			boolean hasPoint = strtime.indexOf(".") > 0;
			formatId = hasPoint ? R.string.date_ymdhms_point : R.string.date_ymdhms;
		}
		Date d = null;
		DateFormat dff;
		// The Throwable catch also absorbs a null context or a bad pattern. Every failure leaves d
		// null, so the caller gets 0 and never an exception.
		try {
			dff = new SimpleDateFormat(context.getString(formatId));
			dff.setTimeZone(SHANGHAI_ZONE);
			d = dff.parse(strtime);
			dff.setTimeZone(TimeZone.getDefault());
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return d == null ? 0 : d.getTime();
	}

	/** parseTime 便捷重载，自动使用应用全局 UI 上下文。 */
	public static long parseTimeAuto(String strtime) {
		// A null or empty string returns 0 before the application context is touched.
		if (FormatUtils.nullToEmpty(strtime).length() == 0) {
			return 0;
		}
		return parseTime(QmddApplication.context, strtime);
	}

	public static int getAge(String birthday, String DateFormat) {
		int age = 0;
		// The age is measured against server time, not the device clock.
		long now = ApiRequester.getServerTime();
		try {
			Date mydate = new Date(now);

			// The DateFormat parameter is a pattern string. Inside this method its name hides the
			// java.text type. A parse failure, a null argument or a bad pattern all end in the
			// catch and give 0.
			Date birthDay = new SimpleDateFormat(DateFormat).parse(birthday);
			age = mydate.getYear() - birthDay.getYear();
			// One year is taken off if this year's birthday has not come yet. For a birthday on 10
			// June checked on 9 June, the year difference drops by one; on 10 June it stays.
			if (mydate.getMonth() < birthDay.getMonth()
					|| (mydate.getMonth() == birthDay.getMonth() && mydate.getDate() < birthDay.getDate())) {// 今年还没过生日
				age = age - 1;
			}
		} catch (Exception e) {
			age = 0;
		}
		return age;
	}

	public static String formatNow(Context context) {
		// A null context falls back to the application context.
		if (context == null)
			context = QmddApplication.context;
		long now = ApiRequester.getServerTime();
		// If formatting fails, the raw millisecond count is returned as a decimal string.
		String date_now = now + "";
		try {
			SimpleDateFormat it = new SimpleDateFormat(context.getString(R.string.date_ymdhms));
			date_now = it.format(new Date(now));
		} catch (Exception e) {
		}
		return date_now;
	}

	public static String formatTimeOffset(Context context, int max) {
		// max is an offset in milliseconds added to server time; a negative value moves backwards.
		long time = ApiRequester.getServerTime() + max;
		String date_now = time + "";
		try {
			SimpleDateFormat it = new SimpleDateFormat(context.getString(R.string.date_ymdhms));
			date_now = it.format(new Date(time));
		} catch (Exception e) {
		}
		return date_now;
	}

	public static String formatNowWithPattern(String pattern) {
		long now = ApiRequester.getServerTime();
		String date_now = now + "";
		try {
			SimpleDateFormat it = new SimpleDateFormat(pattern);
			date_now = it.format(new Date(now));
		} catch (Exception e) {
		}
		return date_now;
	}

	// 得到当前月份 从1-12
	public static int getCurrentMonth() {
		Calendar c = Calendar.getInstance(TimeZone.getDefault());
		// Calendar.MONTH counts from 0, hence the +1. This reads the device clock in the default
		// zone, unlike the server-time helpers.
		return c.get(Calendar.MONTH) + 1;
	}

	// 得到当前年份
	public static int getCurrentYear() {
		Calendar c = Calendar.getInstance(TimeZone.getDefault());
		return c.get(Calendar.YEAR);
	}

	public static String formatDateYmd(Date date) {
		if (date == null)
			return "";
		return new SimpleDateFormat(QmddApplication.context.getString(R.string.date_ymd)).format(date);
	}

	/**
	 * 按给定的 SimpleDateFormat 格式化日期，空指针保护。
	 * 警告：SimpleDateFormat 非线程安全，不要将 fmt 存为静态字段共享多线程使用。
	 */
	public static String formatDate(Date date, SimpleDateFormat fmt) {
		if (date == null)
			return "";
		return fmt.format(date);
	}

	/**
	 * 判断是否为闰年
	 *
	 * @return true 闰年
	 */
	public static boolean isLeapYear(int year) {
		// Gregorian rule: 1900 is divisible by 100 but not 400, so it is not a leap year; 2000 is.
		return (year % 4 == 0) && (year % 100 != 0 || year % 400 == 0);
	}

	public static String formatInterval(String date, boolean timeOnly) {
		return joinTimeParts(intervalParts(date, timeOnly), false);
	}

	public static String formatIntervalWith(String date, boolean timeOnly, boolean fillUnits) {
		ArrayList<String> parts = intervalParts(date, timeOnly);
		return joinTimeParts(parts, fillUnits);
	}

	/** 把总时长（秒）拆分为 [天, 时, 分, 秒]，时/分/秒是天之内的分量。 */
	public static ArrayList splitDuration(long totalSeconds) {
		ArrayList list = new ArrayList();
		int seconds_in_day = 24 * 60 * 60;
		int second_per_hour = 60 * 60;
		int dayTotal = (int) totalSeconds / seconds_in_day;
		int hourInDay = (int) ((totalSeconds % seconds_in_day) / second_per_hour);
		int minuteInHour = (int) ((totalSeconds % second_per_hour) / 60);
		int secondInMinute = (int) totalSeconds % 60;
		list.add(String.valueOf(dayTotal));
		list.add((hourInDay < 10 ? "0" : "") + String.valueOf(hourInDay));
		list.add((minuteInHour < 10 ? "0" : "") + String.valueOf(minuteInHour));
		list.add((secondInMinute < 10 ? "0" : "") + String.valueOf(secondInMinute));
		return list;
	}

	public static ArrayList intervalParts(String date, boolean timeOnly) {
		long time;
		// With timeOnly the elapsed time is server now minus date; without it, the time left is
		// date minus now. A date later than now with timeOnly, or earlier without it, gives
		// negative parts.
		if (timeOnly) {
			time = diffMillis(date, null) / 1000;
		} else {
			time = diffMillis(null, date) / 1000;
		}
		return splitDuration(time);
	}

	/**
	 * month is 1 to 12. Any other value, 0 or 13 included, falls to default and returns 30.
	 */
	public static int getDaysInMonth(int year, int month) {
		switch (month) {
			case 2 :
				return isLeapYear(year) ? 29 : 28;
			case 1 :
			case 3 :
			case 5 :
			case 7 :
			case 8 :
			case 10 :
			case 12 :
				return 31;
			default :
				return 30;
		}
	}

	/**
	 * 格式化毫秒数为 h:mm:ss 或 mm:ss。
	 * 每次调用新建 Formatter（非线程安全，不可缓存）。
	 */
	public static String formatClock(long remainingMs) {
		// 3725000 ms is 3725 s, so 1 hour, 2 minutes and 5 seconds become "1:02:05". 65000 ms has
		// no hours and becomes "01:05".
		long leftSeconds = (remainingMs / 1000) % 60;
		long leftMinutes = (remainingMs / 1000 / 60) % 60;
		long leftHours = (remainingMs / 1000 / 3600);
		Formatter formatter = new Formatter();
		if (leftHours > 0)
			return formatter.format("%d:%02d:%02d", leftHours, leftMinutes, leftSeconds).toString();
		else
			return formatter.format("%02d:%02d", leftMinutes, leftSeconds).toString();
	}

	/**
	 * Bounds are inclusive. If end is not after start, the two are read as swapped. Any
	 * unparseable string counts as 0.
	 */
	public static boolean isInRange(String date, String start_time, String end_time) {
		long start = parseTimeAuto(start_time);
		long end = parseTimeAuto(end_time);
		long now = parseTimeAuto(date);

		boolean bool = false;
		if (end > start) {
			if (now <= end && now >= start)
				bool = true;
		} else if (now <= start && now >= end) {
			bool = true;
		}
		return bool;
	}

	public static boolean isOutOfRange(String date, String start_time, String end_time) {
		long start = parseTimeAuto(start_time);
		long end = parseTimeAuto(end_time);

		boolean bool = false;
		// A bound that fails to parse (0) is open: both open gives true, a missing start checks
		// only now <= end, and a missing end checks only now >= start.
		if (start <= 0 && end <= 0) {
			bool = true;
		} else {
			long now = parseTimeAuto(date);
			if (start <= 0) {
				if (now <= end)
					bool = true;
			} else if (end <= 0) {
				if (now >= start)
					bool = true;
			} else {
				if (end > start) {
					if (now <= end && now >= start)
						bool = true;
				} else if (now <= start && now >= end) {
					bool = true;
				}
			}
		}
		return bool;
	}

	public static boolean isNowBetween(String start, String end) {
		long now = ApiRequester.getServerTime();
		// Both bounds are exclusive. An unparseable end parses to 0, so the result is false.
		return now < parseTime(QmddApplication.context, end) && now > parseTime(QmddApplication.context, start);
	}

	// 由 fromFormat 的 SimpleDateFormat 转到 toFormat 的SimpleDateFormat
	public static String reformatDate(String stime, String fromFormat, String toFormat) {
		String result = "";
		if (FormatUtils.nullToEmpty(stime).equals(""))
			return result;
		SimpleDateFormat format_to = new SimpleDateFormat(toFormat);
		SimpleDateFormat format_from = new SimpleDateFormat(fromFormat);
		result = reformat(stime, format_from, format_to);
		return result;
	}

	// 由 fromFormat 的 SimpleDateFormat 转到 toFormat 的SimpleDateFormat
	public static String reformat(String stime, SimpleDateFormat format_from, SimpleDateFormat format_to) {
		String result = "";
		if (FormatUtils.nullToEmpty(stime).equals(""))
			return result;
		Date parsed = format_from.parse(stime, new ParsePosition(0));
		if (parsed == null)
			return result;
		result = format_to.format(parsed);
		return result;
	}

	public static String formatWith(Date date, SimpleDateFormat fmt) {
		if (date == null)
			return "";
		return fmt.format(date);
	}

	public static boolean isSameMinute(String one, String other, int seconds) {
		// Only the first 19 characters are compared. If a string cannot be parsed, formatString
		// returns it unchanged, so two identical unparseable strings still compare equal.
		if (one.length() > 19)
			one = one.substring(0, 19);
		if (other.length() > 19)
			other = other.substring(0, 19);
		SimpleDateFormat dff = new SimpleDateFormat(QmddApplication.context.getString(R.string.date_ymdhm));
		return formatString(one, dff).equals(formatString(other, dff));
	}

	public static boolean isIntervalAtLeast(String time, String other, int seconds) {
		boolean bool;
		// The difference is other minus time, cut toward zero to whole seconds: 2999 ms counts as
		// 2 seconds.
		long diffSeconds = diffMillis(time, other) / 1000;
		bool = diffSeconds >= seconds;
		return bool;
	}

	public static String formatRelativeYear(Context context, String stime) {
		Date date_now;
		Date date_other;
		Calendar calendar_now;
		Calendar calendar_other;

		// parseDate reads the string as Shanghai time, while the Calendars below use the default
		// zone. Near midnight the year compared can differ from the one written in the string.
		date_other = parseDate(stime, context.getString(R.string.date_ymdhms));
		if (date_other == null)
			return "";
		calendar_other = Calendar.getInstance();
		calendar_other.setTime(date_other);

		date_now = toDate(ApiRequester.getServerTime(), context.getString(R.string.date_ymdhms));
		calendar_now = Calendar.getInstance();
		calendar_now.setTime(date_now);

		if (calendar_other.get(Calendar.YEAR) == calendar_now.get(Calendar.YEAR)) {
			return formatWithPattern(date_other, context.getString(R.string.date_md_cn));
		} else {
			return formatWithPattern(date_other, context.getString(R.string.date_ymd_cn));
		}
	}

	public static String formatSmartTime(String stime, String outtayear_pattern, String thisyear_pattern,
										 String day_pattern) {
		// The caller must pass a non-null stime, because equals is called on it. Empty input and
		// the all-zero date give "".
		if (stime.equals("") || stime.equals("0000-00-00 00:00:00")) {
			// nothing to do
		} else {
			Date date_stime;
			Calendar calendar_stime;
			Date date_now;
			Calendar calendar_now;
			ParsePosition pos = new ParsePosition(0);
			SimpleDateFormat sdf = new SimpleDateFormat(QmddApplication.context.getString(R.string.date_ymdhms));
			date_stime = sdf.parse(stime, pos);
			// 将未带时间的“yyyy-MM-dd”时间也添加进了解析的条件
			if (date_stime == null) {
				// A failed parse leaves pos.getIndex() at 0, so the same ParsePosition can retry
				// from the start with the date-only pattern.
				sdf = new SimpleDateFormat(QmddApplication.context.getString(R.string.date_ymd));
				date_stime = sdf.parse(stime, pos);
			}
			if (date_stime == null)
				return "";

			calendar_stime = Calendar.getInstance();
			calendar_stime.setTime(date_stime);

			date_now = toDate(ApiRequester.getServerTime(), QmddApplication.context.getString(R.string.date_ymdhms));
			calendar_now = Calendar.getInstance();
			calendar_now.setTime(date_now);

			// Priority is same day, then same year, then any other year. Day-of-year alone is not
			// enough because it repeats every year.
			if (calendar_stime.get(Calendar.DAY_OF_YEAR) == calendar_now.get(Calendar.DAY_OF_YEAR)
					&& calendar_stime.get(Calendar.YEAR) == calendar_now.get(Calendar.YEAR)) {
				return formatWithPattern(date_stime, day_pattern);
			} else if (calendar_stime.get(Calendar.YEAR) == calendar_now.get(Calendar.YEAR)) {
				return formatWithPattern(date_stime, thisyear_pattern);
			} else {
				return formatWithPattern(date_stime, outtayear_pattern);
			}
		}
		return "";
	}

	public static String formatSmartTimeToday(String stime, String out_year, String year, boolean day) {
		if (stime.equals("") || stime.equals("0000-00-00 00:00:00")) {
		} else {
			Date date_stime;
			Calendar calendar_stime;
			Date date_now;
			Calendar calendar_now;
			ParsePosition pos = new ParsePosition(0);
			SimpleDateFormat sdf = new SimpleDateFormat(QmddApplication.context.getString(R.string.date_ymdhms));
			date_stime = sdf.parse(stime, pos);
			if (date_stime == null) {
				sdf = new SimpleDateFormat(QmddApplication.context.getString(R.string.date_ymd));
				date_stime = sdf.parse(stime, pos);
			}
			if (date_stime == null)
				return "";

			calendar_stime = Calendar.getInstance();
			calendar_stime.setTime(date_stime);

			date_now = toDate(ApiRequester.getServerTime(), QmddApplication.context.getString(R.string.date_ymdhms));

			calendar_now = Calendar.getInstance();
			calendar_now.setTime(date_now);

			// When day is false, a same-day time falls through to the same-year pattern instead of
			// the "today" label.
			if (day && calendar_stime.get(Calendar.DAY_OF_YEAR) == calendar_now.get(Calendar.DAY_OF_YEAR)
					&& calendar_stime.get(Calendar.YEAR) == calendar_now.get(Calendar.YEAR)) {
				return QmddApplication.context.getString(R.string.today);
			} else if (calendar_stime.get(Calendar.YEAR) == calendar_now.get(Calendar.YEAR)) {
				return formatWithPattern(date_stime, year);
			} else {
				return formatWithPattern(date_stime, out_year);
			}
		}
		return "";
	}

	public static String formatWithPattern(Date date, String pattern) {
		if (date == null)
			return "";
		SimpleDateFormat fmt = new SimpleDateFormat(pattern);
		return fmt.format(date);
	}

	/**
	 * parts is [days, hours, minutes, seconds] in that order; the index alone decides the unit.
	 */
	private static String joinTimeParts(ArrayList<String> parts, boolean fillUnits) {
		StringBuffer buf = new StringBuffer();
		int len = parts.size();
		for (int i = 0; i < len; i++) {
			String val = parts.get(i);
			// 带单位显示时省略为 0 的部分
			if (fillUnits && FormatUtils.parseInt(val) == 0) {
				continue;
			}
			// Days are shown only when above zero, with the day_show suffix and no separator.
			if (i == 0) {
				if (FormatUtils.parseInt(val) > 0) {
					buf.append(val);
					String mask = QmddApplication.context.getString(R.string.day_show);
					buf.append(mask);
				}
			} else {
				buf.append(val);
				if (fillUnits) {
					int sid = i == 1 ? R.string.hour : (i == 2 ? R.string.minute : R.string.second);
					String mask = QmddApplication.context.getString(sid);
					buf.append(mask);
				} else if (i < len - 1) {
					buf.append(":");
				}
			}
		}
		return buf.toString();
	}

	public static String toDateOnly(String date) {
		// Strings shorter than 19 characters, and null, come back unchanged. A longer string that
		// fails to parse becomes "", because formatDateYmd returns "" for a null Date.
		if (date != null && !date.equals("") && date.length() >= 19) {
			ParsePosition pos = new ParsePosition(0);
			SimpleDateFormat sdf = new SimpleDateFormat(QmddApplication.context.getString(R.string.date_ymdhms));
			date = formatDateYmd(sdf.parse(date, pos));
		}
		return date;
	}

	/** 按上海时区格式化日期字符串。 */
	public static String formatWithZone(String s, String pattern) {
		// Only the output is in Shanghai time. formatOrDefault parses in the default zone, so the
		// clock shown shifts by the difference between the two zones.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(SHANGHAI_ZONE);
		return formatOrDefault(s, sdf, "");
	}

	public static String formatString(String stime, SimpleDateFormat fmt) {
		return formatOrDefault(stime, fmt, "");
	}

	/**
	 * 统一的日期字符串格式化。解析后按 fmt 格式化并返回。
	 * 若解析失败（所有 pattern 都不匹配），原样返回传入的 stime。
	 */
	public static String formatOrDefault(String stime, SimpleDateFormat fmt, String defValue) {
		// The caller must pass a non-null stime. The default value is returned only for empty
		// input or the all-zero date, not for text that fails to parse.
		if (stime.equals("") || stime.equals("0000-00-00 00:00:00")) {
			return defValue;
		}
		Date date;
		ParsePosition pos = new ParsePosition(0);
		SimpleDateFormat sdf = new SimpleDateFormat(QmddApplication.context.getString(R.string.date_ymdhms));
		date = sdf.parse(stime, pos);
		if (date == null) {
			sdf = new SimpleDateFormat(QmddApplication.context.getString(R.string.date_ymd));
			date = sdf.parse(stime, pos);
		}
		if (date == null)
			return stime;
		return formatDate(date, fmt);
	}

	public static String formatRelativeTime(Context context, long stime) {
		// Zero or a negative timestamp means no time, so the result is "".
		if (stime <= 0) {
			return "";
		}
		Date date_stime;
		Date date_now;
		SimpleDateFormat dff_stime;
		SimpleDateFormat dff_t;
		Calendar calendar_stime;
		Calendar calendar_now;

		dff_stime = new SimpleDateFormat(context.getString(R.string.date_ymdhms));
		dff_t = new SimpleDateFormat(context.getString(R.string.date_ymdhm));
		SimpleDateFormat dff_thisyear = new SimpleDateFormat(context.getString(R.string.date_mdhm));
		SimpleDateFormat dff_today = new SimpleDateFormat(context.getString(R.string.date_hm));

		long now_millis = ApiRequester.getServerTime();
		long stime_millis = stime;
		date_stime = new Date(stime_millis);
		calendar_stime = Calendar.getInstance();
		calendar_stime.setTime(date_stime);

		date_now = toDate(ApiRequester.getServerTime(), context.getString(R.string.date_ymdhms));
		calendar_now = Calendar.getInstance();
		calendar_now.setTime(date_now);

		// Today shows date_hm, the same year shows date_mdhm, and any other year shows date_ymdhm.
		if (calendar_stime.get(Calendar.DAY_OF_YEAR) == calendar_now.get(Calendar.DAY_OF_YEAR)
				&& calendar_stime.get(Calendar.YEAR) == calendar_now.get(Calendar.YEAR)) {
			return formatWith(date_stime, dff_today);
		} else if (calendar_stime.get(Calendar.YEAR) == calendar_now.get(Calendar.YEAR)) {
			return formatWithPattern(date_stime, context.getString(R.string.date_mdhm));
		}
		return formatWith(date_stime, dff_t);
	}

	public static String formatSmartTimeString(Context context, String stime) {
		// Only strings of exactly 19 characters are converted. Others are returned as they are,
		// with null becoming "". A string that fails to parse gives 0, and formatRelativeTime
		// turns that into "".
		if (FormatUtils.nullToEmpty(stime).length() != 19) {
			return FormatUtils.nullToEmpty(stime);
		}
		if (stime.startsWith("0000")) {
			return "";
		}
		return formatRelativeTime(context, parseTime(context, stime));
	}

	/**
	 * 统一的日期字符串解析。
	 */
	public static Date parseDate(String stime, String pattern) {
		// Unlike parseTime, failure gives null rather than 0, and the caller picks the pattern.
		int len = FormatUtils.nullToEmpty(stime).length();
		if (len == 0) {
			return null;
		}
		Date date_stime = null;
		DateFormat dff_stime;
		try {
			dff_stime = new SimpleDateFormat(pattern);
			dff_stime.setTimeZone(SHANGHAI_ZONE);
			date_stime = dff_stime.parse(stime);
			dff_stime.setTimeZone(TimeZone.getDefault());
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return date_stime;
	}

	public static String formatWeekDay(Context context, String date, boolean is_today) {
		String result = "";
		SimpleDateFormat format_from = new SimpleDateFormat(context.getString(R.string.date_ymd));
		SimpleDateFormat format_to = new SimpleDateFormat(context.getString(R.string.date_md));

		// 解析失败时按星期列表的第一项显示
		int week_num = 0;
		try {
			Date cdate = format_from.parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(cdate);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so week_num indexes week_array
			// from 0 to 6.
			week_num = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		if (is_today) {
			// The label and the date are separated by a newline. Labels come from
			// DateTimeUtils.getCurrentContext(), while the patterns come from the context
			// argument.
			result = DateTimeUtils.getCurrentContext().getString(R.string.today) + "\n" + reformat(date,
					format_from, format_to);
		} else {
			ArrayList<String> list = new ArrayList<String>(Arrays.asList(DateTimeUtils.getCurrentContext()
					.getResources().getStringArray(R.array.week_array)));
			if (week_num < list.size()) {
				result = list.get(week_num) + "\n" + reformat(date, format_from, format_to);
			}
		}
		return result;
	}

	public static String formatWeekAndDate(Context context, String date, int resid) {
		String result = "";
		if (date == null || date.length() == 0) {
			return result;
		}
		SimpleDateFormat format_to;
		// resid must be a format string that takes two arguments: the reformatted date, then the
		// week label. 0 selects month_week_show.
		if (resid == 0) {
			resid = R.string.month_week_show;
		}
		// More than 10 characters means the string is parsed as date plus time, otherwise as date
		// only.
		int date_showid = date.length() > 10 ? R.string.date_ymdhms : R.string.date_ymd;
		SimpleDateFormat format_from = new SimpleDateFormat(context.getString(date_showid));
		try {
			Date cdate = format_from.parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(cdate);
			int week_num = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			Calendar calendar_now = Calendar.getInstance();
			Date date_now = toDate(ApiRequester.getServerTime(), context.getString(R.string.date_ymdhms));
			calendar_now.setTime(date_now);
			int out_year;
			if (calendar.get(Calendar.YEAR) == calendar_now.get(Calendar.YEAR)) {
				out_year = R.string.date_md_cn;
			} else {
				out_year = R.string.date_ymd_cn;
			}
			format_to = new SimpleDateFormat(context.getString(out_year));

			ArrayList<String> list = new ArrayList<String>(Arrays.asList(DateTimeUtils.getCurrentContext().getResources()
					.getStringArray(R.array.week_num_array)));
			if (week_num < list.size()) {
				result = context.getString(resid, reformat(date, format_from, format_to), list.get(week_num));
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		} catch (Throwable e) {
		}

		return result;
	}

	public static boolean isAfter(String current, String other) {
		long t = parseTime(QmddApplication.context, current);
		long ot = parseTime(QmddApplication.context, other);
		// A time that fails to parse is replaced by server now, so isAfter(unparseable, past time)
		// is true.
		if (t == 0) {
			t = ApiRequester.getServerTime();
		}
		if (ot == 0) {
			ot = ApiRequester.getServerTime();
		}
		return t > ot;
	}

	/** 两个时间之差（毫秒）。任一为 null 时取当前服务器时间。 */
	public static long diffMillis(String startTime, String endTime) {
		// One null side stands for server now, but both null gives 0 rather than now minus now.
		if (startTime == null && endTime == null) {
			return 0;
		}
		long end;
		if (endTime == null) {
			end = ApiRequester.getServerTime();
		} else {
			// A string that fails to parse becomes 0, the epoch, so the difference becomes as
			// large as the full time since the epoch.
			end = parseTime(QmddApplication.context, endTime);
		}
		long start;
		if (startTime == null) {
			start = ApiRequester.getServerTime();
		} else {
			start = parseTime(QmddApplication.context, startTime);
		}
		return end - start;
	}

	/**
	 * 将时间戳转换为 Date。
	 */
	public static Date toDate(long timmeMillis, String format) {
		// The millisecond value becomes the returned Date as is; the formatter built here does not
		// change it.
		Date date = new Date(timmeMillis);
		DateFormat dff = new SimpleDateFormat(format);
		dff.setTimeZone(TimeZone.getDefault());
		return date;
	}

	public static String formatMillis(long time, String pattern) {
		Date date = new Date(time);
		DateFormat dff = new SimpleDateFormat(pattern);
		// Output is in the device's default zone, unlike formatWithZone.
		dff.setTimeZone(TimeZone.getDefault());
		return dff.format(date);
	}

}

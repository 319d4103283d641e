/*
 * Loads the live-notice calendar screen's data into a shared LiveNoticeInfo on a background
 * thread, using up to three requests in order. It fetches the live type tabs only when none are
 * held. Next it builds a map of the calendar days that have notices for the selected month, unless
 * day_map already has that month. Finally, unless localOnly is set, it fetches one page of notices
 * for the selected date. A single message goes out at the end, with arg2 holding notice.page and
 * obj defaulting to a localized timeout text.
 */
package app.live.task;

import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.live.bean.LiveBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveNoticeInfo;
import cn.pelranor.zsyl.qmdd.live.bean.LiveStateBean;
import cn.pelranor.zsyl.qmdd.live.bean.LiveTabInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import com.haibin.calendarview.Calendar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveNoticeLoader extends Thread
{
	private Handler handler;
	LiveNoticeInfo notice;
	int what;
	boolean localOnly;

	public LiveNoticeLoader(boolean local, LiveNoticeInfo item, Handler mhander, int iWhat)
	{
		handler = mhander;
		what = iWhat;
		notice = item;
		localOnly = local;
	}

	public void run()
	{
		ArrayList<LiveTabInfo> lData = notice.type_datas;
		if (lData == null || lData.size() == 0)
		{
			SecureRequestParams list_param = new SecureRequestParams();
			// This request uses no retry and no credentials. On failure the tabs stay empty, so
			// the next run asks for them again.
			JSONObject json = ApiRequester.requestJsonNoRetry(ApiUrls.getLiveUrl("get_live_type"), list_param);
			if (json != null)
			{
				JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
				int len = datas.length();
				for (int i=0; i<len; i++)
				{
					LiveTabInfo item = new LiveTabInfo();
					JSONObject node = JsonBeanUtil.getJsonObjectAt(datas, i);
					item.id = JsonBeanUtil.getString(node, "id");
					item.name = JsonBeanUtil.getString(node, "name");
					item.content = JsonBeanUtil.getString(node, "content");
					// An empty content falls back to the tab name.
					item.content = item.content.length() == 0 ? item.name : item.content;
					notice.type_datas.add(item);
				}
			}
		}

		String outtime = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
		// arg1 1 and the timeout text are what the handler receives when no list response arrives,
		// and on the localOnly path. arg2 is also used below as the page parameter.
		Message msg = handler.obtainMessage(what, 1, notice.page, outtime);
		String cur_month = notice.sel_month;
		// day_map holds one map per month key, so a month is requested only until it succeeds
		// once. A failed response stores nothing, so that month is retried on a later run.
		if (notice.day_map.get(cur_month) == null)
		{
			SecureRequestParams param = new SecureRequestParams();
			param.putString("date", cur_month);
			param.putString("type", notice.notice_type_id);
			JSONObject json = ApiRequester.requestJson(ApiUrls.getLiveUrl("live_month_notice"), param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
			if (json != null && JsonBeanUtil.getIntOrDefault(json, "error", 1) == 0)
			{
				HashMap<String, Calendar> m = new HashMap<String, Calendar>();
				// The month length comes from mYear and mMonth, while the prefix checks below use
				// the sel_month string, so both are expected to describe the same month.
				int month_day = DateUtil.getDaysInMonth(notice.mYear, notice.mMonth);
				JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
				int len = datas.length();
				for (int i=0; i<len; i++)
				{
					JSONObject node = JsonBeanUtil.getJsonObjectAt(datas, i);
					String start_str = JsonBeanUtil.getString(node, "start_date");
					String end_str = JsonBeanUtil.getString(node, "end_date");
					String[] start = start_str.split("-");
					String[] end = end_str.split("-");

					int d = 0;
					int y, mon;

					// Start day d is the day part when start_str begins with cur_month. It is 1
					// when the start's year and month come before the displayed month, and 0
					// otherwise, including when the start doesn't split into three parts.
					if (start.length == 3)
					{
						y = FormatUtils.parseInt(start[0]);
						mon = FormatUtils.parseInt(start[1]);
						if (start_str.startsWith(cur_month))
						{
							d = FormatUtils.parseInt(start[2]);
						}
						else if ((y < notice.mYear) || (y == notice.mYear && mon < notice.mMonth))
						{
							d = 1;
						}
					}

					// End day em is the day part when end_str begins with cur_month, and month_day
					// when the end falls after the displayed month. It stays 0 when the end is
					// earlier. An end that doesn't split into three parts counts as open-ended and
					// runs to the last day.
					int em = 0;
					if (end.length == 3)
					{
						y = FormatUtils.parseInt(end[0]);
						mon = FormatUtils.parseInt(end[1]);
						if (end_str.startsWith(cur_month))
						{
							em = FormatUtils.parseInt(end[2]);
						}
						else if ((y > notice.mYear) || (y == notice.mYear && mon > notice.mMonth))
						{
							em = month_day;
						}
					}
					else
					{
						em = month_day;
					}

					// Notices that don't overlap the displayed month are skipped. For example, d =
					// 1 and em = 10 marks days 1 through 10; a start after the month leaves d = 0,
					// so nothing is marked.
					if (d <= 0 || em <= 0)
					{
						continue;
					}

					for (; d<=em; d++)
					{
						Calendar day = new Calendar();
						day.setYear(notice.mYear);
						day.setMonth(notice.mMonth);
						day.setDay(d);
						// Keyed by the day's string form, so a day covered by several notices is
						// stored only once.
						m.put(day.toString(), day);
					}
				}
				notice.day_map.put(cur_month, m);
			}
		}

		// On this path arg1 stays 1 and obj is the timeout text, even though the tabs and calendar
		// marks may have loaded.
		if (localOnly)
		{
			handler.sendMessage(msg);
			return;
		}

		SecureRequestParams list_param = new SecureRequestParams();
		list_param.putString("type", notice.notice_type_id);
		list_param.putString("date", notice.sel_date);
		list_param.putInt("page", msg.arg2);
		list_param.putInt("per_page", notice.per_page);
		// The state block is requested only while stateBean is null, so it is fetched once per
		// LiveNoticeInfo after a success and requested again after failures.
		int get_state = notice.stateBean == null ? 1 : 0;
		list_param.putInt("get_state", get_state);
		list_param.putInt("get_notice", 1);

		JSONObject json = ApiRequester.requestJson(ApiUrls.getLiveUrl("get_live_list"), list_param.withCredentials(AppState.loginSignId, AppState.loginSignKey));
		if (json != null)
		{
			msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
			msg.obj = JsonBeanUtil.getString(json, "msg");
			if (msg.arg1 == 0)
			{
				if (get_state == 1)
				{
					JSONObject state = JsonBeanUtil.getJsonObject(json, "state");
					notice.stateBean = notice.stateBean == null ? new LiveStateBean() : notice.stateBean;
					JsonBeanUtil.populateFromJsonObject(state, notice.stateBean);
				}

				// Items are appended to notice.datas, and nothing here clears it, so successive
				// pages accumulate.
				notice.total_count = JsonBeanUtil.getInt(json, "count");
				JSONArray datas = JsonBeanUtil.getJsonArray(json, "datas");
				int len = datas.length();
				for (int i=0; i<len; i++)
				{
					LiveBean item = new LiveBean();
					JSONObject node = JsonBeanUtil.getJsonObjectAt(datas, i);
					JsonBeanUtil.populateFromJsonObject(node, item);
					notice.datas.add(item);
				}
			}
		}
		handler.sendMessage(msg);
	}
}

/*
 * Drives a calendar screen by marking the days of the selected month that have activities, then
 * loading the activity list for the selected date. Month marks are cached in calendarInfo.day_map
 * by sel_month, so the month request goes out only the first time a month is shown. With monthOnly
 * the thread stops after that step. Otherwise a second request fetches a page of the list for
 * sel_date. Both results land in the shared GfEventNoticeInfo, and a single message is sent at the
 * end.
 */
package app.event.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;
import app.task2.ProjectLoader;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.event.bean.EventTabInfo;
import cn.pelranor.zsyl.qmdd.event.bean.GfEventNoticeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import com.haibin.calendarview.Calendar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 月活动
 */
public class MonthNoticeLoader extends Thread {
    private Handler handler;

    int what;

    GfEventNoticeInfo calendarInfo;
    boolean monthOnly = false;

    public MonthNoticeLoader(boolean month, GfEventNoticeInfo info, Handler handler, int state) {
        this.handler = handler;
        what = state;
        calendarInfo = info;
        monthOnly = month;
    }

    @Override
    public void run() {
        JSONObject jsonObject;
        Message msg;
        String errMsg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
        // arg2 carries the page; arg1 stays 1 unless the list request answers.
        msg = handler.obtainMessage(what, 1, calendarInfo.page, errMsg);
        String sel_month = calendarInfo.sel_month;
        // A month already in day_map is not requested again, even if its map is empty.
        if (calendarInfo.day_map.get(sel_month) == null) {
            SecureRequestParams params = new SecureRequestParams();
            params.putString("date", sel_month);
            params.putString("project_id", calendarInfo.project_id);

            jsonObject = ApiRequester.requestJson(ApiUrls.getPageSwitchUrl("month_notice"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            if (jsonObject != null && JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1) == 0) {
                HashMap<String, Calendar> sel_days = new HashMap<>();
                // d_count is the last day used when an event runs past the end of the month.
                int d_count = DateUtil.getDaysInMonth(calendarInfo.mYear, calendarInfo.mMonth);
                JSONArray datas = JsonBeanUtil.getJsonArray(jsonObject, "datas");
                int n = datas.length();
                for (int i = 0; i < n; ++i) {
                    JSONObject js = JsonBeanUtil.getJsonObjectAt(datas, i);
                    String start_date = JsonBeanUtil.getString(js, "start_date");
                    String end_date = JsonBeanUtil.getString(js, "end_date");
                    String[] startArr = start_date.split("-");
                    String[] endArr = end_date.split("-");

                    int start = 0, end = 0;
                    // start_date must split on "-" into three parts; other entries are skipped.
                    if (startArr.length != 3) continue;
                    int sy = FormatUtils.parseInt(startArr[0]);
                    int sm = FormatUtils.parseInt(startArr[1]);
                    // An event starting in the selected month starts on its own day, one starting
                    // in an earlier month starts on day 1, and one starting later is skipped.
                    if (start_date.startsWith(sel_month)) {
                        start = FormatUtils.parseInt(startArr[2]);
                    } else {
                        if ((sy < calendarInfo.mYear) || (sy == calendarInfo.mYear && sm < calendarInfo.mMonth)) {
                            start = 1;
                        } else {
                            continue;
                        }
                    }

                    // An end date that does not split into three parts is treated as open and runs
                    // to the last day of the month.
                    if (endArr.length == 3) {
                        int ey = FormatUtils.parseInt(endArr[0]);
                        int em = FormatUtils.parseInt(endArr[1]);
                        if (end_date.startsWith(sel_month)) {
                            end = FormatUtils.parseInt(endArr[2]);
                        } else {
                            // An end in a later month runs to d_count, while one before the
                            // selected month skips the entry. For example, in a 30-day month an
                            // event from an earlier month to a later one marks days 1 to 30.
                            if ((ey > calendarInfo.mYear) || (ey == calendarInfo.mYear && em > calendarInfo.mMonth)) {
                                end = d_count;
                            } else {
                                continue;
                            }
                        }
                    } else {
                        end = d_count;
                    }

                    if (start > 0 && end > 0) {
                        for (int j = start; j <= end; ++j) {
                            Calendar b = new Calendar();
                            b.setYear(calendarInfo.mYear);
                            b.setMonth(calendarInfo.mMonth);
                            b.setDay(j);
                            // Keys come from Calendar.toString(), so overlapping events mark each
                            // day once.
                            sel_days.put(b.toString(), b);
                        }
                    }
                }
                calendarInfo.day_map.put(sel_month, sel_days);
                Bundle bl = new Bundle();
                // month=1 in the Bundle tells the receiver that new marks were stored; in
                // monthOnly mode arg1 stays 1, so this flag is the only sign of success.
                bl.putInt("month", 1);
                msg.setData(bl);
            }
        }
        if (monthOnly) {
            handler.sendMessage(msg);
            return;
        }

        SecureRequestParams params = new SecureRequestParams();
        // The list uses sel_date, not sel_month, so it can narrow to one day.
        params.putString("date", calendarInfo.sel_date);
        params.putString("project_id", calendarInfo.project_id);
        params.putInt("page", calendarInfo.page);
        params.putInt("per_page", calendarInfo.per_page);

        jsonObject = ApiRequester.requestJson(ApiUrls.getPageSwitchUrl("get_list"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));

        if (jsonObject != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(jsonObject, "error", 1);
            msg.obj = JsonBeanUtil.getString(jsonObject, "msg");
            // total_count and datas are read whatever error holds.
            calendarInfo.total_count = JsonBeanUtil.getInt(jsonObject, "total_count");
            if (calendarInfo.project_array.size() == 0) {
                // When no projects are held, loadProjects runs on this thread before the list is
                // read from ProjectDb.
                ProjectLoader.loadProjects();
                calendarInfo.project_array = ProjectDb.getProjectList();
            }

            JSONArray datas = JsonBeanUtil.getJsonArray(jsonObject, "datas");
            int n = datas.length();
            for (int i = 0; i < n; ++i) {
                JSONObject js = JsonBeanUtil.getJsonObjectAt(datas, i);

                EventTabInfo.GameBean d = new EventTabInfo.GameBean();
                JsonBeanUtil.populateFromJsonObject(js, d);

                // calendarInfo.datas is not cleared here, so each page is appended.
                calendarInfo.datas.add(d);
            }
        }
        handler.sendMessage(msg);
    }
}

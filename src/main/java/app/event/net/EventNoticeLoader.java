/*
 * Loads the activity calendar and the notice list for a selected date on a background thread. If
 * day_map has no entry for the selected month, it requests that month's activities, marks each
 * covered day as a Calendar and stores the set under the month key, so later runs skip that
 * request. Then, unless only the calendar is wanted, it fetches one page of notices for sel_date,
 * fills the project list from local storage if it is empty, and appends the events. One message is
 * sent in either case.
 */
package app.event.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.event.bean.EventInfo;
import cn.pelranor.zsyl.qmdd.event.bean.EventNoticeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import com.haibin.calendarview.Calendar;
import app.dateutil.DateUtil;
import app.task2.ProjectLoader;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventNoticeLoader extends Thread {
    private Handler handler;
    boolean onlyCalendar;
    EventNoticeInfo noticeInfo;
    int msgWhat;

    public EventNoticeLoader(boolean onlyCalendar, EventNoticeInfo noticeInfo, Handler msghandler, int what) {
        this.handler = msghandler;
        this.msgWhat = what;
        this.noticeInfo = noticeInfo;
        this.onlyCalendar = onlyCalendar;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        int end;
        int start;
        String msg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
        Message msgResult = this.handler.obtainMessage(this.msgWhat, 1, this.noticeInfo.page, msg);
        String selMonth = this.noticeInfo.sel_month;
        // A failed month request stores nothing, so that month is requested again on the next run.
        if (this.noticeInfo.day_map.get(selMonth) == null) {
            SecureRequestParams params = new SecureRequestParams();
            params.putString("date", selMonth);
            params.putString("project_id", this.noticeInfo.project_id);
            JSONObject data = ApiRequester.requestJson(ApiUrls.getActivityUrl("activity_month_notice"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            if (data != null && JsonBeanUtil.getIntOrDefault(data, "error", 1) == 0) {
                HashMap<String, Calendar> month = new HashMap<>();
                // len is the number of days in mYear/mMonth and serves as the end day for events
                // that run past the month. mYear and mMonth must describe the same month as
                // sel_month, which is the value used in the startsWith checks.
                int len = DateUtil.getDaysInMonth(this.noticeInfo.mYear, this.noticeInfo.mMonth);
                JSONArray items = JsonBeanUtil.getJsonArray(data, "datas");
                int ilen = items.length();
                for (int i = 0; i < ilen; i++) {
                    JSONObject item = JsonBeanUtil.getJsonObjectAt(items, i);
                    String start_date = JsonBeanUtil.getString(item, "start_date");
                    String end_date = JsonBeanUtil.getString(item, "end_date");
                    String[] start_date_arr = start_date.split("-");
                    String[] end_date_arr = end_date.split("-");
                    if (start_date_arr.length == 3) {
                        // Clamp the event's date range to the selected month; 0 means it lies outside
                        int startYear = FormatUtils.parseInt(start_date_arr[0]);
                        int startMonth = FormatUtils.parseInt(start_date_arr[1]);
                        // sel_month must be a prefix of the server's start_date text for a start
                        // inside the month to be recognised. A same-month start that does not
                        // match falls into the next branch and gets 0, so the event is skipped. A
                        // start in an earlier month gets 1.
                        if (start_date.startsWith(selMonth)) {
                            start = FormatUtils.parseInt(start_date_arr[2]);
                        } else if (startYear >= this.noticeInfo.mYear && (startYear != this.noticeInfo.mYear || startMonth >= this.noticeInfo.mMonth)) {
                            start = 0;
                        } else {
                            start = 1;
                        }
                        if (end_date_arr.length == 3) {
                            int endYear = FormatUtils.parseInt(end_date_arr[0]);
                            int endMonth = FormatUtils.parseInt(end_date_arr[1]);
                            if (end_date.startsWith(selMonth)) {
                                end = FormatUtils.parseInt(end_date_arr[2]);
                            } else if (endYear <= this.noticeInfo.mYear && (endYear != this.noticeInfo.mYear || endMonth <= this.noticeInfo.mMonth)) {
                                end = 0;
                            } else {
                                end = len;
                            }
                        } else {
                            end = len;
                        }
                        // Both bounds must be positive. Each day j in the range becomes a Calendar
                        // keyed by its toString, so overlapping events share one entry. For
                        // example, start 1 and end 3 mark days 1, 2 and 3.
                        if (start > 0 && end > 0) {
                            for (int j = start; j <= end; j++) {
                                Calendar day = new Calendar();
                                day.setYear(this.noticeInfo.mYear);
                                day.setMonth(this.noticeInfo.mMonth);
                                day.setDay(j);
                                month.put(day.toString(), day);
                            }
                        }
                    }
                }
                // The map is stored even when it is empty, which marks the month as loaded.
                this.noticeInfo.day_map.put(selMonth, month);
                Bundle bundle = new Bundle();
                // month = 1 in the data Bundle tells the receiver that new calendar marks were
                // stored in this run.
                bundle.putInt("month", 1);
                msgResult.setData(bundle);
            }
        }
        // In calendar-only mode arg1 keeps 1 and the timeout text, so the receiver can only tell
        // that the month loaded from the month flag in the Bundle.
        if (this.onlyCalendar) {
            this.handler.sendMessage(msgResult);
            return;
        }
        SecureRequestParams params = new SecureRequestParams();
        params.putString("date", this.noticeInfo.sel_date);
        params.putString("project_id", this.noticeInfo.project_id);
        params.putInt("page", this.noticeInfo.page);
        params.putInt("per_page", this.noticeInfo.per_page);
        JSONObject data = ApiRequester.requestJson(ApiUrls.getActivityUrl("activity_notice"), params.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (data != null) {
            msgResult.arg1 = JsonBeanUtil.getIntOrDefault(data, "error", 1);
            msgResult.obj = JsonBeanUtil.getString(data, "msg");
            // Unlike the list loader, total_count and the rows are read whatever the error code
            // is.
            this.noticeInfo.total_count = JsonBeanUtil.getInt(data, "total_count");
            if (this.noticeInfo.project_array.size() == 0) {
                // loadProjects is called before ProjectDb is read, and the list is read back only
                // after that call returns.
                ProjectLoader.loadProjects();
                this.noticeInfo.project_array = ProjectDb.getProjectList();
            }
            JSONArray items = JsonBeanUtil.getJsonArray(data, "datas");
            int count = items.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = JsonBeanUtil.getJsonObjectAt(items, i);
                EventInfo.EventBean bean = new EventInfo.EventBean();
                JsonBeanUtil.populateFromJsonObject(item, bean);
                this.noticeInfo.datas.add(bean);
            }
        }
        this.handler.sendMessage(msgResult);
    }
}

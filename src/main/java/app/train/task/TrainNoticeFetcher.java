/*
 * Loads training notices in two stages on a background thread and sends one Handler message at the
 * end. First, if the selected month has no cached entry in info.day_map, it requests that month's
 * notices and builds a map of the calendar days covered by their date ranges. Second, unless
 * monthOnly is set, it requests the notice list for info.sel_date and appends it to info.datas,
 * loading the project list if that is empty. A data bundle with "month" = 1 tells the receiver
 * that a new month map was stored.
 */
package app.train.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.ProjectDb;
import cn.pelranor.zsyl.qmdd.train.bean.TrainInfo;
import cn.pelranor.zsyl.qmdd.train.bean.TrainNoticeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import app.api.ApiUrls;
import app.api.JsonBeanUtil;
import app.dateutil.DateUtil;
import app.task2.ProjectLoader;
import app.text.ApiRequester;
import app.text.FormatUtils;
import app.text.SecureRequestParams;

import com.haibin.calendarview.Calendar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainNoticeFetcher  extends Thread {
    private Handler handler;
    int what;
    TrainNoticeInfo info;
    boolean monthOnly;
    public TrainNoticeFetcher(boolean monthOnly, TrainNoticeInfo info, Handler handler, int what){
        this.handler = handler;
        this.what = what;
        this.info = info;
        this.monthOnly = monthOnly;
    }

    @Override
    public void run() {
        Context context = DateTimeUtils.getCurrentContext();
        String l = context.getString(R.string.link_outtime);
        // obj starts as the link_outtime string and arg1 as 1. Only the day-list request
        // overwrites them, so a monthOnly run keeps arg1 = 1 even when the month fetch succeeded;
        // the "month" bundle flag is the signal in that case.
        Message msg = handler.obtainMessage(what, 1, info.page,l);

        String month = info.sel_month;
        // A month map is cached only after a successful reply, so a month whose fetch failed is
        // requested again on the next run.
        if(info.day_map.get(month) == null) { // 如果没取过该月的信息
            SecureRequestParams requestParams = new SecureRequestParams();
            requestParams.putString("date", month);
            requestParams.putString("project_id", info.project_id);
            String url = ApiUrls.getTrainUrl("train_month_notice");
            JSONObject json = ApiRequester.requestJson(url, requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            if (json != null) {
                int error = JsonBeanUtil.getIntOrDefault(json, "error", 1);
                if (error == 0) {
                    HashMap<String, Calendar> day_map = new HashMap<>();
                    // The day count of the selected month becomes the end day when a notice runs
                    // past that month.
                    int l1 = DateUtil.getDaysInMonth(info.mYear, info.mMonth); // 获取该月的天数
                    JSONArray arrCalendar = JsonBeanUtil.getJsonArray(json, "datas");
                    int l2 = arrCalendar.length();
                    for (int j = 0; j < l2; j++) {
                        JSONObject item = JsonBeanUtil.getJsonObjectAt(arrCalendar, j);
                        String start_date = JsonBeanUtil.getString(item, "start_date");//开始日期
                        String end_date = JsonBeanUtil.getString(item, "end_date");//结束日期
                        String[] ds = start_date.split("-");
                        String[] ds1 = end_date.split("-");
                        // Start dates that do not split into three dash-separated parts are
                        // skipped, so that notice marks no days.
                        if (ds.length == 3) {
                            int d1, d2;
                            int year = FormatUtils.parseInt(ds[0]);
                            int mon = FormatUtils.parseInt(ds[1]);
                            // d1 is set to the notice's start day if it begins in this month, to 1
                            // if it begins in an earlier month, and to 0 if it begins later, which
                            // means no overlap.
                            if (start_date.startsWith(month)) d1 = FormatUtils.parseInt(ds[2]); // 起始于本月
                            else if (year < info.mYear || (year == info.mYear && mon < info.mMonth)) d1 = 1; // 先于本月
                            else d1 = 0;

                            // If the end date is malformed, the range is taken to run to the last
                            // day of the month.
                            if (ds1.length == 3) {
                                year = FormatUtils.parseInt(ds1[0]);
                                mon = FormatUtils.parseInt(ds1[1]);
                                if (end_date.startsWith(month)) d2 = FormatUtils.parseInt(ds1[2]); // 终止于本月
                                else if (year > info.mYear || (year == info.mYear && mon > info.mMonth)) d2 = l1; // 后于本月
                                else d2 = 0;
                            } else d2 = l1;

                            // Days d1 through d2 are marked only when both are positive. For
                            // example, a notice that starts in the previous month and ends on day
                            // 5 of this month gives d1 = 1 and d2 = 5, so days 1–5 are marked.
                            if (d1 > 0 && d2 > 0) // 日期范围与本月有交集
                                for (int dd = d1; dd <= d2; dd++) {
                                    Calendar calendar = new Calendar();
                                    calendar.setYear(info.mYear);
                                    calendar.setMonth(info.mMonth);
                                    calendar.setDay(dd);
                                    // Each day is keyed by the Calendar's string form, so
                                    // overlapping notices do not create duplicate days.
                                    day_map.put(calendar.toString(), calendar);
                                }
                        }
                    }
                    info.day_map.put(month, day_map);
                    Bundle b = new Bundle();
                    b.putInt("month", 1);
                    msg.setData(b);
                }
            }
        }

        // 查找当天发布通知
        if(monthOnly) {
            // In month-only mode the day-list request is skipped and the message carries only the
            // month result.
            handler.sendMessage(msg);
            return;
        }

        SecureRequestParams requestParams = new SecureRequestParams();
        requestParams.putString("date", info.sel_date);
        requestParams.putString("project_id", info.project_id);
        requestParams.putInt("page", info.page);
        requestParams.putInt("per_page", info.per_page);
        String url = ApiUrls.getTrainUrl("train_notice");
        JSONObject json = ApiRequester.requestJson(url, requestParams.withCredentials(AppState.loginSignId, AppState.loginSignKey));
        if (json != null) {
            msg.arg1 = JsonBeanUtil.getIntOrDefault(json, "error", 1);
            msg.obj = JsonBeanUtil.getString(json, "msg");
            // total_count is read even when "error" is nonzero, as long as a response was
            // received.
            info.total_count = JsonBeanUtil.getInt(json, "total_count");

            // When the project list is empty, ProjectLoader.loadProjects is called on this thread
            // and info.project_array is then replaced with ProjectDb's list.
            if (info.project_array.size() == 0) { // 项目列表为空时加载
                ProjectLoader.loadProjects();
                info.project_array = ProjectDb.getProjectList();
            }

            // Notices are appended whenever a response was received, without checking the error
            // code. Earlier pages in info.datas are kept.
            JSONArray arr = JsonBeanUtil.getJsonArray(json, "datas");
            int l2 = arr.length();
            for (int i = 0; i < l2; i++) {
                JSONObject obj = JsonBeanUtil.getJsonObjectAt(arr, i);
                TrainInfo.TrainBean item = new TrainInfo.TrainBean();
                JsonBeanUtil.populateFromJsonObject(obj, item);
                info.datas.add(item);
            }
        }

        handler.sendMessage(msg);
    }
}

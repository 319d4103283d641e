/*
 * Loads game notices in two steps on a background thread. First, unless day_map already holds an
 * entry for sel_month, it requests that month's notices. It stores a map of the marked calendar
 * days under the month key and flags the fresh map with a "month" entry of 1 in the message data.
 * Then, if monthOnly is false, it requests one page of notices for sel_date and appends them to
 * datas, loading the project list if it is empty. Exactly one message goes to the Handler on
 * either path, with arg2 set to the page.
 */
package app.game3;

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
import cn.pelranor.zsyl.qmdd.game.bean.GameInfo;
import cn.pelranor.zsyl.qmdd.game.bean.GameNoticeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;

import com.haibin.calendarview.Calendar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameNoticeLoader2 extends Thread {
    private Handler handler;
    int what;
    boolean monthOnly;
    GameNoticeInfo noticeInfo;

    public GameNoticeLoader2(boolean monthOnly, GameNoticeInfo noticeInfo, Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        this.noticeInfo = noticeInfo;
        this.monthOnly = monthOnly;
    }

    @Override
    public void run() {
        String errMsg = DateTimeUtils.getCurrentContext().getString(R.string.link_outtime);
        Message msg = handler.obtainMessage(what, 1, noticeInfo.page, errMsg);
        String s_date = noticeInfo.sel_month;
        // day_map caches one month map per sel_month value, so returning to a month sends no
        // request.
        if (noticeInfo.day_map.get(s_date) == null) {
            String url = ApiUrls.getGameUrl("Game_month_notice");
            SecureRequestParams p = new SecureRequestParams();
            p.putString("date", s_date);
            p.putString("project_id", noticeInfo.project_id);
            JSONObject obj = ApiRequester.requestJson(url, p.withCredentials(AppState.loginSignId, AppState.loginSignKey));
            if (obj != null) {
                if (JsonBeanUtil.getIntOrDefault(obj, "error", 1) == 0) {
                    // Mark every day of the selected month covered by a notice's date range
                    HashMap<String, Calendar> day_map = new HashMap<String, Calendar>();
                    // This is the day count for mYear and mMonth, used as the end day when a
                    // notice runs past the selected month.
                    int day = DateUtil.getDaysInMonth(noticeInfo.mYear, noticeInfo.mMonth);
                    JSONArray array = JsonBeanUtil.getJsonArray(obj, "datas");
                    for (int i = 0, len = array.length(); i < len; i++) {
                        JSONObject data = JsonBeanUtil.getJsonObjectAt(array, i);
                        String start_date = JsonBeanUtil.getString(data, "start_date");
                        String end_date = JsonBeanUtil.getString(data, "end_date");
                        String[] start_list = start_date.split("-");
                        String[] end_list = end_date.split("-");
                        int starDay = 0, endDay = 0;
                        if (start_list.length == 3) {
                            int s_year = FormatUtils.parseInt(start_list[0]);
                            int s_month = FormatUtils.parseInt(start_list[1]);
                            // A start_date that begins with sel_month means the notice starts
                            // inside this month, so its own day is used. A start in an earlier
                            // month is clamped to day 1, and a later start leaves 0 so nothing is
                            // marked.
                            if (start_date.startsWith(s_date)) starDay = FormatUtils.parseInt(start_list[2]);
                            else if (s_year < noticeInfo.mYear || (s_year == noticeInfo.mYear && s_month < noticeInfo.mMonth))
                                starDay = 1;
                            // Example: in a 30-day month, a notice that began in an earlier month
                            // and ends on day 10 of this one gives starDay 1 and endDay 10, so
                            // days 1 to 10 are marked; ending in a later month gives endDay 30.
                            if (end_list.length == 3) {
                                int e_year = FormatUtils.parseInt(end_list[0]);
                                int e_month = FormatUtils.parseInt(end_list[1]);
                                if (end_date.startsWith(s_date)) endDay = FormatUtils.parseInt(end_list[2]);
                                else if (e_year > noticeInfo.mYear || (e_year == noticeInfo.mYear && e_month > noticeInfo.mMonth))
                                    endDay = day;
                            } else {
                                // An end date that does not split into three parts is treated as
                                // open and runs to the month's last day.
                                endDay = day;
                            }
                            // A zero on either side means the notice misses this month, so no day
                            // is added.
                            if (starDay > 0 && endDay > 0) {
                                for (; starDay <= endDay; starDay++) {
                                    Calendar calendar = new Calendar();
                                    calendar.setYear(noticeInfo.mYear);
                                    calendar.setMonth(noticeInfo.mMonth);
                                    calendar.setDay(starDay);
                                    // Keys come from Calendar.toString, so a day covered by
                                    // overlapping notices is stored only once.
                                    day_map.put(calendar.toString(), calendar);
                                }
                            }
                        }
                    }
                    noticeInfo.day_map.put(s_date, day_map);
                    Bundle bundle = new Bundle();
                    bundle.putInt("month", 1);
                    msg.setData(bundle);
                }
            }
        }
        // In month-only mode arg1 stays 1 and obj keeps the timeout text; the "month" bundle entry
        // tells the handler whether a new month map was built.
        if (monthOnly) handler.sendMessage(msg);
        else {
            SecureRequestParams p = new SecureRequestParams();
            p.putString("date", noticeInfo.sel_date);
            p.putString("project_id", noticeInfo.project_id);
            p.putInt("page", noticeInfo.page);
            p.putInt("pageSize", noticeInfo.per_page);
            JSONObject obj = ApiRequester.requestJson(ApiUrls.getGameUrl("Game_notice"), p.withCredentials(AppState.loginSignId, AppState.loginSignKey));

            if (obj != null) {
                msg.arg1 = JsonBeanUtil.getIntOrDefault(obj, "error", 1);
                msg.obj = JsonBeanUtil.getString(obj, "msg");
                // total_count and the list are read whatever the error code is, while arg1 still
                // passes that code to the handler.
                noticeInfo.total_count = JsonBeanUtil.getInt(obj, "total_count");
                // While noticeInfo holds no projects, the list is loaded from the server and then
                // read from ProjectDb.
                if (noticeInfo.project_array.size() == 0) {
                    ProjectLoader.loadProjects();
                    noticeInfo.project_array = ProjectDb.getProjectList();
                }
                JSONArray array = JsonBeanUtil.getJsonArray(obj, "datas");
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject data = JsonBeanUtil.getJsonObjectAt(array, i);
                    GameInfo.GameBean gameBean = new GameInfo.GameBean();
                    JsonBeanUtil.populateFromJsonObject(data, gameBean);
                    noticeInfo.datas.add(gameBean);
                }
            }
            handler.sendMessage(msg);
        }
    }
}

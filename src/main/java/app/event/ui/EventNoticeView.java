/*
 * Shows a month calendar with a list of event notices for the selected day, optionally filtered by
 * project. Picking a day, changing project or retrying calls loadEvents, which starts a
 * MonthNoticeLoader replying with what 0. Paging to another month starts a second loader replying
 * with what 1, which only supplies day markers. loadThread and monthThread each allow one loader
 * of their kind at a time, and onMessage clears them when the reply arrives. The labels, calendar
 * markers and list visibility follow eventInfo's sel_date and sel_month strings.
 */
package app.event.ui;

import app.dateutil.DateUtil;
import app.event.adapter.GameListAdapter;
import app.event.net.MonthNoticeLoader;
import app.text.FormatUtils;
import app.ui2.DropDownPopup;
import app.ui2.YearMenuPopup;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.event.bean.GfEventNoticeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

public class EventNoticeView extends RetryBaseLayout implements View.OnClickListener {
    CalendarLayout calendarLayout;
    CalendarView calendarView;
    TextView yearText, monthText, projectText;
    YearMenuPopup yearPopup;
    DropDownPopup projectPopup;
    Thread loadThread, monthThread;
    /**
     * Passed to both loaders; onMessage then reads the results from its datas and day_map fields,
     * and the project popup reads project_array.
     */
    GfEventNoticeInfo eventInfo = new GfEventNoticeInfo();
    GameListAdapter listAdapter;
    ListView listView;
    int listHeight;
    String lastSelDate;
    int spacing;

    public EventNoticeView(Activity activity) {
        super(activity, R.layout.gfevent_notice_view);
        addHeadView(R.layout.header_view_lcalendar_rbtn);
        // Three screen-scale units, used as the project drop-down's spacing.
        spacing = (int) (3 * AppState.screenScale);
        yearText = (TextView) findView(R.id.tv_year);
        monthText = (TextView) findView(R.id.tv_month);
        projectText = (TextView) findView(R.id.tv_project);
        yearText.setOnClickListener(this::onClick);
        monthText.setOnClickListener(this::onClick);
        findView(R.id.more_view).setOnClickListener(this::onClick);
        // The shown month and the selected day both start at the current date, in the "yyyy-MM"
        // and "yyyy-MM-dd" forms that updateListVisibility compares by prefix.
        eventInfo.this_month = DateUtil.formatNowWithPattern("yyyy-MM");
        eventInfo.today = DateUtil.formatNowWithPattern("yyyy-MM-dd");
        eventInfo.sel_month = eventInfo.this_month;
        eventInfo.sel_date = eventInfo.today;
        int idx = eventInfo.today.indexOf("-");
        eventInfo.mYear = FormatUtils.parseInt(eventInfo.this_month.substring(0, idx));
        // The selectable span is ten years either side of the current year, 21 years in all. It
        // bounds both setRange and the year popup.
        eventInfo.nyear = eventInfo.mYear - 10; //最开始年份
        eventInfo.xyear = eventInfo.mYear + 10; //最末尾年份
        eventInfo.mMonth = FormatUtils.parseInt(eventInfo.this_month.substring(idx + 1));
        eventInfo.mDay = FormatUtils.parseInt(eventInfo.today.substring(idx + 2));
        yearText.setText(activity.getString(R.string.year_show, eventInfo.mYear));
        monthText.setText(activity.getString(R.string.month_show, eventInfo.mMonth));
        calendarLayout = (CalendarLayout) findView(R.id.calendarLayout);
        calendarView = (CalendarView) findView(R.id.calendarView);
        calendarView.setRange(eventInfo.nyear, 1, 1, eventInfo.xyear, 12, 31);
        calendarView.setOnYearChangeListener(new CalendarView.OnYearChangeListener() {
            @Override
            public void onYearChange(int year) {
                // Only the label follows while the year view is browsed; mYear is unchanged, so
                // the tv_month click restores the label from mYear.
                yearText.setText(activity.getString(R.string.year_show, year));
            }
        });
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendarDay, boolean isClick) {
                eventInfo.mYear = calendarDay.getYear();
                eventInfo.mMonth = calendarDay.getMonth();
                eventInfo.mDay = calendarDay.getDay();
                // Month and day are zero-padded to the "yyyy-MM-dd" form, so month 3 day 7 gives
                // "-03-07". This string is compared with lastSelDate in onMessage and with
                // sel_month in updateListVisibility.
                eventInfo.sel_date = calendarDay.getYear() + "-" + (eventInfo.mMonth < 10 ? "0" : "") + calendarDay.getMonth() + "-" + (eventInfo.mDay < 10 ? "0" : "") + calendarDay.getDay();
                yearText.setText(activity.getString(R.string.year_show, eventInfo.mYear));
                monthText.setText(activity.getString(R.string.month_show, eventInfo.mMonth));
                onRetry();
            }

            @Override
            public void onCalendarOutOfRange(Calendar calendarDay) {

            }
        });
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                eventInfo.mYear = year;
                eventInfo.mMonth = month;
                yearText.setText(activity.getString(R.string.year_show, year));
                monthText.setText(activity.getString(R.string.month_show, eventInfo.mMonth));
                // Padded the same way, so month 3 gives "-03" and any day of that month passes the
                // startsWith check.
                eventInfo.sel_month = eventInfo.mYear + "-" + (eventInfo.mMonth < 10 ? "0" : "") + eventInfo.mMonth;
                updateListVisibility();
                // Only one month loader runs at a time; case 1 of onMessage clears monthThread once
                // the month reply arrives.
                if (listView != null && monthThread == null) {
                    // Reply code 1 sends the answer to case 1 of onMessage, which sets day markers
                    // and leaves the list alone.
                    monthThread = new MonthNoticeLoader(true, eventInfo, handler, 1);
                    monthThread.start();
                }
            }
        });
        calendarView.setOnYearViewChangeListener(new CalendarView.OnYearViewChangeListener() {
            @Override
            public void onYearViewChange(boolean isYearView) {
                // Closing the year view shows the content again and rechecks list visibility now
                // and, through message 2, 60 ms later.
                if (!calendarView.isYearSelectLayoutVisible()) {
                    setContentVisible(true);
                    updateListVisibility();
                    handler.sendEmptyMessageDelayed(2, 60);
                } else {
                    setContentVisible(false);
                }
            }
        });
        // The day fields are replaced by the calendar's own current date before it scrolls there;
        // sel_date keeps the string built above.
        eventInfo.mYear = calendarView.getCurYear();
        eventInfo.mMonth = calendarView.getCurMonth();
        eventInfo.mDay = calendarView.getCurDay();
        lastSelDate = eventInfo.sel_date;
        // listView is still null here, so any calendar callback fired by this scroll skips the
        // listView-guarded work.
        calendarView.scrollToCalendar(eventInfo.mYear, eventInfo.mMonth, eventInfo.mDay);
        listView = (ListView) findView(R.id.refresh_listview);
        listAdapter = new GameListAdapter(activity, 0);
        listView.setAdapter(listAdapter);
        // Half the screen height is reserved as content padding.
        listHeight = AppState.screenHeight / 2;
        setContentPadding(listHeight);
        onRetry();
    }

    /**
     * Starts one notice loader for sel_date and the current project; refresh restarts at page 1,
     * otherwise the next page is appended.
     */
    private void loadEvents(boolean refresh) {
        updateListVisibility();
        // A load already in flight makes this call do nothing; onMessage clears loadThread and then
        // loads a day picked meanwhile.
        if (listView != null && loadThread == null) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // Records which day this load is for; onMessage reloads if sel_date differs when the
            // reply arrives.
            lastSelDate = eventInfo.sel_date;
            dialog = DialogUtil.showWaitDialog(activity);
            // The next page is the count of pages already held, rounded up, plus one. With 25
            // items and per_page 10, (25 + 9) / 10 = 3, so page 4 is requested.
            eventInfo.page = refresh ? 1 : (listAdapter.items.size() + eventInfo.per_page - 1) / eventInfo.per_page + 1;
            loadThread = new MonthNoticeLoader(false, eventInfo, handler, 0);
            loadThread.start();
        }
    }

    /**
     * The list and the timeout view show only while the selected day lies in the shown month. For
     * example, sel_date "-03-07" and sel_month "-03" of the same year keep them visible.
     */
    private void updateListVisibility() {
        if (listView == null) return;
        if (!eventInfo.sel_date.startsWith(eventInfo.sel_month)) {
            listView.setVisibility(View.GONE);
            networkTimeoutView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            networkTimeoutView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMessage(final Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null) dialog.dismiss();
                // arg1 0 marks success. arg2 1 replaces the list and scrolls to the top, while any
                // other value appends a page.
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 1) {
                        listAdapter.setItems(eventInfo.datas);
                        listView.setSelection(0);
                    } else
                        listAdapter.addItems(eventInfo.datas);
                    // A notice reply whose bundle has month 1 also carries the day markers for
                    // sel_month.
                    if (msg.getData() != null && msg.getData().getInt("month") == 1) {
                        if (eventInfo != null && eventInfo.day_map != null && eventInfo.day_map.get(eventInfo.sel_month) != null)
                            calendarView.setSchemeDate(eventInfo.day_map.get(eventInfo.sel_month));
                    }
                    // An empty successful result shows state 2 with the reply's object as text; a
                    // failure clears the list and shows state 1.
                    if (listAdapter.items.size() > 0)
                        setState(0);
                    else
                        setStateWithText(2, msg.obj.toString());
                } else {
                    listAdapter.clear();
                    setState(1);
                }
                // Clearing the reference lets the next loadEvents start a loader; a day picked while
                // this load ran (lastSelDate is the loaded one) is loaded now.
                loadThread = null;
                if (!eventInfo.sel_date.equals(lastSelDate)) loadEvents(true);
                break;
            // Reply of the month loader: only markers change, then another month load may start.
            case 1:
                if (eventInfo != null && eventInfo.day_map != null && eventInfo.day_map.get(eventInfo.sel_month) != null)
                    calendarView.setSchemeDate(eventInfo.day_map.get(eventInfo.sel_month));
                monthThread = null;
                break;
            // Delayed recheck posted when the year view closes.
            case 2:
                updateListVisibility();
                break;
        }
    }

    @Override
    public void dismissDialog() {
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
        }
        if (monthThread != null && !monthThread.isInterrupted()) {
            monthThread.interrupt();
            monthThread = null;
        }
        if (projectPopup != null)
            projectPopup.dismiss();
        if (listAdapter != null) {
            listAdapter.clearCache();
            listAdapter = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_year:  //选择年份
                if (yearPopup != null) yearPopup.dismissPopup();
                // Places the year popup under the year label, shifted left by padding.
                int x = DateTimeUtils.getViewX(view) - padding;
                int y = DateTimeUtils.getViewY(view) + view.getHeight();
                yearPopup = new YearMenuPopup(activity, eventInfo.nyear, eventInfo.xyear, eventInfo.mYear, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows run upward from nyear, so row 3 is nyear + 3. The calendar opens
                        // the year view on that year without changing mYear.
                        int year = eventInfo.nyear + position;
                        yearText.setText(activity.getString(R.string.year_show, year));
                        calendarView.showYearSelectLayout(year);
                        yearPopup.dismissPopup();
                        yearPopup = null;
                    }
                }, x, y, padding / 5);
                break;
            case R.id.tv_month:
                // The month label toggles the year view. Closing it resets both labels to mYear
                // and mMonth, undoing any year shown while browsing.
                if (calendarView.isYearSelectLayoutVisible()) {
                    calendarView.closeYearSelectLayout();
                    yearText.setText(activity.getString(R.string.year_show, eventInfo.mYear));
                    monthText.setText(activity.getString(R.string.month_show, eventInfo.mMonth));
                } else
                    calendarView.showYearSelectLayout(eventInfo.mYear);
                break;
            case R.id.more_view:
                if (projectPopup != null)
                    projectPopup.dismiss();
                // The project popup opens only when project_array has entries.
                if (eventInfo != null && eventInfo.project_array.size() > 0)
                    projectPopup = new DropDownPopup(activity, eventInfo.project_array, -1, eventInfo.project_id, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Picking the project already in use only closes the popup and does
                            // not reload.
                            if (eventInfo.project_id != null && eventInfo.project_id.equals(eventInfo.project_array.get(position).id)) {
                                projectPopup.dismiss();
                                projectPopup = null;
                                return;
                            }
                            eventInfo.project_id = eventInfo.project_array.get(position).id;
                            eventInfo.project_title = eventInfo.project_array.get(position).name;
                            projectText.setText(eventInfo.project_title);
                            // A new project reloads from page 1 for the same day.
                            onRetry();
                            projectPopup.dismiss();
                            projectPopup = null;
                        }
                    }, view, padding * 10, spacing);
        }
    }

    @Override
    public void onRetry() {
        loadEvents(true);
    }
}

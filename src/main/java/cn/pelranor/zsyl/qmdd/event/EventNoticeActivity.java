/*
 * Shows a month calendar above a list of event notices for the picked day, filtered by an optional
 * project. onCreate fills eventInfo from today's date, wires the calendar listeners and calls
 * onRetry, which runs loadEvents. Day loads run as loadThread and are handled by
 * handleCustomMessage case 0. Month loads run as monthThread and are handled by case 1, which
 * marks the days found in day_map on the calendar. Both kinds of thread share the one eventInfo
 * object, whose sel_date and sel_month decide what is loaded and shown. Each thread field is
 * checked before a load starts and cleared in the handler, so at most one of each kind runs at
 * once.
 */
package cn.pelranor.zsyl.qmdd.event;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.dateutil.DateUtil;
import app.event.net.EventNoticeLoader;
import app.text.FormatUtils;
import app.ui2.DropDownPopup;
import app.ui2.YearMenuPopup;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.event.adapter.EventAdapter;
import cn.pelranor.zsyl.qmdd.event.bean.EventNoticeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

public class EventNoticeActivity extends NetworkTipsBaseActivity {
    /**
     * Vertical offset for the project dropdown, set in onCreate to 3 × AppState.screenScale.
     */
    int dropdownOffset;
    private final String tag = EventNoticeActivity.class.getSimpleName();
    CalendarView calendarView;
    Button typeButton;
    TextView yearText, monthText;
    CalendarLayout calendarLayout;
    EventAdapter adapter;
    EventNoticeInfo eventInfo = new EventNoticeInfo();
    ListView listView;
    /**
     * Each is non-null only while its load runs; handleCustomMessage clears loadThread in case 0
     * and monthThread in case 1.
     */
    EventNoticeLoader loadThread, monthThread;
    YearMenuPopup yearPopup;
    DropDownPopup projectPopup;
    /**
     * The sel_date that the running or last day load was started for; case 0 compares it with
     * sel_date to catch a day picked during that load.
     */
    String selectedDate;

    int halfScreenWidth;

    /**
     * Does nothing until listView exists or while loadThread is set. loadThread is cleared only in
     * handleCustomMessage case 0, which then loads a day picked meanwhile; a month load in flight
     * runs as monthThread and blocks nothing here.
     */
    private void loadEvents(boolean isReload) {
        // Runs before the guard, so visibility is updated even when a load is skipped.
        updateListVisibility();
        //防止重复加载
        if(listView == null || loadThread != null) return;
        // Any earlier wait dialog is dismissed first, so only one is ever shown.
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Records the day this load asks for, which handleCustomMessage checks when the result
        // comes back.
        selectedDate = eventInfo.sel_date;
        dialog = DialogUtil.showWaitDialog(this);
        // a reload starts at page 1, otherwise the page after the items already loaded
        eventInfo.page = isReload ? 1 : 1 + (adapter.items.size() + eventInfo.per_page - 1) / eventInfo.per_page;
        // Day loads pass false and 0; the month load in onMonthChange passes true and 1, matching
        // the handler's cases 0 and 1.
        loadThread = new EventNoticeLoader(false, eventInfo, handler, 0);
        loadThread .start();
    }

    /**
     * Hides the list and timeout view when the picked day is outside the shown month; both strings
     * are zero-padded, so sel_date "Y-03-07" against sel_month "Y-04" fails the prefix test.
     */
    private void updateListVisibility() {
        if(listView == null) return;
        if(!eventInfo.sel_date.startsWith(eventInfo.sel_month)) {
            listView.setVisibility(View.GONE);
            networkTimeoutView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            networkTimeoutView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean closeActivity(boolean flag) {
        if (calendarView.isYearSelectLayoutVisible()) {
            calendarView.closeYearSelectLayout();
            yearText.setText(getString(R.string.year_show, eventInfo.mYear));
            monthText.setText(getString(R.string.month_show, eventInfo.mMonth));
        } else if (!flag) finish();
        return flag;
    }

    @Override
    public void LoginClick(View view) {
        switch (view.getId()) {
            case R.id.tv_year:
                if(yearPopup != null) yearPopup.dismissPopup();
                // Places the popup under the tapped label, shifted left by spacing.
                int x1 = DateTimeUtils.getViewX(view) - spacing;
                int y1 = DateTimeUtils.getViewY(view) + view.getHeight();
                yearPopup = new YearMenuPopup(this, eventInfo.nyear, eventInfo.xyear, eventInfo.mYear, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Rows start at nyear, so the row position is added to it; with nyear =
                        // mYear − 10, row 10 is mYear.
                        int year = eventInfo.nyear + position;
                        yearText.setText(getString(R.string.year_show, year));
                        calendarView.showYearSelectLayout(year);
                        typeButton.setVisibility(View.GONE);
                        yearPopup.dismissPopup();
                        yearPopup = null;
                    }
                }, x1, y1, spacing / 5);
                break;
            case R.id.tv_month:
                // Tapping the month label toggles the year picker; closing it restores both
                // labels.
                if (calendarView.isYearSelectLayoutVisible()) {
                    calendarView.closeYearSelectLayout();
                    yearText.setText(getString(R.string.year_show, eventInfo.mYear));
                    monthText.setText(getString(R.string.month_show, eventInfo.mMonth));
                } else {
                    calendarView.showYearSelectLayout(eventInfo.mYear);
                    typeButton.setVisibility(View.GONE);
                }
                break;
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.btn_type:
                if(projectPopup != null) projectPopup.dismiss();
                // No popup is shown while the project list is empty.
                if(eventInfo == null || eventInfo.project_array.size() <= 0) break;
                projectPopup = new DropDownPopup(this, eventInfo.project_array, -1, eventInfo.project_id, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View arg1,
                                            int position, long id) {
                        // Picking the project already selected just closes the popup without
                        // reloading.
                        if(eventInfo.project_id != null && eventInfo.project_id.equals(((SimpleBean) eventInfo.project_array.get(position)).id)) {
                            projectPopup.dismiss();
                            projectPopup = null;
                            return;
                        }
                        eventInfo.project_id = ((SimpleBean) eventInfo.project_array.get(position)).id;
                        eventInfo.project_title = ((SimpleBean) eventInfo.project_array.get(position)).name;
                        typeButton.setText(eventInfo.project_title);
                        // onRetry reloads from page 1 with the new project_id.
                        onRetry();
                        projectPopup.dismiss();
                        projectPopup = null;
                    }
                },view,spacing*10,dropdownOffset);
                break;
        }
    }

    @Override
    public void onRetry() {
        loadEvents(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        addHeadView(R.layout.header_view_calendar_rbtn);
        setContentLayout(R.layout.activity_notice_view);
        dropdownOffset = (int)(AppState.screenScale*3);

        ((TextView)findViewById(androidx.media.R.id.title)).setText(R.string.event_notice);
        findViewById(R.id.header_view_calendar_rbtn).setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));

        yearText = (TextView) findViewById(R.id.tv_year);
        monthText = (TextView) findViewById(R.id.tv_month);
        typeButton = (Button)findViewById(R.id.btn_type);
        typeButton.setHint(getString(R.string.project_all));
        typeButton.setVisibility(View.VISIBLE);

        eventInfo.this_month = DateUtil.formatNowWithPattern("yyyy-MM");
        eventInfo.today = DateUtil.formatNowWithPattern("yyyy-MM-dd");
        eventInfo.sel_month = eventInfo.this_month;
        eventInfo.sel_date = eventInfo.today;
        // pos is the index of the first '-' in "yyyy-MM-dd", which is 4; the same index splits
        // this_month, since both strings start with the four-digit year.
        int pos = eventInfo.sel_date.indexOf("-");
        eventInfo.mYear = FormatUtils.parseInt(eventInfo.this_month.substring(0,pos));
        // A span of ten years on each side of the current year, used by both setRange and the year
        // popup.
        eventInfo.nyear = eventInfo.mYear - 10;
        eventInfo.xyear = eventInfo.mYear + 10;
        eventInfo.mMonth = FormatUtils.parseInt(eventInfo.this_month.substring(pos+1));
        eventInfo.mDay = FormatUtils.parseInt(eventInfo.today.substring(pos+2));
        yearText.setText(getString(R.string.year_show, eventInfo.mYear));
        monthText.setText(getString(R.string.month_show, eventInfo.mMonth));

        calendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        //在这里更改最大日期和最小日期
        calendarView.setRange(eventInfo.nyear, 1, 1, eventInfo.xyear, 12, 31);
        // Only updates the year label while the picker scrolls; the selected date is unchanged.
        calendarView.setOnYearChangeListener(new CalendarView.OnYearChangeListener() {
            @Override
            public void onYearChange(int year) {
                yearText.setText(getString(R.string.year_show, year));
            }

        });

        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Rebuilds sel_date zero-padded as "yyyy-MM-dd", e.g. month 3 and day 7 give
                // "Y-03-07", so it matches the sel_month prefix and the selectedDate format; if a
                // day load is running, onRetry does nothing and case 0 loads this day afterwards.
                eventInfo.mYear = calendar.getYear();
                eventInfo.mMonth = calendar.getMonth();
                eventInfo.mDay = calendar.getDay();
                eventInfo.sel_date = calendar.getYear()+"-"+(eventInfo.mMonth < 10 ? "0":"")+calendar.getMonth()+"-"+(eventInfo.mDay < 10 ? "0":"")+calendar.getDay();
                yearText.setText(getString(R.string.year_show, eventInfo.mYear));
                monthText.setText(getString(R.string.month_show, eventInfo.mMonth));
                onRetry();
            }

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }
        });
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {

                // sel_month is padded the same way, e.g. month 4 gives "Y-04"; a day picked in
                // another month is hidden by updateListVisibility until its month is shown again.
                eventInfo.mYear = year;
                eventInfo.mMonth = month;
                typeButton.setVisibility(View.VISIBLE);
                yearText.setText(getString(R.string.year_show, eventInfo.mYear));
                monthText.setText(getString(R.string.month_show, eventInfo.mMonth));
                eventInfo.sel_month = eventInfo.mYear+"-"+(eventInfo.mMonth < 10 ? "0":"")+eventInfo.mMonth;
                updateListVisibility();
                // Only one month load runs at a time; case 1 clears monthThread.
                if(listView == null || monthThread != null) return;
                monthThread = new EventNoticeLoader(true,eventInfo,handler,1);
                monthThread.start();
            }

        });

        calendarView.setOnYearViewChangeListener(new CalendarView.OnYearViewChangeListener() {
            @Override
            public void onYearViewChange(boolean isClose) {
                // When the year picker closes, the type button, timeout view and list come back,
                // and message 2 runs updateListVisibility again 60 ms later through case 2; while
                // the picker is open the timeout view stays hidden.
                if(!calendarView.isYearSelectLayoutVisible()) {
                    typeButton.setVisibility(View.VISIBLE);
                    setTimeoutVisible(true);
                    updateListVisibility();
                    handler.sendEmptyMessageDelayed(2,60);
                } else {
                    setTimeoutVisible(false);
                }
            }
        });

        // These replace the values parsed from the date strings with the calendar's current day
        // before scrolling to it.
        eventInfo.mYear = calendarView.getCurYear();
        eventInfo.mMonth = calendarView.getCurMonth();
        eventInfo.mDay = calendarView.getCurDay();
        // selectedDate starts equal to sel_date, so the first case 0 starts no extra load.
        selectedDate = eventInfo.sel_date;
        calendarView.scrollToCalendar(eventInfo.mYear,eventInfo.mMonth,eventInfo.mDay);

        listView = (ListView)findViewById(R.id.refresh_listview);
        adapter = new EventAdapter(this);
        listView.setAdapter(adapter);

        // Half of AppState.screenHeight, used as the timeout view's padding.
        halfScreenWidth = AppState.screenHeight/2;
        setTimeoutPadding(halfScreenWidth);

        onRetry();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if(dialog != null) dialog.dismiss();
                // arg1 0 means the load worked; arg2 1 replaces the list and scrolls to the top,
                // any other value appends a page.
                if(msg.arg1 == 0) {
                    if(msg.arg2 == 1) {
                        adapter.setData(eventInfo.datas, true);
                        listView.setSelection(0);
                    } else
                        adapter.addItems(eventInfo.datas, true);
                    // A day result may also carry month marks, flagged by "month" == 1 in its
                    // bundle; they are applied only when day_map holds sel_month.
                    if (msg.getData() != null && msg.getData().getInt("month") == 1 && eventInfo != null && eventInfo.day_map != null && eventInfo.day_map.get(eventInfo.sel_month) != null) {
                        calendarView.setSchemeDate(eventInfo.day_map.get(eventInfo.sel_month));
                    }
                    // An empty result shows state 2 with the text in msg.obj; a failed load clears
                    // the list and shows state 1.
                    if(adapter.items.size() > 0) {
                        showState(0);
                    } else {
                        showStateWithMessage(2,msg.obj.toString());
                    }
                } else {
                    adapter.clearData();
                    showState(1);
                }
                // Clearing loadThread lets the next loadEvents start; a day picked while this load
                // ran (selectedDate is the loaded one) is loaded now.
                loadThread = null;
                if(!eventInfo.sel_date.equals(selectedDate)) loadEvents(true);
                break;
            case 1:
                // Month results only mark days; they never touch the list.
                if (eventInfo != null && eventInfo.day_map != null && eventInfo.day_map.get(eventInfo.sel_month) != null) {
                    calendarView.setSchemeDate(eventInfo.day_map.get(eventInfo.sel_month));
                }
                monthThread = null;
                break;
            case 2:
                updateListVisibility();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts the loaders still running and drops the references, then clears the adapter
        // cache.
        if(loadThread != null && !loadThread.isInterrupted()) {
            loadThread .interrupt();
            loadThread = null;
        }
        if(monthThread != null && !monthThread.isInterrupted()) {
            monthThread.interrupt();
            monthThread = null;
        }
        if(projectPopup != null) projectPopup.dismiss();
        if(adapter != null) {
            adapter.clearCache();
            adapter = null;
        }
    }
}

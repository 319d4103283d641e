/*
 * Shows training notices for a day picked on a month calendar, optionally filtered by project, in
 * a paged list. One shared TrainNoticeInfo holds the whole query and view state: selected date and
 * month, the year and month on display, page, project, and the results and per-month day marks the
 * fetcher fills in. Each fetch runs on a TrainNoticeFetcher thread that reports back through
 * handler to handleCustomMessage. The loadTask field lets only one fetch run at a time, until that
 * message clears it. Calendar, popup and header callbacks change noticeInfo and then reload the
 * list or the month marks.
 */
package cn.pelranor.zsyl.qmdd.train;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.text.FormatUtils;
import app.dateutil.DateUtil;
import app.train.task.TrainNoticeFetcher;
import app.ui2.DropDownPopup;
import app.ui2.YearMenuPopup;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.train.adapter.TrainAdapter;
import cn.pelranor.zsyl.qmdd.train.bean.TrainNoticeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

public class TrainNoticeActivity extends NetworkTipsBaseActivity {
    android.widget.ListView listView;
    private final String TAG = TrainNoticeActivity.class.getSimpleName();
    String title;//标题
    TrainAdapter adapter;
    /**
     * Non-null while a fetch thread is running; loadNotices and the month-change listener start
     * nothing while it is set, and handleCustomMessage sets it back to null when the result
     * arrives.
     */
    TrainNoticeFetcher loadTask;//获取通知的线程
    TrainNoticeInfo noticeInfo = new TrainNoticeInfo();
    String selectedDate;
    String fromApply = "";

    /**
     * Starts a list fetch for the current date and project, asking for page 1 when isRefresh is
     * set and otherwise for the page after those already loaded; does nothing before listView
     * exists or while another fetch runs.
     */
    private void loadNotices(boolean isRefresh){
        updateListVisibility();
        if (listView != null && loadTask == null) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            selectedDate = noticeInfo.sel_date;
            dialog = DialogUtil.showWaitDialog(this);
            // The next page is the loaded item count divided by per_page, rounded up, plus one:
            // with per_page 10 and 25 items, (25 + 9) / 10 = 3, so page 4 is asked for; with no
            // items it is page 1.
            noticeInfo.page = isRefresh ? 1 : (adapter.items.size() + noticeInfo.per_page - 1) / noticeInfo.per_page + 1;
            // Message code 0 sends the reply to the list branch of handleCustomMessage.
            loadTask = new TrainNoticeFetcher(false, noticeInfo, handler, 0);
            loadTask.start();
        }
    }

    /**
     * sel_date is yyyy-MM-dd and sel_month is yyyy-MM, so a prefix test tells whether the selected
     * day lies in the month on display; when it does not, the list and timeout view are hidden
     * until a day in that month is picked.
     */
    private void updateListVisibility() {
        if (listView == null) {
            return;
        }
        if (!noticeInfo.sel_date.startsWith(noticeInfo.sel_month)) {
            listView.setVisibility(View.GONE);
            networkTimeoutView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            networkTimeoutView.setVisibility(View.VISIBLE);
        }
    }

    YearMenuPopup yearPopup;
    CalendarLayout calendarLayout;
    /**
     * Offset passed to the project drop-down, three scaled pixels, set in onCreate.
     */
    int popupMargin;

    @Override
    public boolean closeActivity(boolean isChange) {
        if (calendarView.isYearSelectLayoutVisible()) {
            calendarView.closeYearSelectLayout();
            yearText.setText(getString(R.string.year_show, noticeInfo.mYear));
            monthText.setText(getString(R.string.month_show, noticeInfo.mMonth));
            return isChange;
        }

        if (!isChange) {
            finish();
        }
        return isChange;
    }

    TextView yearText,monthText;
    DropDownPopup projectPopup;
    Button projectButton;
    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.tv_year:
                if (yearPopup != null) {
                    yearPopup.dismissPopup();
                }
                // The popup sits just below the year label, shifted left by spacing.
                int x = DateTimeUtils.getViewX(v) - spacing, y = DateTimeUtils.getViewY(v) + v.getHeight();
                yearPopup = new YearMenuPopup(this, noticeInfo.nyear, noticeInfo.xyear, noticeInfo.mYear, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView a, View v, int p, long id) {
                        // Rows run upward from nyear, so with nyear = mYear - 10 row 10 is the
                        // current year.
                        int cy = noticeInfo.nyear+p;
                        yearText.setText(getString(R.string.year_show, cy));
                        calendarView.showYearSelectLayout(cy);
                        // The project button stays hidden while the year layout is open;
                        // onYearViewChange shows it again when that layout closes.
                        projectButton.setVisibility(View.GONE);
                        yearPopup.dismissPopup();
                        yearPopup = null;
                    }
                }, x, y, spacing / 5);
                break;
            case R.id.tv_month:
                // The month label toggles the year layout, restoring the labels when closing it.
                if (calendarView.isYearSelectLayoutVisible()) {
                    calendarView.closeYearSelectLayout();
                    yearText.setText(getString(R.string.year_show, noticeInfo.mYear));
                    monthText.setText(getString(R.string.month_show, noticeInfo.mMonth));
                } else {
                    calendarView.showYearSelectLayout(noticeInfo.mYear);
                    projectButton.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_type:
                if (projectPopup != null) {
                    projectPopup.dismiss();
                }
                // The drop-down is only built when there are projects to list.
                if (noticeInfo != null && noticeInfo.project_array.size() > 0) {
                    projectPopup = new DropDownPopup(this, noticeInfo.project_array, -1, noticeInfo.project_id, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Picking the project already selected just closes the popup without
                            // reloading.
                            if (noticeInfo.project_id != null && noticeInfo.project_id.equals(((SimpleBean) noticeInfo.project_array.get(position)).id)) {
                                projectPopup.dismiss();
                                projectPopup = null;
                                return;
                            }
                            noticeInfo.project_id = ((SimpleBean) noticeInfo.project_array.get(position)).id;
                            noticeInfo.project_title = ((SimpleBean) noticeInfo.project_array.get(position)).name;
                            projectButton.setText(noticeInfo.project_title);
                            // A new project reloads the list from page 1.
                            onRetry();
                            projectPopup.dismiss();
                            projectPopup = null;
                        }
                    }, v, spacing * 10, popupMargin);
                }
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                }
                // arg1 0 means success; arg2 1 marks a first page, which replaces the list and
                // scrolls to the top, while later pages are appended.
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 1) {
                        adapter.setList(noticeInfo.datas, true);
                        listView.setSelection(0);
                    } else {
                        adapter.addItems(noticeInfo.datas, true);
                    }
                    // A bundle with month 1 means this reply also carries day marks for the month.
                    if (msg.getData() != null && msg.getData().getInt("month")== 1) {
                        //一个月的时候更新日历
                        if (noticeInfo != null && noticeInfo.day_map != null && noticeInfo.day_map.get(noticeInfo.sel_month) != null) {
                            calendarView.setSchemeDate(noticeInfo.day_map.get(noticeInfo.sel_month));
                        }
                    }
                    // An empty result shows state 2 with the text in msg.obj; a failed fetch
                    // clears the list and shows state 1.
                    if (adapter.items.size() == 0) {
                        showStateWithMessage(2, msg.obj.toString());
                    } else {
                        showState(0);
                    }
                } else {
                    adapter.clear();
                    showState(1);
                }
                // Clearing loadTask on both success and failure lets the next fetch start.
                loadTask = null;
                break;
            case 1:
                // day_map is keyed by yyyy-MM, and only the marks for the month now on display are
                // applied.
                if (noticeInfo != null && noticeInfo.day_map != null && noticeInfo.day_map.get(noticeInfo.sel_month) != null) {
                    calendarView.setSchemeDate(noticeInfo.day_map.get(noticeInfo.sel_month));
                }
                loadTask = null;
                break;
            case 2:
                // Re-checks list visibility after the year layout has closed.
                updateListVisibility();
                break;
        }
    }

    @Override
    public void onRetry() {
        loadNotices(true);
    }

    CalendarView calendarView;
    int halfScreenHeight;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null && !loadTask.isInterrupted()) {
            loadTask.interrupt();
            loadTask = null;
        }
        if (projectPopup != null) {
            projectPopup.dismiss();
        }
        if (adapter != null) {
            adapter.clearCache();
            adapter = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        addHeadView(R.layout.header_view_calendar_rbtn);
        setContentLayout(R.layout.activity_notice_view);
        title = getString(R.string.train_notice);
        fromApply = FormatUtils.nullToEmpty(getIntent().getStringExtra("from_apply"));
        popupMargin = (int) (AppState.screenScale * 3);
        TextView textView = findViewById(androidx.media.R.id.title);
        textView.setText(R.string.train_notice_title);
        View view = findViewById(R.id.header_view_calendar_rbtn);
        view.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        yearText = findViewById(R.id.tv_year);
        monthText = findViewById(R.id.tv_month);
        projectButton = findViewById(R.id.btn_type);
        projectButton.setHint(getString(R.string.project_all));
        projectButton.setVisibility(View.VISIBLE);
        // Both values come from the clock, so at start sel_date begins with sel_month and the list
        // is shown.
        noticeInfo.this_month = DateUtil.formatNowWithPattern("yyyy-MM");
        noticeInfo.today = DateUtil.formatNowWithPattern("yyyy-MM-dd");
        noticeInfo.sel_month = noticeInfo.this_month;
        noticeInfo.sel_date = noticeInfo.today;
        // index is the position of the first '-', 4 for a yyyy-MM-dd date, so substring(0, 4) is
        // the year and substring(5) of yyyy-MM is the month.
        int index = noticeInfo.sel_date.indexOf("-");
        noticeInfo.mYear = FormatUtils.parseInt(noticeInfo.this_month.substring(0, index));
        // The year popup and the calendar span ten years on each side of the current year.
        noticeInfo.nyear = noticeInfo.mYear - 10;
        noticeInfo.xyear = noticeInfo.mYear + 10;
        noticeInfo.mMonth = FormatUtils.parseInt(noticeInfo.this_month.substring(index+1));
        noticeInfo.mDay = FormatUtils.parseInt(noticeInfo.today.substring(index+2));

        yearText.setText(getString(R.string.year_show, noticeInfo.mYear));
        monthText.setText(getString(R.string.month_show, noticeInfo.mMonth));
        calendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        // The range runs from January 1 of nyear to December 31 of xyear.
        calendarView.setRange(noticeInfo.nyear, 1, 1, noticeInfo.xyear, 12, 31);
        calendarView.setOnYearChangeListener(new CalendarView.OnYearChangeListener() {
            @Override
            public void onYearChange(int year) {
                // Only the label follows the year being browsed; noticeInfo.mYear is left as it
                // was.
                yearText.setText(getString(R.string.year_show, year));
            }
        });

        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                noticeInfo.mYear = calendar.getYear();
                noticeInfo.mMonth = calendar.getMonth();
                noticeInfo.mDay = calendar.getDay();
                // Zero padding gives yyyy-MM-dd, e.g. month 3 and day 7 become yyyy-03-07, so the
                // prefix test in updateListVisibility matches sel_month.
                noticeInfo.sel_date = noticeInfo.mYear + "-" + (noticeInfo.mMonth < 10 ? "0":"") + noticeInfo.mMonth + "-" + (noticeInfo.mDay < 10 ? "0":"") + noticeInfo.mDay;
                yearText.setText(getString(R.string.year_show, noticeInfo.mYear));
                monthText.setText(getString(R.string.month_show, noticeInfo.mMonth));
                onRetry();
            }
        });

        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {

            @Override
            public void onMonthChange(int year, int month) {
                noticeInfo.mYear = year;
                noticeInfo.mMonth = month;
                projectButton.setVisibility(View.VISIBLE);
                yearText.setText(getString(R.string.year_show, noticeInfo.mYear));
                monthText.setText(getString(R.string.month_show, noticeInfo.mMonth));
                // Same padding as sel_date, so sel_month stays a prefix of any date in that month.
                noticeInfo.sel_month = noticeInfo.mYear + "-" + (noticeInfo.mMonth < 10 ? "0":"") + noticeInfo.mMonth;
                updateListVisibility();
                if (listView != null && loadTask == null) {
                    // Fetches only the month's day marks under code 1; skipped when another fetch
                    // is already running.
                    loadTask = new TrainNoticeFetcher(true, noticeInfo, handler, 1);
                    loadTask.start();
                }
            }
        });

        calendarView.setOnYearViewChangeListener(new CalendarView.OnYearViewChangeListener() {
            @Override
            public void onYearViewChange(boolean isClose) {
                // On close, the project button and timeout view come back, then 50 ms later code 2
                // re-runs updateListVisibility, which hides them again if the selected day is
                // outside the month shown.
                if (!calendarView.isYearSelectLayoutVisible()) {
                    projectButton.setVisibility(View.VISIBLE);
                    setTimeoutVisible(true);
                    handler.sendEmptyMessageDelayed(2, 50);
                } else {
                    setTimeoutVisible(false);
                }
            }
        });
        // The calendar's own current date overwrites the values parsed from the date strings
        // above.
        noticeInfo.mYear = calendarView.getCurYear();
        noticeInfo.mMonth = calendarView.getCurMonth();
        noticeInfo.mDay = calendarView.getCurDay();
        selectedDate = noticeInfo.sel_date;
        calendarView.scrollToCalendar(noticeInfo.mYear, noticeInfo.mMonth, noticeInfo.mDay);

        // listView is assigned only here, so listener callbacks fired earlier find it null and
        // loadNotices, updateListVisibility and the month-change fetch do nothing.
        listView = (ListView) findViewById(R.id.refresh_listview);
        adapter = new TrainAdapter(this);
        listView.setAdapter(adapter);
        halfScreenHeight = AppState.screenHeight / 2;
        // The timeout view is padded by half the screen height.
        setTimeoutPadding(halfScreenHeight);
        onRetry();
    }
}

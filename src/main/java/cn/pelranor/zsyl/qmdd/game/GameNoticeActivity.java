/*
 * Shows game notices for one chosen day of a month calendar, with an optional project filter.
 * Calendar callbacks and clicks write the selected year, month, date and project into one shared
 * GameNoticeInfo. GameNoticeLoader2 threads read that object and report back through the handler:
 * message 0 carries a page of notices, message 1 ends a month reload, and message 2 is a delayed
 * visibility update. Every path that starts a loader first checks that loadTask is null, so at
 * most one runs at a time, and each result message clears it. selectedDate and projectId hold the
 * filters of the last started load, and refreshIfChanged compares the current selection against
 * them to decide whether to reload.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.game.adapter.GameAdapter;
import cn.pelranor.zsyl.qmdd.game.bean.GameNoticeInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.dateutil.DateUtil;
import app.text.FormatUtils;
import app.game3.GameNoticeLoader2;
import app.ui2.DropDownPopup;
import app.ui2.YearMenuPopup;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

public class GameNoticeActivity extends NetworkTipsBaseActivity
{
    int threeDpPx;
    GameNoticeInfo noticeInfo;
    TextView yearText;
    TextView monthText;
    Button typeButton;
    CalendarLayout calendarLayout;
    CalendarView calendarView;
    ListView listView;
    /**
     * Half the screen height, used as the top padding of the timeout view.
     */
    int topOffset;
    /**
     * Loader currently running, or null when none is running; result messages 0 and 1 set it back
     * to null.
     */
    GameNoticeLoader2 loadTask;
    GameAdapter noticeAdapter;
    YearMenuPopup yearPopup;
    /**
     * sel_date as it was when the last notice load started.
     */
    String selectedDate;
    String projectId;
    DropDownPopup projectPopup;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        noticeInfo = new GameNoticeInfo();
        projectId = "";
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        addHeadView(R.layout.header_view_calendar_rbtn);
        setContentLayout(R.layout.activity_notice_view);

        // 3 dp in pixels, e.g. a screen scale of 2.0 gives 6.
        threeDpPx = (int) (3 * AppState.screenScale);
        TextView titleText = findViewById(androidx.media.R.id.title);
        titleText.setText(R.string.game_notice_title);
        View calendarButton = findViewById(R.id.header_view_calendar_rbtn);
        calendarButton.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));

        yearText = (TextView) findViewById(R.id.tv_year);
        monthText = (TextView) findViewById(R.id.tv_month);
        typeButton = (Button) findViewById(R.id.btn_type);

        typeButton.setHint(getString(R.string.project_all));
        typeButton.setVisibility(View.VISIBLE);
        noticeInfo.this_month = DateUtil.formatNowWithPattern("yyyy-MM");
        noticeInfo.today = DateUtil.formatNowWithPattern("yyyy-MM-dd");
        noticeInfo.sel_month = noticeInfo.this_month;
        noticeInfo.sel_date = noticeInfo.today;
        // pos is the index of the first dash, 4 for a four-digit year, so the year is the text
        // before it and the month is the text after it in this_month.
        int pos = noticeInfo.sel_date.indexOf("-");
        noticeInfo.mYear = FormatUtils.parseInt(noticeInfo.this_month.substring(0, pos));
        // The calendar allows ten years on either side of the current one, e.g. mYear Y gives Y-10
        // to Y+10; both setRange and the year popup use these bounds.
        noticeInfo.nyear = noticeInfo.mYear - 10;
        noticeInfo.xyear = noticeInfo.mYear + 10;
        noticeInfo.mMonth = FormatUtils.parseInt(noticeInfo.this_month.substring(pos + 1));
        noticeInfo.mDay = FormatUtils.parseInt(noticeInfo.today.substring(pos + 2));

        yearText.setText(getString(R.string.year_show, noticeInfo.mYear));
        monthText.setText(getString(R.string.month_show, noticeInfo.mMonth));
        calendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        calendarView.setRange(noticeInfo.nyear, 1, 1, noticeInfo.xyear, 12, 31);
        calendarView.setOnYearChangeListener(new CalendarView.OnYearChangeListener()
        {
            @Override
            public void onYearChange(int year)
            {
                yearText.setText(getString(R.string.year_show, year));
            }
        });
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener()
        {
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick)
            {
                noticeInfo.mYear = calendar.getYear();
                noticeInfo.mMonth = calendar.getMonth();
                noticeInfo.mDay = calendar.getDay();
                // Pads month and day with zeros so that sel_date keeps the yyyy-MM-dd form, e.g.
                // month 3 and day 7 give ...-03-07, which the prefix test in updateListVisibility
                // depends on.
                noticeInfo.sel_date = noticeInfo.mYear + "-" + (noticeInfo.mMonth < 10 ? "0" : "") + noticeInfo.mMonth + "-" +
                        (noticeInfo.mDay < 10 ? "0" : "") + noticeInfo.mDay;
                yearText.setText(getString(R.string.year_show, noticeInfo.mYear));
                monthText.setText(getString(R.string.month_show, noticeInfo.mMonth));
                // Reloads only when the day differs from the last requested one, so selecting the
                // same day again starts nothing.
                refreshIfChanged();
            }

            @Override
            public void onCalendarOutOfRange(Calendar calendar)
            {

            }
        });
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener()
        {
            @Override
            public void onMonthChange(int year, int month)
            {
                noticeInfo.mYear = year;
                noticeInfo.mMonth = month;
                // Same zero padding in yyyy-MM form, so that sel_date can be prefix-tested against
                // sel_month.
                noticeInfo.sel_month = noticeInfo.mYear + "-" + (noticeInfo.mMonth < 10 ? "0" : "") + noticeInfo.mMonth;
                typeButton.setVisibility(View.VISIBLE);
                yearText.setText(getString(R.string.year_show, noticeInfo.mYear));
                monthText.setText(getString(R.string.month_show, noticeInfo.mMonth));
                // Hides the list while the selected day lies outside the month now shown.
                updateListVisibility();
                // The month reload reports under message 1 and is skipped entirely if another load
                // is running.
                if (noticeAdapter != null && loadTask == null)
                {
                    loadTask = new GameNoticeLoader2(true, noticeInfo, handler, 1);
                    loadTask.start();
                }
            }
        });
        calendarView.setOnYearViewChangeListener(new CalendarView.OnYearViewChangeListener()
        {
            @Override
            public void onYearViewChange(boolean isClose)
            {
                // When calendarView.isYearSelectLayoutVisible() is false the type button is shown again and the timeout
                // view is enabled.
                if (!calendarView.isYearSelectLayoutVisible())
                {
                    typeButton.setVisibility(View.VISIBLE);
                    setTimeoutVisible(true);
                    // message 2 updates the list visibility once the year view is gone
                    handler.sendEmptyMessageDelayed(2, 50);
                }
                else
                {
                    setTimeoutVisible(false);
                }
            }
        });
        // Replaces the values parsed above with the calendar's own current day before scrolling to
        // it.
        noticeInfo.mYear = calendarView.getCurYear();
        noticeInfo.mMonth = calendarView.getCurMonth();
        noticeInfo.mDay = calendarView.getCurDay();
        // Starts equal to sel_date, so refreshIfChanged sees no change until a new day is picked;
        // the onRetry call at the end of onCreate loads the first page regardless.
        selectedDate = noticeInfo.sel_date;
        calendarView.scrollToCalendar(noticeInfo.mYear, noticeInfo.mMonth, noticeInfo.mDay);
        listView = (ListView) findViewById(R.id.refresh_listview);
        noticeAdapter = new GameAdapter(this);
        listView.setAdapter(noticeAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // load the next page once the last item is reached
                if (loadTask == null && view.getLastVisiblePosition() == view.getCount() - 1 && noticeInfo.total_count > noticeAdapter.items.size())
                {
                    // Next page is the loaded page count rounded up, plus one; e.g. 25 items at 10
                    // per page gives (25+9)/10+1 = 4. Unlike loadNotices, no wait dialog is shown.
                    noticeInfo.page = (noticeAdapter.items.size() + noticeInfo.per_page - 1) / noticeInfo.per_page + 1;
                    loadTask = new GameNoticeLoader2(false, noticeInfo, handler, 0);
                    loadTask.start();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });
        topOffset = AppState.screenHeight / 2;
        setTimeoutPadding(topOffset);

        onRetry();
    }

    /**
     * Starts a load for the current filters only if none is running; otherwise only the visibility
     * update happens. isClean true asks for page 1, and the result arrives as message 0.
     */
    private void loadNotices(boolean isClean)
    {
        updateListVisibility();
        if (noticeAdapter != null && loadTask == null)
        {
            if (dialog != null)
            {
                dialog.dismiss();
                dialog = null;
            }
            // Records the filters of this request so that refreshIfChanged can detect later
            // changes.
            selectedDate = noticeInfo.sel_date;
            projectId = noticeInfo.project_id;
            // Dismissed again when message 0 arrives.
            dialog = DialogUtil.showWaitDialog(this);
            // first page when cleaning, otherwise the page after the loaded items
            noticeInfo.page = isClean ? 1 : (noticeAdapter.items.size() + noticeInfo.per_page - 1) / noticeInfo.per_page + 1;
            loadTask = new GameNoticeLoader2(false, noticeInfo, handler, 0);
            loadTask.start();
        }
    }
    /**
     * Hides the list and timeout view when the selected day is not in the shown month, e.g. a day
     * in month 04 while month 05 is displayed. The calendar is set up and scrolled in onCreate
     * before listView is assigned, so any callback during that time returns early here.
     */
    private void updateListVisibility()
    {
        if (listView == null)
            return;
        if (!noticeInfo.sel_date.startsWith(noticeInfo.sel_month))
        {
            listView.setVisibility(View.GONE);
            networkTimeoutView.setVisibility(View.GONE);
        }
        else
        {
            listView.setVisibility(View.VISIBLE);
            networkTimeoutView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns isForResult. When calendarView.isYearSelectLayoutVisible() is true, back calls calendarView.closeYearSelectLayout() and restores
     * the labels instead of finishing.
     */
    @Override
    public boolean closeActivity(boolean isForResult)
    {
        // An open year view takes priority: back closes it and leaves the activity open. Otherwise
        // the activity finishes only when the call is not for a result.
        if (calendarView.isYearSelectLayoutVisible())
        {
            calendarView.closeYearSelectLayout();
            yearText.setText(getString(R.string.year_show, noticeInfo.mYear));
            monthText.setText(getString(R.string.month_show, noticeInfo.mMonth));
        }
        else if (!isForResult)
        {
            finish();
        }
        return isForResult;
    }

    @Override
    public void LoginClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                closeActivity(false);
                break;

            case R.id.tv_month:
                // The month label toggles the year view and hides the project button while that
                // view is open.
                if (calendarView.isYearSelectLayoutVisible())
                {
                    calendarView.closeYearSelectLayout();
                    yearText.setText(getString(R.string.year_show, noticeInfo.mYear));
                    monthText.setText(getString(R.string.month_show, noticeInfo.mMonth));
                }
                else
                {
                    calendarView.showYearSelectLayout(noticeInfo.mYear);
                    typeButton.setVisibility(View.GONE);
                }
                break;

            case R.id.tv_year:
                {
                    if (yearPopup != null)
                        yearPopup.dismissPopup();
                    // Places the popup just below the year label, shifted left by spacing.
                    int x = DateTimeUtils.getViewX(v) - spacing;
                    int y = DateTimeUtils.getViewY(v) + v.getHeight();
                    yearPopup = new YearMenuPopup(this, noticeInfo.nyear, noticeInfo.xyear, noticeInfo.mYear,
                            new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                {
                                    // The item position is an offset from the lowest year, e.g.
                                    // position 3 gives nyear+3.
                                    int year = noticeInfo.nyear + position;
                                    yearText.setText(getString(R.string.year_show, year));
                                    calendarView.showYearSelectLayout(year);
                                    typeButton.setVisibility(View.GONE);
                                    yearPopup.dismissPopup();
                                    yearPopup = null;
                                }
                            }, x, y, spacing / 5);
                }
                break;

            case R.id.btn_type:
                // Until the loader has filled the project list, the button does nothing.
                if (noticeInfo.project_array == null || noticeInfo.project_array.size() == 0)
                    return;
                if (projectPopup != null)
                    projectPopup.dismiss();
                if (noticeInfo.project_array.size() > 0)
                {
                    projectPopup = new DropDownPopup(this, noticeInfo.project_array, -1, noticeInfo.project_id,
                            new AdapterView.OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                {
                                    String project_id = noticeInfo.project_array.get(position).id;
                                    // Choosing the project already active only closes the popup;
                                    // choosing a different one reloads from page 1 through
                                    // onRetry.
                                    if (!project_id.equals(noticeInfo.project_id))
                                    {
                                        noticeInfo.project_title = noticeInfo.project_array.get(position).name;
                                        noticeInfo.project_id = project_id;
                                        typeButton.setText(noticeInfo.project_title);
                                        onRetry();
                                    }
                                    projectPopup.dismiss();
                                    projectPopup = null;
                                }
                            }, typeButton, spacing * 14, spacing / 5);
                }
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg)
    {
        switch (msg.what)
        {
            case 2:
                updateListVisibility();
                break;
            case 1:
                // End of a month reload: marks the month's days on the calendar if the loader
                // filled a map entry for sel_month.
                if (noticeInfo != null && noticeInfo.day_map != null && noticeInfo.day_map.get(noticeInfo.sel_month) != null)
                    calendarView.setSchemeDate(noticeInfo.day_map.get(noticeInfo.sel_month));
                // Clearing loadTask before refreshIfChanged lets a day picked while the month load
                // was running start its own load now.
                loadTask = null;
                refreshIfChanged();
                break;
            case 0:
                if (dialog != null)
                    dialog.dismiss();
                // arg1 0 means success: arg2 1 replaces the list and scrolls to the top, while any
                // other arg2 appends a further page.
                if (msg.arg1 == 0)
                {
                    if (msg.arg2 == 1)
                    {
                        noticeAdapter.setData(noticeInfo.datas);
                        listView.setSelection(0);
                        calendarView.setSchemeDate(noticeInfo.day_map.get(noticeInfo.sel_month));
                    }
                    else
                    {
                        noticeAdapter.addData(noticeInfo.datas);
                    }
                    // A month flag of 1 in the message bundle also refreshes the calendar marks.
                    if (msg.getData() != null && msg.getData().getInt("month") == 1)
                    {
                        if (noticeInfo != null && noticeInfo.day_map != null && noticeInfo.day_map.get(noticeInfo.sel_month) != null)
                            calendarView.setSchemeDate(noticeInfo.day_map.get(noticeInfo.sel_month));
                    }
                    // An empty result shows state 2 with the text of msg.obj; a non-empty one
                    // shows state 0.
                    if (noticeAdapter.items.size() == 0)
                    {
                        showStateWithMessage(2, msg.obj.toString());
                    }
                    else
                    {
                        showState(0);
                    }
                }
                else
                {
                    // On failure the list is cleared and state 1 is shown.
                    noticeAdapter.clear();
                    showState(1);
                }
                loadTask = null;
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Interrupts a loader that is still running, then dismisses both popups and releases the
        // adapter before the base class cleans up.
        if (loadTask != null && !loadTask.isInterrupted())
        {
            loadTask.interrupt();
            loadTask = null;
        }
        if (projectPopup != null)
            projectPopup.dismiss();
        if (yearPopup != null)
            yearPopup.dismissPopup();
        if (noticeAdapter != null)
        {
            noticeAdapter.release();
            noticeAdapter = null;
        }
        super.onDestroy();
    }

    public void refreshIfChanged()
    {
        // Reloads from page 1 when the project or the selected day differs from what the last
        // loadNotices call recorded.
        if (noticeInfo.project_id != projectId || !selectedDate.equals(noticeInfo.sel_date))
            loadNotices(true);
    }

    @Override
    public void onRetry()
    {
        loadNotices(true);
    }
}

/*
 * Shows a paged list of qualification score records for the id passed in the launching intent,
 * with a total score and an optional year-month filter. Loading runs
 * PersonalApi.getServantIntegralList on a background thread; it reports through the layout's
 * handler as message 0, and onMessage then replaces or appends rows and sets the retry state.
 * loadThread doubles as the busy flag: scroll paging and loadIfEmpty skip while it is set, and
 * onRetry records a pending retry that runs once the current load ends. recordBean carries both
 * request and result, so page and date must be set before a load starts.
 */
package app.qualification;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.api.PersonalApi;
import app.text.FormatUtils;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.bean.QualificationIntegralRecordBean;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.adapter.IntegralRecordAdapter;
import cn.pelranor.zsyl.qmdd.ui.NumberPick.NumberPicker;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DateTimeWheelController;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

public class QualificationIntegralView extends RetryBaseLayout {
    private Dialog progressDialog;
    /**
     * Request and response in one object: id, page, per_page and date go in; datas, score and
     * total_count are read back after a load.
     */
    public QualificationIntegralRecordBean recordBean = new QualificationIntegralRecordBean();
    public int currentYear;
    public int currentMonth;
    Button showAllButton;
    public TextView selectDateView;
    public TextView scoreText;
    private ListView recordList;
    private IntegralRecordAdapter recordAdapter;

    int highlightColor;
    int normalColor;
    /**
     * Non-null while a load is running; cleared on the UI thread once the request call returns.
     */
    private Thread loadThread = null;
    /**
     * Set when a reload is asked for during a running load, so the newer filter is fetched right
     * after it.
     */
    private boolean retryPending = false;
    Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            PersonalApi.getServantIntegralList(recordBean, handler, 0);
            // Clearing the flag and replaying a pending retry run on the UI thread, keeping them
            // in step with the scroll and click handlers that read the same fields.
            activity.runOnUiThread(() -> {
                loadThread = null;
                if (retryPending) {
                    retryPending = false;
                    onRetry();
                }
            });
        }
    };

    public QualificationIntegralView(final Activity activity, int layoutId) {
        super(activity, layoutId);
        addHeadView(R.layout.qualification_integral);
        recordBean.id = activity.getIntent().getStringExtra("id");

        showAllButton = (Button) findView(R.id.show_all);
        showAllButton.setOnClickListener(this::onClick);
        selectDateView = (TextView) findView(R.id.sel_date);
        selectDateView.setOnClickListener(this::onClick);
        scoreText = (TextView) findView(R.id.score_show);
        String time = DateTimeUtils.getNowDate();
        currentYear = FormatUtils.getCurrentYear();
        currentMonth = FormatUtils.getCurrentMonth();
        // set_data holds the current month and later seeds the date picker; date starts empty,
        // meaning all months.
        recordBean.set_data = DateTimeUtils.reformatDate(time, DateTimeUtils.dateFormat, DateTimeUtils.monthFormat);
        recordBean.date = "";
        highlightColor = activity.getResources().getColor(R.color.orange_fa6401);
        normalColor = activity.getResources().getColor(R.color.black_333333);
        selectDateView.setText(R.string.year_month_filter_sel);
        showAllButton.setTextColor(highlightColor);
        selectDateView.setTextColor(normalColor);
        scoreText.setText(activity.getString(R.string.qualification_total_score, recordBean.score));
        recordList = (ListView) findView(R.id.normal_listview);
        recordList.setVerticalScrollBarEnabled(false);
        recordList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int count = recordAdapter.items.size();
                // Fetches the next page only when no load is running, the server reported more
                // records than are loaded, and the last row is visible.
                if (loadThread == null && recordBean.total_count > count && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    progressDialog = DialogUtil.showWaitDialogWithMessage(activity, "");
                    // Next page from the loaded count, e.g. 20 rows at 10 per page give page 3; a
                    // partial last page rounds up, so 25 rows give page 4.
                    recordBean.page = (count + recordBean.per_page - 1) / recordBean.per_page + 1;
                    loadThread = new Thread(loadTask);
                    loadThread.start();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        recordAdapter = new IntegralRecordAdapter(activity);
        recordList.setAdapter(recordAdapter);
    }

    /**
     * Starts the first load only when nothing is loaded and no load is running, so repeated calls
     * start at most one load.
     */
    public void loadIfEmpty() {
        if (loadThread == null && recordAdapter.items.size() == 0) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = DialogUtil.showWaitDialogWithMessage(activity, "");
            loadThread = new Thread(loadTask);
            loadThread.start();
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0://listener回调
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // An arg1 of 0 means success; page 1 replaces the rows and later pages append to
                // them.
                if (msg.arg1 == 0) {//加载成功
                    scoreText.setText(activity.getString(R.string.qualification_total_score, recordBean.score));
                    if (recordBean.page == 1) {
                        recordAdapter.setData(recordBean.datas);
                    } else {
                        recordAdapter.addData(recordBean.datas);
                    }
                    if (recordAdapter.items.size() == 0) {
                        // An empty result switches to state 2 with the text carried in msg.obj.
                        setStateWithText(2, msg.obj.toString());
                    } else {
                        setState(0);
                    }
                } else {//加载失败
                    setState(1);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sel_date) {// 选择日期
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = DialogUtil.showDatePickerDialog(activity);
            final NumberPicker yearPicker = (NumberPicker) progressDialog.findViewById(R.id.numberPicker_year);
            final NumberPicker monthPicker = (NumberPicker) progressDialog.findViewById(R.id.numberPicker_month);
            DateTimeWheelController yearCheckWheelController = new DateTimeWheelController(DateTimeUtils.reformatDate(recordBean.set_data, DateTimeUtils.monthFormat, DateTimeUtils.dateFormat), null, yearPicker, monthPicker, null, null, null, null);
            // The picker starts at the stored month and offers years from a fixed first year up to
            // the current one.
            yearCheckWheelController.setYear(currentYear, 2015, currentYear);
            LinearLayout ok = (LinearLayout) progressDialog.findViewById(R.id.ok_view);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            });
            LinearLayout cancel = (LinearLayout) progressDialog.findViewById(R.id.cancel_view);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.dismiss();
                    // Pads the month to two digits, e.g. 3 becomes "03", matching the year-month
                    // form kept in date.
                    String str = String.valueOf(monthPicker.getNumber());
                    if (str.length() == 1) {
                        str = "0" + str;
                    }
                    // Reloads only when the picked month differs from the active filter.
                    if (!recordBean.date.equals(yearPicker.getNumber() + "-" + str)) {
                        recordBean.date = yearPicker.getNumber() + "-" + str;
                        showAllButton.setTextColor(normalColor);
                        selectDateView.setTextColor(highlightColor);
                        selectDateView.setText(DateTimeUtils.reformatDate(recordBean.date, DateTimeUtils.monthFormat, DateTimeUtils.chineseYearMonthFormat));
                        onRetry();
                    }
                }
            });
        } else if (id == R.id.show_all) {// 显示全部
            // An empty date clears the month filter before reloading from page 1.
            recordBean.date = "";
            selectDateView.setText(R.string.year_month_filter_sel);
            showAllButton.setTextColor(highlightColor);
            selectDateView.setTextColor(normalColor);
            onRetry();
        }
    }

    @Override
    public void onRetry() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtil.showWaitDialogWithMessage(activity, "");
        // A running load is not interrupted; the retry is deferred and replayed by loadTask when
        // it ends, while the wait dialog stays up.
        if (loadThread != null) {
            retryPending = true;
            return;
        }
        // Each fresh reload restarts at page 1 so onMessage replaces rows rather than appending.
        recordBean.page = 1;
        loadThread = new Thread(loadTask);
        loadThread.start();
    }
}

/*
 * Shows the signed-in user's transaction records for one year-month, loaded page by page on a
 * background thread. Loading starts when message 2 is sent to `handler`, which starts `loadTask`.
 * The task fetches one page into `records` and then sends message 1, which pushes the records into
 * the adapter. Message 40 carries the total record count that drives paging. The month picker, a
 * filter result from ScreeningActivity and scrolling to the list's end all restart this loop.
 */
package cn.pelranor.zsyl.qmdd.personal.property;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.PersonalBillAdapter;
import app.api.PersonalApi;
import app.text.FormatUtils;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.PersonTransactionRecordsinfo;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.ui.NumberPick.NumberPicker;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class PersonalBillActivity extends MyBaseActivity {

    /**
     * Written to AppState.currentPageTag in onResume.
     */
    private final String tag = "PersonalBillActivity";
    TextView dateView;
    ArrayList items = new ArrayList();
    private ListView listView;
    private Button moreButton;
    private String year;
    private String month;
    private PersonalBillAdapter adapter;

    /**
     * Rebuilt as "year-month" at the start of every load, so the year and month fields are what
     * actually decide the query.
     */
    String queryDate = "";
    /**
     * Both filters stay -1 until ScreeningActivity returns a result; they are passed to the trade
     * list query unchanged.
     */
    private int filterType = -1;
    private int filterState = -1;
    private int pageSize = 15;
    /**
     * pageNo is incremented or reset by loadTask. totalCount is set from message 40 and reset to 0
     * whenever a new query should begin at page 1.
     */
    private int pageNo = 1;
    private int totalCount = 0;
    /**
     * Replaced by each query result on the load thread and read by the handler on the main thread.
     * Its state and type lists are what the filter screen offers.
     */
    private PersonTransactionRecordsinfo records = new PersonTransactionRecordsinfo();
    private Thread loadThread;
    /**
     * Set in onActivityResult so that the reload happens in onResume, after the activity is back
     * in front.
     */
    private boolean needRefresh = false;

    @Override
    public void LoginClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Sends the current filter ids and the option lists from the last result, so the
            // filter screen can highlight the active choices; its result comes back through
            // onActivityResult.
            case R.id.more:

                Intent intent = new Intent();
                intent.putExtra("type", filterType);
                intent.putExtra("state", filterState);
                intent.putParcelableArrayListExtra("state_date", records.getState_datas());
                intent.putParcelableArrayListExtra("type_date", records.getType_datas());
                intent.setClass(this, ScreeningActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.date_view:

                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = DialogUtil.showDatePickerDialog(this);
                final NumberPicker year_picker = (NumberPicker) dialog.findViewById(R.id.numberPicker_year);

                // The year picker runs from 2013 up to the current year; if the clock reads
                // earlier than 2013, both ends are 2013.
                int current_year = FormatUtils.getCurrentYear();
                if (current_year > 2013) {
                    year_picker.setMaxValue(current_year);
                } else {
                    year_picker.setMaxValue(2013);
                }
                year_picker.setMinValue(2013);
                year_picker.setNumber(Integer.parseInt(year));
                year_picker.setFocusable(true);
                year_picker.setFocusableInTouchMode(true);

                final NumberPicker month_picker = (NumberPicker) dialog.findViewById(R.id.numberPicker_month);
                month_picker.setMaxValue(12);
                month_picker.setMinValue(1);
                // Turns a stored month such as "07" into the picker number 7, and "11" into 11.
                if (month.substring(0, 1).equals("0")) {
                    month_picker.setNumber(Integer.parseInt(month.substring(1, 2)));
                } else {
                    month_picker.setNumber(Integer.parseInt(month));
                }
                month_picker.setFocusable(true);
                month_picker.setFocusableInTouchMode(true);

                LinearLayout ok_view = (LinearLayout) dialog.findViewById(R.id.ok_view);
                ok_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                LinearLayout cancel_view = (LinearLayout) dialog.findViewById(R.id.cancel_view);
                cancel_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Applies the picked year and month: it pads the month to two digits (7
                        // becomes "07"), stores the year and month that loadTask will read, resets
                        // totalCount so paging restarts at page 1, and then starts a load behind a
                        // wait dialog.
                        dialog.dismiss();
                        dialog = DialogUtil.showTimedWaitDialog(PersonalBillActivity.this, "", false);
                        String month = String.valueOf(month_picker.getNumber());
                        if (month.length() == 1) {
                            month = "0" + month;
                        }
                        queryDate = year_picker.getNumber() + "-" + month;
                        year = String.valueOf(year_picker.getNumber());
                        PersonalBillActivity.this.month = month;
                        totalCount=0;//给总记录数赋初始值
                        dateView.setText(queryDate);
                        // A fresh adapter drops the previous month's rows before the new page
                        // arrives.
                        if (adapter != null) {
                            adapter = new PersonalBillAdapter(PersonalBillActivity.this, handler);
                            listView.setAdapter(adapter);
                        }
                        handler.sendEmptyMessage(2);
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other result code, such as the back key on the filter screen, keeps the current
        // filters.
        if (resultCode == RESULT_OK) {
            filterType = data.getExtras().getInt("type");
            filterState = data.getExtras().getInt("state");
            // Resetting pageNo and totalCount makes the next load begin at page 1 and clear the
            // old rows.
            pageNo=1;
            totalCount=0;//给总记录数赋初始值
            needRefresh = true;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.personal_bill);

        listView = (ListView) findViewById(R.id.bill_list);

        TextView title_view = (TextView) findViewById(androidx.media.R.id.title);
        title_view.setText(R.string.center_bill);

        dateView = (TextView) findViewById(R.id.sel_date);

        Intent intent = new Intent();
        int gfid = intent.getIntExtra("gfid", 0);

        moreButton = (Button) findViewById(R.id.more);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(moreButton.getLayoutParams());
        vp.setMargins(0, 0, 25, 0);
        moreButton.setLayoutParams(vp);
        moreButton.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.header_bg));
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setText(R.string.filter_btn);

        // Dismissed by handler message 1 once the first page is applied.
        dialog = DialogUtil.showTimedWaitDialog(this, "", false);

        // The current time is reformatted to the month pattern and split on "-". The first part is
        // taken as the year and the second as the month.
        String now_date = DateTimeUtils.reformatDate(DateTimeUtils.getNowTime(), DateTimeUtils.dateTimeFormat, DateTimeUtils.monthFormat);
        String[] date = now_date.split("-");
        year = date[0];
        month = date[1];
        String des = year + "-" + month;
        dateView.setText(des);

        adapter = new PersonalBillAdapter(this, handler);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);

        handler.sendEmptyMessage(2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending messages so that no load result or new load reaches the activity after
        // destroy; the interrupt lets loadTask skip posting its result.
        handler.removeCallbacksAndMessages(null);
        if (loadThread != null) {
            loadThread.interrupt();
        }

        if (adapter != null) {
            adapter = null;
        }
        if (records != null) {
            records = null;
        }
        if (items != null) {
            items = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tag;

        // Clears the old rows, shows a wait dialog and starts a reload with the new filters.
        if (needRefresh) {
            needRefresh = false;
            if (adapter != null) {
                if (records != null) {
                    records.getDatas().clear();
                }
            } else {
                adapter = new PersonalBillAdapter(this, handler);
            }
            dialog = DialogUtil.showTimedWaitDialog(this, "", false);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Runs on loadThread. It picks the page number, clears the list when starting over, calls the
     * trade list query and then signals the handler.
     */
    Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            queryDate = year + "-" + month;
            // With 15 rows shown and totalCount 40, pageNo goes from 1 to 2. When totalCount is 0
            // after a reset, the next check forces page 1.
            if (adapter.items.size() < totalCount) {
                pageNo++;
            }
            if (totalCount == 0) {
                pageNo = 1;
            }
            // Ensures the later clear and setData calls have a list to work on.
            if (records.getDatas() == null) {
                ArrayList<PersonTransactionRecordsinfo.DatasBean> datas = new ArrayList<PersonTransactionRecordsinfo.DatasBean>();
                records.setDatas(datas);
            }

            if (pageNo == 1) {
                final PersonTransactionRecordsinfo cleared = records;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter == null) {
                            return;
                        }
                        cleared.getDatas().clear();
                        adapter.items.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            // Blocks until the query returns; the handler is passed along with the query date,
            // filters and paging values.
            records = PersonalApi.getTradeList(queryDate, filterType, filterState, pageNo,
                    pageSize, handler);
            // Set by onDestroy; returning here skips message 1 and leaves `loading` unchanged.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            handler.sendEmptyMessage(1);
            // Re-arms the scroll listener for the next page.
            loading = false;
        }
    };

    /**
     * Message 1 applies loaded records, message 2 starts a load thread, and message 40 carries an
     * Integer count in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The fields are nulled in onDestroy, so a late message is ignored.
                    if (adapter == null || records == null) {
                        break;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    adapter.setData(records.getDatas());
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    loadThread = new Thread(loadTask);
                    loadThread.start();
                    break;
                case 40:
                    int requestResult = (Integer) msg.obj;
                    // -1 means the request failed and shows a link-timeout toast. Any other value
                    // becomes totalCount, and 0 shows the no-records toast.
                    if (requestResult == -1) {
                        DateTimeUtils.showToastText(PersonalBillActivity.this, PersonalBillActivity.this.getString(R.string.link_outtime));
                    } else {
                        totalCount = (Integer) msg.obj;
                        if (totalCount == 0) {
                            DateTimeUtils.showToastText(PersonalBillActivity.this, PersonalBillActivity.this.getString(R.string.mall_transaction_records));
                        }
                    }
                    break;
            }
        }
    };

    // 滚动标志为
    private boolean loading = false;

    // 列表滚动监听器
    private OnScrollListener scrollListener = new OnScrollListener() {
        // Requests the next page only when the last row is visible, no load is running and fewer
        // rows are shown than totalCount. For example, with 30 of 40 rows shown, another page is
        // fetched.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (view.getLastVisiblePosition() == view.getCount() - 1 && !loading && totalCount > adapter.items.size()) {
                loading = true;
                dialog = DialogUtil.showTimedWaitDialog(PersonalBillActivity.this, "", false);
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
}

/*
 * Shows the user's sports-bean balance and a paged history of bean records, filterable by month.
 * loadBeans sets the page on the shared PersonBeanInfo and starts a BeanHistoryTask with
 * beanHandler. The handler reads that object's list and total, refreshes the balance from
 * AppState.beanBalance, and replaces or extends the adapter's rows. Refresh and a month change
 * reload from page 1, while scrolling to the last row loads the next page. loadThread doubles as a
 * busy flag, so one load runs at a time.
 */
package cn.pelranor.zsyl.qmdd.personal.property;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.api.ApiUrls;
import app.personal.BeanHistoryTask;
import app.text.FormatUtils;
import app.ui2.NoOpCallbacks;
import app.ui2.SelectCallback;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.PersonalBean;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.BeanInterestActivity;
import cn.pelranor.zsyl.qmdd.personal.bean.PersonBeanInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.RecycledViewAdapter;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;


/**
 * 我的体育币
 */
public class MyBeanActivity extends MyBaseActivity {
    private final String logTag = MyBeanActivity.class.getSimpleName();
    TextView beanNumView;
    View noneView;
    TextView noneText;
    Button dateButton;
    Button moreButton;
    /**
     * Shared request and result object: loadBeans writes page and date into it, the task receives
     * it, and the handler reads bean_array and total from it.
     */
    PersonBeanInfo beanInfo = new PersonBeanInfo();
    private Thread loadThread;

    private MsgListView listView;
    private BeanAdapter adapter;
    PopupWindow datePopup;
    /**
     * Acts only on what 0. arg1 0 applies the rows and balance, while any other arg1 still ends
     * the refresh, clears the busy flag and updates the empty view.
     */
    Handler beanHandler = new Handler() {
        public void handleMessage(Message msg) {
            AppState.logEvent(logTag, msg.what + " " + logTag);
            try {
                switch (msg.what) {
                case 0:
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    if(msg.arg1 == 0) {
                        beanNumView.setText("" + AppState.beanBalance);
                        // arg2 1 replaces the adapter's rows; any other value appends them as a
                        // further page.
                        if (msg.arg2 == 1) {
                            adapter.setList(beanInfo.bean_array);
                        } else {
                            adapter.addList(beanInfo.bean_array);
                        }
                    }
                    // Cleared for failed results too, so the next loadBeans call is let through
                    // after any outcome.
                    loadThread = null;
                    listView.completeRefresh(true);
                    listView.setTotal(beanInfo.total);
                    // With no rows the empty view is shown, and a non-null msg.obj replaces its
                    // message text.
                    if(adapter.getCount()==0){
                        if(msg.obj!=null){
                            noneText.setText(msg.obj.toString());
                        }
                        noneView.setVisibility(View.VISIBLE);
                    }else{
                        noneView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    };

    private void loadBeans(boolean isFirst){
        // A load still in flight makes later calls return at once, so scroll events during a load
        // start no second task.
        if(loadThread != null)
            return;
        // dialog is inherited from the superclass; any earlier wait dialog is dismissed before a
        // new one is shown.
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        // The next page is one past the pages already held, rounding up. With per_page 10 and 20
        // rows it is 1 + (20+9)/10 = 3, and with 25 rows 1 + 34/10 = 4.
        beanInfo.page = isFirst ? 1: 1+(adapter.getCount()+beanInfo.per_page-1)/beanInfo.per_page;
        dialog = DialogUtil.showWaitDialog(this);
        loadThread = new BeanHistoryTask(beanInfo,beanHandler,0);
        loadThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_bean);
        TextView title =  (TextView)findViewById(androidx.media.R.id.title);
        title.setText(R.string.center_beans);
        moreButton = (Button)findViewById(R.id.more);
        moreButton.setText(R.string.center_bean_describe);
        noneView = findViewById(R.id.search_none_view);
        noneText = (TextView)findViewById(R.id.search_none);
        noneView.setVisibility(View.GONE);
        listView = (MsgListView) findViewById(R.id.bean_list);
        adapter = new BeanAdapter(this);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }

            public void onRefresh() {
                loadBeans(true);
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 判断是否滚动到底部
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if(beanInfo.total > adapter.getCount())
                        loadBeans(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
            }
        });

        dateButton = (Button) findViewById(R.id.btn_date);
        beanNumView = (TextView) findViewById(R.id.bean_num);
        loadBeans(true);
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.btn_date:
            if(datePopup != null) {
                datePopup.dismiss();
            }
            // The picker starts from beanInfo.date. Only onTextSelected acts; the other callbacks
            // defer to the interface defaults.
            datePopup = ChannelFactory.showMonthPicker(this, dateButton.getHint().toString(),true,beanInfo.date,2200,new SelectCallback() {
                @Override
                public void onSelected(int index, String text) {
                    SelectCallback.super.onSelected(index, text);
                }

                @Override
                public void onTextSelected(String selectedString) {
                    // Picking the month already in effect returns without reloading.
                    if (beanInfo.date.equals(selectedString)){
                        return;
                    }
                    beanInfo.date = selectedString;
                    // An empty selection clears the filter, so the button falls back to the
                    // year_month_filter label. Any change reloads from page 1.
                    dateButton.setText(selectedString.length()==0?getString(R.string.year_month_filter):selectedString);
                    loadBeans(true);
                }

                @Override
                public void onIndexSelected(int index) {
                    SelectCallback.super.onIndexSelected(index);
                }

                @Override
                public void onPairSelected(String firstValue, String secondValue) {
                    SelectCallback.super.onPairSelected(firstValue, secondValue);
                }
            });
            break;
        case R.id.more:
            Intent it = new Intent();
            // The description page gets the user id, a title, a question text and the sports-bean
            // rule URL from ApiUrls.
            it.putExtra("gfid", AppState.userId);
            it.putExtra("title", getString(R.string.center_bean_describe));
            it.putExtra("question", getString(R.string.center_interest_bean_question));
            it.putExtra("url", ApiUrls.getProjectRuleUrl(R.string.php_rule_sports_bean_rule));
            it.setClass(this,BeanInterestActivity.class);
            startActivity(it);
        default:
            break;
        }
    }

    class BeanAdapter extends RecycledViewAdapter {
        /**
         * These hold color resource ids, resolved through the context's resources when a row is
         * bound.
         */
        int normalColor = R.color.green_00a66f, highlightColor = R.color.orange_ff9227;
        private Context context;
        private LayoutInflater inflater;

        public BeanAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int position, View cv, ViewGroup parent) {
            AttrViewHolder vh;
            // Rows are inflated once and their views cached in an AttrViewHolder tag, so recycled
            // rows skip findViewById.
            if (cv == null) {
                cv = (View) inflater.inflate(R.layout.personal_bean_list_item, null);
                vh = new AttrViewHolder();
                vh.causeView = (TextView) cv.findViewById(R.id.bean_cause);
                vh.numView = (TextView) cv.findViewById(R.id.bean_num);
                vh.timeView = (TextView) cv.findViewById(androidx.media.R.id.time);
                cv.setTag(vh);
            } else {
                vh = (AttrViewHolder) cv.getTag();
            }
            // A position past the end of items returns the row unbound, with whatever text it last
            // held.
            if (position >= items.size())
                return cv;

            PersonalBean b = (PersonalBean) items.get(position);
            String title = FormatUtils.nullToEmpty(b.getTitle());
            String type_title =  FormatUtils.nullToEmpty(b.getType_title());
            String time = FormatUtils.nullToEmpty(b.getTime());
            String num = b.getSize();
            // A non-empty type title is prefixed in brackets: type "Daily" and title "Check-in"
            // show as "[Daily]Check-in".
            if (type_title.length() > 0) {
                title = "[" + type_title + "]" + title;
            }
            vh.causeView.setText(title);
            vh.numView.setText(num);
            vh.numView.setTextColor(this.context.getResources().getColor(
                    b.if_add == 1 ? this.highlightColor: this.normalColor));
            vh.timeView.setText(time);
            return cv;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the running task, dismisses the popup so it does not outlive the activity, and
        // drops messages already queued to beanHandler.
        if(loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
        }
        if(adapter != null) adapter.clearCache();
        if(datePopup != null) {
            datePopup.dismiss();
            datePopup = null;
        }
        beanHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Views of one row, kept in the row's tag. */
    static class AttrViewHolder {
        TextView causeView, numView, timeView;
    }
}

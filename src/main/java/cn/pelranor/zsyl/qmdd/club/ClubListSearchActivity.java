/*
 * Searches clubs by keyword and shows the results in the same paged, subscribable list as the club
 * list screen, with the same message handling and load guard. A search starts only from a keyboard
 * action with a non-blank trimmed keyword. That keyword is written to clubList.keyword before
 * onRetry reloads from page 1. Scrolling to the last row loads the next page with the same
 * keyword, and pull-to-refresh repeats the last search. The clear button and the text watcher only
 * manage the input box and the clear icon; they never start a load.
 */
package cn.pelranor.zsyl.qmdd.club;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import app.club.detail2.ClubListAdapter;

import app.club.ClubListLoader;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubList;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.subscribe.task.ClubSubscribeTask;

/**
 * 归属圈搜索
 * intent参数:   title 标题
 */
public class ClubListSearchActivity extends NetworkTipsBaseActivity {

    /**
     * Only keyword and page are set on it from this screen; unlike the list screen, get_type is
     * left at its ClubList default.
     */
    ClubList clubList = new ClubList();
    private ClubListAdapter adapter;
    private MsgListView listView;
    /**
     * Non-null while a load runs; handler case 0 clears it, so at most one load is running at a
     * time.
     */
    Thread loadThread;
    public EditText searchEdit;
    /**
     * The clear icon, shown only while the trimmed input is non-empty.
     */
    View clearView;

    /**
     * 标题栏按钮点击事件
     */
    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 退出
                closeActivity(false);
                break;
            case R.id.search_clear: //清除输入
                // Clearing the text leaves clubList.keyword unchanged, so a refresh still repeats
                // the last search.
                clearView.setVisibility(View.GONE);
                searchEdit.setText("");
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0://获取列表
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // arg1 of 0 means success; page 1 replaces the previous search's rows, later pages
                // are appended.
                if (msg.arg1 == 0) { //成功后显示已是列表
                    //填充数据
                    if (clubList.page == 1) //第一页
                        adapter.setData(clubList.array, true);
                    else
                        adapter.addItems(clubList.array, true);
                }
                listView.completeRefresh(true);
                // An empty result shows state 1 when there is no message, and state 2 with the
                // error text from obj otherwise.
                if (adapter.items.size() == 0) //无数据时显示状态
                    if (msg.obj == null)
                        showState(1);
                    else
                        showStateWithMessage(2, msg.obj.toString()); //显示错误提示.
                else
                    showState(0); //显示状态;
                // Frees the guard for the next search or page.
                loadThread = null;
                break;
            case 1: //关注、取消关注
                // obj is the club id, arg1 the row and arg2 is 1 when the club is already
                // subscribed; the task is asked for the opposite state.
                if (null == msg.obj)
                    return;
                if (dialog != null)
                    dialog.dismiss();
                int arg1 = msg.arg1;
                String id = msg.obj.toString();
                dialog = DialogUtil.showTimedWaitDialog(this, "", false);
                int i = 0;
                if (msg.arg2 == 1)//是关注，进行取消关注操作
                    i = 0;
                else //不是关注，进行点击关注操作
                    i = 1;
                // arg1 is passed through so that message 31 can name the row to update.
                new ClubSubscribeTask(id, i, handler, false, arg1).start();
                break;
            case 31://关注返回数据
                if (dialog != null)
                    dialog.dismiss();
                // Sets the base activity's returnResult flag as soon as a subscribe call has
                // answered.
                returnResult = true;
                int arg1_31 = msg.arg1; //position
                int arg2_31 = msg.arg2; //是否关注
                // The row is updated only if the reply's data bundle holds a club_id.
                if (null != msg.obj && null != msg.getData() && msg.getData().getString("club_id") != null) {
                    adapter.updateSubscribe(arg2_31, arg1_31, msg.getData().getString("club_id"));
                }
                DateTimeUtils.showToastText(ClubListSearchActivity.this, msg.obj.toString());
                break;
            case 32://错误提示
                if (dialog != null)
                    dialog.dismiss();
                DateTimeUtils.showToastText(this, msg.obj.toString());
                break;
        }
    }

    @Override
    public void onRetry() {
        // While a load runs, a new search only ends the refresh; the keyword just stored is used
        // by the next load, not the running one.
        if (loadThread != null) {
            listView.completeRefresh(false);
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // Starts at page 1 so that the results replace the earlier rows.
        clubList.setPage(1);
        loadThread = new ClubListLoader(clubList, handler, 0);
        loadThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        addHeadView(R.layout.search_edit);
        int margin = (int) (AppState.screenScale * 3);
        setContentLayoutWithMargins(R.layout.refresh_listview_none_divider, 0, margin, 0, 0);
        //设置头部标题
        setBaseBackground(R.color.gray_f0f0f0);
        TextView title = (TextView) findViewById(androidx.media.R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        title.setGravity(Gravity.CENTER);
        // White behind the search box and the list, set against the gray base background.
        findViewById(R.id.search_edit_view).setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        listView = (MsgListView) findViewById(R.id.refresh_listview);
        listView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            //触屏事件处理,对键盘隐藏
            @Override
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }

            //刷新数据
            @Override
            public void onRefresh() {
                onRetry(); //从新获取数据
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑到最后一项时
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    // There must be more than one page in total and fewer rows shown than total.
                    if (clubList.total > clubList.per_page && clubList.total > adapter.items.size()) {   //说明还有数据，可以加载
                        //加载更多
                        if (loadThread == null) {
                            // For example, 20 rows with per_page 10 gives (20 + 9) / 10 + 1 = 3.
                            clubList.setPage((adapter.items.size() + clubList.per_page - 1) / clubList.per_page + 1);
                            loadThread = new ClubListLoader(clubList, handler, 0);
                            loadThread.start();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        adapter = new ClubListAdapter(this, handler, 1);
        listView.setAdapter(adapter);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        clearView = findViewById(R.id.search_clear);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An IME search or send action, or an Enter key event, submits the search; event
                // is null-checked because IME actions can arrive without one.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String keyword = searchEdit.getText().toString().trim();
                    // A blank keyword returns false, so the action is not consumed and no search
                    // starts.
                    if (keyword.equals(""))
                        return false;
                    clubList.keyword = keyword;
                    onRetry();
                    // Returning true consumes the action after the search is started.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 输入textview监听
     */
    public class SearchTextWatcher implements TextWatcher {
        public void afterTextChanged(Editable s) {

        }

        // 输入前
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // 输入发生变化
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString().trim();
            // Input made only of spaces counts as empty and hides the icon.
            clearView.setVisibility(text.equals("") ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running load when the screen is destroyed.
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
        }
        listView.removeAllViewsInLayout();
        if (adapter != null)
            adapter.clearCache();
    }
}

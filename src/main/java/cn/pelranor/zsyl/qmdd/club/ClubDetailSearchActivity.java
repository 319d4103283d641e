/*
 * Searches one club's messages by keyword and shows the results in a paged list with
 * pull-to-refresh. Submitting a non-empty keyword from the keyboard, or pulling to refresh, calls
 * onRetry. onRetry resets to page 1 and starts a ClubMsgSearchLoader over the shared searchBean,
 * and scrolling to the last row starts the same loader for the next page. handleCustomMessage
 * handles message what 0, the code both loaders are given, and either replaces or appends rows
 * before setting the error, empty or content state. searchThread acts as a busy flag, so one load
 * runs at a time.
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

import app.club.detail2.NewestNewsAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeNewestBean;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.club.ClubMsgSearchLoader;

public class ClubDetailSearchActivity extends NetworkTipsBaseActivity {
    public EditText searchEdit;
    View clearButton;
    private NewestNewsAdapter adapter;
    private MsgListView listView;
    /**
     * Non-null while a load runs: onRetry and the scroll handler return early while it is set, and
     * handleCustomMessage and onDestroy clear it.
     */
    Thread searchThread;
    /**
     * Carries club id, keyword and page to the loader; its page, total and per_page decide whether
     * another page is fetched and which one.
     */
    HomeNewestBean searchBean = new HomeNewestBean();
    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:closeActivity(false);break;
            // Emptying the text also makes the watcher hide the button, so hiding it here first
            // keeps the two in step.
            case R.id.search_clear:clearButton.setVisibility(View.GONE);searchEdit.setText("");break;
        }
    }
    @Override
    public void handleCustomMessage(Message msg) {
        if (msg.what == 0){
            if (dialog != null){
                dialog.dismiss();
                dialog = null;
            }
            // arg1 of 0 is success; page 1 replaces the rows so a new keyword drops the old
            // results, while later pages append.
            if (msg.arg1 == 0){
                if (searchBean.page == 1)adapter.setData(searchBean.datas);
                else adapter.addData(searchBean.datas);
            }
            listView.completeRefresh(true);
            // -100: network error
            if (msg.arg1 == -100)showState(1);
            else if (adapter.items.size() == 0)showStateWithMessage(2, msg.obj.toString());
            else showState(0);
            // Clearing the flag lets the next refresh or page load start.
            searchThread = null;
        }
    }

    @Override
    public void onRetry(){
        // Drops repeat requests while a load is in flight, e.g. a pull-to-refresh during a page
        // load.
        if (searchThread != null)return;
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // Every retry starts over at page 1, so handleCustomMessage replaces rather than appends.
        searchBean.setPage(1);
        searchThread = new ClubMsgSearchLoader(searchBean, handler, 0);
        searchThread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic);
        addHeadView(R.layout.search_edit);
        setContentLayoutWithMargins(R.layout.refresh_listview_none_divider, 0, (int)(3*AppState.screenScale), 0, 0);
        setBaseBackground(R.color.gray_f0f0f0);
        int fromGFId = getIntent().getIntExtra("from_gfid", 0);
        searchBean.club_id = getIntent().getStringExtra("club_id");
        TextView title_menu = (TextView) findViewById(androidx.media.R.id.title);
        title_menu.setText(getIntent().getStringExtra("title"));
        title_menu.setGravity(Gravity.CENTER);
        findViewById(R.id.search_edit_view).setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        listView = (MsgListView) findViewById(R.id.refresh_listview);
        listView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRetry();
            }

            @Override
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getLastVisiblePosition() == view.getCount() - 1){
                    // Stops when results fit on one page or all of total is loaded; e.g. total 45,
                    // per_page 20 and 40 rows loaded still fetches.
                    if (!(searchBean.total > searchBean.per_page && searchBean.total > adapter.items.size()))return;
                    if (searchThread != null)return;
                    // Next page is ceil(loaded / per_page) + 1: 40 rows with per_page 20 gives
                    // (40+19)/20+1 = 3, while 41 rows gives 4.
                    searchBean.setPage((adapter.items.size()+searchBean.per_page-1)/searchBean.per_page+1);
                    searchThread = new ClubMsgSearchLoader(searchBean, handler, 0);
                    searchThread.start();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        adapter = new NewestNewsAdapter(this, fromGFId);
        listView.setAdapter(adapter);
        searchEdit = (EditText)findViewById(R.id.search_edit);
        clearButton = findViewById(R.id.search_clear);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, search or the Enter key submits; blank or whitespace-only text returns
                // false and starts no search.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                    String search_str = searchEdit.getText().toString().trim();
                    if (search_str.equals(""))return false;
                    searchBean.keyword = search_str;
                    onRetry();
                    return true;
                }
                return false;
            }
        });
    }

    public class SearchTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String t = s.toString().trim();
            // Whitespace-only text counts as empty, so the clear button stays hidden.
            clearButton.setVisibility(t.equals("")?View.GONE:View.VISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running when the screen closes is interrupted and the flag cleared.
        if (searchThread != null && !searchThread.isInterrupted()){
            searchThread.interrupt();
            searchThread = null;
        }
        listView.removeAllViewsInLayout();
        if (adapter != null)adapter.clearCache();
    }
    @Override
    protected  void onResume() {
        super.onResume();
    }

}

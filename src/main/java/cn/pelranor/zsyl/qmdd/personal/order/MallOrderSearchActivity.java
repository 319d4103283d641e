/*
 * Searches the user's orders by keyword and lists the matches with the same paging and message
 * handling as the order list. The query is fixed to type "0", state 7 and get_type false, and the
 * keyword is passed to getOrderList. Nothing loads until a keyword is entered. A search starts
 * from the keyboard's search, send or Enter action, or from the search button; onRetry then starts
 * loadRunnable and results return to handleCustomMessage. A 1017 result sets needRefresh, so
 * closing this screen returns RESULT_OK, which makes the order list reload.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.api.GoodsRepository;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.order.bean.OrderInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.image.ImageCache;
import app.order.list.OrderListAdapter;
import app.ui2.ImageActionMenu;

import java.util.ArrayList;

public class MallOrderSearchActivity extends NetworkTipsBaseActivity {
    private final String tagName = MallOrderSearchActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_search);// 设置标题
        findViewById(R.id.search_ewm).setVisibility(View.VISIBLE);
        setContentLayout(R.layout.normal_listview_none_divider);
        orderQuery.order_type = "0";
        orderQuery.order_state = 7;
        orderQuery.get_type = false;
        // initViews does not call onRetry, unlike the list screen, so the screen opens empty until
        // a keyword is entered.
        initViews();
    }

    boolean canLoadMore = true;
    Thread loadThread;
    EditText searchEdit;
    ImageButton clearButton;
    String keyword;
    private ListView listView;
    private OrderListAdapter adapter;
    public void initViews() { // 初始化view
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setHint(R.string.order_search_notify);
        clearButton = (ImageButton) findViewById(R.id.search_clear);
        clearButton.setVisibility(View.GONE);
        Button searchBtn = (Button) findViewById(R.id.btn_seetype);
        searchBtn.setVisibility(View.VISIBLE);
        searchBtn.setText(R.string.search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search and send actions, or a hardware Enter key event, start a search. A
                // keyword that trims to empty is not consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_SEND|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    keyword = searchEdit.getText().toString().trim();
                    if(keyword.equals("")){
                        return false;
                    }
                    onRetry();
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the text holds something other than
                // whitespace.
                if (s.toString().trim().equals("")) {
                    searchEdit.setHint(R.string.order_search_notify);
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        listView = (ListView) findViewById(R.id.normal_listview);
        listView.setDividerHeight((int) (2 * AppState.screenScale));
        int padding = (int) (5 * AppState.screenScale);
        listView.setPadding(padding, 0, padding, 0);

        adapter = new OrderListAdapter(MallOrderSearchActivity.this, handler, 1);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);

    }
    public Runnable loadRunnable = new Runnable() { // 网络获取通用线程
        @Override
        public void run() {
            try {
                // Same page maths as the list screen: with pageSize 10, 25 loaded items give page
                // 4, and firstPage forces page 1.
                int page = (adapter.items.size() + orderQuery.pageSize - 1) / orderQuery.pageSize + 1;
                if(firstPage){
                    firstPage = false;
                    page = 1;
                }
                // The trimmed keyword (or the raw button text) is the first argument of
                // getOrderList.
                GoodsRepository.getOrderList(keyword, orderQuery, page, orderQuery.pageSize, handler, 0);
                canLoadMore = true;
                loadThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    public void LoginClick(View v) { // 按钮事件
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.search_clear:
                searchEdit.setText("");
                break;
            case R.id.search_ewm:
                ImageActionMenu.openCaptureScanner(this, 0, 0);
                break;
            case R.id.btn_seetype:
                // The button path does not trim, so a keyword of spaces passes onRetry's length
                // check, while the keyboard path rejects it.
                keyword = searchEdit.getText().toString();
                onRetry();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Set when a 1017 result arrives; closeActivity turns it into RESULT_OK for the caller.
     */
    boolean needRefresh = false;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.release();
    }

    OrderInfo orderQuery = new OrderInfo();

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {// 返回码
            return;
        }
        // Reloads the current search from page 1 and remembers to tell the caller to refresh.
        if(requestCode == 1017){
            needRefresh = true;
            onRetry();
        }

    }
    @Override
    protected boolean closeActivity(boolean bNetComn) {
        // Lets the order list's onActivityResult see RESULT_OK and reload.
        if(needRefresh){
            setResult(RESULT_OK);
        }
        return super.closeActivity(bNetComn);
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) { // 接收到的信息
            case 0:
                if(dialog != null) {
                    dialog.dismiss();
                }
                // arg1 0 with an ArrayList is applied: arg2 of 1 replaces the items, anything else
                // appends them.
                if (msg.arg1 == 0 && msg.obj != null && msg.obj instanceof ArrayList) {
                    if (msg.arg2 == 1) {
                        adapter.setList(((ArrayList) msg.obj));
                    } else {
                        adapter.addList((ArrayList) msg.obj);
                    }
                }
                if (adapter.items.size() > 0) {
                    if (msg.arg1 == -100) {
                        showState(1);
                    } else {
                        showState(0);
                    }
                } else {
                    // An empty result shows the search-specific no-data text, not the state-based
                    // tip.
                    showStateWithMessage(2, getString(R.string.search_no_datas));
                }
                break;
            case 16:// 加载图片成功
                if (isScrollIdle) {
                    final ImageView img = (ImageView) msg.obj;
                    final String map_url = msg.getData().getString("url");
                    // Only sets the bitmap if the row's tag still matches the URL, so recycled
                    // rows keep their own images.
                    if (img != null && img.getTag().equals(map_url)) {// 解决图片滚动飞的问题
                        if (ImageCache.bitmapCache.get(map_url) != null)
                            img.setImageBitmap(ImageCache.bitmapCache.get(map_url));
                    }
                } else
                    adapter.needRefresh = true;
                break;
        }
    }

    boolean isScrollIdle = true; // 控制Listvie在滚动的时候图片不加载,停止滚动时加载
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            isScrollIdle = false;
            if (scrollState == SCROLL_STATE_IDLE) {
                isScrollIdle = true;
                adapter.refreshImages();
            }
            // Next page loads only with no scroll load pending, more results on the server, and
            // the last row visible.
            if (canLoadMore && orderQuery.total_count > adapter.items.size()) {
                if (view.getLastVisiblePosition() == view.getCount() - 1) {// 滑到底部后自动加载，判断最后可视的条目等于adapter的条目个数
                    canLoadMore = false;
                    loadThread = new Thread(loadRunnable); // 设置网络操作线程
                    loadThread.start();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    boolean firstPage = true;

    @Override
    public void onRetry(){
        // With an empty keyword, nothing is searched and no dialog is shown.
        if(keyword.length()==0){
            return;
        }
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        // Shows a timed wait dialog with no text, then starts loading from page 1.
        dialog = DialogUtil.showTimedWaitDialog(MallOrderSearchActivity.this, "", false);
        firstPage = true;
        loadThread = new Thread(loadRunnable); // 设置网络操作线程
        loadThread.start();
    }
}

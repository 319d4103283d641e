/*
 * Shows a paged list of mall orders filtered by order state, picked from a row of tabs, and by
 * order type, picked from a drop-down under the title button. onCreate reads the starting state
 * and type from the intent, builds the views and tabs, then calls onRetry. onRetry runs
 * loadRunnable on a new thread, which asks GoodsRepository.getOrderList for one page and has the
 * result sent to handler as message 0. handleCustomMessage then replaces or extends the adapter's
 * list. Scrolling to the last row loads the next page while total_count exceeds the loaded count,
 * and canLoadMore and firstPage gate these loads across the UI and load threads.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import app.text.FormatUtils;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.adapter.holder.TabHolder;
import cn.pelranor.zsyl.qmdd.api.GoodsRepository;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.personal.order.bean.OrderInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import app.image.ImageCache;
import app.order.list.OrderListAdapter;
import app.ui2.DropDownPopup;

import java.util.ArrayList;

public class MallOrderListActivity extends NetworkTipsBaseActivity {
    private final String tagName = MallOrderListActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_sevice);// 设置标题
        addHeadView(R.layout.horizontal_scrollview); // 添加Tab标签
        setContentLayout(R.layout.normal_listview_none_divider);
        AppState.currentPageTag = tagName;
        Intent intent = getIntent();
        // Missing state defaults to -1, the "all states" value that buildEmptyText and the first
        // tab use.
        orderQuery.order_state = intent.getIntExtra("state", -1);
        orderQuery.order_type = String.valueOf(intent.getIntExtra("order_type", 0));
        String order_type_name = intent.getStringExtra("order_type_name");
        allTypeName = getString(R.string.all_type);
        // A caller that sends no type name gets the all-type label.
        orderQuery.order_type_name = (null == order_type_name) ? allTypeName: order_type_name;
        // Tab index is state plus one, so state -1 selects tab 0 and state 2 selects tab 3.
        selectedTab = orderQuery.order_state + 1;
        // 初始化组件
        initViews();
    }

    boolean canLoadMore = true;
    Thread loadThread;
    Button titleButton;
    View titleBar;
    int selectedColor,unselectedColor;
    private HorizontalScrollView tabScroll;
    private LinearLayout tabContainer;
    private ListView listView;
    private OrderListAdapter adapter;
    /**
     * Order matters: the colours and orderStates must be set before initTabs reads them, and the
     * adapter must exist before onRetry, because loadRunnable reads adapter.items.
     */
    public void initViews() { // 初始化view
        selectedColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
        unselectedColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        // 设置标题
        titleBar = findViewById(R.id.ll_title);
        titleButton = (Button) findViewById(cn.pelranor.zsyl.R.id.title);
        titleButton.setText(orderQuery.order_type_name);
        final ImageButton more = (ImageButton) findViewById(R.id.more);
        more.setVisibility(View.VISIBLE);

        // 设置Tab标签
        tabScroll = (HorizontalScrollView) findViewById(R.id.scroll_tab);
        tabContainer = (LinearLayout) findViewById(R.id.tabPager);
        tabContainer.setBackgroundColor(this.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));

        listView = (ListView) findViewById(R.id.normal_listview);
        // Divider height and side padding scale with AppState.screenScale, so a scale of 1.5 gives
        // a divider of 3 and padding of 7.
        listView.setDividerHeight((int) (2 * AppState.screenScale));
        int padding = (int) (5 * AppState.screenScale);
        listView.setPadding(padding, 0, padding, 0);

        orderStates = getResources().getStringArray(R.array.order_state_array);
        // 设置Tab标签
        initTabs();

        adapter = new OrderListAdapter(MallOrderListActivity.this, handler, 1);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);

        onRetry();
    }
    DropDownPopup typePopup;
    String[] orderStates;
    /**
     * Runs off the UI thread; it reads adapter.items and orderQuery, which the UI thread also
     * changes.
     */
    public Runnable loadRunnable = new Runnable() { // 网络获取通用线程
        @Override
        public void run() {
            try {
                // Next page is the ceiling of loaded items over page size, plus one; with pageSize
                // 10, 25 items give (25+9)/10+1 = 4 and 20 items give (20+9)/10+1 = 3.
                int page = (adapter.items.size() + orderQuery.pageSize - 1) / orderQuery.pageSize + 1;
                // After a filter change or reload, firstPage forces page 1 even though the adapter
                // still holds the old items.
                if(firstPage){ // 第一次加载
                    firstPage = false;
                    page = 1;
                }
                // Results come back through handler with what 0, and are handled in
                // handleCustomMessage.
                GoodsRepository.getOrderList("", orderQuery, page, orderQuery.pageSize, handler, 0);
                // Reopens scroll-triggered loading, which the scroll listener closed before it
                // started this thread.
                canLoadMore = true;
                loadThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Builds the empty-list tip. States 6 and 5 take the labels of tabs 4 and 5, matching the
     * remap in the tab click handler; otherwise getType picks the all-states text or the label
     * at state + 1.
     */
    private String buildEmptyText(boolean getType){
        String orderStr;
        if(orderQuery.order_state == 6){
            orderStr = orderStates[4];
        }else if(orderQuery.order_state == 5){
            orderStr = orderStates[5];
        }else if(getType){
            orderStr = getString(R.string.mall_order_all_state_notify);
        }else{
            orderStr = orderStates[orderQuery.order_state + 1];
        }
        return getString(R.string.mall_order_none, orderStr);
    }
    /**
     * Back closes the screen, the title opens the type drop-down, and more opens the search screen
     * with request code 1017, which onActivityResult checks.
     */
    @Override
    public void LoginClick(View v) { // 按钮事件
        int id = v.getId();
        if (id == R.id.back) {
            closeActivity(false);
        } else if (id == cn.pelranor.zsyl.R.id.title) {
            // With no types loaded into type_array there is nothing to list, so the click does
            // nothing.
            if(orderQuery.type_array.size() == 0){
                return;
            }
            // Dismisses any open popup first, so only one drop-down is shown.
            if (typePopup != null) {
                typePopup.dismiss();
            }
            // The popup gets the type list and the last picked position, and is anchored to
            // titleBar at screen width.
            typePopup = new DropDownPopup(MallOrderListActivity.this,
                    orderQuery.type_array, orderQuery.order_type_pos, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                    orderQuery.order_type_pos = position;
                    int order_type = FormatUtils.parseInt(orderQuery.type_array.get(position).id);
                    String order_type_name =orderQuery.type_array.get(position).name;
                    // Picking the type already in use only closes the popup; a new type resets to
                    // page 1 and reloads.
                    if(FormatUtils.parseInt(orderQuery.order_type) != order_type){
                        orderQuery.order_type = String.valueOf(order_type);
                        // Type 0 shows the all-type label instead of the item's own name.
                        orderQuery.order_type_name = order_type == 0 ? allTypeName:order_type_name;
                        titleButton.setText(orderQuery.order_type_name);
                        firstPage = true;
                        onRetry();
                    }
                    typePopup.dismiss();
                    typePopup = null;
                }
            }, titleBar,AppState.screenWidth,0);
        } else if (id == R.id.more) {
            startActivityForResult(new Intent(MallOrderListActivity.this, MallOrderSearchActivity.class), 1017);
        }
    }

    // 初始化Tab标签
    private void initTabs() {
        // Each tab is a fifth of the screen wide, so about five fit before the row scrolls. Its
        // underline is four fifths of that width.
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // screenScale is cast to int before doubling, so a scale of 1.5 gives a height of 2, not
        // 3.
        int h = (int) AppState.screenScale * 2;
        int w = AppState.screenWidth / 5;
        for (int i = 0; i < orderStates.length; i++) {
            TabHolder holder = new TabHolder();
            View v = mInflater.inflate(R.layout.game_detail_tab_item, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = (int) (10 * AppState.screenScale);
            layoutParams.leftMargin = (int) (10 * AppState.screenScale);
            v.setLayoutParams(layoutParams);
            holder.titleView = (TextView) v.findViewById(cn.pelranor.zsyl.R.id.title);
            holder.lineView = (ImageView) v.findViewById(R.id.line);
            v.setTag(holder);

            holder.titleView.setText(orderStates[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w / 5 * 4, h);
            holder.lineView.setLayoutParams(params);
            // Only the tab matching selectedTab gets the highlight colour at start.
            if(selectedTab == i){
                holder.lineView.setBackgroundColor(selectedColor);
            }else{
                holder.lineView.setBackgroundColor(unselectedColor);
            }
            // Copies the loop index into a final local so each listener keeps its own tab
            // position.
            final int index = i;
            LinearLayout tabLL = (LinearLayout) v.findViewById(R.id.game_detail_tab_item);
            tabLL.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the current tab does not reload.
                    if (selectedTab == index) {
                        return;
                    }
                    // 设置选中变化
                    TabHolder selHolder = (TabHolder) MallOrderListActivity.this.tabContainer.getChildAt(index).getTag();
                    selHolder.lineView.setBackgroundColor(selectedColor);
                    TabHolder upHolder = (TabHolder) MallOrderListActivity.this.tabContainer.getChildAt(selectedTab).getTag();
                    upHolder.lineView.setBackgroundColor(unselectedColor);
                    selectedTab = index;
                    firstPage = true;
                    // Tab index minus one gives the state: tab 0 is -1 (all) and tab 2 is 1; tabs
                    // 4 and 5 are then remapped below.
                    orderQuery.order_state = index - 1;
                    // 标签4对应状态6，标签5对应状态5
                    if(orderQuery.order_state == 4){
                        orderQuery.order_state = 5;
                    } else if (orderQuery.order_state == 3) {
                        orderQuery.order_state = 6;
                    }
                    onRetry();
                }
            });
            tabContainer.addView(v);// 添加到布局
        }
        // Starts the tab row scrolled to the far left.
        tabScroll.scrollTo(0, 0); // 定位到最左边
    }

    /**
     * Index of the highlighted tab, set in onCreate before initTabs reads it, then updated by the
     * tab clicks.
     */
    int selectedTab = 0;
    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = tagName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's resources when the screen goes away.
        if (adapter != null)
            adapter.release();
        orderStates = null;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {// 返回码
            return;
        }
        // The search screen returns RESULT_OK when it needs the list refreshed, so this screen
        // reloads from page 1.
        if(requestCode == 1017){
            returnResult =true;
            onRetry();
        }

    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(tagName,msg.what+" order_list  page="+tagName);
        switch (msg.what) { // 接收到的信息
            case 0:
                // The wait dialog is closed on every list result, whether it succeeded or not.
                if(dialog != null) {
                    dialog.dismiss();
                }
                // A list is applied only when arg1 is 0 and obj is an ArrayList. With arg2 of 1 it
                // replaces the items, otherwise it is appended.
                if (msg.arg1 == 0 && msg.obj != null && msg.obj instanceof ArrayList) {
                    if (msg.arg2 == 1) {
                        // Puts the type name back on the title only when a specific type is active
                        // and types are known.
                        if (FormatUtils.parseInt(orderQuery.order_type) > 0 && orderQuery.type_array.size() > 0) {
                            titleButton.setText(orderQuery.order_type_name);
                        }
                        adapter.setList(((ArrayList) msg.obj));
                    } else {
                        adapter.addList((ArrayList) msg.obj);
                    }
                }
                // With items present, arg1 of -100 picks state 1 and anything else picks state 0.
                // An empty list shows the empty tip.
                if (adapter.items.size() > 0) {
                    if (msg.arg1 == -100) {
                        showState(1);
                    } else {
                        showState(0);
                    }
                } else {
                    // State -1 is the all-states tab, so the generic notice text is used.
                    showStateWithMessage(2, buildEmptyText(orderQuery.order_state == -1));
                }
                break;
            case 16:// 加载图片成功
                // While the list scrolls, the image is not set. The adapter is marked needRefresh
                // instead, and refreshImages runs once scrolling stops.
                if (isScrollIdle) {
                    final ImageView img = (ImageView) msg.obj;
                    final String map_url = msg.getData().getString("url");
                    // The view's tag must still equal the loaded URL, so a recycled row does not
                    // show another row's image.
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
            // Any scroll state other than idle blocks image updates. Idle re-enables them and
            // refreshes the visible images.
            isScrollIdle = false;
            if (scrollState == SCROLL_STATE_IDLE) {
                isScrollIdle = true;
                adapter.refreshImages();
            }
            // Loads more only when no scroll load is pending and the server total exceeds what is
            // loaded, and only once the last row is visible.
            if (canLoadMore && orderQuery.total_count > adapter.items.size()) {
                if (view.getLastVisiblePosition() == view.getCount() - 1) {// 滑到底部后自动加载，判断最后可视的条目等于adapter的条目个数
                    // Clearing the flag before starting the thread stops further scroll events
                    // from starting duplicate loads until loadRunnable sets it back.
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
    /**
     * The shared query state: the UI changes its state and type fields, and loadRunnable reads
     * them on the load thread.
     */
    OrderInfo orderQuery = new OrderInfo();
    String allTypeName;

    boolean firstPage = true;
    @Override
    public void onRetry(){
        // Replaces any open wait dialog with a new one, then sets firstPage so the load starts at
        // page 1.
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(MallOrderListActivity.this);
        firstPage = true;
        loadThread = new Thread(loadRunnable); // 设置网络操作线程
        loadThread.start();
    }
}

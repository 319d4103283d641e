/*
 * Shows the notification list in pages of 20 with a row of section tabs above it. Rows are loaded
 * from ChatDao on a background thread, and the results are applied through the UI handler. Load
 * tasks, the adapter, reply threads and outside callers all reach the activity through handler
 * messages keyed by msg.what, so list and dialog changes happen on the main thread. loadThread
 * works as a single-load guard: each starter checks that it is null, and each load task clears it
 * when done. The static instance lets outside code reach the screen while it is open.
 */
package cn.pelranor.zsyl.qmdd.sj;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.contacts.FriendCallback;
import app.contacts2.NotifyAdapter;
import app.crowd.sync.CrowdAuditThread;
import app.crowd.sync.ReplyFriendAddThread;
import app.im.task.ReadMessageTask;
import app.image.ImageCache;
import app.basetype.TextTagAdapter;
import app.text.NotificationHelper;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.common.activity.MyBaseActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.getpassword.AccountSafePhoneActivity;
import cn.pelranor.zsyl.qmdd.sj.bean.GFNotifyInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class GFNotifyMsg extends NetworkTipsBaseActivity implements FriendCallback {
    /**
     * Set in onCreate and cleared at the start of onDestroy; refreshView and getonView use it to
     * tell whether the screen is open.
     */
    public static FriendCallback instance;
    public final String TAG = GFNotifyMsg.class.getSimpleName();
    Thread loadThread;
    /**
     * Holds the row count plus one after a full page and 0 otherwise; the scroll listener compares
     * it with the row count to decide whether to fetch more.
     */
    int currentPage = 0;
    /**
     * Cleared whenever a page arrives and set again whenever the list is scrolled to its bottom,
     * so each delivered page allows at most one follow-up load from scrolling.
     */
    boolean hasMore = true;
    final int PAGE_SIZE = 20;
    ListView listView;
    public NotifyAdapter adapter;
    /**
     * True while a reload is pending: the next page replaces the list instead of being appended,
     * and the load tasks read from offset 0.
     */
    boolean refreshing = false;
    /**
     * False while the list scrolls; image results (message 16) are drawn only when this is true,
     * otherwise the adapter is flagged to redraw later.
     */
    boolean isIdle = true;

    private TextTagAdapter tabBar;
    private HorizontalScrollView tabScrollView;
    private LinearLayout tabContainer;

    /**
     * Code of the selected section tab. It stays null until loadFirstPageTask or a tab click sets
     * it, and once set it makes reloads use loadSectionTask.
     */
    String currentSectionId;
    String sectionName;

    public static boolean getonView() {
        return instance != null;
    }

    /**
     * Returns false when no screen is open. Otherwise it posts type as msg.what, with pos and
     * state as arg1 and arg2, so the work runs later on the UI thread.
     */
    public static boolean refreshView(int type, int pos, int state, Object crowd) {
        if (instance == null)
            return false;
        instance.onItemAction(type, pos, state, crowd);
        return true;
    }

    @Override
    public boolean closeActivity(boolean value) {
        // Starts TabBar first when it is not already running, then closes as the base class does.
        if (!TabBar.isOn()) {
            startActivity(new Intent(this, TabBar.class));
        }
        return super.closeActivity(value);
    }

    @Override
    public void LoginClick(final View v) {
        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            // Message 0 carries one loaded page, possibly null. Example: a 20-row page added to an
            // empty list leaves 20 rows and sets currentPage to 21. A 7-row page leaves
            // currentPage at 0, so scrolling loads nothing more.
            case 0:
                hasMore = false;
                if (refreshing) {
                    refreshing = false;
                    adapter.clearData();
                }
                // A full page means more rows may follow. The scroll listener loads them while
                // currentPage is above the row count.
                currentPage = 0;
                if (msg.obj != null) {
                    ArrayList<GFNotifyInfo> page = (ArrayList<GFNotifyInfo>) msg.obj;
                    adapter.addData(page);
                    if (page.size() >= PAGE_SIZE)
                        currentPage = adapter.items.size() + 1;
                }
                // The no-data state is shown only when the list is still empty after the page is
                // added.
                if (adapter.items.size() == 0)
                    showStateWithTextRes(2, R.string.no_data);
                else
                    showState(0);
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                break;
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                break;
            case 2:
                // The id in obj and the value in arg1 are handed to the adapter's markRead.
                if (msg.obj != null) {
                    adapter.markRead((String) msg.obj, msg.arg1);
                }
                break;
            case 3:
                // A single new notification pushed in while the screen is open. The adapter check
                // covers messages that arrive after onDestroy has cleared it.
                if (msg.obj != null && adapter != null) {
                    adapter.addNotify((GFNotifyInfo) msg.obj);
                    showState(0);
                    ChatDao.markNotifyRead();
                }
                break;
            case 4:// reload
                // Ignored while another load runs, so repeated tab clicks never start a second
                // thread. The newly stored section is still used by the next load.
                if (loadThread != null)
                    return;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                // Makes the coming page replace the current rows and read from offset 0.
                refreshing = true;
                if (currentSectionId == null)
                    loadThread = new Thread(loadFirstPageTask);
                else
                    loadThread = new Thread(loadSectionTask);
                loadThread.start();
                break;
            case 5:// load section
                if (msg.obj != null) {
                    // Resets the highlight to the first tab, which matches the first section code
                    // that loadFirstPageTask picks when none is set.
                    tabBar.selectedPosition = 0;
                    tabBar.setItems((ArrayList<SimpleBean>) msg.obj);
                }
                break;
            case 16:
                // Images arriving mid-scroll are not drawn here. needRefresh lets the adapter draw
                // them when scrolling stops and refreshImages runs.
                if (isIdle) {
                    ImageView view = (ImageView) msg.obj;
                    String key = msg.getData().getString("url");
                    // The tag check skips rows that were reused for another url since the request,
                    // and the isRecycled check avoids drawing a freed bitmap.
                    if (view != null && view.getTag().equals(key) && ImageCache.bitmapCache.get(key) != null && !((Bitmap) ImageCache.bitmapCache.get(key)).isRecycled()) {
                        view.setImageBitmap((Bitmap) ImageCache.bitmapCache.get(key));
                    }
                } else {
                    adapter.needRefresh = true;
                }
                break;
            case 6:// reply result
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Reply threads started by cases 7 and 8 report here. Only arg1 0 with arg2 1
                // reloads the list and shows obj as a toast; any other result just closes the wait
                // dialog.
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    if (loadThread == null) {
                        refreshing = true;
                        if (currentSectionId == null)
                            loadThread = new Thread(loadFirstPageTask);
                        else
                            loadThread = new Thread(loadSectionTask);
                        loadThread.start();
                    }
                    DateTimeUtils.showToastText(GFNotifyMsg.this, msg.obj.toString());
                }
                break;
            case 7:// reply new friend
                Bundle bundle = msg.getData();
                if (bundle == null)
                    return;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                // The thread is given the handler and what 6, so its result comes back through
                // case 6.
                new ReplyFriendAddThread(bundle.getString("id"), String.valueOf(bundle.getInt("gfid")), 1, handler, 6, bundle).start();
                break;
            case 8:// reply crowd apply
                bundle = msg.getData();
                if (bundle == null)
                    return;
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                // The stored apply JSON becomes the request map, with the message id added under
                // Message_idrow; the result arrives as message 6.
                HashMap<String, String> map = JsonBeanUtil.parseStringToMap(bundle.getString("apply_json"));
                map.put("Message_idrow", bundle.getString("msg_id"));
                new CrowdAuditThread(bundle.getInt("type"), bundle.getString("id"), 1, map, handler, 6).start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRetry() {
        // Does nothing while a load runs. Otherwise it always uses the unfiltered first-page task,
        // which also refreshes the section tabs.
        if (loadThread == null) {
            if (dialog == null)
                dialog = DialogUtil.showWaitDialog(this);
            refreshing = true;
            loadThread = new Thread(loadFirstPageTask);
            loadThread.start();
        }
    }

    @Override
    public void onItemAction(int type, int code, int result, Object obj) {
        handler.sendMessage(handler.obtainMessage(type, code, result, obj));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1043:
                // Request 1043 is the phone-binding screen opened in onResume; the activity closes
                // if BandPhoneOrReal still holds on return.
                if (MyBaseActivity.BandPhoneOrReal())
                    closeActivity(false);
                break;
            case 1040:
                if (resultCode == RESULT_OK && data != null) {
                    int pos = data.getIntExtra("pos", 0);
                    String status = data.getStringExtra("apply_id");
                    int result = data.getIntExtra("state", 0);
                    // The returned state is applied only if the row at pos still has the returned
                    // id, so a list that changed in the meantime is left alone.
                    if (status != null && pos < adapter.items.size() && adapter.items.get(pos).getId().equals(status)) {
                        adapter.items.get(pos).setRead(result);
                        refreshItem(pos);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        addHeadView(R.layout.horizontal_scrollview);
        setContentLayout(R.layout.normal_listview_none_divider);
        AppState.currentPageTag = TAG;
        GFNotifyMsg.instance = this;
        ((TextView) this.findViewById(androidx.media.R.id.title)).setText(ChatDao.getMenuData("135", "name"));
        initViews();
        // Starts the first load, which fills both the tabs and the first page.
        onRetry();
    }

    @Override
    protected void onDestroy() {
        // Cleared before the teardown so that refreshView returns false from this point on.
        GFNotifyMsg.instance = null;
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        refreshing = false;
        hasMore = true;
        if (adapter != null) {
            adapter.clearCache();
            adapter = null;
        }
        if (tabBar != null)
            tabBar.clear();
        listView.removeAllViewsInLayout();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent reloads from scratch unless a load is already running, in which case it is
        // ignored.
        if (loadThread == null) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            adapter.clearData();
            onRetry();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = TAG;
        NotificationHelper.cancelNotification(3);

        // A finish requested elsewhere through AppState is consumed here once.
        if (AppState.pendingFinish) {
            AppState.pendingFinish = false;
            finish();
        }
        if (MyBaseActivity.BandPhoneOrReal()) {
            Intent intent = new Intent(GFNotifyMsg.this, AccountSafePhoneActivity.class);
            startActivityForResult(intent, 1043);
        }
    }

    public void refreshItem(int pos) {
        // Rebuilds only the buttons of one row from its current data, without redrawing the whole
        // list.
        View view = adapter.getItemView(listView, pos);
        adapter.refreshButtons(pos, view);
    }

    private void initViews() {
        tabScrollView = (HorizontalScrollView) findViewById(R.id.scroll_tab);
        tabScrollView.setPadding(spacing * 14 / 10, 0, 0, 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tabScrollView.setLayoutParams(lp);
        tabScrollView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        tabContainer = (LinearLayout) findViewById(R.id.tabPager);
        tabContainer.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        // A tab click stores the section code and posts message 4, which reloads through
        // loadSectionTask with refreshing set.
        tabBar = new TextTagAdapter(tabContainer, this, new ItemClickListener() {
            @Override
            public void onItemClick(int clickIndex, int clicknum) {
                SimpleBean bean = (SimpleBean) tabBar.items.get(clicknum);
                currentSectionId = bean.id;
                handler.sendEmptyMessage(4);
            }
        });
        tabBar.setDividerWithMargins(spacing * 27 / 10, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
        tabBar.setStyle(spacing * 3, spacing * 4, R.style.textsize_40px, R.color.black_1a1a1a, R.color.orange_ff7e00);

        listView = (ListView) this.findViewById(R.id.normal_listview);
        // The adapter is given the handler, so messages it posts are handled in
        // handleCustomMessage.
        adapter = new NotifyAdapter(this, this.TAG, this.handler);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
    }

    public Runnable loadFirstPageTask = new Runnable() {
        @Override
        public void run() {
            // Runs on loadThread. The section list comes from a locally stored JSON block; when
            // present, each entry's code and name become a tab item, and the list is posted as
            // message 5.
            JSONObject json = JsonBeanUtil.parseJsonObject(ChatDao.loadJsonBaseByTag(GFNotifyMsg.this, 0, "notify_section", "notify_section"));
            if (json != null) {
                sectionName = JsonBeanUtil.getString(json, "name");
                JSONArray section = JsonBeanUtil.getJsonArray(json, "datas");
                ArrayList<SimpleBean> list = new ArrayList<>();
                SimpleBean item;
                for (int i = 0, size = section.length(); i < size; i++) {
                    json = JsonBeanUtil.getJsonObjectAt(section, i);
                    item = new SimpleBean(JsonBeanUtil.getString(json, "code"), JsonBeanUtil.getString(json, "name"), "");
                    list.add(item);
                    // Picks the first section code only when none is chosen, so a selected tab
                    // survives a reload.
                    if (currentSectionId == null && i == 0) {
                        currentSectionId = item.id;
                    }
                }
                handler.sendMessage(handler.obtainMessage(5, list));
            }
            int curSize = adapter.items.size();
            // An empty list or a pending reload also starts ReadMessageTask and reads from offset
            // 0; otherwise the rows after the current ones are read.
            if (curSize == 0 || refreshing) {
                ReadMessageTask task = new ReadMessageTask(4, 0, null, 0);
                task.start();
                curSize = 0;
            }
            // This read is not filtered by section, even when currentSectionId is set.
            ArrayList<GFNotifyInfo> list = ChatDao.loadNotifyList(curSize, curSize + PAGE_SIZE);
            handler.sendMessage(handler.obtainMessage(0, list));
            // Cleared only after the page is posted, which lets the next starter run.
            loadThread = null;
        }
    };

    public Runnable loadSectionTask = new Runnable() {
        @Override
        public void run() {
            ArrayList<GFNotifyInfo> list;
            // Example: with 20 rows and no refresh, the query gets 20 and 40; with refreshing set,
            // it gets 0 and 20.
            int curSize = adapter.items.size();
            if (curSize == 0 || refreshing)
                curSize = 0;
            if (currentSectionId == null)
                list = ChatDao.loadNotifyList(curSize, curSize + PAGE_SIZE);
            else
                list = ChatDao.loadNotifyBySection(currentSectionId, curSize, curSize + PAGE_SIZE);
            handler.sendMessage(handler.obtainMessage(0, list));
            loadThread = null;
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only scroll-state changes drive this listener, because onScroll does nothing.
            isIdle = false;
            if (adapter == null)
                return;
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                isIdle = true;
                adapter.refreshImages();
            }
            // Checked on each state change while the last row is visible. A next page is fetched
            // only when no load runs, a page has arrived since the last bottom check, and that
            // page was full (currentPage above the row count).
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                AppState.logEvent(TAG, currentPage + " size=" + adapter.items.size());
                if (loadThread == null && !hasMore && currentPage > 0 && currentPage > adapter.items.size()) {
                    hasMore = true;
                    // Always the section task, which falls back to the unfiltered list when no
                    // section is set.
                    loadThread = new Thread(loadSectionTask);
                    loadThread.start();
                    return;
                }
                hasMore = true;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
}

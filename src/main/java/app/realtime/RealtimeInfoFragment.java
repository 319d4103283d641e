/*
 * Shows one realtime-info tab as a pull-to-refresh list, with a filter header and an ad banner
 * above it. loadData starts a NewsTabThread that reports back through the handler as message 0.
 * onMessage then fills or extends the adapter, shows the filters once and sets the content, empty
 * or error state. Click-count and like/collect updates from the detail page (onResult) and row
 * removals (onStateChanged) are not applied directly. They are posted as handler messages 11, 9
 * and 3 and applied in onMessage. dismissDialog undoes the setup: it stops the load, unregisters
 * both listeners and drops queued messages.
 */
package app.realtime;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.basetype.FilterOptionAdapter;
import app.download.JsonCallback;
import app.download.UniMpBridge;
import app.realtime2.NewsTabThread;
import app.text.FormatUtils;
import app.ui.gallery.RealtimeInfoAdapter;
import app.ui2.ItemClickListener;
import app.ui2.NoOpCallbacks;
import app.ui2.SelectCallback;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RTInfoTabInfo;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.RealtimeInfoBean;
import cn.pelranor.zsyl.qmdd.util.AdBannerController;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import org.json.JSONObject;

import popup.FilterPopupHelper;
import popup.TypeListPopup2;

/**
 * 点击某一个类型之后的ui显示,实时点击某一个类型之后,将其在listView中显示出来,
 * 点击的类型： ```RTInfoTabInfo```
 * listView的适配器：```RealtimeInfoAdapter```
 * 热点handler(事件的逻辑处理)：RealtimeInfoFragment@onMessage(Message msg)
 */
public class RealtimeInfoFragment extends RetryBaseLayout implements JsonCallback {
    /**
     * The tab's model, which also carries the request state: loadData writes page into it, and
     * after message 0 onMessage reads data, adver, filter and total from it.
     */
    public RTInfoTabInfo tabInfo;
    public InputMethodManager inputManager;
    /**
     * Non-null while a page load is running. loadData refuses to start a second load while it is
     * set, and onMessage case 0 or dismissDialog clears it.
     */
    Thread loadThread;
    public Thread searchThread, detailThread;
    LinearLayout headerView;
    MsgListView listView;
    public RealtimeInfoAdapter adapter;
    public final int visibleColumns = 3;
    public Dialog progressDialog;
    FilterOptionAdapter filterView;
    FilterPopupHelper filterPopup;
    TypeListPopup2 filterCallback;
    /**
     * Message code for click-count updates, matched by the literal case 11 in onMessage.
     */
    final int clickedMsg = 11; // 点击次数更新
    View adView;
    cn.pelranor.zsyl.qmdd.util.AdBannerController adBanner;
    int adHeight;

    public RealtimeInfoFragment(final Activity activity, final RTInfoTabInfo info, AdTimer timer) {
        super(activity, R.layout.refresh_listview_divider_lucid);//刷新的页面(带有底部分割线的刷新)
        this.tabInfo = info;
        addHeadView(R.layout.header_linearview);
        setRootBackground(R.color.gray_f7f7f9);//将其布局的颜色设置为灰色
        headerView = (LinearLayout) findView(R.id.header_linearview);//标签的范围
        headerView.setBackgroundColor(activity.getResources().getColor(R.color.gray_f7f7f9));
        headerView.setVisibility(View.GONE);
        headerView.setPadding(padding * 3 / 2, padding * 9 / 10, 0, 0);
        // Tapping a filter dismisses any open popup first. Filters with is_order 1 reload the list
        // at once; other filters open a FilterPopupHelper anchored to the tapped label. In that
        // popup only onTextSelected triggers a reload, and the other callbacks are forwarded to
        // NoOpCallbacks.
        filterView = new FilterOptionAdapter(headerView, activity, new ItemClickListener() {
            @Override
            public void onItemClick(int filterId, int type) {
                if (filterCallback != null) {
                    filterCallback.dismiss();
                }
                // type indexes tabInfo.filter, while filterId is the key used to find the tapped
                // label in textViewsById.
                FilterOptionInfo filter = info.filter.get(type);
                if (filter.is_order == 1) {
                    onRetry();
                    return;
                }
                // A show_type of 0 is filled in on first use: the filter with id "4" gets 2 and
                // every other filter gets 1. The value is stored on the filter object, so later
                // taps skip this step.
                if (filter.show_type == 0) {
                    filter.show_type = filter.id.equals("4") ? 2 : 1;
                }
                TextView typeView = (TextView) filterView.textViewsById.get(filterId);
                filterPopup = new FilterPopupHelper(activity, typeView, filter, new SelectCallback() {
                    @Override
                    public void onSelected(int type, String value) {
                        NoOpCallbacks.notifyIndexText(this, type, value);
                    }
                    @Override
                    public void onTextSelected(String value) {
                        onRetry();
                    }
                    @Override
                    public void onPairSelected(String minValue, String maxValue) {
                        NoOpCallbacks.notifyTextPair(this, minValue, maxValue);
                    }

                    @Override
                    public void onIndexSelected(int value) {
                        NoOpCallbacks.notifyIndex(this, value);
                    }
                });
            }
        }, 0, 1);
        filterView.setMinWidthAndMinHeight(padding * 5, padding * 3);
        filterView.setDivider(padding * 3 / 5, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);

        inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(headerView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        listView = (MsgListView) findView(R.id.refresh_listview);
        // Divider height is given in tenths of padding: 14 for tab "887" and 6 otherwise. For
        // example, with padding 20 that is 28 or 12 pixels. The side padding chosen below also
        // depends on the tab id.
        listView.setDividerHeight(((tabInfo.id.equals("887") ? 14 : 6) * padding) / 10);
        if (tabInfo.id.equals("882")) {
            listView.setPadding(padding, padding * 7 / 10, padding, 0);
        } else if (tabInfo.id.equals("887")) {
            listView.setPadding(padding * 14 / 10, 0, padding * 14 / 10, 0);
        } else {
            listView.setPadding(0, 0, 0, 0);
        }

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
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when no load is running, the last row is visible and
                // the server total exceeds the loaded rows. For example, total 25 with 20 rows
                // loaded triggers a load, but total 20 does not.
                if (loadThread == null) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1 &&
                            tabInfo.total > adapter.items.size()) {
                        // 加载更多内容
                        loadData(false);
                    }
                }
            }
        });
        adapter = new RealtimeInfoAdapter(activity, tabInfo.click_grey, FormatUtils.parseInt(tabInfo.id),  this);
        adapter.channelId = tabInfo.from_gfid;
        listView.setAdapter(adapter);

        LinearLayout listHeader = (LinearLayout) findView(R.id.list_header_view);
        listHeader.addView(inflater.inflate(R.layout.ad_raius_viewpager, null));
        // 广告的显示和动作
        int adLeftPadding = 0;
        // Despite its name, pageHeight is the horizontal inset: the list's left padding, or
        // padding when the list has none. The banner is as wide as the screen minus this inset on
        // both sides.
        int pageHeight = (listView.getPaddingLeft() > 0) ? listView.getPaddingLeft() : padding;
        int width = (int) ((AppState.screenWidth - pageHeight * 2));
        // When the list has no side padding, the banner gets its own left and right padding so it
        // keeps the same inset as padded tabs.
        if (listView.getPaddingLeft() <= 0) {
            adLeftPadding = padding;
        }

        // Keeps a 357:200 aspect ratio. For example, width 714 gives height 400 and adHeight 400 +
        // 2 × padding.
        int height = width * 200 / 357;
        adHeight = padding * 2 + height;
        adView = findView(R.id.ad_viewpager);
        adView.setPadding(adLeftPadding, padding, adLeftPadding, padding);
        adView.setVisibility(View.GONE);

        adBanner = new AdBannerController(activity, adView, 0, width, height, 5, 5, 0, 0, handler, 2);
        adBanner.setTimer(timer);

        // Starts in the same state onMessage uses for an empty result, with no text, until the
        // first load answers.
        setStateWithText(2, "");
        // Registers this object to receive detail-page results in onResult; dismissDialog removes
        // the registration.
        UniMpBridge.addListener(this);
    }

    /**
     *
     * @param loadNewest true：是从新加载
     */
    private void loadData(boolean loadNewest) {
        // If a load is already running, a refresh request only completes the list's refresh, and a
        // load-more request is dropped.
        if (loadThread != null) {
            if (loadNewest) {
                listView.completeRefresh(true);
            }
            return;
        }
        // Dismisses any previous wait dialog before a new one replaces it, so only one dialog
        // stays referenced.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = DialogUtil.showWaitDialog(activity);
        // 首次加载和刷新都是第一页
        tabInfo.page = loadNewest ? 1 : 1 + ((adapter.items.size() + tabInfo.per_page - 1) / tabInfo.per_page);
        loadThread = new NewsTabThread(tabInfo, handler, 0);
        loadThread.start();
    }

    /**
     * Reloads only when nothing is shown and no load is running, so showing a tab that already has
     * rows does not fetch again.
     */
    public void loadIfEmpty() {
        if (adapter.items.isEmpty() && loadThread == null) {
            onRetry();
        }
    }

    /////////////////////////////////////////////////////////
    // 更新详情页面的点赞收藏，点击数
    /////////////////////////////////////////////////////////
    @Override
    public void onResult(JSONObject result) {
        // Only results with sector_id "8" are used. News of types 887 and 888 updates only the tab
        // with the same id, and other types update any tab. Only the first row with a matching
        // news_id is changed.
        if ("8".equals(JsonBeanUtil.getString(result, "sector_id"))) {
            String newsId = JsonBeanUtil.getString(result, "news_type");
            // 仅处理本类型，或 887、888 以外类型的资讯
            if (tabInfo.id.equals(newsId) ||
                    !newsId.equals("887") &&
                    !newsId.equals("888")){
                String id = JsonBeanUtil.getString(result, "id");
                // 887、888 类型更新详情数据，其余类型更新点击次数
                for (int i = 0, len = adapter.items.size(); i < len; i++) {
                    if (id.equals(((RealtimeInfoBean) adapter.items.get(i)).news_id)) {
                        if (tabInfo.id.equals("887") || tabInfo.id.equals("888")) {
                            // Stores the row index as "pos" in the result, so updateStatistic
                            // knows which row message 9 refers to.
                            JsonBeanUtil.putObject(result, "pos", i);
                            handler.sendMessage(handler.obtainMessage(9, result));
                        } else {
                            int count = JsonBeanUtil.getInt(result, "clicked_num");
                            // Message 11 packs the row index into arg1, the new count into arg2
                            // and the news id into obj.
                            handler.sendMessage(handler.obtainMessage(clickedMsg, i, count, id));
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The dialog is dismissed but not nulled here; loadData dismisses it again before
                // creating the next one.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                loadThread = null;
                // The filter header is filled only once: the first time tabInfo has filters while
                // filterView is still empty.
                if (filterView.items.size() == 0 && tabInfo.filter.size() > 0) {
                    headerView.setVisibility(View.VISIBLE);
                    filterView.replaceItems(tabInfo.filter, false);
                }
                // 成功加载
                if (msg.arg1 == 0) {
                    adapter.clearClickCounts();
                    if (msg.arg2 == 1) {
                        // 更新
                        if (tabInfo.adver.size() > 0) {
                            adBanner.setVideoData(tabInfo.adver, true, 0);
                            adView.setVisibility(View.VISIBLE);
                        } else {
                            adView.setVisibility(View.GONE);
                        }
                        adapter.setItems(tabInfo.data);
                    } else {
                        adapter.addItems(tabInfo.data);
                    }
                }
                // Final state: a non-empty list shows content and listens for click counts through
                // EventLogger. An empty list with arg1 >= 0 shows msg.obj as text, so obj must be
                // non-null then. A negative arg1 with an empty list shows state 1.
                listView.completeRefresh(true);
                if (adapter.items.size() > 0) {
                    setState(0);
                    EventLogger.addListener(callback);
                } else if (msg.arg1 >= 0) {
                    setStateWithText(2, msg.obj.toString());
                    EventLogger.removeListener(callback);
                } else {
                    EventLogger.removeListener(callback);
                    setState(1);
                }
                break;
            case 1:
                // Applies the subscribe update only when arg2 is 0. searchThread is cleared in any
                // case so a new request can start.
                if (msg.arg2 == 0) {//是否订阅
                    adapter.updateSubscribe(msg.getData());
                }
                searchThread = null;
                break;
            case 6:
                // Applies the like update only when arg1 is 0, and clears detailThread so another
                // request can start.
                if (msg.arg1 == 0) {//是否点赞
                    adapter.updateLike(msg.getData());
                }
                detailThread = null;
                break;
            case 3:
                // Sent by onStateChanged with the row index in arg1. total is decremented so the
                // footer and the load-more check in onScrollStateChanged stay consistent with the
                // list.
                adapter.removeItem(msg.arg1);
                tabInfo.total--;
                listView.updateFooter(tabInfo.total, false);
                break;
            case 11:
                // 接收详情页面对点击次数的更新处理
                if (msg.obj != null && msg.obj instanceof String) {
                    adapter.updateClicks(msg.arg1, msg.arg2, msg.obj.toString());
                }
                break;
            case 9:
                // 更新详情页面的点赞，收藏处理
                if (msg.obj != null && msg.obj instanceof JSONObject) {
                    adapter.updateStatistic(((JSONObject) msg.obj));
                }
                break;
        }
    }

    @Override
    public void dismissDialog() {
        // Clearing loadThread after the interrupt lets a later onRetry start a fresh load instead
        // of being refused by loadData.
        if (loadThread != null && !loadThread.isInterrupted()) {
            loadThread.interrupt();
            loadThread = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (adapter != null) {
            adapter.clearCache();
        }
        EventLogger.removeListener(callback);
        // Drops queued handler messages, so pending results are not applied to the adapter after
        // teardown.
        handler.removeCallbacksAndMessages(null);
        UniMpBridge.removeListener(this);
    }

    @Override
    public void onRetry() {
        loadData(true);
    }

    /**
     * Listener registered with EventLogger while the list has rows. Only onSelected acts: it
     * stores value as the click count for type in the adapter. The other callbacks are forwarded
     * to NoOpCallbacks.
     */
    SelectCallback callback = new SelectCallback() {
        @Override
        public void onTextSelected(String value) {
            NoOpCallbacks.notifyText(this, value);
        }

        @Override
        public void onSelected(int type, String value) {
            if (adapter != null) {
                adapter.putClickCount(type, value);
            }
        }

        @Override
        public void onPairSelected(String minValue, String maxValue) {
            NoOpCallbacks.notifyTextPair(this, minValue, maxValue);
        }

        @Override
        public void onIndexSelected(int value) {
            NoOpCallbacks.notifyIndex(this, value);
        }
    };

    /**
     * Handles only state 3. It finds the row whose news_id equals data_id and posts message 3 so
     * that onMessage removes it. Nothing happens if no row matches.
     */
    public void onStateChanged(JSONObject json) {
        if (JsonBeanUtil.getInt(json, "state") != 3) {
            return;
        }

        if (adapter == null || adapter.items.isEmpty()) {
            return;
        }
        String id = JsonBeanUtil.getString(json, "data_id");
        for (int i = 0, len = adapter.items.size(); i < len; i++) {
            if (id.equals(((RealtimeInfoBean) adapter.items.get(i)).news_id)) {
                handler.sendMessage(handler.obtainMessage(3, i, 1));
                break;
            }
        }
    }
}

/*
 * Paged list of games for one tab, with an optional filter header and an ad banner above the list.
 * Scrolling to the end or pulling to refresh calls loadData, which works out the page to request
 * in tabInfo and starts a ClubEventListLoader. Its what-0 reply through the inherited handler
 * replaces or appends items, updates the footer with total_count and chooses the empty, error or
 * content state. loadTask guards against overlapping loads: it is set when a load starts and
 * cleared only by that reply. Filter choices are written into tabInfo.filter and trigger a reload
 * from page 1, and refreshItemState removes a row by posting what 3 to the same handler.
 */
package app.event.ui;

import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.basetype.FilterOptionAdapter;
import app.event.adapter.GameListAdapter;
import app.event.net.ClubEventListLoader;
import app.text.FormatUtils;
import app.ui2.DropDownPopup;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.event.bean.EventTabInfo;
import cn.pelranor.zsyl.qmdd.util.AdBannerController;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

import org.json.JSONObject;

public class EventTabFragment extends RetryBaseLayout {
    private final String tag = EventTabFragment.class.getSimpleName();

    MsgListView listView;
    View adView;
    public GameListAdapter adapter;
    int adHeight;
    AdBannerController adBanner;
    /**
     * True while a scroll-triggered next-page load runs, and reset by the what-0 reply.
     */
    private boolean loading = false;

    EventTabInfo tabInfo;
    LinearLayout headerView;
    FilterOptionAdapter filterView;
    DropDownPopup filterPopup;
    ClubEventListLoader loadTask;
    /**
     * Set when the resolved type id and club_id both parse above zero; only then does the filter
     * header exist.
     */
    boolean hasFilter = false;

    public final int columnCount = 3;

    public EventTabFragment(Activity activity, EventTabInfo tabInfo, AdTimer timer) {
        super(activity, R.layout.refresh_listview_gray_f7f7f9_1dp);

        // Uses game_type.sel_id when game_type is present, otherwise the tab id. For example, id
        // "5" with club_id "0" gives false, so no header is added.
        this.hasFilter = (tabInfo.game_type != null ? FormatUtils.parseInt(tabInfo.game_type.sel_id)
                : FormatUtils.parseInt(tabInfo.id)) > 0 && FormatUtils.parseInt(tabInfo.club_id) > 0;
        if (this.hasFilter) {
            addHeadView(R.layout.header_linearview);
        }
        keepContentVisible = true;
        this.tabInfo = tabInfo;
        initView(timer);
    }

    private void loadData(boolean isRefresh) {
        // Only one load runs at a time. A pull-to-refresh during a load just ends the refresh
        // indicator so it does not keep spinning.
        if (loadTask != null) {
            if (isRefresh) {
                this.listView.completeRefresh(true);
            }
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        this.dialog = DialogUtil.showWaitDialog(activity);
        // A refresh asks for page 1. Otherwise the page is the count of pages already held,
        // rounded up, plus one: with per_page 10, 20 items give (20+9)/10+1 = 3 and 25 items give
        // (25+9)/10+1 = 4.
        tabInfo.page = isRefresh ? 1 : ((adapter.items.size() + tabInfo.per_page - 1) / tabInfo.per_page + 1);
        loadTask = new ClubEventListLoader(tabInfo, handler, 0);
        loadTask.start();
    }

    public void initView(AdTimer timer) {
        if (this.hasFilter) {
            headerView = (LinearLayout) findView(R.id.header_linearview);
            headerView.setPadding(padding, 0, 0, 0);
            headerView.setVisibility(View.GONE);
            // Each filter label gets a quarter of the width left after side padding, capped at
            // padding*12. With screenWidth 1080 and padding 10 the quarter is 265, so the cap of
            // 120 wins.
            int min_text_width = (AppState.screenWidth - padding * 2) / 4;
            if (min_text_width >= padding * 12) {
                min_text_width = padding * 12;
            }
            filterView = new FilterOptionAdapter(headerView, activity, new ItemClickListener() {
                @Override
                public void onItemClick(int optionId, int sel_item) {
                    if (filterPopup != null) {
                        filterPopup.dismiss();
                    }
                    // sel_item indexes tabInfo.filter. When param_sel points at another option,
                    // this option's choices come from type_map keyed by that option's current
                    // sel_id, so this list depends on the other selection.
                    FilterOptionInfo option = tabInfo.filter.get(sel_item);
                    if (option.param_sel >= 0 && option.param_sel < tabInfo.filter.size()) {
                        option.type_array = option.type_map.get(tabInfo.filter.get(option.param_sel).sel_id);
                    }

                    TextView label = (TextView) filterView.textViewsById.get(optionId);
                    // No popup opens when the option has no choices.
                    if (option.type_array.size() > 0) {
                        filterPopup = new DropDownPopup(activity, option.type_array, option.sel_pos, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
                                String sel_id = option.type_array.get(position).id;
                                // Reselecting the current choice only closes the popup. A new
                                // choice updates the option and its label, then reloads from page
                                // 1 through onRetry.
                                if (!sel_id.equals(option.sel_id)) {
                                    option.sel_name = option.type_array.get(position).content;
                                    option.sel_id = sel_id;
                                    option.sel_pos = position;
                                    label.setText(option.sel_name);
                                    onRetry();
                                }
                                filterPopup.dismiss();
                                filterPopup = null;
                            }
                        }, label, padding * 14, padding / 5);
                    }
                }
            }, R.style.textsize_39px);
            filterView.setMinWidthAndGravity(min_text_width, Gravity.LEFT);
        }
        this.listView = (MsgListView) findView(R.id.refresh_listview);
        this.listView.setDividerHeight(padding * 6 / 10);
        this.listView.setBackgroundColor(activity.getResources().getColor(R.color.gray_f7f7f9));
        this.listView.setPadding(padding, 0, padding, 0);
        // A refresh reloads from page 1. When scrolling stops with the last row visible, the next
        // page is fetched while total_count exceeds the items held, unless a load is already
        // running.
        this.listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (loadTask != null) {
                    return;
                }
                if (view.getLastVisiblePosition() == view.getCount() - 1 && !loading) {
                    if (tabInfo.total_count > adapter.items.size()) {
                        loading = true;
                        loadData(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        adapter = new GameListAdapter(activity, 0);
        this.listView.setAdapter(adapter);

        LinearLayout topView = (LinearLayout) findView(R.id.list_header_view);
        View v = inflater.inflate(R.layout.ad_raius_viewpager, null);
        topView.addView(v);
        int adWidth = AppState.screenWidth - padding * 2;
        // The banner height keeps a 567:1077 ratio to its width; for example, width 1000 gives 526
        // after integer division.
        adHeight = adWidth * 567 / 1077;
        this.adView = findView(R.id.ad_viewpager);
        this.adView.setPadding(0, padding, 0, 0);
        this.adView.setVisibility(View.GONE);
        adBanner = new AdBannerController(this.activity, this.adView, 0,
                adWidth, adHeight, 5, 5, 0, 0, this.handler, 2);
        adBanner.setTimer(timer);

        setState(0);
        // Data already in tabInfo is shown at once without a network load. An empty tab stops here
        // and waits for reloadIfEmpty or a refresh.
        if (tabInfo.datas == null || tabInfo.datas.isEmpty()) {
            return;
        }
        adapter.setItems(tabInfo.datas);
        if (tabInfo.adver.isEmpty()) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            adBanner.setEventData(tabInfo.adver, tabInfo.project_id);
        }
        setState(0);
        if (adBanner != null) {
            adBanner.startTimer();
        }
    }

    public void reloadIfEmpty() {
        // Reloads only when the list is empty and nothing is loading, and starts the banner either
        // way if it is ready.
        if (adapter.items.isEmpty() && loadTask == null) {
            onRetry();
        }
        if (adBanner != null) {
            adBanner.startIfReady();
        }
    }

    @Override
    public void onMessage(Message msg) {
        AppState.logEvent(tag, msg.what + "   msg=" + tag);
        switch (msg.what) {
            case 0: {
                if (dialog != null) {
                    dialog.dismiss();
                }
                loading = false;
                // arg1 0 marks a successful load. arg2 1 marks a first page: it fills the filter
                // header once, replaces the items, refreshes the banner and scrolls to the top.
                // Any other page is appended.
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 1) {
                        if (filterView != null && filterView.items.isEmpty() && tabInfo.filter.size() > 0) {
                            filterView.replaceItems(tabInfo.filter, false);
                            headerView.setVisibility(View.VISIBLE);
                        }
                        adapter.setItems(tabInfo.datas);
                        if (tabInfo.adver.isEmpty()) {
                            adView.setVisibility(View.GONE);
                        } else {
                            adView.setVisibility(View.VISIBLE);
                        }
                        adBanner.setEventData(tabInfo.adver, tabInfo.project_id);
                        listView.setSelection(0);
                    } else {
                        adapter.addItems(tabInfo.datas);
                    }
                }
                this.listView.completeRefreshWithTotal(true, tabInfo.total_count);
                // If the list is still empty after the reply, the error state shows msg.obj's
                // text, except for arg1 -100, which clears the adapter and shows state 1.
                if (adapter.items.isEmpty()) {
                    if (msg.arg1 != -100) {
                        setStateWithText(2, msg.obj.toString());
                    } else {
                        adapter.clear();
                        setState(1);
                    }
                } else {
                    setState(0);
                }
                if (!adapter.items.isEmpty() && adBanner != null) {
                    adBanner.startTimer();
                }
                // Cleared last, so the next load can start only after this reply has been applied.
                loadTask = null;
                break;
            }
            case 1: {
                // what 1 empties the list and returns to the content state.
                adapter.clear();
                if (dialog != null) {
                    dialog.dismiss();
                }
                setState(0);
                break;
            }
            case 3: {
                // One entry is removed: the total drops by one, the footer is updated, and the row
                // at msg.arg1 is removed.
                tabInfo.total_count--;
                this.listView.updateFooter(tabInfo.total_count, false);
                adapter.removeItem(msg.arg1);
                break;
            }
        }
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        // The adapter cache and the banner are released after the base class closes its dialog;
        // the banner is destroyed, not just stopped.
        if (adapter != null) {
            adapter.clearCache();
        }
        if (adBanner != null) {
            adBanner.destroy();
        }
    }

    @Override
    public void onRetry() {
        loadData(true);
    }

    public void refreshItemState(JSONObject jsonObject) {
        // Only state 3 is handled. The first row whose id equals data_id is removed by posting
        // what 3 with its index in arg1, so the removal runs through onMessage.
        int state = JsonBeanUtil.getInt(jsonObject, "state");
        switch (state) {
            case 3: {
                String dataId = JsonBeanUtil.getString(jsonObject, "data_id");
                int size = adapter.items.size();
                for (int i = 0; i < size; i++) {
                    EventTabInfo.GameBean game = (EventTabInfo.GameBean) adapter.items.get(i);
                    if (dataId.equals(game.id)) {
                        this.handler.sendMessage(handler.obtainMessage(3, i, 1));
                        break;
                    }
                }
                break;
            }
            default:
                break;

        }
    }
}

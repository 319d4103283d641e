/*
 * Shows one tab of an event list: a header bar of filter options and a pull-to-refresh list that
 * loads more pages when scrolled to the end. Each load runs on a ClubEventListLoader thread over
 * the shared eventTabInfo (page, datas, total_count, filter) and reports back through the handler
 * as message 0. onMessage then fills or extends the adapter, sets the empty, error or content
 * state, and clears loadThread. Since a non-null loadThread blocks new loads, at most one loader
 * started here runs at a time. Choosing a filter value updates that option, may reset a dependent
 * option, and reloads from page 1.
 */
package cn.pelranor.zsyl.qmdd.event;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.FilterOptionAdapter;
import app.event.adapter.GameListAdapter;
import app.event.net.ClubEventListLoader;
import app.ui2.DropDownPopup;
import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.FilterInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.event.bean.EventTabInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;

public class EventListView extends RetryBaseLayout {
    EventTabInfo eventTabInfo;
    /**
     * Static, so it is shared by every instance. onRetry sets it back to false before each full
     * reload.
     */
    public static boolean skipCache = false;
    MsgListView listView;
    GameListAdapter eventAdapter;
    /**
     * Non-null while a load is running. Both onRetry and the scroll pager check it, and only
     * message 0 clears it.
     */
    public Thread loadThread;
    Context context;
    final int filterTabCount = 3;
    LinearLayout headerLayout;
    FilterOptionAdapter filterBar;
    DropDownPopup filterPopup;

    public EventListView(Activity activity, EventTabInfo info) {
        super(activity, R.layout.refresh_listview_gray_f7f7f9_1dp);
        addHeadView(R.layout.header_linearview);
        context = activity;
        eventTabInfo = info;
        initViews();
    }

    private void initViews() {
        headerLayout = (LinearLayout) findView(R.id.header_linearview);
        headerLayout.setPadding(padding, 0, 0, 0);
        headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.gray_f5f6f7));

        // Each filter tab takes a quarter of the padded width, capped at 12 paddings. With width
        // 1080 and padding 20, (1080 - 40) / 4 = 260, which is over 240, so 240 is used. With
        // padding 30, the result is 255, under the cap of 360, so it stays.
        int minWidth = (AppState.screenWidth - padding * 2) / 4;
        if (minWidth >= padding * 12) {
            minWidth = padding * 12;  // cap each tab at 12 times the padding
        }
        filterBar = new FilterOptionAdapter(headerLayout, activity, new ItemClickListener() {
            @Override
            public void onItemClick(int optionId, int filterIndex) {
                if (filterPopup != null) {
                    filterPopup.dismiss();
                }
                // filterIndex indexes eventTabInfo.filter, and optionId keys the bar's text views.
                FilterOptionInfo option = eventTabInfo.filter.get(filterIndex);
                // An option's choices depend on another selection. For "type_id", the key is the
                // game type's sel_id. Otherwise, param_sel, when it is a valid index, names the
                // option whose sel_id keys type_map.
                if (option.param_key.equals("type_id")) {
                    // This cast needs eventTabInfo to be a FilterInfo at runtime.
                    FilterInfo info = (FilterInfo) eventTabInfo;
                    option.type_array = option.type_map.get(info.game_type.sel_id);
                } else if (option.param_sel >= 0 && option.param_sel < eventTabInfo.filter.size()) {
                    FilterOptionInfo option2 = eventTabInfo.filter.get(option.param_sel);
                    option.type_array = option.type_map.get(option2.sel_id);
                }
                TextView textView = (TextView) filterBar.textViewsById.get(optionId);
                // The popup opens only when the option has at least one choice, so a tap on an
                // empty option only closes any open popup.
                if (option.type_array != null && option.type_array.size() > 0) {
                    filterPopup = new DropDownPopup(activity, option.type_array, option.sel_pos, new SelectCallback() {
                        @Override
                        public void onIndexSelected(int sel_pos) {
                            String id = option.type_array.get(sel_pos).id;
                            // Picking the value that is already selected just closes the popup,
                            // with no reload.
                            if (id.equals(option.sel_id)) {
                                filterPopup.dismiss();
                                filterPopup = null;
                                return;
                            }
                            option.sel_name = option.type_array.get(sel_pos).content;
                            option.sel_id = id;
                            option.sel_pos = sel_pos;
                            textView.setText(option.sel_name);
                            // Changing the third option decides the fourth. The fourth is shown
                            // (hide = 0) only if its type_map has a non-empty list for the new id,
                            // and its old selection is cleared so no stale sub-type is sent.
                            if (filterIndex == 2) {  // type1, type2
                                FilterOptionInfo type2Option = eventTabInfo.filter.get(3);
                                type2Option.hide = type2Option.type_map.containsKey(id) && !type2Option.type_map.get(id).isEmpty() ? 0 : 1;
                                // reset type2 info
                                type2Option.sel_name = "";
                                type2Option.sel_id = "";
                                type2Option.sel_pos = 0;
                                filterBar.replaceItems(eventTabInfo.filter, false);
                            }
                            // Reloads from page 1. If a load is already running, onRetry ignores
                            // the call, but the new selection is kept.
                            onRetry();  // reload data
                            filterPopup.dismiss();
                            filterPopup = null;
                        }
                    }, textView, AppState.screenWidth, padding / 5, R.layout.type_popview_item2);
                }
            }
        }, R.style.textsize_39px);
        filterBar.setMinWidthAndGravity(minWidth, Gravity.LEFT);
        // The fourth filter starts hidden until a value in the third option enables it.
        if (eventTabInfo.filter.size() > 3) {
            eventTabInfo.filter.get(3).hide = 1;   //隐藏第四个筛选项
        }
        filterBar.replaceItems(eventTabInfo.filter, false);

        listView = (MsgListView) findView(R.id.refresh_listview);
        listView.setDividerHeight(padding);
        listView.setBackgroundColor(activity.getResources().getColor(R.color.gray_f7f7f9));
        listView.setPadding(padding, 0, padding, 0);
        eventAdapter = new GameListAdapter(activity, eventTabInfo.from_gfid);
        listView.setAdapter(eventAdapter);
        eventAdapter.setItems(eventTabInfo.datas);

        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                EventListView.this.onRetry();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when the last row is visible and more items exist than one
                // page and the loaded list.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (eventTabInfo.total_count <= eventTabInfo.per_page) {
                        return;
                    }
                    if (eventTabInfo.total_count <= eventAdapter.items.size()) {
                        return;
                    }
                    if (loadThread == null) {
                        // load the next page
                        eventTabInfo.page = (eventAdapter.items.size() + eventTabInfo.per_page - 1) / eventTabInfo.per_page + 1;
                        loadThread = new ClubEventListLoader(eventTabInfo, handler, 0);
                        loadThread.start();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        setState(0);
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Filters can arrive with the first response, so the bar is filled and the header
                // shown when the bar is still empty.
                if (filterBar.items.isEmpty() && eventTabInfo.filter.size() > 0) {
                    if (eventTabInfo.filter.size() > 3) {
                        eventTabInfo.filter.get(3).hide = 1;   //隐藏第四个筛选项
                    }
                    filterBar.replaceItems(eventTabInfo.filter, false);
                    headerLayout.setVisibility(View.VISIBLE);
                }
                // The list changes only when arg1 is 0 and arg2 is 1. Page 1 replaces the items,
                // and later pages are appended.
                if (msg.arg1 == 0 && msg.arg2 == 1) {
                    if (eventTabInfo.page == 1) {  //第一页
                        eventAdapter.setItems(eventTabInfo.datas);
                    } else {
                        eventAdapter.addItems(eventTabInfo.datas);
                    }
                }
                listView.completeRefreshWithTotal(true, eventTabInfo.total_count);
                // An empty list shows state 1 when arg1 is -100. Otherwise it shows state 2 with
                // the message text, or the no_data string when there is none.
                if (eventAdapter.items.isEmpty()) {
                    if (msg.arg1 == -100) {
                        setState(1);
                    } else {
                        setStateWithText(2, msg.obj == null ? activity.getString(R.string.no_data) : msg.obj.toString());
                    }
                } else {
                    setState(0);
                }
                // Clearing this lets the next refresh or page load start.
                loadThread = null;
                break;
            case 3:
                // This decrements the total by one, updates the footer and removes the item at
                // arg1.
                eventTabInfo.total_count--;
                listView.updateFooter(eventTabInfo.total_count, false);
                eventAdapter.removeItem(msg.arg1);
                break;
            default:
                break;
        }
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        // Also closes an open filter popup, so it does not outlive the view.
        if (filterPopup != null) {
            filterPopup.dismiss();
            filterPopup = null;
        }
    }

    @Override
    public void onRetry() {
        // Ignored while another load is running.
        if (loadThread != null) {
            return;
        }
        EventListView.skipCache = false;
        eventTabInfo.page = 1;
        loadThread = new ClubEventListLoader(eventTabInfo, handler, 0);
        loadThread.start();
    }

    public void resetFilters() {
        // Clears the third and fourth filter selections and hides the fourth, then reloads. It
        // needs at least four filters.
        FilterOptionInfo option = eventTabInfo.filter.get(2);
        option.sel_name = "";
        option.sel_id = "";
        option.sel_pos = 0;
        option = eventTabInfo.filter.get(3);
        option.hide = 1;
        option.sel_name = "";
        option.sel_id = "";
        option.sel_pos = 0;
        filterBar.replaceItems(eventTabInfo.filter, false);
        onRetry();
    }
}

/*
 * Shows a club's ranking list with filter tabs, a total and own-rank button, and pull-to-refresh
 * with paging. Pages load on a ClubRankLoader thread that replies through the handler as message
 * 0. load_thread stays non-null while a load runs, and refresh, paging and retry all check it
 * first. Vote, praise and follow results from the row listeners arrive as messages 1, 2 and 3 and
 * update the matching row in place. A vote that creates an order opens the payment screen and
 * keeps its bundle in pay_params until onPayResult receives the outcome.
 */
package app.club.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.basetype.FilterOptionAdapter;
import app.club.ClubRankLoader;
import app.club.detail2.ClubRankAdapter;
import app.ui2.DropDownPopup;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailRankBean;
import cn.pelranor.zsyl.qmdd.club.bean.ClubDetailShow;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.rank.MyRankActivity;
import cn.pelranor.zsyl.qmdd.rank.bean.RankVotePraiseBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import java.util.ArrayList;

public class ClubRankView extends BaseLayoutHelper {

    /**
     * Shared with the loader thread: it carries the filter selections and page number out, and
     * brings back total, per_page, mine_rank, the filters and the row list in obj.
     */
    ClubDetailShow club_detail;
    ClubRankAdapter rank_adapter;
    MsgListView refresh_lv;

    Button rank_total_bt;
    LinearLayout header_layout;
    FilterOptionAdapter filter_tabs;
    DropDownPopup filter_select;

    /**
     * Vote or praise popup that RankItemClickListener opens; kept here so dismissDialog can close
     * it.
     */
    PopupWindow sort_select;
    /**
     * Copy of the vote reply bundle for an order being paid; onPayResult matches the payment
     * result against its order_num, pos and id.
     */
    Bundle pay_params;
    /**
     * Non-null while a load runs; only onMessage case 0 clears it.
     */
    public Thread load_thread;
    /**
     * When true, finishLoadIfEmpty refreshes even though rows exist; refreshData clears it.
     */
    public boolean need_refresh = false;
    Context context;

    public ClubRankView(Activity activity, ClubDetailShow club_detail) {
        super(activity, R.layout.club_detail_rank);
        addHeadView(R.layout.header_linearview);
        context = activity;
        this.club_detail = club_detail;
        setContentPadding(padding * 4);
        initViews();
    }

    private void initViews() {
        header_layout = (LinearLayout) findView(R.id.header_linearview);
        header_layout.setPadding(padding, 0, 0, 0);
        // A tab click opens a dropdown of that filter's choices; picking a different choice stores
        // it on the option, renames the tab and reloads from page 1.
        filter_tabs = new FilterOptionAdapter(header_layout, activity, new ItemClickListener() {
            @Override
            public void onItemClick(int id, int position) {
                // Any open dropdown is closed first, so only one shows at a time.
                if (filter_select != null) filter_select.dismiss();
                FilterOptionInfo option = club_detail.filter.get(position);
                TextView tab_view = (TextView) filter_tabs.textViewsById.get(id);
                // An option with no choices opens nothing.
                if(option == null || option.type_array.size() <= 0) return;
                filter_select = new DropDownPopup(activity, option.type_array, option.sel_pos, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String send_id = option.type_array.get(position).id;
                        // Picking the choice already selected just closes the popup without
                        // reloading.
                        if(!send_id.equals(option.sel_id)) {
                            option.sel_name = option.type_array.get(position).content;
                            option.sel_id = send_id;
                            option.sel_pos = position;
                            tab_view.setText(option.sel_name);
                            refreshData();
                        }
                        filter_select.dismiss();
                        filter_select = null;
                    }
                }, tab_view, padding * 14, padding / 5);
            }
        }, R.style.textsize_39px);
        // Example: screenWidth 1080 and padding 30 give (1080 - 60) / 4 = 255, a divider of 127,
        // and a minimum tab width capped at padding * 5 = 150.
        int width = (AppState.screenWidth - padding * 2) / 4;
        filter_tabs.setDivider(width / 2, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
        if(width > padding * 5) width = padding * 5;
        filter_tabs.setMinWidthAndGravity(width, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        rank_total_bt = (Button) findView(R.id.bt_rank_total);
        // Stays hidden until a load returns a positive total.
        rank_total_bt.setVisibility(View.GONE);
        refresh_lv = (MsgListView) findView(R.id.refresh_listview);
        rank_adapter = new ClubRankAdapter(activity, new RankItemClickListener(this));
        refresh_lv.setAdapter(rank_adapter);
        refresh_lv.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }

            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when the last row is visible, the total exceeds one page,
                // rows remain unloaded and no load is running.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (club_detail.total > club_detail.per_page && club_detail.total > rank_adapter.items.size() && load_thread == null) {
                        // Next page is the number of pages already held plus one, rounding up: 20
                        // rows with per_page 20 give (20 + 19) / 20 + 1 = 2, and 40 rows give 3.
                        club_detail.page = (rank_adapter.items.size() + club_detail.per_page - 1) / club_detail.per_page + 1;
                        load_thread = new ClubRankLoader(club_detail, handler, 0);
                        load_thread.start();
                    }
                }
            }
        });
        retryButton.setOnClickListener(this::onClick);
        rank_total_bt.setOnClickListener(this::onClick);
        // Starts in state 2 with empty text until the first load answers.
        setStateWithText(2, "");
    }

    /**
     * Restarts from page 1, so onMessage replaces the list rather than appending. A call made
     * while another load runs is dropped.
     */
    private void refreshData() {
        if(load_thread != null) return;
        need_refresh = false;
        club_detail.page = 1;
        load_thread = new ClubRankLoader(club_detail, handler, 0);
        load_thread.start();
    }

    /**
     * Asks the list for a refresh only when it has no rows or need_refresh is set, so revisiting a
     * loaded page keeps its data.
     */
    public void finishLoadIfEmpty() {
        if(rank_adapter.items.size() == 0 || need_refresh) {
            refresh_lv.startRefresh();
        }
    }

    /**
     * Adds the paid votes only if the result's order number matches the stored one and the row at
     * the stored position still has the same id, since the list may have been reloaded while the
     * payment screen was open.
     */
    public void onPayResult(Bundle result) {
        if(pay_params == null || result == null) return;
        if(result.getString("order_num").equals(pay_params.getString("order_num"))) {
            int pos = pay_params.getInt("pos");
            String id = pay_params.getString("id");
            int votes_num = pay_params.getInt("votes_num");
            if(pos < rank_adapter.items.size()) {
                ClubDetailRankBean bean = rank_adapter.items.get(pos);
                if(id.equals(bean.id)) {
                    bean.votes += votes_num;
                    rank_adapter.refreshItem(pos);
                }
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if(dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

                // Filter tabs are filled only once, from the first reply that carries filters.
                if(filter_tabs.items.size() == 0 && club_detail.filter.size() > 0) {
                    filter_tabs.replaceItems(club_detail.filter, false);
                }
                if(club_detail.project_array.size() == 0) {
                    header_layout.setVisibility(View.GONE);
                }
                // Only a reply with arg1 0 and arg2 1 changes the rows; page 1 replaces them and
                // later pages append.
                if(msg.arg1 == 0 && msg.arg2 == 1) {
                    if(club_detail.page == 1) {
                        rank_adapter.setItems((ArrayList) club_detail.obj);
                    } else {
                        rank_adapter.addItems((ArrayList) club_detail.obj);
                    }
                }

                if(club_detail.total > 0) {
                    int color = Color.argb(255, 255, 93, 0);
                    SpannableString text;
                    // Without an own rank, the whole number is coloured: from index 2 up to two
                    // characters before the end of the formatted total_rank text.
                    if(club_detail.mine_rank <= 0) {
                        text = new SpannableString(activity.getString(R.string.total_rank, club_detail.total));
                        text.setSpan(new ForegroundColorSpan(color), 2, text.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        text = new SpannableString(activity.getString(R.string.total_rank_and_mine, club_detail.mine_rank, club_detail.total));
                        // Two spans, one over the own-rank digits and one over the total. Example:
                        // mine_rank 15 gives len 2, so indices 2 to 4 and then 9 to length - 2 are
                        // coloured. The offsets assume the resource text has fixed-length parts
                        // around the numbers.
                        int len = String.valueOf(club_detail.mine_rank).length();
                        text.setSpan(new ForegroundColorSpan(color), 2, len + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        text.setSpan(new ForegroundColorSpan(color), len + 7, text.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    rank_total_bt.setText(text);
                    rank_total_bt.setVisibility(View.VISIBLE);
                } else {
                    rank_total_bt.setVisibility(View.GONE);
                }
                refresh_lv.completeRefreshWithTotal(true, club_detail.total);
                if(rank_adapter.items.size() == 0) {
                    // With no rows, arg1 -100 selects state 1, the only state in which the retry
                    // button reloads. Any other reply shows state 2 with the reply text, or
                    // no_data when obj is null.
                    if (msg.arg1 == -100) {
                        setState(1);
                    } else {
                        setStateWithText(2, msg.obj == null ? activity.getString(R.string.no_data) : msg.obj.toString());
                    }
                } else{
                    setState(0);
                }
                // Cleared last, after the list is updated, so paging and refresh are allowed
                // again.
                load_thread = null;
                break;
            case 1:
                if(dialog != null) {
                    dialog.dismiss();
                }
                if(msg.arg1 == 0 && msg.arg2 == 1) {
                    Bundle bundle = msg.getData();
                    int pos = bundle.getInt("pos");
                    String id = bundle.getString("id");
                    int votes_num = bundle.getInt("votes_num");
                    int pay_type = bundle.getInt("type");
                    String order_num = bundle.getString("order_num");
                    // 生成了订单时转到支付页面，支付结果由 onPayResult 处理
                    if(pay_type == 770 && order_num.length() > 0) {
                        pay_params = new Bundle();
                        pay_params.putAll(bundle);
                        Intent intent = new Intent();
                        intent.putExtra("order_num", order_num);
                        intent.putExtra("price", activity.getString(R.string.rmb_symbol, bundle.getString("order_price")));
                        intent.putExtra("bean", 0);
                        intent.putExtra("order_type", bundle.getInt("order_type"));
                        intent.putExtra("from", 0);
                        intent.setClass(activity, PayActivity.class);
                        activity.startActivityForResult(intent, 1042);
                        return;
                    }
                    // Both position and id are checked because the list may have changed since the
                    // vote was sent.
                    if(pos < rank_adapter.items.size()) {
                        ClubDetailRankBean bean = rank_adapter.items.get(pos);
                        if(id.equals(bean.id)) {
                            bean.votes += votes_num;
                            rank_adapter.refreshItem(pos);
                        }
                    }
                }
                if(msg.obj != null) {
                    DateTimeUtils.showToastText(activity, (String) msg.obj);
                }
                break;
            case 2:
                if(dialog != null) {
                    dialog.dismiss();
                }
                if(msg.arg1 == 0 && msg.arg2 == 1) {
                    Bundle bundle = msg.getData();
                    int pos = bundle.getInt("pos");
                    String id = bundle.getString("id");
                    int praise_num = bundle.getInt("praise_num");
                    if(pos < rank_adapter.items.size()) {
                        ClubDetailRankBean bean = rank_adapter.items.get(pos);
                        if(id.equals(bean.id)) {
                            bean.zan_num += praise_num;
                            // The first praise type's remaining count drops by the amount given.
                            // Example: max_num 5 and praise_num 2 leave 3, and vote_num is zeroed
                            // only when exactly 0 remains.
                            RankVotePraiseBean praise_type = club_detail.praise_type.get(0);
                            praise_type.max_num -= praise_num;
                            if(praise_type.max_num == 0) praise_type.vote_num = 0;
                            rank_adapter.refreshItem(pos);
                        }
                    }
                }
                if(msg.obj != null) {
                    DateTimeUtils.showToastText(activity, (String) msg.obj);
                }
                break;
            case 3:
                if(dialog != null) {
                    dialog.dismiss();
                }
                if(msg.arg1 == 0 && msg.arg2 == 1) {
                    Bundle bundle = msg.getData();
                    int pos = bundle.getInt("pos");
                    String id = bundle.getString("id");
                    int control = bundle.getInt("control");
                    if(pos < rank_adapter.items.size()) {
                        ClubDetailRankBean bean = rank_adapter.items.get(pos);
                        // Follow replies are matched on share_id rather than id. control 1 removes
                        // a follow and clears is_follow; any other value adds one and sets it.
                        if(id.equals(bean.share_id)) {
                            bean.follows += control == 1 ? -1 : 1;
                            bean.is_follow = control == 1 ? 0 : 1;
                            rank_adapter.refreshItem(pos);
                        }
                    }
                }
                if(msg.obj != null) {
                    DateTimeUtils.showToastText(activity, (String) msg.obj);
                }
                break;
        }
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        if(filter_select != null) {
            filter_select.dismiss();
            filter_select = null;
        }
        if(sort_select != null) {
            sort_select.dismiss();
            sort_select = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The total button opens the own-rank screen only when the user has a rank; retry reloads
        // only in state 1.
        switch (v.getId()) {
            case R.id.bt_rank_total:
                if(club_detail.mine_rank > 0) {
                    Intent intent = new Intent(activity, MyRankActivity.class);
                    intent.putExtra("gfid", AppState.userId);
                    startIntent(intent);
                }
                break;
            case R.id.retry:
                if(state == 1) {
                    refreshData();
                }
                break;
        }
    }

    /**
     * Position 0 does not reload; any higher position does.
     */
    public void onPageVisible(int pos) {
        if(pos > 0) {
            refreshData();
        }
    }
}

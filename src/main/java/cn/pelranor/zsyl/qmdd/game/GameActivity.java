/*
 * Game list screen. It loads pages of games on a background GameListLoader, which fills the shared
 * gameInfo and reports back through handler messages handled in handleCustomMessage.
 * Pull-to-refresh, retry, a new intent and any filter change reload page 1, and reaching the last
 * row loads the next page while total_count exceeds the loaded item count. The list header holds
 * an ad banner and a filter row; a second copy of the filter row is pinned below the title bar and
 * shown once the in-list header scrolls above it, and a choice in either row is mirrored in the
 * other. A non-null loadThread means a load is in flight and blocks new loads until message 0
 * clears it.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.game.adapter.GameAdapter;
import cn.pelranor.zsyl.qmdd.game.bean.GameInfo;
import cn.pelranor.zsyl.qmdd.util.AdBannerController;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.game3.GameListLoader;

import app.ui2.ItemClickListener;
import app.ui2.DropDownPopup;

import app.basetype.FilterAdapter;

import app.text.FormatUtils;

/**
 * 游戏列表
 */
public class GameActivity extends NetworkTipsBaseActivity {
    /**
     * Stored as AppState.currentPageTag on resume and used as the tag for logged events.
     */
    private final String TAG = GameActivity.class.getSimpleName();
    GameInfo gameInfo = new GameInfo();
    MsgListView listView;
    GameAdapter adapter;
    GameListLoader loadThread;
    /**
     * Set when reaching the list end starts a next-page load and cleared on message 0, so repeated
     * scroll-state callbacks start only one load.
     */
    private boolean loadingMore = false;
    /**
     * fromApply comes from the "from_apply" extra and is passed on to child screens with fromTitle
     * appended.
     */
    String fromApply = "", fromTitle;
    LinearLayout headerLayout, floatingHeader;
    AdBannerController bannerHelper;
    FilterAdapter bottomFilter, topFilter;
    DropDownPopup filterPopup;
    View adView;
    /**
     * Banner height including padding, added to initialState when ads are present.
     */
    int adHeight;
    /**
     * Tracks the floating header's visibility so setVisibility is called only when the state
     * flips.
     */
    boolean floatingShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_pic3);
        timeoutPadded = true;
        setContentLayout(R.layout.refresh_listview_gray_f7f7f9_1dp);
        fromTitle = getString(R.string.game_list_title);
        fromApply = FormatUtils.nullToEmpty(getIntent().getStringExtra("from_apply"));
        initViews();
        // onRetry starts the first page-1 load.
        onRetry();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        fromApply = FormatUtils.nullToEmpty(intent.getStringExtra("from_apply"));
        // The list is emptied and any running loader is interrupted and dropped, so loadData is
        // not blocked by the old one.
        adapter.clearData();
        if (loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }
        loadData(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentPageTag = TAG;
        // The banner is started only when the list has items, the same rule applied after each
        // load.
        if (adapter.items.size() > 0 && bannerHelper != null) {
            bannerHelper.startIfReady();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerHelper != null) {
            bannerHelper.stopTimer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
        if (bottomFilter != null) {
            bottomFilter.clear();
        }
        if (topFilter != null) {
            topFilter.clear();
        }
        if (bannerHelper != null) {
            bannerHelper.destroy();
        }
    }

    private void loadData(boolean isRefresh) {
        // A load is already in flight; a refresh request only ends the refresh animation and no
        // second loader starts.
        if (loadThread != null) {
            if (isRefresh) {
                listView.completeRefresh(true);
            }
            return;
        }
        // Any earlier wait dialog is dismissed first, so only one is shown at a time.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // The next page is one past the pages already loaded, counting a partial page as full.
        // Example: per_page 20 and 45 items give (45 + 19) / 20 = 3, so page 4 is requested; 40
        // items give 59 / 20 = 2 and page 3.
        gameInfo.page = isRefresh ? 1 : (adapter.items.size() + gameInfo.per_page - 1) / gameInfo.per_page + 1;
        // The loader fills gameInfo and replies through handler with message code 0.
        loadThread = new GameListLoader(gameInfo, handler, 0);
        loadThread.start();
    }

    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(TAG, msg.what + "   msg=" + TAG);
        switch (msg.what) {
            // Load finished: the dialog, the loadingMore flag and the refresh animation are all
            // reset before the result is applied.
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                }
                loadingMore = false;
                listView.completeRefresh(true);
                // arg1 0 means success; any other value clears the list and shows state 1.
                if (msg.arg1 == 0) {
                    // arg2 1 replaces the list and resets header, ads and scroll position; other
                    // values append the page.
                    if (msg.arg2 == 1) {
                        // Both filter rows are filled only once, from the first response that
                        // carries filters.
                        if (bottomFilter.items.size() == 0 && gameInfo.filter.size() > 0) {
                            bottomFilter.replaceItems(gameInfo.filter, false);
                            topFilter.replaceItems(gameInfo.filter, false);
                        }
                        adapter.setData(gameInfo.datas);
                        if (gameInfo.adver.size() == 0) {
                            adView.setVisibility(View.GONE);
                        } else {
                            adView.setVisibility(View.VISIBLE);
                        }
                        bannerHelper.setEventData(gameInfo.adver, gameInfo.project_id);
                        // initialState is set to the filter header height plus the banner height
                        // when ads exist, otherwise the header height alone.
                        initialState = headerLayout.getHeight() + (gameInfo.adver.size() == 0 ? 0 : adHeight);
                        listView.setSelection(0);
                    } else {
                        adapter.addData(gameInfo.datas);
                    }
                    // An empty list after a successful load shows state 2 with the no-data text.
                    if (adapter.items.size() == 0) {
                        showStateWithTextRes(2, R.string.no_datas);
                    } else {
                        showState(0);
                    }
                } else {
                    adapter.clearData();
                    showState(1);
                }
                if (adapter.items.size() > 0 && bannerHelper != null) {
                    bannerHelper.startIfReady();
                }
                // Clearing loadThread lets the next load start.
                loadThread = null;
                break;
            // Message 2 only asks the adapter to refresh via refreshEnterEnd.
            case 2:
                adapter.refreshEnterEnd();
                break;
            // Message 1 empties the list and shows the normal state without touching loadThread.
            case 1:
                adapter.clearData();
                if (dialog != null) {
                    dialog.dismiss();
                }
                showState(0);
                break;
        }
    }

    @Override
    public void onRetry() {
        loadData(true);
    }

    @Override
    public void LoginClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.more:
                Intent intent = new Intent();
                intent.setClass(this, MyGameApplyActivity.class);
                // The child screen receives the current chain in from_apply plus this screen's
                // title in from.
                intent.putExtra("from_apply", fromApply + fromTitle);
                intent.putExtra("from", fromTitle);
                // Request 1044 is handled in onActivityResult.
                startActivityForResult(intent, 1044);
                break;
            case R.id.more2:
                intent = new Intent();
                intent.putExtra("from_apply", fromApply + fromTitle);
                intent.putExtra("from", fromTitle);
                intent.setClass(this, GameNoticeActivity.class);
                startActivity(intent);
                break;
            case R.id.more3:
                startActivity(new Intent(this, GameListSearchActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1044:
                // When the child returns a "to" that differs from this screen's title, the result
                // is forwarded to the caller and this screen closes; data with no "to" extra must
                // not be returned here.
                if (null != data && !data.getStringExtra("to").equals(fromTitle)) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    public void initViews() {
        // Re-reads from_apply, the same value onCreate set just before.
        fromApply = FormatUtils.nullToEmpty(getIntent().getStringExtra("from_apply"));
        ((TextView) findViewById(androidx.media.R.id.title)).setText(R.string.game_list_title);
        listView = (MsgListView) findViewById(R.id.refresh_listview);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            public void onRefresh() {
                loadData(true);
            }

            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Screen y positions of the in-list filter header and the pinned copy decide which
                // one is visible.
                int autoY = DateTimeUtils.getViewY(headerLayout);
                int floatingY = DateTimeUtils.getViewY(floatingHeader);
                // Once the in-list header moves above the pinned one, the pinned copy is shown; it
                // hides again when the header scrolls back down.
                if (autoY < floatingY && !floatingShown) {
                    floatingShown = true;
                    floatingHeader.setVisibility(View.VISIBLE);
                } else if (autoY >= floatingY && floatingShown) {
                    floatingShown = false;
                    floatingHeader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only when idle, on the last row, not already loading more,
                // and with fewer items loaded than total_count.
                if (loadThread == null && view.getLastVisiblePosition() == view.getCount() - 1 && !loadingMore && gameInfo.total_count > adapter.items.size()) {
                    loadingMore = true;
                    loadData(false);
                }
            }
        });
        adapter = new GameAdapter(this);
        listView.setAdapter(adapter);


        // The pinned filter row is added to the base layout right below the title bar and starts
        // hidden.
        floatingHeader = (LinearLayout) inflater.inflate(R.layout.header_linearview, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.head_layout);
        baseLayout.addView(floatingHeader, params);
        floatingHeader.setVisibility(View.GONE);
        floatingHeader.setBackgroundColor(getResources().getColor(R.color.gray_f7f7f9));
        topFilter = new FilterAdapter(floatingHeader, this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int filterIndex) {
                showFilterPopup(topFilter, filterIndex, position);
            }
        });

        LinearLayout listHeaderView = findViewById(R.id.list_header_view);
        listHeaderView.addView(inflater.inflate(R.layout.ad_raius_viewpager, null));
        listHeaderView.addView(inflater.inflate(R.layout.header_linearview, null));
        // The banner spans the screen width minus spacing on both sides, with a fixed 1020:573
        // aspect. Example: width 1080 and spacing 20 give adWidth 1040, an inner height of 1040 *
        // 573 / 1020 = 584, and adHeight 624.
        int adWidth = AppState.screenWidth - spacing * 2;
        int adInnerHeight = adWidth * 573 / 1020;
        adHeight = adInnerHeight + spacing * 2;
        adView = findViewById(R.id.ad_viewpager);
        adView.setPadding(spacing, spacing, spacing, spacing);
        // The banner stays hidden until a page-1 response with ads arrives.
        adView.setVisibility(View.GONE);
        bannerHelper = new AdBannerController(this, adView, 0, adWidth, adInnerHeight, 5, 5, 0, 0, handler, 2);
        //筛选
        headerLayout = (LinearLayout) findViewById(R.id.header_linearview);
        headerLayout.setBackgroundColor(getResources().getColor(R.color.gray_f7f7f9));
        bottomFilter = new FilterAdapter(headerLayout, this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int filterIndex) {
                showFilterPopup(bottomFilter, filterIndex, position);
            }
        });

        // The normal state is shown until the first load reports back.
        showState(0);
    }

    private void showFilterPopup(final FilterAdapter filterAdapter, final int filterIndex, final int viewIndex) {
        if (filterPopup != null) {
            filterPopup.dismiss();
        }
        // Option list for the tapped filter; filterIndex must be a valid index into
        // gameInfo.filter.
        final FilterOptionInfo info = gameInfo.filter.get(filterIndex);
        // A filter with a valid param_sel depends on another filter: its options are taken from
        // type_map keyed by that filter's selected id.
        if (info.param_sel >= 0 && info.param_sel < gameInfo.filter.size()) {
            info.type_array = info.type_map.get(gameInfo.filter.get(info.param_sel).sel_id);
        }
        // viewIndex picks the tapped label in this row and the matching label in the other row.
        final TextView label = (TextView) filterAdapter.viewsById.get(viewIndex);
        // No popup opens when the filter has no options.
        if (info.type_array.size() > 0) {
            int width = AppState.screenWidth;
            // The popup opens full width just below the tapped label.
            int y = DateTimeUtils.getViewY(label) + label.getHeight();
            filterPopup = new DropDownPopup(GameActivity.this, info.type_array, info.sel_pos, null, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position_drop, long id) {
                    String sel = info.type_array.get(position_drop).id;
                    // Only a different choice updates the filter and reloads; picking the current
                    // one just closes the popup.
                    if (!sel.equals(info.sel_id)) {
                        info.sel_name = info.type_array.get(position_drop).content;
                        info.sel_id = sel;
                        info.sel_pos = position_drop;
                        label.setText(info.sel_name);
                        // The other filter row gets the same text, so the pinned and in-list rows
                        // always match.
                        if (filterAdapter.equals(topFilter)) {
                            TextView tv = (TextView) bottomFilter.viewsById.get(viewIndex);
                            tv.setText(info.sel_name);
                        } else {
                            TextView tv = (TextView) topFilter.viewsById.get(viewIndex);
                            tv.setText(info.sel_name);
                        }
                        // Any filter change reloads from page 1.
                        onRetry();
                    }
                    filterPopup.dismiss();
                    filterPopup = null;
                }
            }, 0, y, width, 0);
            // Dismissing the popup in any way clears the row's selection highlight.
            filterPopup.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    filterAdapter.clearSelection();
                }
            });
        }
    }
}

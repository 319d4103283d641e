/*
 * Shows the watch history in a pull-to-refresh list that loads page by page, with an edit mode for
 * deleting selected entries. Loads run on a WatchHistoryLoader thread that fills historyInfo and
 * replies with what 0. Deletes run on a DeleteWatchHistoryTask that replies with what 1, after
 * which the list is reloaded from page 1. loadingThread is the guard shared by refresh, scroll
 * paging and reply handling. It is set when a load starts and cleared only when the what 0 reply
 * arrives, so at most one load runs at a time.
 */
package cn.pelranor.zsyl.qmdd.live;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.live.task.DeleteWatchHistoryTask;
import app.live.task.WatchHistoryLoader;
import app.normerio.WatchHistoryAdapter;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.live.bean.WatchHistoryInfo;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import java.util.Set;

import app.text.FormatUtils;

public class WatchHistoryActivity extends NetworkTipsBaseActivity
{
    /**
     * Holds the paging state (page, per_page, total) and the latest fetched data; the loader
     * writes it and handleCustomMessage copies its data into the adapter.
     */
    WatchHistoryInfo historyInfo = new WatchHistoryInfo();

    private TextView titleView, moreView;
    MsgListView listView;
    WatchHistoryAdapter adapter;
    /**
     * Non-null while a load is running; onRetry and the scroll check both refuse to start another
     * load until the reply clears it.
     */
    private Thread loadingThread;
    RelativeLayout bottomMenu;
    Button deleteButton;


    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more:
                // Toggling edit mode switches the header text between edit and complete, and shows
                // the bottom menu with the delete and select-all buttons only while editing.
                adapter.toggleEditMode();
                moreView.setText(adapter.editMode?R.string.complete_btn:R.string.edit);
                bottomMenu.setVisibility(adapter.editMode? View.VISIBLE:View.GONE);
                break;
            case R.id.delete_view: // 删除选中项
                // Joins the selected ids with commas, so ids 12 and 40 become "12,40"; with
                // nothing selected, no delete request is sent.
                StringBuffer sb = new StringBuffer();
                for(String id : (Set<String>) adapter.selectedMap.keySet()){
                    if(sb.length() > 0)
                        sb.append(",");
                    sb.append(id);
                }
                if(sb.length() > 0){
                    if(dialog != null){
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = DialogUtil.showWaitDialogWithMessage(WatchHistoryActivity.this, "");
                    new DeleteWatchHistoryTask(sb.toString(), handler, 1).start();
                }
                break;
            case R.id.select_all_view: //全选
                adapter.selectAll();
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch(msg.what){
            case 0: //加载历史播放列表
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
                // The guard is cleared whatever the reply holds, so the next scroll or refresh can
                // start a new load even after a failed one.
                loadingThread = null;
                if(msg.obj != null){
                    // arg2 1 replaces the adapter's items and any other value appends them; a null
                    // obj leaves the list as it was.
                    if(msg.arg2 == 1)
                        adapter.setData(historyInfo.data, true);
                    else
                        adapter.addItems(historyInfo.data, true);
                }
                listView.completeRefresh(msg.arg1 != 0 ? false : true);
                moreView.setVisibility(adapter.items.size()>0?View.VISIBLE:View.GONE);
                // An empty list hides the edit button and shows state 2 with the no-data text;
                // otherwise state 0 brings the list back.
                if(adapter.items.size() == 0){
                    showStateWithTextRes(2, R.string.no_data);
                }else
                    showState(0);
                break;
            case 1: //删除返回
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
                // arg1 0 marks a successful delete, so the selection is cleared; in every case the
                // list is then reloaded from page 1.
                if(msg.arg1 == 0){
                    adapter.selectedMap.clear();
                }
                onRetry();
                break;
        }
    }

    @Override
    public void onRetry() {
        // Returns at once while a load is running, so a refresh or post-delete reload requested
        // meanwhile is dropped rather than queued.
        if (loadingThread != null)
            return;
        if(dialog != null)
            dialog.dismiss();
        dialog = DialogUtil.showWaitDialog(this);
        // Resetting page to 1 makes this a full reload rather than a request for the next page.
        historyInfo.page = 1;
        loadingThread = new WatchHistoryLoader(historyInfo, handler, 0);
        loadingThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.refresh_listview_divider_dark_line);
        addBottomView(R.layout.bottom_more_select_menu);
        titleView = (TextView) findViewById(androidx.media.R.id.title);
        String title = getIntent().getStringExtra("title");
        titleView.setText(FormatUtils.nullToEmpty(title));
        moreView = (TextView) findViewById(R.id.more);
        moreView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        moreView.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
        moreView.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
        moreView.setPadding(15, 10, 15, 10);
        moreView.setVisibility(View.VISIBLE);
        moreView.setText(R.string.edit);
        // 更多选项菜单
        bottomMenu = (RelativeLayout) findViewById(R.id.bottom_more_select_menu);
        bottomMenu.setVisibility(View.GONE);
        deleteButton = (Button) findViewById(R.id.delete_view);
        deleteButton.setText(R.string.delete_btn);
        listView = (MsgListView) findViewById(R.id.refresh_listview);
        listView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        // The left padding is 1.4 times spacing using integer division; for example, spacing 15
        // gives 210 / 10 = 21.
        listView.setPadding(spacing*14/10,0,0,0);
        adapter = new WatchHistoryAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int selected_cnt) {
                // The adapter passes the current selection count, which goes into the delete label
                // once at least one item is selected.
                if(selected_cnt > 0)
                    deleteButton.setText(WatchHistoryActivity.this.getString(R.string.delete_btn_num, selected_cnt));
                else
                    deleteButton.setText(R.string.delete_btn);
            }
        });
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                WatchHistoryActivity.this.onRetry();
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter is refreshed only when scrolling comes to rest.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    adapter.refresh();

                // The next page is requested only when the last row is visible and no load is
                // running. It also needs total above per_page and above the item count: total 25,
                // per_page 10 and 20 shown passes, while total 8 fails. page is advanced before
                // the loader starts.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)
                        && loadingThread == null) {
                    if (historyInfo.total > historyInfo.per_page && historyInfo.total > adapter.items.size()) {
                        historyInfo.page++;
                        loadingThread = new WatchHistoryLoader(historyInfo, handler, 0);
                        loadingThread.start();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {
            }

            @Override
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }
        });
        // The first load starts only after the views and adapter exist, because the reply handler
        // uses both.
        onRetry();
    }

    @Override
    protected void onDestroy() {
        // The wait dialog is dismissed and the adapter's cache cleared before the base class tears
        // the activity down.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (adapter != null)
            adapter.clearCache();

        super.onDestroy();

    }

}

/*
 * Shows the user's live-show reminders in a pull-to-refresh list with paging, multi-select and
 * delete. Loading goes through LiveRemindListLoader threads that are handed the shared remindInfo
 * and post what 0; the handler then reads the page from remindInfo. Deleting starts a
 * LiveRemindSetter with the handler, and a what 1 message ends in a full reload. loadThread acts
 * as a busy flag: onRetry and loadNextPage do nothing while it is set, and the what 0 handler
 * clears it. The page counter lives in remindInfo, reset to 1 on reload and incremented for each
 * further page.
 */
package cn.pelranor.zsyl.qmdd.live;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import app.normerio.LiveRemindAdapter;
import app.live.task.LiveRemindListLoader;
import app.live.task.LiveRemindSetter;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.live.bean.LiveRemindInfo;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

public class NoticeActivity extends NetworkTipsBaseActivity {
    Thread loadThread;
    Button moreButton;
    MsgListView listView;
    LiveRemindAdapter adapter;
    Button deleteButton;
    View bottomMenu;

    /**
     * Passed to every loader thread. It holds the requested page and, after a load, the total and
     * the data the handler reads.
     */
    LiveRemindInfo remindInfo = new LiveRemindInfo();

    @Override
    public void LoginClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.select_all_view:
                adapter.selectAll();
                break;
            case R.id.more:
                adapter.toggleEditMode();
                moreButton.setText(adapter.editMode?R.string.complete_btn:R.string.edit);
                bottomMenu.setVisibility(adapter.editMode?View.VISIBLE:View.GONE);
                break;
            case R.id.delete_view:
                // The checked ids are joined with commas, for example "12,40". When nothing is
                // checked, no request is sent and no dialog appears.
                StringBuffer buffer = new StringBuffer();
                for(Object key: adapter.checkedItems.keySet()) {
                    String id = (String) adapter.checkedItems.get(key);
                    if(buffer.length() > 0)
                        buffer.append(",");
                    buffer.append(id);
                }
                if(buffer.length() > 0) {
                    if(dialog != null)dialog.dismiss();
                    dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                    new LiveRemindSetter(buffer.toString(), 1, 0, 1, handler, 1).start();
                }
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                loadThread = null;
                // New items are read from remindInfo, not from msg.obj; msg.obj only decides
                // whether anything is merged. An arg2 of 1 replaces the list, and any other value
                // appends.
                if (msg.obj != null) {
                    totalCount = remindInfo.total;
                    if(msg.arg2 == 1) {
                        adapter.setItems(remindInfo.data, true);
                    } else {
                        adapter.addItems(remindInfo.data, true);
                    }

                }
                // For an empty list the edit button and bottom menu are hidden even if edit mode
                // is still on.
                moreButton.setVisibility(adapter.items.size() > 0?View.VISIBLE:View.GONE);
                bottomMenu.setVisibility(adapter.editMode && adapter.items.size() > 0?View.VISIBLE:View.GONE);
                if(adapter.items.size() == 0) {
                    // With no items, the text of msg.obj, or an empty string when it is null,
                    // becomes the empty-state message.
                    showStateWithMessage(2, msg.obj != null ? msg.obj.toString() : "");
                } else {
                    showState(0);
                }
                listView.completeRefresh(true);
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                break;
            case 1:
                // An arg1 of 0 clears the checked ids before the reload; otherwise they are kept.
                if(msg.arg1 == 0)
                    adapter.checkedItems.clear();
                onRetry();
                break;
        }
    }

    @Override
    public void onRetry() {
        // Ignores the call while a load is running, so pull-to-refresh and retries cannot start a
        // second loader.
        if (loadThread != null) return;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        remindInfo.page = 1;
        loadThread = new LiveRemindListLoader(remindInfo, handler, 0);
        loadThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.refresh_listview_divider_dark_line);
        addBottomView(R.layout.bottom_more_select_menu);

        TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.video_live_notice);
        }
        moreButton = (Button) findViewById(R.id.more);
        styleButton(moreButton, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, R.color.black_1a1a1a, R.style.textsize_42px, R.string.edit);
        moreButton.setVisibility(View.VISIBLE);

        bottomMenu = findViewById(R.id.bottom_more_select_menu);
        bottomMenu.setVisibility(View.GONE);
        deleteButton = (Button)findViewById(R.id.delete_view);
        deleteButton.setText(R.string.delete_btn);

        listView = (MsgListView) findViewById(R.id.refresh_listview);
        listView.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        // Integer math: a defaultSpacing of 10 gives a left padding of 14 pixels, and 7 gives 9.
        listView.setPadding(defaultSpacing * 14/10, 0, 0, 0);
        adapter = new LiveRemindAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int selectedCount) {
                // Keeps the delete button label in step with the number of checked rows.
                if(selectedCount > 0) {
                    deleteButton.setText(getString(R.string.delete_btn_num, selectedCount));
                } else {
                    deleteButton.setText(R.string.delete_btn);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onTouch(MotionEvent ev) {
                TouchUtils.handleTouch(this, ev);
            }

            @Override
            public void onRefresh() {
                onRetry();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Refreshes the adapter once scrolling stops.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    adapter.refresh();
                }
                // The next page loads only when all of these hold: the last row is visible, no
                // load is running, the total exceeds one page, and the total exceeds the items
                // shown. For example, total 45, per_page 20 and 20 items shown loads page 2.
                if (loadThread == null && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (totalCount > remindInfo.per_page && totalCount > adapter.items.size()) {
                        loadNextPage();
                    }
                }
            }
        });

        onRetry();
    }

    /**
     * Total reminder count from the last load. It is compared with the item count to decide
     * whether to page.
     */
    private int totalCount = 0;
    private void loadNextPage() {
        if (loadThread == null) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = DialogUtil.showWaitDialog(this);
            // The page is advanced in remindInfo before the loader starts, because the loader is
            // given remindInfo itself.
            remindInfo.page++;
            loadThread = new LiveRemindListLoader(remindInfo, handler, 0);
            loadThread.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (adapter != null)
            adapter.clearCache();
        super.onDestroy();
    }
}

/*
 * Lists the user's video watch history in a pull-to-refresh list, with a select mode for deleting
 * several entries at once. Loading runs on a FetchWatchHistoryThread that fills watchInfo and
 * reports to handler as case 0 of onMessage. Deleting runs on a DeleteWatchHistoryThread that
 * reports as case 1. onMessage updates the adapter, the wait dialog, the host's edit button and
 * the page state. One load runs at a time, gated by loadThread. The host calls updateEditMode when
 * its edit button is tapped.
 */
package app.video;

import android.app.Activity;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.ui2.ItemClickListener;
import app.video.adapter.VideoSearchAdapter;
import app.video.task.DeleteWatchHistoryThread;
import app.video.task.FetchWatchHistoryThread;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWatchInfo;

import java.util.Iterator;

public class WatchHistoryPage extends RetryBaseLayout {
    RelativeLayout bottomMenu;
    VideoSearchAdapter videoAdapter;
    MsgListView listView;
    Button deleteButton;
    private Button editButton;
    private Thread loadThread;
    /**
     * Shared with the load thread: the page sets page on refresh, and reads datas, total and
     * pageSize after a load.
     */
    VideoWatchInfo watchInfo = new VideoWatchInfo();
    /**
     * Set back to true by onRetry and cleared once total shows that every item is already loaded.
     */
    boolean hasMore = true;

    public WatchHistoryPage(final Activity activity, Button editButton) {
        super(activity, R.layout.refresh_listview_divider_lucid);
        setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        this.editButton = editButton;

        addBottomView(R.layout.bottom_more_select_menu);
        bottomMenu = (RelativeLayout) findView(R.id.bottom_more_select_menu);
        bottomMenu.setVisibility(View.GONE);
        deleteButton = (Button) findView(R.id.delete_view);
        deleteButton.setText(R.string.delete_btn);
        deleteButton.setOnClickListener(this::onClick);
        findView(R.id.select_all_view).setOnClickListener(this::onClick);

        listView = (MsgListView) findView(R.id.refresh_listview);
        // The divider is 60% of the inherited padding, rounded down by integer division, for
        // example 30 → 18.
        listView.setDividerHeight(padding * 6 / 10);
        // Each item toggle rewrites the delete button text with the number of checked items.
        videoAdapter = new VideoSearchAdapter(activity,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(int type, int position) {
                        deleteButton.setText(activity.getString(R.string.video_mine_delete,
                                videoAdapter.checkedItems.size()));
                    }
                });
        listView.setAdapter(videoAdapter);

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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    videoAdapter.refresh();
                }
                // Load the next page once the last row is reached
                if (hasMore && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // More is fetched only when total exceeds one page and exceeds the loaded
                    // count. For example, total 45, pageSize 20 and 40 loaded items fetches more.
                    // Otherwise hasMore is cleared until the next refresh.
                    if (watchInfo.total > watchInfo.pageSize
                            && watchInfo.total > videoAdapter.items.size()) {
                        loadData(false);
                    } else {
                        hasMore = false;
                    }
                }
            }
        });
    }

    /**
     * Calls made while a load is running are ignored, because loadThread is only cleared in
     * onMessage case 0.
     */
    private void loadData(boolean isRefresh) {
        if (loadThread == null) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            // page numbers start at 1 here. A load-more leaves page as it is, so the next request
            // uses whatever value page currently holds.
            if (isRefresh) {
                watchInfo.page = 1;
            }

            dialog = DialogUtil.showWaitDialog(activity);
            loadThread = new FetchWatchHistoryThread(watchInfo, handler, 0);
            loadThread.start();
        }
    }

    /**
     * When the list is empty, the page reloads first and then hides the edit button. Otherwise the
     * button label follows select mode.
     */
    public void updateEditButton() {
        if (videoAdapter.items.size() == 0) {
            onRetry();
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
            editButton.setText(videoAdapter.selectMode ? R.string.cancel_btn : R.string.edit);
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Clearing this re-opens loadData for later refreshes and load-more calls.
                loadThread = null;
                // The list is changed only when msg.obj is present. arg2 == 1 replaces the list
                // and any other value appends.
                if (msg.obj != null) {
                    if (msg.arg2 == 1) {
                        videoAdapter.setList(watchInfo.datas, true);
                    } else {
                        videoAdapter.addItems(watchInfo.datas, true);
                    }
                }
                listView.completeRefresh(true);
                // The edit button is hidden first and shown again only when items remain and the
                // load did not report -100.
                editButton.setVisibility(View.GONE);
                // arg1 == -100 switches the page to state 1 whatever the adapter holds.
                if (msg.arg1 == -100) {
                    setState(1);
                } else {
                    if (videoAdapter.items.size() == 0) {
                        setStateWithResId(2, R.string.no_data);
                    } else {
                        editButton.setVisibility(View.VISIBLE);
                        editButton.setText(videoAdapter.selectMode ? R.string.cancel_btn : R.string.edit);
                        setState(0);
                    }
                }
                break;
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // arg1 == 0 clears the checked items, resets the delete count to 0 and reloads
                // from page 1. Any other value shows msg.obj as a toast, or link_outtime2 when obj
                // is null.
                if (msg.arg1 == 0) {
                    videoAdapter.checkedItems.clear();
                    deleteButton.setText(activity.getString(R.string.video_mine_delete, 0));
                    onRetry();
                } else {
                    DateTimeUtils.showToastObject(activity,
                            msg.obj != null ? msg.obj.toString() : R.string.link_outtime2);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_view:
                // Checked keys are joined with commas, for example keys a and b give "a,b". An
                // empty selection sends no request.
                StringBuffer ids = new StringBuffer();
                Iterator iter = videoAdapter.checkedItems.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    if (ids.length() > 0) {
                        ids.append(",");
                    }
                    ids.append(key);
                }
                if (ids.length() > 0) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
                    DeleteWatchHistoryThread task = new DeleteWatchHistoryThread(ids.toString(),
                            handler, 1);
                    task.start();
                }
                break;
            case R.id.select_all_view:
                // After selecting all, the delete label is updated with the new count, since
                // selectAll does not go through the item listener here.
                videoAdapter.selectAll();
                deleteButton.setText(activity.getString(R.string.video_mine_delete,
                        videoAdapter.checkedItems.size()));
                break;
            default:
                break;
        }
    }

    /**
     * Shared by pull-to-refresh, the empty-list path of updateEditButton and a successful delete.
     * It re-enables paging and reloads from page 1.
     */
    @Override
    public void onRetry() {
        hasMore = true;
        loadData(true);
    }

    /**
     * The bottom delete menu is shown only while the adapter is in select mode, and the host's
     * button label switches between cancel and edit.
     */
    public void updateEditMode() {
        videoAdapter.toggleSelectMode();
        editButton.setText(videoAdapter.selectMode ? R.string.cancel_btn : R.string.edit);
        bottomMenu.setVisibility(videoAdapter.selectMode ? View.VISIBLE : View.GONE);
    }
}

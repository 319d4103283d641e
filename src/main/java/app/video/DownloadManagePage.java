/*
 * Lists downloaded videos in a pull-to-refresh list, with an edit mode for selecting and deleting
 * several at once. Loading runs on a LoadDownloadsThread that fills downloadInfo and reports to
 * handler as case 0 of onMessage. Deleting runs on a VideoDeleteTask that reports as case 1.
 * onMessage then updates the adapter, the wait dialog, the host's edit button and the page state.
 * Only one load runs at a time: loadThread stays set until the case 0 message clears it. The host
 * calls updateEditMode when its edit button is tapped.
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
import app.video.adapter.VideoDownloadAdapter;
import app.video.task.LoadDownloadsThread;
import app.video.task.VideoDeleteTask;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import cn.pelranor.zsyl.qmdd.video.bean.VideoDownLoadInfo;

import java.util.Iterator;

public class DownloadManagePage extends RetryBaseLayout {
    RelativeLayout bottomMenu;
    VideoDownloadAdapter videoAdapter;
    MsgListView listView;
    Button deleteButton;
    private Button editButton;
    private Thread loadThread;
    /**
     * Shared with the load thread: the page reads and writes page, and reads datas, total and
     * pageSize after a load.
     */
    VideoDownLoadInfo downloadInfo = new VideoDownLoadInfo();
    /**
     * Set back to true by onRetry and cleared once total shows that every item is already loaded.
     */
    boolean hasMore = true;

    public DownloadManagePage(final Activity activity, Button editButton) {
        super(activity, R.layout.refresh_listview_divider_lucid);
        setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);

        this.editButton = editButton;

        addBottomView(R.layout.bottom_more_select_menu);
        bottomMenu = (RelativeLayout) findView(R.id.bottom_more_select_menu);
        bottomMenu.setVisibility(View.GONE);
        deleteButton = (Button) findView(R.id.delete_view);
        deleteButton.setText(R.string.delete_btn);
        // Both bottom buttons route to onClick, which dispatches on the view id.
        deleteButton.setOnClickListener(this::onClick);
        findView(R.id.select_all_view).setOnClickListener(this::onClick);

        listView = (MsgListView) findView(R.id.refresh_listview);
        // Each item toggle in the adapter rewrites the delete button text with the current
        // selection count.
        videoAdapter = new VideoDownloadAdapter(activity, new ItemClickListener() {
            @Override
            public void onItemClick(int type, int position) {
                deleteButton.setText(activity.getString(R.string.video_mine_delete,
                        videoAdapter.selectedIds.size()));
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
                    // More is fetched only when total is larger than one page and larger than what
                    // is loaded. For example, total 45, pageSize 20 and 40 loaded items fetches
                    // more. A total of 15 or 45 loaded items clears hasMore, which stops further
                    // checks until the next refresh.
                    if (downloadInfo.total > downloadInfo.pageSize
                            && downloadInfo.total > videoAdapter.items.size()) {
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

            // page is used as an offset. A refresh starts at 0, and a load-more starts at the
            // number of items already held, for example 20. onMessage replaces the list when
            // msg.arg2 is 0 and appends otherwise.
            if (isRefresh) {
                downloadInfo.page = 0;
            } else {
                downloadInfo.page = videoAdapter.items.size();
            }

            // The wait dialog stays up until onMessage receives the load or delete result.
            dialog = DialogUtil.showWaitDialog(activity);
            loadThread = new LoadDownloadsThread(downloadInfo, handler, 0);
            loadThread.start();
        }
    }

    /**
     * When the list is empty, the edit button is hidden and the data is reloaded from the first
     * page. Otherwise the button shows cancel or edit to match the adapter's edit mode.
     */
    public void updateEditButton() {
        if (videoAdapter.items.size() == 0) {
            editButton.setVisibility(View.GONE);
            onRetry();
        } else {
            editButton.setVisibility(View.VISIBLE);
            editButton.setText(videoAdapter.editMode ? R.string.cancel_btn : R.string.edit);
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
                // Clearing this re-opens loadData. Without it, every later refresh or load-more
                // would be skipped.
                loadThread = null;
                if (msg.arg2 == 0) {
                    videoAdapter.setList(downloadInfo.datas);
                } else {
                    videoAdapter.addList(downloadInfo.datas);
                }
                listView.completeRefresh(true);
                // An empty result hides the edit button and shows the no-data state; otherwise the
                // button label follows edit mode and the state goes to 0.
                if (videoAdapter.items.size() == 0) {
                    editButton.setVisibility(View.GONE);
                    setStateWithResId(2, R.string.no_data);
                } else {
                    editButton.setVisibility(View.VISIBLE);
                    editButton.setText(videoAdapter.editMode ? R.string.cancel_btn : R.string.edit);
                    setState(0);
                }
                break;
            case 1:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // arg1 == 0 clears the selection, resets the delete count to 0 and reloads from
                // the first page. Any other value shows msg.obj as a toast, or link_outtime2 when
                // obj is null.
                if (msg.arg1 == 0) {
                    videoAdapter.selectedIds.clear();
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
                // Selected keys are joined with commas, for example keys a and b give "a,b". An
                // empty selection sends no request.
                StringBuffer ids = new StringBuffer();
                Iterator iter = videoAdapter.selectedIds.keySet().iterator();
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
                    VideoDeleteTask task = new VideoDeleteTask(ids.toString(), null,
                            handler, 1);
                    task.start();
                }
                break;
            case R.id.select_all_view:
                // After selecting all, the delete label is updated with the new count, since
                // selectAll does not go through the item listener here.
                videoAdapter.selectAll();
                deleteButton.setText(activity.getString(R.string.video_mine_delete,
                        videoAdapter.selectedIds.size()));
                break;
            default:
                break;
        }
    }

    /**
     * Shared by pull-to-refresh, the empty-list path of updateEditButton and a successful delete.
     * It re-enables paging and loads the first page.
     */
    @Override
    public void onRetry() {
        hasMore = true;
        loadData(true);
    }

    /**
     * The bottom delete menu is shown only while the adapter is in edit mode, and the host's
     * button label switches between cancel and edit.
     */
    public void updateEditMode() {
        videoAdapter.toggleEditMode();
        editButton.setText(videoAdapter.editMode ? R.string.cancel_btn : R.string.edit);
        bottomMenu.setVisibility(videoAdapter.editMode ? View.VISIBLE : View.GONE);
    }
}

/*
 * Shows the user's video works in a three-column grid with pull-to-refresh and paging. loadWorks
 * starts a VideoWorkListTask that fills workInfo and replies with message 0. Deleting goes through
 * message 1, which asks for confirmation, then a VideoControlTask that replies with message 2 and
 * reloads page 1 on success. loadTask is shared by both tasks, so only one load or delete runs at
 * a time; it is cleared when its reply arrives. refreshIfEmpty reloads when the grid is empty or
 * refreshPending is true.
 */
package app.video;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import app.video.adapter.VideoWorksAdapter;
import app.video.task.VideoControlTask;
import app.video.task.VideoWorkListTask;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgGridView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWorkBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWorkInfo;

public class VideoWorkGridPage extends RetryBaseLayout {
    MsgGridView gridView;
    VideoWorksAdapter adapter;
    private Thread loadTask;
    VideoWorkInfo workInfo = new VideoWorkInfo();

    /**
     * Cleared by every loadWorks call that actually starts.
     */
    public boolean refreshPending = false; // 标记是否有待刷新请求

    public VideoWorkGridPage(Activity activity) {
        super(activity, R.layout.refresh_gridview);
        setRootBackground(R.color.gray_f7f7f9); // 灰色背景
        View view = findView(R.id.refresh_grid_view);
        view.setPadding(padding, 0, padding, 0);
        gridView = (MsgGridView) findView(R.id.refresh_gridview);
        gridView.setNumColumns(3);
        gridView.setVerticalSpacing(padding);
        gridView.setHorizontalSpacing(padding / 2);
        // Item width is what remains after three paddings, split in three: with screen width 1080
        // and padding 30 that is (1080 − 90) / 3 = 330.
        int w = (AppState.screenWidth - padding * 3) / 3;
        adapter = new VideoWorksAdapter(activity, w, handler, 1);
        gridView.setAdapter(adapter);
        gridView.setonRefreshListener(new MsgGridView.RefreshListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pages only when the last item is visible, the total exceeds one page and more
                // remain. With total 25, per_page 10 and 20 items, loadWorks(false) fetches page
                // 3.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (workInfo.total > workInfo.per_page && workInfo.total > adapter.items.size()) {
                        loadWorks(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onRefresh() {
                onRetry();
            }
        });
    }

    private void loadWorks(boolean isRefresh) {
        // A running load or delete makes this a no-op, and refreshPending stays set.
        if (loadTask != null) return;
        refreshPending = false;
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        // Refresh uses page 1; otherwise the next page is ceil(items / per_page) + 1, so 20 items
        // at 10 per page gives (20 + 9) / 10 + 1 = 3. per_page must be positive or the division
        // throws.
        workInfo.page = isRefresh ? 1 : (adapter.items.size() + workInfo.per_page - 1) / workInfo.per_page + 1;
        this.dialog = DialogUtil.showWaitDialog(activity);
        loadTask = new VideoWorkListTask(workInfo, handler, 0);
        loadTask.start();
    }

    public void refreshIfEmpty() {
        if (adapter.items.size() == 0 || refreshPending) {
            onRetry();
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (this.dialog != null) { // 隐藏加载框
                    this.dialog.dismiss();
                    this.dialog = null;
                }
                // A non-null msg.obj marks data. arg2 == 1 replaces the grid with workInfo.datas
                // and any other value appends them.
                if (msg.obj != null) {
                    if (msg.arg2 == 1) adapter.setItems(workInfo.datas, true);
                    else adapter.addItems(workInfo.datas, true);
                }
                gridView.finishRefresh(true);
                // arg1 == -100 selects state 1. An empty grid otherwise shows state 2 with msg.obj
                // as text, which needs msg.obj to be non-null.
                if (msg.arg1 == -100) setState(1);
                else if (adapter.items.size() == 0) setStateWithText(2, msg.obj.toString());
                else setState(0);
                loadTask = null;
                break;
            case 1:
                if (this.dialog != null) {
                    this.dialog.dismiss();
                    this.dialog = null;
                }
                // msg.arg1 is the adapter position of the work to delete. It is kept here and used
                // when the user confirms.
                final int position = msg.arg1;
                this.dialog = DialogUtil.showResDialog(activity,R.string.delete_notify,0,
                        R.string.delete_btn,R.string.cancel_btn, new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                // If a list load started while the dialog was open, the delete is
                                // dropped after the dialog closes.
                                if (loadTask != null) return;
                                VideoWorkBean work = (VideoWorkBean) adapter.items.get(position);
                                dialog = DialogUtil.showWaitDialogWithMessage(activity, "");
                                // The reply arrives as message 2.
                                loadTask = new VideoControlTask(work, handler, 2);
                                loadTask.start();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            }
                        });
                break;
            case 2:
                if (this.dialog != null) {
                    this.dialog.dismiss();
                    this.dialog = null;
                }
                loadTask = null;
                // arg1 == 0 means the delete succeeded, and the grid reloads from page 1.
                // Otherwise the grid is redrawn and a toast shows msg.obj or a fallback string.
                if (msg.arg1 == 0) {
                    onRetry();
                } else {
                    adapter.notifyDataSetChanged();
                    DateTimeUtils.showToastObject(activity, msg.obj != null ? msg.obj.toString() : R.string.link_outtime2);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onRetry() {
        // Every retry and pull-to-refresh restarts from page 1.
        loadWorks(true);
    }


}

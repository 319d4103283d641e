/*
 * Lists downloaded videos from DownloadVideoDb, lets the user select and delete them, and shows
 * live download progress. Loading and deleting run on plain background threads that post results
 * to the shared handler. A what 0 message carries a fresh list, what 1 marks a finished delete and
 * triggers a reload, and what 47 carries a progress update for one row. The header button toggles
 * the adapter's select mode, and the bottom menu follows it. onRetry is the one reload path, used
 * at startup, after deletes and when a download completes.
 */
package cn.pelranor.zsyl.qmdd.live;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.normerio.DownloadListAdapter;
import app.task2.DownloadThread;
import app.ui2.ItemClickListener;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.DownloadVideoBean;
import cn.pelranor.zsyl.qmdd.friend.db.DownloadVideoDb;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;

import java.util.ArrayList;

public class MyNormeRioActivity extends NetworkTipsBaseActivity {
    RelativeLayout bottomMenu;
    LinearLayout editListView;
    DownloadListAdapter downloadAdapter;
    Thread loadThread;
    /**
     * Rows requested per database query.
     */
    int perPage = 20;
    Button moreButton;
    int page = 0;

    @Override
    public void LoginClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.select_all_view:
                downloadAdapter.selectAll();
                break;
            // The label and the bottom menu are read from selectMode after the toggle, so both
            // match the adapter's new state.
            case R.id.more:
                downloadAdapter.toggleSelectMode();
                moreButton.setText(downloadAdapter.selectMode?R.string.complete_btn:R.string.edit);
                bottomMenu.setVisibility(downloadAdapter.selectMode?View.VISIBLE:View.GONE);
                break;
            // Deletion runs off the UI thread behind a wait dialog. Any earlier dialog is
            // dismissed first so only one stays on screen.
            case R.id.delete_view:
                if(dialog != null)dialog.dismiss();
                dialog = DialogUtil.showWaitDialogWithMessage(this, "");
                loadThread = new Thread(deleteTask);
                loadThread.start();
                break;
        }
    }

    /**
     * Runs on a worker thread. Joins the selected item ids into one comma-separated string (ids 3
     * and 7 give "3,7") and calls DownloadThread.cancel with each item's url. It then deletes them
     * all in one database call. The selection is cleared only when something was deleted, but
     * message 1 is sent in every case, so the handler dismisses the dialog and reloads.
     */
    private Runnable deleteTask = new Runnable() {
        @Override
        public void run() {
            StringBuffer buffer = new StringBuffer();
            for(Object key: downloadAdapter.selectedMap.keySet()) {
                DownloadVideoBean item = (DownloadVideoBean) downloadAdapter.selectedMap.get(key);
                if(buffer.length() > 0)
                    buffer.append(",");
                buffer.append(item.getId());
                DownloadThread.cancel(item.getUrl());
            }
            if(buffer.length() > 0) {
                DownloadVideoDb.deleteDownloadVideosById(buffer.toString());
                downloadAdapter.selectedMap.clear();
            }
            handler.sendMessage(handler.obtainMessage(1));
            loadThread = null;
        }
    };

    /**
     * Queries one page on the worker thread and posts it as what 0 with arg1 set to the page. Page
     * 0 replaces the adapter's items, and any other page appends them.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage(0, page, 1, DownloadVideoDb.getDownloadVideoList(page, perPage)));
            loadThread = null;
        }
    };

    @Override
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if(dialog != null)dialog.dismiss();
                if(msg.obj != null) {
                    if(msg.arg1 == 0) {
                        downloadAdapter.setItems((ArrayList<DownloadVideoBean>)msg.obj);
                    } else {
                        downloadAdapter.addItems((ArrayList<DownloadVideoBean>)msg.obj);
                    }
                }

                // An empty list leaves nothing to edit, so select mode is switched off and the
                // edit button and bottom menu are hidden next to the no-data state.
                if(downloadAdapter.items.size() == 0) {
                    showStateWithTextRes(2, R.string.no_data);
                    downloadAdapter.selectMode = false;
                    moreButton.setText(R.string.edit);
                    moreButton.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.GONE);
                } else {
                    moreButton.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(downloadAdapter.selectMode?View.VISIBLE:View.GONE);
                }
                break;
            case 1:
                if(dialog != null)dialog.dismiss();
                onRetry();
                break;
            // The percentage comes in arg1. The bundle carries url, progress_size and msg_id.
            case 47: // download progress update
                DownLoadVideoProgress holder = (DownLoadVideoProgress)msg.obj;
                String url = msg.getData().getString("url");
                // The update is applied only when the row's progress view is tagged with this
                // message's url, so a row now showing another video stays unchanged.
                if (holder != null && holder.progress != null && holder.progress.getTag() != null && holder.progress.getTag().equals(url)) {
                    int progress = msg.arg1;
                    if (progress < 100) {
                        holder.progress.setVisibility(View.VISIBLE);
                        holder.progress.setProgress(msg.arg1);
                        String speed = msg.getData().getString("progress_size");
                        holder.video_size.setText(speed);
                    }else if (progress == 100){
                        holder.progress.setVisibility(View.GONE);
                        String speed = msg.getData().getString("progress_size");
                        holder.video_size.setText(speed);
                        DownloadVideoDb.updateDownloadStateById(2, msg.getData().getString("msg_id"));
                        onRetry();
                    }
                }
                break;
        }
    }

    @Override
    public void onRetry() {
        page = 0;
        loadThread = new Thread(loadTask);
        loadThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_right_btn);
        setContentLayout(R.layout.edit_list_scrollview);
        addBottomView(R.layout.bottom_more_select_menu);

        TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.download_btn);
        }
        moreButton = (Button)findViewById(R.id.more);
        moreButton.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        moreButton.setTextColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.heaser_more));
        moreButton.setTextAppearance(this, cn.pelranor.zsyl.qmdd.zxing.R.style.view_title);
        moreButton.setPadding(15, 10, 15, 10);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setText(R.string.edit);

        bottomMenu = (RelativeLayout) findViewById(R.id.bottom_more_select_menu);
        bottomMenu.setVisibility(View.GONE);

        editListView = (LinearLayout) findViewById(R.id.edit_list_view);
        downloadAdapter = new DownloadListAdapter(editListView, this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int selectedCount) {
            }
        }, handler);
        // The what 0 handler dismisses this wait dialog once the first page arrives.
        dialog = DialogUtil.showWaitDialog(this);
        onRetry();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears the adapter before the base class tears the activity down.
        if(downloadAdapter != null)
            downloadAdapter.clear();
        super.onDestroy();
    }
}

/*
 * Lists apps in pages of 10, loaded by AppSearchLoader into the shared listInfo and reported back
 * on handler. onRetry fetches page 1 behind a wait dialog, pull-to-refresh calls onRetry, and
 * scrolling to the last row fetches the next page while listInfo.total exceeds the rows held.
 * handleCustomMessage merges results on what 0 and updates download progress labels on what 47.
 * loadingMore keeps load-more requests from overlapping.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.DownLoadVideoProgress;
import cn.pelranor.zsyl.qmdd.common.bean.AppListInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;

import app.basetype.ListAdapterBase;

import app.text.FormatUtils;
import app.text.MediaFileUtils;

import app.task2.AppSearchLoader;

public class AppListActivity extends NetworkTipsBaseActivity {
    private final String tag = AppListActivity.class.getSimpleName();

    //组件变量
    private MsgListView listView;
    ListAdapterBase listAdapter;

    /**
     * Shared with every AppSearchLoader; the loader fills total and data, and handleCustomMessage
     * reads them.
     */
    AppListInfo listInfo = new AppListInfo();//当前显示的列表信息
    /**
     * Used both as the loader page size and to work out the next page number.
     */
    int pageSize = 10;//每页显示数量

    /**
     * Set when a pull starts a reload and cleared when its result arrives; a second pull while it
     * is set closes the refresh indicator instead of starting another load.
     */
    boolean refreshing = false;//是否正在刷新
    private boolean loadingMore = false;//正在加载更多

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_gzh);
        setContentLayout(R.layout.refresh_listview_divider_dark_line);
        AppState.currentPageTag = tag;
        showStateWithMessage(2, "");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initViews() {
        //设置标题
        TextView titleView = (TextView) findViewById(androidx.media.R.id.title);
        titleView.setText(FormatUtils.nullToEmpty(getIntent().getStringExtra("title")));
        // 初始化列表组件
        listView = (MsgListView) findViewById(R.id.refresh_listview);
        // The adapter posts to the same handler as the loaders.
        ListAdapterBase la = new ListAdapterBase(this, handler);
        listAdapter = la;
        listView.setAdapter(la);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }

            // 刷新
            @Override
            public void onRefresh() {
                if (!refreshing) {
                    refreshing = true;
                    onRetry();
                } else {
                    refreshing = false;
                    listView.completeRefresh(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more fires only when the scroll state changes with the last row visible,
                // listInfo.total exceeds the rows held, and no load-more is pending.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    if (!loadingMore) {
                        if (listInfo.total > listAdapter.items.size()) {
                            loadingMore = true;
                            //加载更多
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            dialog = DialogUtil.showWaitDialogWithMessage(AppListActivity.this, "");
                            // Next page from the rows held: 20 rows with pageSize 10 gives 20/10+1
                            // = page 3.
                            int page = (listAdapter.items.size() / pageSize) + 1;
                            AppSearchLoader l = new AppSearchLoader(listInfo, "", page, pageSize, handler, 0);
                            l.start();
                        }
                    }
                }
            }
        });//设置列表刷新接口
        // The first load starts as soon as the views are set up.
        onRetry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listAdapter != null) {
            listAdapter.clearCache();
        }
    }

    @Override
    public void LoginClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            closeActivity(false);
        }

    }

    @Override
    /* 处理自定义信息 */
    public void handleCustomMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (dialog != null)
                    dialog.dismiss();
                // Cleared for every result, success or not, so the next scroll to the bottom can
                // request again.
                loadingMore = false;
                // arg1 0 means success; any other value leaves the list unchanged.
                if (msg.arg1 == 0) {
                    //获取成功
                    if (listInfo.data != null) {
                        // An arg2 of 1 replaces the list; anything else appends. The loader's rows are taken out of listInfo.
                        if (msg.arg2 == 1)
                            listAdapter.setData(listInfo.data, true);
                        else
                            listAdapter.addItems(listInfo.data, true);
                    }
                }
                //需要检查数据是否为空
                if (listAdapter.items.size() > 0) {
                    showState(0);
                } else {
                    if (msg.arg1 == -100)
                        showState(1);
                    else
                        showStateWithTextRes(2, R.string.no_datas);
                }
                // The pull indicator is completed with true only for a reload that a pull started.
                if (refreshing) {
                    refreshing = false;
                    listView.completeRefresh(true);
                }
                break;
            case 47:
                //进度消息
                if (msg.obj == null) return;
                DownLoadVideoProgress progress = (DownLoadVideoProgress) msg.obj;
                // Progress is dropped unless the label's tag still equals this url, so a label now
                // tagged for a different download is left alone.
                if (!progress.percent.getTag().toString().equals(progress.url)) {
                    return;
                }
                // arg1 100 or 101 shows the install label and below 100 a percentage such as
                // "45%"; above 101 the download folder is checked, showing the paused label if the
                // file exists, or a failure toast and the download label if it does not.
                if (msg.arg1 == 100 || msg.arg1 == 101) {
                    //下载完成或文件已存在
                    progress.percent.setText(R.string.apk_install);
                } else if (msg.arg1 < 100) {
                    progress.percent.setText(msg.arg1 + "%");
                } else {
                    String filename = StoragePaths.getFilesSubPath("download/") + MediaFileUtils.buildFileName(FormatUtils.nullToEmpty(progress.url));
                    // 文件不存在时提示下载失败
                    if (!MediaFileUtils.isValidPath(filename)) {
                        DateTimeUtils.showToastResource(AppListActivity.this, R.string.download_state_fail);
                    }
                    progress.percent.setText(MediaFileUtils.isValidPath(filename) ? R.string.download_state_onpause : R.string.download_btn);
                }
                break;
        }
    }

    /**
     * 刷新页面
     */
    @Override
    public void onRetry() {
        //重新加载第一页
        if (dialog != null) {
            // Any earlier wait dialog is replaced by a new timed one, then page 1 is requested
            // into the same listInfo.
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showTimedWaitDialog(this, "", false);
        AppSearchLoader l = new AppSearchLoader(listInfo, "", 1, pageSize, handler, 0);
        l.start();
    }

}

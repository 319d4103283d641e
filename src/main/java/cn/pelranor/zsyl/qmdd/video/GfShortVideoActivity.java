/*
 * Shows short videos for the gfid from the intent in a three-column grid with pull-to-refresh and
 * loads them page by page. loadPage starts a ShortVideoListThread on the shared videoInfo, and the
 * result comes back through handleCustomMessage as message 0. There the list is replaced or
 * appended to, and loadThread is cleared so the next load can start. Reaching the bottom asks for
 * the next page, while pull-to-refresh, onRetry and an OK result for request 1040 reload from page
 * 1.
 */
package cn.pelranor.zsyl.qmdd.video;

import app.video.adapter.VideoShortAdapter;
import app.video.task.ShortVideoListThread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgGridView;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWorkInfo;

public class  GfShortVideoActivity  extends NetworkTipsBaseActivity {
    private final String TAG= GfShortVideoActivity.class.getSimpleName();

    /**
     * 视频列表 view
     */
    MsgGridView gridView;
    /**
     * One VideoWorkInfo is both request and result: loadPage sets page on it, handleCustomMessage
     * reads datas from it, and the scroll listener compares its total with the loaded count.
     */
    VideoWorkInfo videoInfo = new VideoWorkInfo();

    /**
     * 视频列表 data set
     */
    public VideoShortAdapter adapter;

    /**
     * Non-null while a load is running; loadPage refuses to start another until the result message
     * sets it back to null.
     */
    Thread loadThread;

    /**
     * 视频列表 GridView 适配 (初始化)
     */
    private void setupGridView() {
        View rootView = findViewById(R.id.refresh_grid_view);
        rootView.setPadding(spacing, 0,  spacing, 0);
        gridView = (MsgGridView) findViewById(R.id.refresh_gridview);
        int columnNum = 3;
        gridView.setNumColumns(columnNum);
        gridView.setHorizontalSpacing(spacing / 2);//水平间距
        gridView.setVerticalSpacing(spacing);//垂直间距
        // Each cell is a third of the screen width less the spacing: with screenWidth 1080 and
        // spacing 30, (1080 - 90) / 3 = 330 pixels.
        int imageWidth = (AppState.screenWidth - spacing * columnNum)/columnNum;

        adapter = new VideoShortAdapter(this, imageWidth, videoInfo);
        gridView.setAdapter(adapter);

        gridView.setonRefreshListener(new MsgGridView.RefreshListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Reaching the last item loads more only while total exceeds both one page and the
                // loaded count; for example total 45, per_page 20 and 40 loaded asks for another
                // page.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    adapter.refresh();
                }
                if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {//是否到底部
                    if (videoInfo.total > videoInfo.per_page && videoInfo.total > adapter.items.size()) {
                        loadPage(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onRefresh() {
                onRetry();
            }
        });
    }

    /**
     * 处理 全局android.os事件(UI)
     */
    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(TAG,adapter.items.size()+" adapter.items msg-> "+msg.what);
        switch (msg.what) {
            case 0: {//视频列表
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // arg1 0 marks success; then arg2 1 replaces the list and any other value appends
                // to it.
                if (msg.arg1==0) { // 成功
                    if (msg.arg2==1) {
                        adapter.setList(videoInfo.datas);
                    }else
                        adapter.addList(videoInfo.datas);
                }
                // The refresh indicator is stopped for every result, success or failure.
                gridView.finishRefresh(true);
                //刷新视图
                if (adapter.items.size()==0){
                    // With an empty list, -100 shows state 1 and any other code shows state 2 with
                    // msg.obj's text, so msg.obj must be non-null in that case.
                    if (msg.arg1==-100)
                       showState(1);
                    else
                       showStateWithMessage(2, msg.obj.toString());
                }else {
                    showState(0);
                }
                // Clearing this re-enables loadPage; until a message 0 arrives, further loads are
                // ignored.
                loadThread = null;
            }
            break;
        }
    }

    /**
     * 重新请求数据
     */
    @Override
    public void onRetry() {
        loadPage(true);
    }

    @Override
    public void LoginClick(View v) {
        if (v.getId()== R.id.back ){
            closeActivity(false);
        }
    }

    @Override
    protected void onActivityResult(int tag, int result, Intent data) {
        // Only RESULT_OK with data goes on; request code 1040 then reloads from page 1.
        if (result != Activity.RESULT_OK || data == null)
            return;
        switch (tag) {
            case 1040: {
                onRetry();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layouts must be set before setupGridView looks up its views, and setupGridView must
        // create adapter and gridView before onRetry's result is handled; gfid is 0 when the extra
        // is missing.
        addHeadView(R.layout.header_view_rno);
        setContentLayout(R.layout.refresh_gridview);
        videoInfo.gfid = getIntent().getIntExtra("gfid", 0);
        videoInfo.gf_name = getIntent().getStringExtra("gfname");
        TextView titleBarItems = (TextView) findViewById(androidx.media.R.id.title);
        titleBarItems.setText(getString(R.string.sj_short_video_gf, videoInfo.gf_name));
        setupGridView();
        onRetry();
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) adapter.clearCache();
        super.onDestroy();
    }

    /**
     * 加载页面数据
     * @param refresh 是否为刷新
     */
    public void loadPage(boolean refresh) {
        // Only one load runs at a time, and the wait dialog is opened only if none is already
        // showing.
        if (loadThread != null) return;
        if (dialog == null) dialog = DialogUtil.showWaitDialog(this);
        // A refresh asks for page 1; otherwise it asks for the page after the loaded items,
        // rounded up: 20 items with per_page 10 give 1 + 29 / 10 = 3. per_page must be nonzero
        // here.
        videoInfo.page = refresh ? 1 :  1 + (adapter.items.size()+videoInfo.per_page-1)/videoInfo.per_page;
        ShortVideoListThread thread = new ShortVideoListThread(videoInfo, handler, 0);
        this.loadThread = thread;
        thread.start();
    }
}

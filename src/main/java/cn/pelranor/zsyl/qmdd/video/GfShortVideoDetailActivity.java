/*
 * Plays short videos as swipeable ViewPager2 pages with pull-to-refresh, loading the list page by
 * page through a ShortVideoListThread whose result arrives as message 0. Selecting a page sets it
 * as the adapter's current position, reports a view with NewsClickTask and hands the holder to the
 * adapter's autoPlay. It also asks for the next page when within two of the end. When the intent
 * carries an id, the first page-1 result jumps once to videoInfo.sel_pos. Message 1 opens sharing
 * for a video, onPause releases the players, and onResume gives the current holder back to
 * autoPlay.
 */
package cn.pelranor.zsyl.qmdd.video;

import app.task2.NewsClickTask;
import app.ui2.SharePopup;
import app.video.task.ShortVideoListThread;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.video.adapter.GfShortVideoDetailAdapter;
import cn.pelranor.zsyl.qmdd.video.bean.VideoCommitBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWorkBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoWorkInfo;

import java.util.HashMap;

/*
详细页 短视频播放器
*/
public class GfShortVideoDetailActivity extends NetworkTipsBaseActivity {
    private final String TAG= GfShortVideoDetailActivity.class.getSimpleName();

    ViewPager2 viewPager;
    SwipeRefreshLayout swipeRefresh;

    Thread loadThread;

    /**
     * Shared request and result holder: loadPage sets page on it, and the result handling reads
     * datas, total, id and sel_pos from it.
     */
    VideoWorkInfo videoInfo = new VideoWorkInfo();

    public GfShortVideoDetailAdapter adapter;

    /**
     * viewPager 适配 (初始化)
     */
    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        viewPager = findViewById(R.id.vpager);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRetry();
            }
        });

        adapter = new GfShortVideoDetailAdapter(this, handler, 1);

        viewPager.setAdapter(adapter);
        viewPager.canScrollVertically(1);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                returnResult = true;
                int itemCount = adapter.videos.size();
                Log.e("lr_onPageSelected "+adapter.paused,  position+" -> "+itemCount);
                // Nothing happens for an empty list or a position past it. Position 0 plays but
                // never loads more; otherwise, with 10 loaded and total 30, selecting position 8
                // or 9 asks for the next page.
                if ( itemCount== 0|| position>=itemCount) return;
                adapter.currentPosition = position;
                refreshCurrentHolder( true);
                //以下为加载下一页
                if (position == 0) return;
                if  (position>= itemCount-2 &&  videoInfo.total >adapter.videos.size()) {
                    loadPage(false);
                }

            }
        });

    }

    /**
     * 刷新当前
     */
    private void refreshCurrentHolder(boolean autoPlay) {
        returnResult = true;
        if (adapter==null) return;
        GfShortVideoDetailAdapter.LatestViewHolder holder = getCurrentHolder();
        // Only an autoPlay refresh sends a view report; adapter.autoPlay is called either way,
        // even with a null holder.
        if (autoPlay && holder!=null && holder.video!=null){ //浏览点击一次
            new NewsClickTask(holder.video).start();
        }
        adapter.autoPlay(holder);
    }

    /**
     * Gives null while the pager has no children or there is no adapter; otherwise the adapter's
     * holder for the current page index.
     */
    private GfShortVideoDetailAdapter.LatestViewHolder getCurrentHolder(){
        GfShortVideoDetailAdapter.LatestViewHolder holder = null;
        if (viewPager!=null && viewPager.getChildCount()>0) {
            int current = viewPager.getCurrentItem();
            if (adapter != null) {
                holder = adapter.getHolder(current);
            }
        }
        return holder;
    }

    /**
     * 处理 全局android.os事件(UI)
     */
    @Override
    public void handleCustomMessage(Message msg) {
        AppState.logEvent(TAG,adapter.videos.size()+" adapter.list msg-> "+msg.what);
        switch (msg.what) {
            case 0: {//视频列表
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                if (msg.arg1==0) { // 成功
                    // arg2 1 replaces the list. The jump to sel_pos happens only while id is still
                    // set, and clearing id keeps later page-1 results from jumping. Appended pages
                    // neither jump nor report a view.
                    if (msg.arg2==1) {
                        adapter.setItems(videoInfo.datas);
                        if (videoInfo.id!=null) { //指定id 必须是第一次刷新，并且id!=null
                            videoInfo.id = null;
                            adapter.currentPosition = videoInfo.sel_pos;
                            viewPager.setCurrentItem(videoInfo.sel_pos);
                        }
                        refreshCurrentHolder(true);
                    }else
                        adapter.append(videoInfo.datas);
                }

                // The swipe indicator is stopped for success and failure alike.
                if (swipeRefresh.isRefreshing()) { //关闭刷新
                    swipeRefresh.setRefreshing(false);
                }

                //刷新视图
                if (adapter.videos.size()==0){
                    // An empty list shows state 2 with msg.obj's text, so msg.obj must be non-null
                    // in that case.
                    showStateWithMessage(2, msg.obj.toString());
                }else {
                    showState(0);
                }

                // Clearing this re-enables loadPage.
                loadThread = null;
            }
            break;
            //分享
            case 1: {
                // Only a VideoWorkBean payload goes on; any other message 1 is ignored.
                if (msg.obj==null || ! (msg.obj instanceof VideoWorkBean)) return;
                VideoCommitBean tmpBean = (VideoWorkBean) msg.obj;
                // shareParams is one map reused for every share, so each key is overwritten with
                // the latest video's values. The SharePopup is built once around this map and then
                // shown with it each time.
                shareParams.put("type_id", videoInfo.share_type);
                shareParams.put("report_type_id", videoInfo.report_type);
                shareParams.put("title", tmpBean.video_title);
                shareParams.put("content", videoInfo.share_content);
                shareParams.put("pic", tmpBean.video_logo);
                shareParams.put("id", tmpBean.id);
                shareParams.put("collect", String.valueOf(tmpBean.is_subscribe));
                shareParams.put("show_hb","1");
                if (shareHelper == null) shareHelper = new SharePopup(this, shareParams, handler);
                shareHelper.showWithParams(shareParams);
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
        if (v.getId() == R.id.back) {
            closeActivity(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHeadView(R.layout.header_view_rno);
        setContentLayout(R.layout.gf_latest_viewpager);
        videoInfo.gfid = getIntent().getIntExtra("gfid", 0);
        String gfname = getIntent().getStringExtra("gfname");
        videoInfo.id = getIntent().getStringExtra("id");

        TextView titleBarItems = (TextView) findViewById(androidx.media.R.id.title);
        titleBarItems.setText(getString(R.string.sj_short_video_gf, gfname));
        initViews();
        onRetry();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (adapter!=null) {
            // Flags the adapter as paused and releases its players; onResume clears the flag.
            adapter.paused = true;
            adapter.releasePlayers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter exists here because onCreate builds it. An empty list reloads from page 1; a
        // non-empty list shows the content and hands the current holder to autoPlay without a new
        // view report.
        adapter.paused = false;
        if (adapter.videos.size()==0) {
            onRetry();
        }
        if (adapter.videos.size()>0) {
            showState(0);
            refreshCurrentHolder( false);
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the adapter before the activity is torn down.
        if (adapter!=null) adapter.reset();
        super.onDestroy();
    }

    public SharePopup shareHelper;
    HashMap shareParams = new HashMap();

    /**
     * 加载页面数据
     * @param refresh 是否为刷新
     */
    public void loadPage(boolean refresh) {
        if (loadThread != null) return;
        if (dialog == null) dialog = DialogUtil.showWaitDialog(this);
        // Same page rule as a refresh or the next page: 10 loaded with per_page 10 gives page 2.
        videoInfo.page = refresh ? 1 :  1 + (adapter.videos.size()+videoInfo.per_page-1)/videoInfo.per_page;
        ShortVideoListThread thread = new ShortVideoListThread(videoInfo, handler, 0);
        this.loadThread = thread;
        thread.start();
    }

}

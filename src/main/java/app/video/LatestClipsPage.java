/*
 * Plays one category's clips in a vertical pager. showVideo hands in a GfVideoBean whose data list
 * fills the adapter, startClips and pauseClips switch the adapter's paused flag and players, and
 * loadClips starts a VideoListThread that fills currentVideo and replies to onMessage with message
 * 0. loadTask is set when a load starts and cleared only by that reply, so at most one page
 * request runs at a time. Selecting a page drives autoplay through refreshHolder and fetches the
 * next page near the end of the list. Share, remove and subscribe actions arrive as handler
 * messages and update the adapter's list in place.
 */
package app.video;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.task2.NewsClickTask;
import app.text.FormatUtils;
import app.task.CollectSubscribeThread;
import app.ui2.SharePopup;
import app.video.task.VideoListThread;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.video.adapter.GfVideoClipsAdapter;
import cn.pelranor.zsyl.qmdd.video.bean.GfVideoBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoBean;

import java.util.HashMap;

public class LatestClipsPage extends BaseLayoutHelper {
    public final String tag = LatestClipsPage.class.getSimpleName();
    GfVideoClipsAdapter clipsAdapter;
    ViewPager2 clipsPager;
    SwipeRefreshLayout refreshLayout;
    /// 分享卡
    public SharePopup shareDialog;
    /**
     * One map reused for every share; each share overwrites the same keys, and the popup is built
     * once with this map and later shown again with it.
     */
    HashMap shareParams = new HashMap();
    /// 最新片段
    public GfVideoBean currentVideo;
    /**
     * Non-null while a list request is running; loadClips returns early then, and onMessage case 0
     * sets it back to null.
     */
    public Thread loadTask;

    /**
     * Starts in state 2 with empty text; startClips or the first reply replaces it with state 0.
     */
    public LatestClipsPage(Activity activity) {
        super(activity, R.layout.gf_latest_viewpager);
        initViews();
        setStateWithText(2, "");
    }

    /**
     * pos is applied without smooth scrolling. If v.data is empty, the adapter keeps whatever it
     * held, and startClips then decides whether a reload is needed.
     */
    public void showVideo(GfVideoBean v, int pos) {
        currentVideo = v;
        if (v.data.size() > 0) {
            clipsAdapter.setItems(v.data);
            clipsPager.setCurrentItem(pos, false);
        }
        startClips();
    }

    /**
     * 获取当前页的 ViewHolder
     */
    private GfVideoClipsAdapter.LatestViewHolder currentHolder() {
        // Before the pager has laid out any child views there is no holder to play, so null is
        // returned; the adapter may also return null for a position it has not bound.
        if (clipsPager != null && clipsPager.getChildCount() > 0) {
            int pos = clipsPager.getCurrentItem();
            return clipsAdapter == null ? null : clipsAdapter.getHolder(pos);
        }
        return null;
    }

    /**
     * 暂停
     */
    public void pauseClips() {
        if (clipsAdapter != null) {
            // The flag is set before the players are released.
            clipsAdapter.paused = true;
            clipsAdapter.releasePlayers();
        }
    }

    /**
     * 开始播放
     */
    public void startClips() {
        // Requires clipsAdapter, which the constructor always creates.
        if (currentVideo == null) return;
        clipsAdapter.paused = false;
        // Reloads from page 1 when nothing is shown or the gfid stamped on currentVideo differs
        // from AppState.userId.
        if (clipsAdapter.videos.size() == 0 || currentVideo.now_gfid != AppState.userId) {
            currentVideo.now_gfid = AppState.userId;
            // 最新片段需要重新加载数据
            loadClips(true);
        }
        // After a fresh reload the list may still be empty here, so state 0 is left to the reply
        // in onMessage.
        if (clipsAdapter.videos.size() > 0) {
            setState(0);
        }
        // false plays the current holder without sending a NewsClickTask for it.
        refreshHolder(false);
    }

    /**
     * Clearing the items means a later startClips sees size 0 and reloads from page 1.
     */
    public void release() {
        pauseClips();
        clipsAdapter.clearItems();
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0: // 最新片段数据返回
                if (this.dialog != null) {
                    this.dialog.dismiss();
                    this.dialog = null;
                }
                // arg1 == 0 marks success and arg2 == 1 a first page: a first page replaces the
                // items and restarts play with a click report, while a later page is passed to
                // setData. currentVideo must be non-null here.
                if (msg.arg1 == 0 && currentVideo.data.size() > 0) {
                    if (msg.arg2 == 1) {
                        clipsAdapter.setItems(currentVideo.data);
                        refreshHolder(true);
                    } else {
                        clipsAdapter.setData(currentVideo.data);
                    }
                }
                if (refreshLayout.isRefreshing()) {
                    //设置 当前需要显示的状态 如果为true显示 false为隐藏
                    refreshLayout.setRefreshing(false);
                }
                // Runs whatever the result, so a failed load still leaves state 0 and frees
                // loadTask for the next request.
                setState(0);
                loadTask = null;
                break;
            case 1: // 分享
                // msg.obj 包含被分享的 VideoBean
                if (msg.obj == null || !(msg.obj instanceof VideoBean)) return;
                VideoBean sv = (VideoBean) msg.obj;
                // Category-level fields come from currentVideo and clip-level fields from the
                // shared VideoBean. collect carries is_subscribe as a string, for example "1".
                shareParams.put("type_id", currentVideo.share_type);
                shareParams.put("report_type_id", currentVideo.report_type);
                shareParams.put("title", sv.video_title);
                shareParams.put("content", currentVideo.share_content);
                shareParams.put("pic", sv.video_logo);
                shareParams.put("id", sv.id);
                shareParams.put("club_id", sv.club_id);
                shareParams.put("collect", String.valueOf(sv.is_subscribe));
                shareParams.put("show_hb", "1");
                if (shareDialog == null) shareDialog = new SharePopup(activity, shareParams, handler);
                shareDialog.showWithParams(shareParams);
                break;
            case 5: // 移除视频
                // msg.arg1 是要移除的 position
                clipsAdapter.removeAt(msg.arg1);
                break;
            // Reply to the CollectSubscribeThread started in case 29, which passes what = 33 and
            // the pager position.
            case 33: // 分享收藏操作结果
                if (this.dialog != null) {
                    this.dialog.dismiss();
                    this.dialog = null;
                }
                if (msg.arg2 == 0) {
                    Bundle data = msg.getData();
                    int action = data.getInt("action");
                    // The id check skips the update when the item at pos is no longer the clip
                    // that was toggled. action 0 sets is_subscribe to 1 and any other action sets
                    // it to 0; the share popup is updated to match.
                    int pos = FormatUtils.parseInt(data.getString("pos"));
                    String key = data.getString("id");
                    data.getString("type");
                    // An out-of-range position returns before the toast below.
                    if (pos < 0 || pos >= clipsAdapter.videos.size()) return;
                    if (clipsAdapter.videos.get(pos).id.equals(key))
                    {
                        clipsAdapter.videos.get(pos).is_subscribe = (action == 0 ? 1 : 0);
                        if (shareDialog != null)
                            shareDialog.collect(clipsAdapter.videos.get(pos).is_subscribe);
                    }
                }
                // The toast runs for success and failure alike and needs msg.obj to be non-null.
                DateTimeUtils.showToastText(activity, msg.obj.toString());
                break;
            case 29:
                // arg1 == 1 toggles the subscription of the clip on screen, sending its current
                // is_subscribe and the pager position so case 33 can match the reply.
                if (msg.arg1 == 1) {
                    VideoBean v = currentVideoBean();
                    if (this.dialog != null) this.dialog.dismiss();
                    int pos = clipsPager.getCurrentItem();
                    (new CollectSubscribeThread("6", v.id, v.is_subscribe,
                            0, 33, handler, pos)).start();
                    // The wait dialog is stored so the reply in case 33 can dismiss it.
                    this.dialog = DialogUtil.showTimedWaitDialog(activity, "", true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when there is no adapter, the index is negative, or the index lies past the end
     * of the list.
     */
    private VideoBean currentVideoBean() {
        int hp = clipsPager.getCurrentItem();
        VideoBean v = (clipsAdapter == null || hp < 0 || clipsAdapter.videos.size() <= hp)
                ? null : clipsAdapter.videos.get(hp);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Retry only acts in state 1 and always reloads from page 1.
        if (v.getId() == R.id.retry && state == 1) {
            loadClips(true);
        }
    }

    ///  最新界面初始化
    private void initViews() {
        // Pull-to-refresh also reloads page 1; the isRefreshing check in onMessage stops the
        // spinner.
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        clipsPager = (ViewPager2) findView(R.id.vpager);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadClips(true);
            }
        });
        /** 创建Adapter */
        clipsAdapter = new GfVideoClipsAdapter(activity, handler, 1);
        clipsPager.setAdapter(clipsAdapter);
        // 返回值未使用
        clipsPager.canScrollVertically(1);
        /** 滑动监听器*/
        clipsPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Positions outside the list are ignored, for example after clearItems.
                int size = clipsAdapter.videos.size();
                Log.e("lr_onPageSelected " + clipsAdapter.paused, position + " -> " + size);
                if (size == 0 || position >= size) {
                    return;
                }
                //选择当前的 holder
                clipsAdapter.currentPosition = position;
                refreshHolder(true);
                //加载更多
                if (position != 0 && position >= size - 2
                        && currentVideo.total > clipsAdapter.videos.size()) {
                    loadClips(false);
                }
            }

            /**
             *
             * @param state 滑动状态
             *              ViewPager2.SCROLL_STATE_IDLE  —— 滑动处于当前位置并且不再执行
             *              ViewPager2.SCROLL_STATE_DRAGGING  —— 正在被拖动
             *              ViewPager2.SCROLL_STATE_SETTLING  —— 手指已经抬起时，viewpager的自动滑动状态
             */
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            /**
             *
             * @param positon 当前显示的位置或即将显示页面的位置
             * @param positionOffset 当前页面滑动比例，如果页面向右滑动，这一数值不断增大，反之，数值不断变小。
             *                       当页面定下来时，其值总为零，可看作滑动停止的标志。
             * @param positionOffsetPixels 当前页面滑动的像素数，用法与上述数值同理。
             */
            @Override
            public void onPageScrolled(int positon, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(positon, positionOffset, positionOffsetPixels);
            }
        });
        // The retry button goes through onClick, so it only works in state 1.
        retryButton.setOnClickListener(this::onClick);
    }

    /**
     * 加载最新片段数据
     *
     * @param firstPage true=从第1页加载，false=加载下一页
     */
    private void loadClips(boolean firstPage) {
        // 防止重复加载
        if (loadTask != null) return;
        if (firstPage) {
            currentVideo.page = 1;
        } else {
            currentVideo.page = (clipsAdapter.videos.size() + currentVideo.per_page - 1) / currentVideo.per_page + 1;
        }
        // The thread writes into currentVideo, and its reply reads it back in onMessage case 0.
        loadTask = new VideoListThread(currentVideo, handler, 0);
        loadTask.start();
    }

    /** ViewHolder 刷新，自动播放 */
    private void refreshHolder(boolean needResetPlay) {
        if (clipsAdapter != null) {
            GfVideoClipsAdapter.LatestViewHolder holder = currentHolder();
            if (needResetPlay && holder != null && holder.video != null) {
                NewsClickTask click = new NewsClickTask(holder.video);
                click.start();
            }
            clipsAdapter.autoPlay(holder);
        }
    }
}

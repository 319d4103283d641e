/*
 * Feeds a RecyclerView with HomeLatestBean entries and builds each card in one of four layouts:
 * club, ordinary video, live or replay, or news with a picture carousel. Each layout comes from
 * inflating the matching ViewStub of a shared item layout. onBindViewHolder and bindHolder fill a
 * holder and record it in holdersByPosition, and only the holder at selectedPosition is passed to
 * showHolder. showHolder pauses every other holder in activeHolders and starts that card's player
 * or carousel. While suspended is true, which is its default, showHolder and the playback paths
 * release the player instead of starting it. Public update methods apply a Bundle result or a new
 * count to the item at a position, and to its holder only when that holder still shows the same
 * item.
 */
package cn.pelranor.zsyl.qmdd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.basetype.StatisticsAdapter;
import app.comment.CommentPopup;
import app.contacts.UserInfoLauncher;
import app.dateutil.DateUtil;
import app.image.ImageCache;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;
import app.live.task.LiveDetailLoader;
import app.live.task.WatchTimeRecordTask;
import app.mall.ProductDetailController;
import app.subscribe.task.PraiseTask;
import app.task.CollectSubscribeThread;
import app.task.LatestMallCloseThread;
import app.text.FormatUtils;
import app.text.TextHelper;
import app.ui2.DetailRouter;
import app.ui2.SelectCallback;
import app.ui2.SharePopup;

import cn.pelranor.zsyl.qmdd.activity.ClubActivity;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.bean.HomeLatestBean;
import cn.pelranor.zsyl.qmdd.live.view.LivePlayOverlay;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.mall.MallDetailPopup;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.LiveBannerController;
import cn.pelranor.zsyl.qmdd.util.MyImageView;
import cn.pelranor.zsyl.qmdd.util.TextViewUtils;
import cn.pelranor.zsyl.qmdd.video.VideoSeriesDownLoadActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The raw SparseArray and ArrayList fields below are cast on read, to LatestViewHolder and
 * HomeLatestBean, so only those types may be stored in them or a ClassCastException follows.
 */
public class HomeLatestAdapter extends RecyclerView.Adapter<HomeLatestAdapter.LatestViewHolder> {

    /**
     * A holder keeps one view type for its whole life. The constructor inflates a single stub and
     * leaves the fields of other types null, so methods either null-check player, overlay,
     * bannerController, bottomMenu or mallPopView, or rely on the item type implying that the
     * field exists.
     */
    public class LatestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Assigned by onBindViewHolder and bindHolder. Adapter update methods compare it with
         * items.get(pos) to detect a holder that has since been rebound to a different item.
         */
        public HomeLatestBean item; // 绑定数据

        /**
         * Views of the sections this holder's layout lacks stay null.
         */
        View rootView;      // 根视图
        View contentView;  // 加载的布局

        // 俱乐部信息
        MyImageView clubLogo;
        MyImageView clubBg;
        TextView clubTitleView;
        TextView clubNameView;
        TextView showTypeView;
        TextView contentTextView;
        Button detailButton;

        // 播放信息,图文,直播
        QmddPlayer player;
        LivePlayOverlay overlay;
        Button titleButton;
        Button titleEllipButton;
        TextView newsTypeView;
        TextView videoNoticeView;
        View liveLayout;
        View playLayout;

        // 图文广告控制器
        View adViewPager;
        LiveBannerController bannerController;

        // 商城
        View mallPopView;
        MyImageView mallIconView;
        TextView mallTitleView;
        TextView mallFeeView;

        // 底部菜单
        StatisticsAdapter bottomMenu;
        TextView playCountView;
        TextView likedCountView;
        TextView commentCountView;
        TextView subscribeCountView;
        TextView sharedCountView;
        TextView downloadCountView;
        MyImageView likeIcon;
        MyImageView subscribeIcon;

        /**
         * Milliseconds of the last click that onClick accepted. A value of 0 means no click yet,
         * so the first click always passes the 2-second throttle.
         */
        public long lastClickTime;     // 记录点击时间
        /**
         * Kept apart from lastClickTime, so a card click does not block the download menu and a
         * download does not block card clicks.
         */
        public long lastDownloadTime;

        private boolean wasLoading = false;  // 记录上一次播放状态

        /**
         * Watchable state from the previous refreshLiveState call. Together with the new state, it
         * decides whether applyLivePlayback runs again.
         */
        boolean lastWatchState = false;     // 上次试看状态

        /**
         * itemViewType 1 builds the club card, 2 the ordinary video card and 3 the live or replay
         * card. Any other value, 4 or the 0 returned for an out-of-range position, builds the news
         * card. The adapter constructor has already set the spacing and image fields this
         * constructor reads.
         */
        public LatestViewHolder(View itemView, int itemViewType) {
            super(itemView);
            rootView = itemView;
            // 初始化布局
            if(itemViewType == 1){  // 俱乐部
                // ViewStub.inflate replaces the stub with its layout and returns the inflated
                // root. A holder can therefore inflate only once, and every lookup below searches
                // that root.
                contentView = ((ViewStub) itemView.findViewById(R.id.item_club)).inflate();
                clubTitleView = contentView.findViewById(R.id.club_view_title);
                clubLogo = contentView.findViewById(R.id.club_logo);
                clubBg = contentView.findViewById(R.id.gf_latest_item_club_bg);
                // The club background loads through videoOptions: full screen width, no height
                // limit, original image.
                clubBg.imageLoader = new ImageRequest(activity, videoOptions).into(clubBg);
                // Reads the static ClubActivity.latestInfo at creation time. bindHolder reads it
                // again, so a background set later shows after a rebind.
                String clubBgPic = ClubActivity.latestInfo.club_bg;
                if(clubBgPic != null)
                    clubBg.imageLoader.url(clubBgPic).build();
                clubNameView = contentView.findViewById(R.id.club_name);
                showTypeView = contentView.findViewById(R.id.club_area);
                contentTextView = contentView.findViewById(R.id.club_infor);
                detailButton = contentView.findViewById(R.id.to_detail);
            } else {
                // The same -1 margin is passed to the bottom menu of every non-club card.
                int menuMargin = -1;
                if(itemViewType == 2){  // 普通视频
                    contentView = ((ViewStub) itemView.findViewById(R.id.item_video)).inflate();
                    playLayout = contentView.findViewById(R.id.video_play_layout);
                    // The play area is forced to fill its FrameLayout parent, whatever size the
                    // XML gives it.
                    playLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                    player = playLayout.findViewById(R.id.player_control_view);
                    player.initPlayer(0, smallSpacing, true, true);
                    player.setProgressStyle();
                    player.setControllerShowTimeoutMs(0);
                    player.setShowBuffering(1);

                    // The overlay gets the adapter's shared bitmapList, the same list that
                    // releaseAll hands to ImageCache.recycleBitmaps.
                    overlay = new LivePlayOverlay(activity, player, playLayout, bitmapList, largeSpacing);

                    titleButton = contentView.findViewById(R.id.news_title);
                    titleEllipButton = contentView.findViewById(R.id.news_title_ellip);
                    newsTypeView = contentView.findViewById(R.id.news_type);

                    detailButton = contentView.findViewById(R.id.to_detail);
                } else {
                    if(itemViewType == 3){  // 直播、回放
                        // item_live
                        contentView = ((ViewStub) itemView.findViewById(R.id.item_live)).inflate();
                        playLayout = contentView.findViewById(R.id.video_play_layout);
                        playLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        player = playLayout.findViewById(R.id.player_control_view);
                        player.initPlayer(0, smallSpacing, true, true);
                        player.setProgressStyle();
                        player.setControllerShowTimeoutMs(0);
                        player.setShowBuffering(1);

                        overlay = new LivePlayOverlay(activity, player, playLayout, bitmapList, largeSpacing);

                        clubLogo = contentView.findViewById(R.id.club_logo);
                        clubNameView = contentView.findViewById(R.id.club_name);
                        titleButton = contentView.findViewById(R.id.news_title);
                        titleEllipButton = contentView.findViewById(R.id.news_title_ellip);
                        videoNoticeView = contentView.findViewById(R.id.video_notice);
                        detailButton = contentView.findViewById(R.id.to_detail);
                        liveLayout = contentView.findViewById(R.id.v_live);
                        // Keeps the overlay's bottom padding in step with the live bar's height,
                        // with largeSpacing as the floor. With largeSpacing 123, a bar 90 px tall
                        // gives padding 123, while a bar 150 px tall gives 150.
                        liveLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                int height = bottom - top;
                                int oldHeight = oldBottom - oldTop;
                                String s = height + " onLayoutChange " + top + "," + bottom + " o= " + largeSpacing;
                                String sh = oldHeight + "";
                                Log.e("v_live " + sh, s);
                                // 高度不小于largeSpacing
                                overlay.setBottomPadding(height >largeSpacing?height: largeSpacing);
                            }
                        });
                    } else {                // 新闻、图文
                        contentView = ((ViewStub) itemView.findViewById(R.id.item_news)).inflate();

                        // 轮播图
                        adViewPager = contentView.findViewById(R.id.ad_viewpager);
                        // Each news card gets its own carousel as wide as the screen with no
                        // height limit. All carousels share the adapter's single adTimer.
                        bannerController = new LiveBannerController(activity, adViewPager, 1, screenWidth, noLimit, 5, 0, R.drawable.circular_orange_5, R.drawable.circular_border_orange_5dp, null, 0);
                        bannerController.setTimer(adTimer);
                        bannerController.setPicVideoIndex(smallSpacing);

                        // 设置图片自动轮播的点的位置底部添加边距
                        View viewLinearPoint = adViewPager.findViewById(R.id.linear_point);
                        // Lifts the carousel dots by bottomPadding, for example 195 px when the
                        // scale is 1.5. Left and right padding stay as they were, and the top
                        // padding is zeroed.
                        viewLinearPoint.setPadding(viewLinearPoint.getPaddingLeft(), 0, viewLinearPoint.getPaddingRight(), bottomPadding);

                        // 其它信息
                        clubLogo = contentView.findViewById(R.id.club_logo);
                        clubNameView = contentView.findViewById(R.id.club_name);
                        titleButton = contentView.findViewById(R.id.news_title);
                        titleEllipButton = contentView.findViewById(R.id.news_title_ellip);
                        detailButton = contentView.findViewById(R.id.to_detail);
                    }
                }
                // 商城弹窗
                mallPopView = contentView.findViewById(R.id.mall_pop);
                // Only layouts that contain mall_pop get the product card. It starts hidden,
                // updateMallPop decides its visibility per item, and its three buttons go through
                // onClick.
                if(mallPopView != null) {
                    mallPopView.setVisibility(View.GONE);
                    mallIconView = mallPopView.findViewById(R.id.iv_logo);
                    mallIconView.imageLoader = new ImageRequest(activity, coverOptions).into(mallIconView);
                    mallTitleView = mallPopView.findViewById(R.id.tv_title);
                    mallFeeView = mallPopView.findViewById(R.id.tv_fee);
                    mallPopView.findViewById(R.id.mall_pop_detail).setOnClickListener(this::onClick);
                    mallPopView.findViewById(R.id.mall_pop_buy).setOnClickListener(this::onClick);
                    mallPopView.findViewById(R.id.mall_pop_close).setOnClickListener(this::onClick);
                }

                // 底部菜单
                LinearLayout menuLayout = contentView.findViewById(R.id.detail_bottom_menu);
                // The value the menu reports as position is used as the menu id that
                // onBottomMenuClick switches on (184, 185, 186, 187, 189 or 7).
                bottomMenu = new StatisticsAdapter(menuLayout, activity, cn.pelranor.zsyl.qmdd.zxing.R.color.white, new StatisticsAdapter.OnItemActionListener() {
                    @Override
                    public void onItemClick(View view, int position, int actionType) {
                        onBottomMenuClick(position);
                    }
                }, menuMargin, menuWidth);
            }

            // 添加事件
            if(clubLogo != null) {
                clubLogo.imageLoader = new ImageRequest(activity, coverOptions).into(clubLogo);
                clubLogo.setOnClickListener(this::onClick);
                clubNameView.setOnClickListener(this::onClick);
            }
            // Every branch above looks up to_detail, so no null check is made here.
            detailButton.setOnClickListener(this::onClick);
            if(titleButton != null)
                titleButton.setOnClickListener(this::onClick);
            if(titleEllipButton != null)
                titleEllipButton.setOnClickListener(this::onClick);
            // 播放按钮事件
            if(player != null && player.playButton != null){
                player.playButton.setOnClickListener(this::onClick);
            }
        }

        /**
         * 直播、回放绑定数据
         */
        private void refreshLiveState(){
            // Called from showHolder, and from refreshPlayer for live items. Each call first takes
            // watchedTime as the larger of the current player position in seconds and the previous
            // value; for example, 42 s against a stored 30 gives 42.
            if(item == null) return;
            // 更新价格
            overlay.setLiveInfo(true, item.data_id, item.data_json.gf_price, item.data_json.member_price, item.data_json.is_member);
            long playSec = player == null? 0: player.getCurrentPosition()/1000;
            overlay.watchedTime = playSec > overlay.watchedTime ? playSec: overlay.watchedTime;
            // Only while live with a positive program_id, watchDuration is seeded from the
            // server's user_watch_live_time when it is 0, and otherwise raised to that value if
            // the server's is larger. One second is then added. For example, seed 37 gives 38, and
            // later calls give 39 and then 40, which triggers a report.
            if(item.getLiveState() == 1 && FormatUtils.parseInt(item.data_json.program_id) > 0){  // 直播中
                // 观看时长加1秒
                overlay.watchDuration = overlay.watchDuration==0? item.data_json.user_watch_live_time: item.data_json.user_watch_live_time>overlay.watchDuration?item.data_json.user_watch_live_time:overlay.watchDuration;
                overlay.watchDuration++;
                overlay.watchedTime = overlay.watchDuration;
                // 每10s向服务器报告一次
                if(overlay.watchDuration % 10 == 0)
                    new WatchTimeRecordTask(item.data_id, item.data_json.program_id, 0, overlay.watchDuration, null, 3).start();
            }
            // After the live has ended, the position counts only when the player is on this item's
            // own video; any other URL, or none, gives 0.
            if(item.getLiveState() == 2){   // 直播结束
                overlay.watchedTime = player==null||player.getUrl() == null||!player.getUrl().equals(item.getVideo()) ? 0 : player.getCurrentPosition() / 1000;
            }
            // 更新收费试看
            boolean watchFree = overlay.updateFreeWatch(item.data_json.pay, item.data_json.t_duration, item.data_json.live_start, item.data_json.live_downtime, item.getVideoDuration(), item.data_json.getWatch_notify());

            // 改变播放状态
            if(!(item.getLiveState() == 1 && !lastWatchState && !watchFree)){
                lastWatchState = watchFree;
                applyLivePlayback(watchFree);
            }
        }

        /**
         * 根据是否可观看设置直播、回放的播放
         * @param watchFree
         */
        private void applyLivePlayback(boolean watchFree){
            // Chooses among a blocked cover, normal live, multi-camera live and replay, and sets
            // the player mode for each. releaseHolder later branches on that mode.
            if(item == null) return;
            // 设置水印
            overlay.setWatermark(item.data_json.watermark,0,0);
            // A blocked item gets an empty source and preview, and the cover is shown. The method
            // returns before the suspended check at the end.
            if (!watchFree) {   // 不可观看,停止播放并显示封面
                player.pausePlay();
                player.setNo_video_source("");
                player.setPreview(0, "");
                player.playUrl("");
                overlay.loadCoverVisible(item.data_logo, true);
                return;
            }
            String uri, title = item.data_title;
            if (item.getLiveState() == 1) {    // 直播中
                // A live item without a program id gets an empty source and returns; the cover is
                // not reloaded.
                if(item.data_json.program_id.isEmpty()){
                    player.setNo_video_source("");
                    player.playUrl("");   // "" 清空列表
                    return;
                } else {
                    player.setNo_video_source("");
                    player.setPreview(0, "");
                    overlay.setCeshiVisible(false);
                    // line_show 0 selects play mode 1. releaseHolder clears the source of a player
                    // in mode 1 instead of pausing it.
                    if(item.data_json.line_show == 0) {  // 普通直播
                        player.setPlayMode(1);
                        player.setCutPlay(false);
                        overlay.loadCover(item.data_logo);  // 先显示个封面
                        // 播放直播视频
                        uri = item.getVideo();

                        // 直播进行中时从开始时间起播
                        long musi = 0;
                        // While diffMillis from live_start is positive and diffMillis from
                        // live_end is negative, the elapsed milliseconds since live_start become
                        // the start offset for openVod. Otherwise playback starts at 0.
                        if(item.isLive() && DateUtil.diffMillis(item.data_json.live_start, null) > 0 && DateUtil.diffMillis(item.data_json.live_end, null) < 0){   // 直播中
                            musi = DateUtil.diffMillis(item.data_json.live_start, null);
                        }
                        player.openVod(title, uri, true, musi, 0);
                        // 设置提示
                        overlay.showNotice(item.data_json.is_ceshi, item.data_json.ceshi_name,null);
                    } else {  // 多机位播放
                        // Multi-camera playback uses mode 2 with cut play. cut_type 252 stops
                        // playback and shows the scroll pictures, 253 opens the video, and any
                        // other value leaves the player as it is.
                        player.setPlayMode(2);
                        player.setCutPlay(true);
                        wasLoading = player.isPlaying();
                        // 设置提示
                        overlay.showNotice(item.data_json.is_ceshi, item.data_json.ceshi_name, item.data_json.stop_living_notice);
                        // 播放视频或图片
                        int cut_type = item.data_json.cut_type;
                        if(cut_type == 252) {   // 停止直播
                            player.pauseKeepingPosition();
                            player.playUrl("");   // "" 清空列表
                            overlay.loadCoverVisible(item.data_scroll_pics, true);
                        } else if(cut_type == 253){ // 播放视频
                            uri = item.getVideo();
                            player.openVod(title, uri, true, -1, 2);
                        }
                    }
                }
            } else {   // 回放
                // 检查是否需要刷新
                if(item.live_reload){
                    new LiveDetailLoader(this, clubActivity.handler, 3).start();
                }
                player.setPlayMode(0);
                // The test notice is shown while diffMillis from live_end is positive.
                overlay.setCeshiVisible(DateUtil.diffMillis(item.data_json.live_end, null) > 0);
                uri = item.getVideo();
                // The no-source notice applies only when a program id exists; with an empty id the
                // notice text is "".
                player.setNo_video_source(item.data_json.program_id.length()==0?"":item.data_json.no_source_notice);
                player.setPreview(item.getVideoDuration(), item.data_json.getWatch_notify());
                // 播放视频
                player.openVod(title, uri, true, -1, 2);
            }
            // 挂起时释放播放
            if(suspended) releaseHolder(this);
        }

        /**
         * 更新底部菜单
         */
        public void refreshCounters() {
            // A card with a bottom menu replaces the menu's items with the item's bottom_menu
            // list. Club cards build no menu and fall into the else branch, which returns at once
            // while playCountView is null.
            if(bottomMenu != null){
                bottomMenu.replaceItems(item.bottom_menu, false);
            } else {
                if(playCountView == null) return;   // 未初始化
                // Data type "6" shows bf_num as its play count; other types show clicked_num.
                playCountView.setText(DateTimeUtils.formatCount(item.data_type_id.equals("6")?item.bf_num:item.clicked_num));
                likedCountView.setText(DateTimeUtils.formatCount(item.liked_num));
                commentCountView.setText(DateTimeUtils.formatCount(item.comment_num));
                subscribeCountView.setText(DateTimeUtils.formatCount(item.subscribe_num));
                sharedCountView.setText(DateTimeUtils.formatCount(item.shared_num));
                if(downloadCountView != null)
                    downloadCountView.setText(DateTimeUtils.formatCount(item.download_num));
                // A live item (type "5") always shows the white like icon, even when is_liked is
                // 1.
                likeIcon.setImageResource((!item.data_type_id.equals("5") && item.is_liked == 1) ? likedSelectedRes : likedNormalRes);
                subscribeIcon.setImageResource(item.is_subscribe==1?followSelectedRes:followNormalRes);
            }
        }

        /**
         * 底部菜单点击事件
         * @param menuId
         */
        public void onBottomMenuClick(int menuId) {
            // Ids 186 comment, 184 like, 187 follow, 185 share, 189 download and 7 cart are
            // handled; any other id does nothing.
            switch (menuId) {
                case 186:   // 评论
                    // A single CommentPopup belongs to the adapter and is created on the first
                    // use. setNewsInfo and setCommentConfig then point it at the current item on
                    // every open.
                    if(commentPopup == null)
                        commentPopup = new CommentPopup(activity, activity.findViewById(R.id.gf_home), item.comment_type, item.data_id, item.data_title, clubActivity.inputMethodManager, clubActivity.dialog);
                    // The listener is replaced on every open, so the new comment count goes to
                    // this holder's item and its counters, not to the card that first created the
                    // popup.
                    commentPopup.setListener(new SelectCallback() {
                        @Override
                        public void onIndexSelected(int comment_num) {
                            item.comment_num = comment_num;
                            if(bottomMenu != null)
                                bottomMenu.refreshItem(186, comment_num, 0);
                            if(commentCountView != null)
                                commentCountView.setText(DateTimeUtils.formatCount(item.comment_num));
                        }
                    });
                    commentPopup.setNewsInfo(item.comment_type, item.data_id, item.data_title);
                    commentPopup.setCommentConfig(item.data_json.open_comments, item.data_json.comment_close);
                    commentPopup.show();
                    break;
                case 184:   // 点赞
                    // A second like is ignored while clubActivity.payThread is non-null. The task
                    // receives the item's current is_liked together with selectedPosition.
                    if(clubActivity.payThread != null) return;  // 请求中
                    // 添加到处理队列
                    clubActivity.payThread = new PraiseTask(item.data_type_id, item.data_id, item.is_liked, 6, clubActivity.handler, selectedPosition);
                    clubActivity.payThread.start();
                    break;
                case 187:   // 关注
                    // The follow request follows the same rule through
                    // clubActivity.subscribeThread.
                    if(clubActivity.subscribeThread != null) return;
                    // 添加到处理队列
                    clubActivity.subscribeThread = new CollectSubscribeThread(item.data_type_id, item.data_id, item.is_subscribe, 0, 1, clubActivity.handler, selectedPosition);
                    clubActivity.subscribeThread.start();
                    break;
                case 185:   // 分享
                    // The share values are written into the adapter's single shareParams map,
                    // which is reused for every share.
                    if(item == null) return;
                    shareParams.put("type_id", item.share_type);
                    shareParams.put("report_type_id", item.report_type);
                    shareParams.put("title", item.data_title);
                    shareParams.put("content", item.share_content);
                    shareParams.put("pic", item.data_logo);
                    shareParams.put("id", item.data_id);
                    shareParams.put("club_id", item.club_id);
                    shareParams.put("show_hb", item.show_hb);
                    // Live items also add their program id and name to the share values.
                    if(item.data_type_id.equals("5")){  // 直播
                        shareParams.put("live_program_id", item.data_json.program_id);
                        shareParams.put("live_program_title", item.data_json.program_name);
                    }
                    // The SharePopup is created once with the first map, and showWithParams passes
                    // the current map on each share.
                    sharePopup = sharePopup==null?new SharePopup(activity, shareParams, clubActivity.handler): sharePopup;
                    sharePopup.showWithParams(shareParams);
                    break;
                case 189: // 下载
                    // 限流
                    long curentTimeDownload = System.currentTimeMillis();
                    if(lastDownloadTime > 0 && curentTimeDownload - lastDownloadTime < 2 * 1000)
                        break;  // 需要2秒
                    lastDownloadTime = curentTimeDownload;

                    // 收费视频
                    if(item.data_json.pay == 1){
                        overlay.showOrderDialog();
                        break;
                    }

                    Intent intendDownload = new Intent(activity, VideoSeriesDownLoadActivity.class);
                    intendDownload.putExtra("video_id", item.data_id);
                    intendDownload.putExtra("video_title", item.data_title);
                    intendDownload.putExtra("video_logo", item.data_logo);
                    // The download screen is started with request code 8, so its result returns to
                    // the activity's onActivityResult.
                    activity.startActivityForResult(intendDownload, 8);
                    break;
                case 7: // 购物车
                    // The first cart tap only creates the popup, adds it to its container hidden
                    // and calls loadIfEmpty; it shows nothing yet. The popup keeps the type and id
                    // of the item it was created for until setSectorInfo changes them.
                    if(mallPopup == null) {
                        mallPopup = new MallDetailPopup(activity, 0, item.data_type_id, item.data_id, R.layout.mall_pop, activity.findViewById(R.id.gf_home));
                        mallPopup.container.addView(mallPopup.getView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        // Tapping the mall_pop area inside the popup hides it again.
                        mallPopup.getView().findViewById(R.id.mall_pop).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mallPopup.getView().setVisibility(View.GONE);
                            }
                        });
                        mallPopup.getView().setVisibility(View.GONE);
                        mallPopup.loadIfEmpty();
                    }else {   // 显示隐藏
                        // After the first tap, each tap toggles the popup; showing it also points
                        // it at the current item.
                        if(mallPopup.getView().getVisibility()== View.VISIBLE)
                            mallPopup.getView().setVisibility(View.GONE);
                        else {
                            mallPopup.getView().setVisibility(View.VISIBLE);
                            mallPopup.setSectorInfo(item.data_type_id, item.data_id);
                        }
                    }
                    break;
            }
        }


        /**
         * 更新直播观看时长和试看状态
         */
        public void resumeLive() {
            // Brings watch time and free-watch state up to date for live items without touching
            // playback, except for starting a detail reload once the live has ended and
            // live_reload is set. It returns at once when suspended or when no item is bound.
            if(item == null || suspended) return;
            if(overlay != null) {
                if(item.data_type_id.equals("5")) {   // 直播,更新购买状态和价格信息
                    int liveState = item.getLiveState();
                    if (liveState == 1 && FormatUtils.parseInt(item.data_json.program_id) > 0) {  // 直播中
                        // 观看时长加1秒
                        overlay.watchDuration = overlay.watchDuration == 0 ? item.data_json.user_watch_live_time : item.data_json.user_watch_live_time > overlay.watchDuration ? item.data_json.user_watch_live_time : overlay.watchDuration;
                        overlay.watchDuration++;
                        overlay.watchedTime = overlay.watchDuration;
                        // 每10s向服务器报告一次
                        if (overlay.watchDuration % 10 == 0)
                            new WatchTimeRecordTask(item.data_id, item.data_json.program_id, 0, overlay.watchDuration, null, 3).start();

                    }
                    if (liveState == 2) {
                        overlay.watchedTime = player==null||player.getUrl() == null||!player.getUrl().equals(item.getVideo()) ? 0 : player.getCurrentPosition() / 1000;
                    }
                    // 更新收费试看
                    overlay.updateFreeWatch(item.data_json.pay, item.data_json.t_duration, item.data_json.live_start, item.data_json.live_downtime, item.getVideoDuration(), item.data_json.getWatch_notify());

                    if (liveState == 2 && item.live_reload) {   // 结束刷新详情
                        new LiveDetailLoader(this, clubActivity.handler, 3).start();
                    }

                }
            }
            // 挂起时释放播放
            if(suspended) releaseHolder(this);
        }

        /**
         * 更新水印
         */
        public void updateWatermark(){
            // overlay exists only on video and live cards, so club and news cards ignore a
            // watermark update.
            if(overlay != null)
                overlay.setWatermark(item.data_json.watermark,0,0);
        }

        /**
         * 更新商城链接
         */
        public void updateMallPop(){
            if(mallPopView != null) {
                // The card shows only when the item has mall data and the user has not closed it.
                // With mall data but close set, the fields below are still filled while the card
                // stays hidden.
                boolean open = item.mall!=null&&!item.close; // 开启,允许显示
                mallPopView.setVisibility(open?View.VISIBLE:View.GONE);  // 关闭弹窗
                // 更新图标和内容
                if(item.mall!=null) {
                    mallIconView.setUrl(item.mall.logo);
                    mallTitleView.setText(item.mall.name);
                    mallFeeView.setText(item.mall.fee);
                }
                // 移动价格布局
                if(item.data_type_id.equals("5") && overlay != null && overlay.payNotifyView != null){
                    overlay.payNotifyView.setGravity(Gravity.CENTER_VERTICAL | (open?Gravity.LEFT:Gravity.RIGHT));
                }
            }
        }

        /**
         * 更新标题
         */
        public void updateTitle(){
            // The cached titleLine is used when it is non-zero; otherwise lines are counted at
            // titleWidth. For example, 3 counted lines with showAll 0 give a 1-line title and a
            // visible "spread" button; toggling to showAll 1 shows 3 lines and "shrink". A 1-line
            // title hides the button.
            int lineNum = item.titleLine==0?TextViewUtils.countLines(titleButton, titleWidth, item.data_title):item.titleLine;
            titleButton.setMaxLines(lineNum>1&&item.showAll==0?1: lineNum);
            // 设置展开按钮
            titleEllipButton.setVisibility(lineNum>1?View.VISIBLE:View.GONE);
            titleEllipButton.setText(item.showAll==0?R.string.spread:R.string.shrink);
            titleButton.setText(item.data_title);
        }

        /**
         * 视频恢复播放,重置播放地址
         */
        public void refreshPlayer() {
            // Live items go through refreshLiveState. Video items recompute the free-watch state
            // and reopen the player only when that state or the URL changed. Nothing happens when
            // suspended or when no item is bound.
            if(item == null || suspended) return;
            if(overlay != null) {
                if(item.data_type_id.equals("5")) {   // 直播,更新购买状态和价格信息
                    refreshLiveState();
                } else {  // 点播视频
                    overlay.setCeshiVisible(false);
                    player.setPlayMode(0);
                    // Resumed position counts only when the player already holds this item's
                    // video; otherwise watchedTime starts from 0.
                    overlay.watchedTime = player!=null&&FormatUtils.nullToEmpty(player.getUrl()).equals(item.getVideo())?player.getCurrentPosition()/1000:0;
                    // Video items pass no live start and an empty downtime, so only the pay flag,
                    // trial length and duration decide.
                    boolean watchFree = overlay.updateFreeWatch(item.data_json.pay, item.data_json.t_duration, null, "", item.getVideoDuration(), item.data_json.getWatch_notify());

                    // 改变播放状态
                    String uri = watchFree?item.getVideo():"";
                    String title = "";
                    player.setNo_video_source("");
                    player.setPreview(item.getVideoDuration(), item.data_json.getWatch_notify());
                    // data_json.watch caches the last decision. The player reopens when that
                    // decision flips or the URL differs, for example after a purchase turns false
                    // into true.
                    if(item.data_json.watch != watchFree || player.getUrl() == null || !player.getUrl().equals(uri)){
                        item.data_json.watch = watchFree;
                        player.openVod(title, uri, true, -1, 2);
                        if(watchFree)
                            player.resumePlay();
                    }
                }
            }
            // 挂起时释放播放
            if(suspended) releaseHolder(this);
        }

        /**
         * 点击事件
         * @param v
         */
        @Override
        public void onClick(View v) {
            // The title toggle is handled before the throttle, so expanding and collapsing the
            // title is never throttled and does not reset lastClickTime.
            switch(v.getId()){
                case R.id.news_title:
                case R.id.news_title_ellip:
                    item.showAll = item.showAll>0?0:1;
                    updateTitle();
                    return;
            }

            // 点击事件限流
            long curentTime = System.currentTimeMillis();
            if(lastClickTime > 0 && curentTime - lastClickTime < 2 * 1000)
                return;
            lastClickTime = curentTime;

            switch(v.getId()){
                case R.id.club_logo:
                case R.id.club_name:
                    if(item == null) return;
                    // 俱乐部点击
                    String detailId;
                    // Type "11" items open a detail of type "11" whose id is "S" followed by
                    // club_id. Other items open the author's user page when gfid is positive, or
                    // the club detail (type "9") otherwise.
                    if(item.data_type_id.equals("11")){
                        detailId = "S"+item.club_id;
                        DetailRouter.openDetail(activity, "11", detailId, item.club_name, item.club_logo);
                    }else {
                        // 跳转到个人主页
                        if (item.gfid > 0) {
                            Intent intent = UserInfoLauncher.buildUserInfoIntent(activity, item.gfid, 6, 0, false);
                            if (intent != null) activity.startActivity(intent);
                        } else {
                            // 俱乐部
                            DetailRouter.openDetail(activity, "9", item.club_id, item.club_name, item.club_logo);
                        }
                    }
                    return;
                // A format-error tap falls through to the detail case only when the player has a
                // non-empty URL; otherwise it is ignored.
                case R.id.video_format_error:
                    if(player == null || FormatUtils.nullToEmpty(player.getUrl()).length() == 0) return;
                    // 有播放地址时进入详情
                case R.id.to_detail:
                    // 页面跳转
                    if(item == null) return; // 不能进入详情页
                    // Live and video details get the current URL and the player position in whole
                    // seconds, so the detail screen can continue from the same point. Live passes
                    // program_id, video passes video_series_id, and other types open a plain
                    // detail.
                    if(item.data_type_id.equals("5")) {  // 直播
                        DetailRouter.openDetailByType(activity, item.data_type_id, item.data_id, item.data_title, item.data_logo, item.data_json.program_id, FormatUtils.nullToEmpty(player.getUrl()), ((int)player.getCurrentPosition())/1000, 1);
                    } else if(item.data_type_id.equals("6")) {  // 视频
                        DetailRouter.openDetailByType(activity, item.data_type_id, item.data_id, item.data_title, item.data_logo, item.data_json.video_series_id, FormatUtils.nullToEmpty(player.getUrl()), ((int)player.getCurrentPosition())/1000, 1);
                    } else DetailRouter.openDetail(activity, item.data_type_id, item.data_id, item.data_title, item.data_logo);   // 其它
                    break;
                case R.id.mall_pop_detail:
                    // 页面跳转
                    DetailRouter.openDetail(activity, "11", item.mall.id, item.mall.name, item.mall.logo);
                    break;
                case R.id.mall_pop_buy:
                    // A single ProductDetailController lives on the activity. It is created on the
                    // first buy and switched to the new product afterwards.
                    if(clubActivity.gfidListener == null){
                        clubActivity.gfidListener = new ProductDetailController(clubActivity, item.mall.id, true, clubActivity.baseLayoutView);
                    }else
                        clubActivity.gfidListener.changeProduct(item.mall.id, true);
                    break;
                case R.id.mall_pop_close:
                    // The closed state is stored on the item, so later rebinds through
                    // updateMallPop keep the card hidden. LatestMallCloseThread receives the item
                    // to send the closed state to the server.
                    item.close = true;
                    // 直播移动价格布局
                    if(item.data_type_id.equals("5") && overlay != null && overlay.payNotifyView != null){
                        overlay.payNotifyView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    }
                    // 隐藏弹窗
                    mallPopView.setVisibility(View.GONE);
                    // 访问接口,保存关闭状态
                    new LatestMallCloseThread(item).start();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the holder last bound at that position, or null. Entries are not removed when a
     * holder is recycled or bound elsewhere, so callers compare holder.item with
     * items.get(position) before trusting the result.
     */
    public LatestViewHolder getHolder(int position) {
        return (LatestViewHolder) holdersByPosition.get(position);
    }

    // 初始化公共变量,方便传递
    Activity activity;
    AdTimer adTimer;
    ClubActivity clubActivity;
    LayoutInflater inflater;

    // 商城弹窗
    public MallDetailPopup mallPopup;

    // 评论弹窗
    CommentPopup commentPopup;

    // 分享弹窗
    public SharePopup sharePopup;
    /**
     * One map shared by every share action; releaseAll clears it.
     */
    HashMap shareParams = new HashMap<>();
    /**
     * All sizes are set once in the constructor from AppState.screenWidth and
     * AppState.screenScale.
     */
    int titleWidth, smallSpacing, largeSpacing, bottomPadding, contentWidth, screenWidth, noLimit;
    float fifthWidth;
    ImageRequest2 coverOptions, videoOptions;
    int itemSpacing;
    int menuWidth;

    /**
     * Public list holding HomeLatestBean entries. Code that changes it directly must send the
     * matching notify calls itself.
     */
    public ArrayList<HomeLatestBean> items = new ArrayList<>();     // 项目
    /**
     * Position-to-holder map, filled on bind. It is cleared only by releaseAll and replaceItems.
     */
    private SparseArray holdersByPosition = new SparseArray<>();    // holder集合
    /**
     * Holders currently playing or showing a carousel. After showHolder it holds at most the shown
     * holder.
     */
    private ArrayList activeHolders = new ArrayList<>();            // 正在显示的holder
    /**
     * Cache keys shared by both image option sets and every overlay; releaseAll recycles these
     * bitmaps.
     */
    public ArrayList bitmapList = new ArrayList<>();
    ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    /**
     * Starts true, so nothing plays until the owner sets it to false; while true, showing a holder
     * releases its player.
     */
    public boolean suspended = true;    // 是否已停止显示页面,默认停止
    /**
     * Position of the card on screen. Binding that position triggers showHolder, and detaching
     * keeps it playing.
     */
    public int selectedPosition;        // 当前显示的position

    // 收藏,赞图片资源
    int likedSelectedRes = R.drawable.zan_red_50x50;
    int likedNormalRes = R.drawable.zan_white_50x50;
    int followSelectedRes = R.drawable.gz_red_50x50;
    int followNormalRes = R.drawable.gz_white_50x50;

    /**
     * Example with screenWidth 1080 and screenScale 1.5: titleWidth 1080-213=867, smallSpacing 61,
     * largeSpacing 123, bottomPadding 195, contentWidth 1080-36=1044, itemSpacing 60, menuWidth
     * 79. The casts truncate, so 41*1.5=61.5 becomes 61.
     */
    public HomeLatestAdapter(Activity activity, AdTimer adTimer, ClubActivity clubActivity) {
        this.activity = activity;
        this.adTimer = adTimer;
        this.clubActivity = clubActivity;
        inflater = LayoutInflater.from(activity);

        titleWidth = AppState.screenWidth - (int) (142 * AppState.screenScale);
        smallSpacing = (int) (41 * AppState.screenScale);
        largeSpacing = (int) (82 * AppState.screenScale);
        bottomPadding = (int)(130*AppState.screenScale);   // 图片自动轮播的点的位置底部添加边距
        contentWidth = AppState.screenWidth - (int) (12*2 * AppState.screenScale);
        // The division happens on ints before widening, so a width of 1083 gives 216.0, not 216.6.
        fifthWidth = AppState.screenWidth / 5;
        screenWidth = AppState.screenWidth;
        noLimit = -1;
        // Club logos and mall icons are decoded as 50*scale squares, for example 75x75 at scale
        // 1.5, as resized rather than original images.
        coverOptions = new ImageRequest2((int)(25*2*AppState.screenScale), (int)(25*2*AppState.screenScale)).setCacheKeys(bitmapList).setOriginal(false);
        videoOptions = new ImageRequest2(screenWidth, noLimit).setCacheKeys(bitmapList).setOriginal(true);
        itemSpacing = (int) (20*2 * AppState.screenScale);
        menuWidth = (int) (53 * AppState.screenScale);
    }

    /**
     * 释放所有占用的资源
     */
    public void releaseAll() {
        // Stops playback and removes all rows, frees the shared bitmaps and closes the share
        // popup. clearItems already releases and empties activeHolders, so the loop at the end
        // finds it empty.
        clearItems();   // 清空原items
        // 释放图片资源
        ImageCache.recycleBitmaps(bitmapList);
        // 释放弹窗
        if(sharePopup != null)
            sharePopup.dismissAll();
        if(shareParams != null)
            shareParams.clear();
        if(holdersByPosition != null)
            holdersByPosition.clear();
        if(activeHolders != null) {
            for (Object h : activeHolders)
                releaseHolder((LatestViewHolder) h);
            activeHolders.clear();
        }
    }

    /**
     * Appending also empties the caller's list after its entries are copied.
     */
    public void append(ArrayList items){
        append(items, true);
    }

    public void append(ArrayList newItems, boolean  clearList) {
        insertItems(newItems, clearList, items.size());
    }

    /**
     * Inserts at place and notifies that range; a null or empty list changes nothing. With
     * clearList set, the caller's list is emptied, but the adapter keeps the same bean references.
     */
    public void insertItems(ArrayList newItems, boolean clearList, int place) {
        if (newItems != null && newItems.size() > 0) {
            int curEnd = items.size();
            items.addAll(place, newItems);
            notifyItemRangeInserted(place, newItems.size());
            if (clearList) newItems.clear();
        }
    }

    // 清空项目前先停止播放
    public void clearItems() {
        // Active players are released before the rows disappear, so no card keeps playing while
        // its view is being recycled.
        recycleActiveHolders(); // 重置页
        if (items.size() > 0) {
            int curEnd = items.size();
            items.removeAll(items);
            items.clear();
            notifyItemRangeRemoved(0, curEnd);  // 回收
        }
    }

    // 删除项目,并更新
    public void removeItem(int position) {
        // A position at or past the end is ignored. holdersByPosition is not shifted, and
        // getHolder callers rely on their item comparison.
        if(items == null) return;
        if(items.size() > 0) {
            if(items.size() > position) {
                items.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 1俱乐部,2普通视频,3直播、回放,4新闻、图文
    @Override
    public int getItemViewType(int position) {
        // Maps each item to the type that picks a stub: "9" is club (1), show_data_type_id equal
        // to the negation of FormatUtils.parseInt("6") is ordinary video (2), "6" or "5" is live
        // or replay (3), and everything else is news (4). The checks run in that order, so the
        // show_data_type_id test wins over a "6" or "5" data type.
        if(position >= items.size()) return 0;
        HomeLatestBean item = (HomeLatestBean)items.get(position);
        if(item.data_type_id.equals("9"))   // 俱乐部
            return 1;
        if(item.show_data_type_id == -FormatUtils.parseInt("6"))   // 普通视频
            return 2;
        if(item.data_type_id.equals("6") || item.data_type_id.equals("5"))  // 回放,直播
            return 3;
        return 4;  // 文章,图片
    }

    @Override
    public LatestViewHolder onCreateViewHolder(ViewGroup container, int viewType) {   // 分类
        Context context = container.getContext();
        // The item layout is inflated with attachToRoot false; RecyclerView attaches it itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.gf_latest_item, container, false);
        return new LatestViewHolder(rootView, viewType);
    }

    @Override
    public void onBindViewHolder(LatestViewHolder holder, int position) {
        // The holder is recorded before any field is set, so update methods can find it by
        // position.
        HomeLatestBean curItem = (HomeLatestBean)items.get(position);
        holdersByPosition.put(position, holder); // 持有

        holder.item = curItem;  // 设置绑定数据
        // 更新俱乐部信息
        if (holder.clubLogo != null) {
            // A positive gfid shows the person's icon and name in place of the club's.
            if (curItem.gfid > 0) {
                holder.clubLogo.imageLoader.resource(curItem.gf_name).url(curItem.gf_icon).build();
                holder.clubNameView.setText(curItem.gf_name);
            } else {
                holder.clubLogo.imageLoader.url(curItem.club_logo).build();
                holder.clubNameView.setText(curItem.club_name);
            }
        }
        // 更新界面
        if (holder.showTypeView != null) {
            holder.showTypeView.setText(curItem.show_type);
        }
        holder.detailButton.setText(curItem.show_to);   // 设置详情按钮

        if (holder.contentTextView != null) {  // 俱乐部
            holder.contentTextView.setText(HtmlUtils.fromHtmlWithMode(curItem.getContent(), true));  // 替换转义字符
        } else {
            // Player cards get the item as the player's tag and show the cover until playback
            // starts. News cards load their carousel from getVideo and the pictures split on "|",
            // then pause it so it runs only after showHolder.
            if(holder.player != null) {
                holder.player.setTag(curItem);
                // 设置封面
                holder.overlay.loadCoverVisible(curItem.data_logo, true);
            } else {
                // 设置轮播图片
                holder.bannerController.setPicDataWithScale(curItem.getVideo(), TextHelper.splitToList(curItem.getPics(), "|", true), scaleType, true);
                // 暂停轮播
                holder.bannerController.pauseAll();
            }
            // 更新标题
            holder.updateTitle();
            // 更新视频类型
            if(holder.newsTypeView != null){
                if(curItem.data_json != null && curItem.data_json.video_type_name.length()>0){
                    holder.newsTypeView.setText(curItem.data_json.video_type_name);
                    holder.newsTypeView.setVisibility(View.VISIBLE);
                }else{
                    holder.newsTypeView.setVisibility(View.GONE);
                }
            }
            // 更新视频通知,直播回放
            if(holder.videoNoticeView != null) {
                holder.videoNoticeView.setText(curItem.data_json.video_notice);
                holder.videoNoticeView.setVisibility(curItem.data_json.video_notice.isEmpty()?View.GONE:View.VISIBLE);
            }

            // 更新商城弹窗
            holder.updateMallPop();
            // 更新底部菜单数量
            holder.refreshCounters();
        }
        // 当前选中项,开始显示
        if(selectedPosition == position) {
            showHolder(holder);
        }
    }

    /**
     * Playback point and watch time waiting for the matching card, set by setPendingPlay and
     * consumed by showHolder. -1 means unset.
     */
    private String pendingType, pendingId;
    private int pendingSeekSeconds = -1;
    private int pendingWatchTime = -1;

    /**
     * 设置待恢复的播放进度和观看时长
     * @param type
     * @param id
     * @param playSec
     * @param watchTime
     */
    public void setPendingPlay(String type, String id, int playSec, int watchTime){
        // Only the next showHolder for a card with a player uses these values, and only if type
        // and id match. That call clears them whether or not they matched.
        this.pendingType = type;
        this.pendingId = id;
        this.pendingSeekSeconds = playSec;
        this.pendingWatchTime = watchTime;
    }

    private int positionHint;

    public void setPositionHint(int positionHint) {
        this.positionHint = positionHint;
    }

    /**
     * Starts the given card and releases every other active one. The mall card is refreshed even
     * when suspended, and when suspended the card is released instead of started.
     */
    public void showHolder(LatestViewHolder holder) {
        Log.e("lr_showHolder "+suspended, holder==null?"null": ","+holder.item.data_title);

        if(holder != null && holder.item != null)
            holder.updateMallPop();
        if(!suspended && holder != null) {   // 挂起状态下不显示
            // 释放其它holder
            Iterator activeIter = activeHolders.iterator();
            LatestViewHolder activeHolder;
            while(activeIter.hasNext()){
                activeHolder = (LatestViewHolder) activeIter.next();
                if(!activeHolder.equals(holder))
                    releaseHolder(activeHolder);
            }
            activeHolders.clear();
            // 开始播放
            activeHolders.add(holder);
            if(holder.player != null && holder.item.data_json != null) {
                // 恢复待定的播放进度和观看时长
                if(pendingType != null && holder.item.data_type_id.equals(pendingType) && holder.item.data_id.equals(pendingId)) {
                    if (pendingSeekSeconds >= 0) {
                        if(holder.player.getPlayMode() == 0){
                            holder.player.seekWithinDuration(pendingSeekSeconds*1000);
                        }
                    }
                    if(pendingWatchTime > 0){
                        if(holder.player.getPlayMode() > 0)
                            holder.overlay.watchDuration = pendingWatchTime;
                    }
                }
                // 清空数据
                pendingType = null;
                pendingId = null;
                pendingSeekSeconds = -1;
                pendingWatchTime = -1;

                // Live cards reload their details, register the id under "L" in AppState and go
                // through refreshLiveState. onViewRecycled removes that entry again.
                if (holder.item.data_type_id.equals("5")) {      // 直播
                    new LiveDetailLoader(holder, clubActivity.handler, 3).start();
                    AppState.addEntry(holder.item.data_id, "L");
                    holder.refreshLiveState();
                } else {
                    // 视频,检查试看
                    holder.overlay.setLiveInfo(false, holder.item.data_id, holder.item.data_json.gf_price, holder.item.data_json.member_price, holder.item.data_json.is_member);
                    holder.overlay.setCeshiVisible(false);
                    // Resumed position counts only when the player already holds this item's
                    // video; otherwise watchedTime is 0.
                    holder.overlay.watchedTime = holder.player==null||holder.player.getUrl()==null?0:holder.player.getUrl()==null||!holder.player.getUrl().equals(holder.item.getVideo())?0:holder.player.getCurrentPosition()/1000;
                    boolean watchFree = holder.overlay.updateFreeWatch(holder.item.data_json.pay, holder.item.data_json.t_duration, holder.item.data_json.live_start, "", holder.item.getVideoDuration(), holder.item.data_json.getWatch_notify());

                    // 改变播放状态
                    String uri = watchFree ? holder.item.getVideo() : "";
                    holder.player.setNo_video_source(""); // "" 不显示默认列表
                    holder.player.setPreview(holder.item.getVideoDuration(), holder.item.data_json.getWatch_notify());
                    // The player is reopened when the watch decision or the URL changed. Otherwise
                    // the existing source simply resumes.
                    if (holder.item.data_json.watch != watchFree || holder.player.getUrl() == null || !holder.player.getUrl().equals(uri)) {
                        holder.item.data_json.watch = watchFree;
                        holder.player.openVod("", uri, true, -1, 2);
                        if(watchFree)
                            holder.player.resumePlay();
                    } else {
                        holder.player.resumePlay();
                    }
                }
            }

            // 恢复图文广告
            if (holder.bannerController != null)
                holder.bannerController.resume();
        }

        if(suspended)
            releaseHolder(holder);  // 挂起时释放播放器
    }

    @Override
    public void onViewAttachedToWindow(LatestViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * 移出屏幕时,非选中项停止播放
     * @param holder
     */
    @Override
    public void onViewDetachedFromWindow(LatestViewHolder holder) { // 部分移除
        super.onViewDetachedFromWindow(holder);
        // A card leaving the screen is released unless it shows the item at selectedPosition,
        // matched by type and id, so the selected card keeps playing while it is partly scrolled
        // away.
        if(items.size() > selectedPosition){
            if (!holder.item.data_type_id.equals(((HomeLatestBean)items.get(selectedPosition)).data_type_id) || !holder.item.data_id.equals(((HomeLatestBean)items.get(selectedPosition)).data_id)) {
                releaseHolder(holder);  // 停止播放
            }
        }
    }

    @Override
    public void onViewRecycled(LatestViewHolder holder) { // 完全移除
        // After release the player is also paused while keeping its position, so a card in mode 1
        // that release only cleared is paused as well.
        releaseHolder(holder);  // 释放资源
        if(holder != null && holder.player != null) {
            holder.player.pauseKeepingPosition();
            if (holder.item != null && holder.item.data_type_id.equals("5"))
                AppState.removeEntryRaw(holder.item.data_id, "L");  // 移除播放记录
        }
    }

    @Override
    public boolean onFailedToRecycleView(LatestViewHolder holder) { // 回收失败资源
        // Releases the player before delegating, so a view RecyclerView cannot recycle does not
        // keep playing.
        releaseHolder(holder);  // 释放资源
        return super.onFailedToRecycleView(holder);
    }

    /**
     * 回收holder
     */
    public void recycleActiveHolders(){
        // Releases every active holder and empties the list; none stays marked as shown.
        Iterator holderIter = activeHolders.iterator();
        while(holderIter.hasNext())
            releaseHolder((LatestViewHolder) holderIter.next());
        activeHolders.clear();
    }

    /**
     * 释放播放器资源
     */
    public void releaseHolder(LatestViewHolder holder){
        // Mode 1 (normal live) drops its source and preview, because a live stream has no position
        // to keep. Other modes pause in place so the video can resume. Carousels are paused in
        // both cases.
        if(holder != null) {
            // 重置播放器
            if(holder.player != null && holder.player.getPlayMode() == 1) {
                holder.player.setNo_video_source("");
                holder.player.setPreview(0, "");
                holder.player.playUrl("");   // "" 清空列表
            } else {
                if(holder.player != null) {
                    holder.player.pauseKeepingPosition();
                }
            }
            if (holder.bannerController != null)
                holder.bannerController.pauseAll();
        }
    }

    // 设置normal
    public void setItems(ArrayList newItems){
        // Replaces the list and empties the caller's list.
        replaceItems(newItems, true);
    }

    // 设置替换items
    public void replaceItems(ArrayList newItems, boolean  clearList) {
        // Swaps in a new list while trying to keep the first card playing. An empty current list
        // goes straight to insertItems.
        int curEnd = items.size();
        int pos = getItemCount();
        if(curEnd > 0){  // 替换当前的holder
            int newEnd = newItems.size();
            // Example: 10 rows replaced by 6 remove rows 6 to 9. If the first item is unchanged,
            // rows 1 to 5 are marked changed; otherwise rows 0 to 5 are.
            if(curEnd > newEnd){
                notifyItemRangeRemoved(newEnd, curEnd-newEnd);
            }
            HomeLatestBean curItem = (HomeLatestBean)items.get(0);
            HomeLatestBean newItem = (HomeLatestBean)newItems.get(0);

            items.clear();
            items.addAll(newItems);
            if (clearList) newItems.clear();
            if(newEnd > curEnd){
                notifyItemRangeInserted(curEnd, newEnd-curEnd);
            }

            // Same type and id at the top means the first holder is rebound in place through
            // bindHolder rather than rebuilt, so its player and carousel are not reset.
            if(curItem.data_type_id.equals(newItem.data_type_id) && curItem.data_id.equals(newItem.data_id)){
                // 第一项未变,直接重设第一个holder
                notifyItemRangeChanged(1, Math.min(curEnd, newEnd)-1);
                LatestViewHolder holder = getHolder(0);
                // The map is cleared because its positions no longer match the new list;
                // bindHolder adds position 0 back.
                if(holdersByPosition != null)
                    holdersByPosition.clear();
                if(holder != null) {
                    bindHolder(holder, 0);   // 重设值
                }
            }else{
                if(holdersByPosition != null)
                    holdersByPosition.clear();
                // A different first item means the old playback is stopped before rows 0 onward
                // are rebound.
                recycleActiveHolders(); // 重置页
                notifyItemRangeChanged(0, Math.min(curEnd, newEnd));
            }
        } else {                    // 当前为空,直接添加
            insertItems(newItems, clearList, 0);
        }
    }

    /**
     * 重新绑定holder,内容未变时不重置播放器和轮播图
     */
    public void bindHolder(LatestViewHolder holder, int position) {
        // Like onBindViewHolder, but it compares against the holder's previous item. The player or
        // carousel resets only when their media changed, and the club background is re-read from
        // ClubActivity.latestInfo.
        HomeLatestBean curItem = (HomeLatestBean)items.get(position);
        holdersByPosition.put(position, holder); // 持有
        HomeLatestBean oldItem = holder.item;
        holder.item = curItem;
        // 更新俱乐部信息
        if (holder.clubLogo != null) {
            if (curItem.gfid > 0) {
                holder.clubLogo.imageLoader.resource(curItem.gf_name).url(curItem.gf_icon).build();
                holder.clubNameView.setText(curItem.gf_name);
            } else {
                holder.clubLogo.imageLoader.url(curItem.club_logo).build();
                holder.clubNameView.setText(curItem.club_name);
            }
        }
        // 更新俱乐部背景
        String clubBgPic = ClubActivity.latestInfo.club_bg;
        if (clubBgPic != null && !clubBgPic.isEmpty()) {
            if (holder.clubBg != null) {
                holder.clubBg.imageLoader.url(ClubActivity.latestInfo.club_bg).build();
            }
        }
        // 更新界面
        if (holder.showTypeView != null) {
            holder.showTypeView.setText(curItem.show_type);
        }
        holder.detailButton.setText(curItem.show_to);   // 设置详情按钮

        if (holder.contentTextView != null) {  // 俱乐部
            holder.contentTextView.setText(HtmlUtils.fromHtmlWithMode(curItem.getContent(), true));
        } else {
            if(holder.player != null) {
                holder.player.setTag(curItem);
                // 视频地址变化时重置播放器
                if(!curItem.getVideo().equals(oldItem.getVideo())) {
                    holder.player.setNo_video_source("");
                    holder.player.setPreview(0, "");
                    holder.player.playUrl("");
                    holder.overlay.loadCoverVisible(curItem.data_logo, true);
                }
            } else if(!curItem.getVideo().equals(oldItem.getVideo()) || !curItem.getPics().equals(oldItem.getPics())) {
                // 图片变化时重设轮播图片
                holder.bannerController.setPicDataWithScale(curItem.getVideo(), TextHelper.splitToList(curItem.getPics(), "|", true), scaleType, true);
                holder.bannerController.pauseAll();
            }
            // 更新标题
            holder.updateTitle();
            // 更新视频类型
            if(holder.newsTypeView != null){
                if(curItem.data_json != null && curItem.data_json.video_type_name.length()>0){
                    holder.newsTypeView.setText(curItem.data_json.video_type_name);
                    holder.newsTypeView.setVisibility(View.VISIBLE);
                }else{
                    holder.newsTypeView.setVisibility(View.GONE);
                }
            }
            // 更新视频通知,直播回放
            if(holder.videoNoticeView != null) {
                holder.videoNoticeView.setText(curItem.data_json.video_notice);
                holder.videoNoticeView.setVisibility(curItem.data_json.video_notice.isEmpty()?View.GONE:View.VISIBLE);
            }
            // 更新底部菜单数量
            holder.refreshCounters();
        }
        // 更新商城弹窗
        holder.updateMallPop();
        if(selectedPosition == position) {
            showHolder(holder);
        }
    }

    /**
     * 刷新选中项的底部菜单数量
     */
    public void refreshSelected(){
        // Refreshes the counters only when the holder at selectedPosition still shows the item
        // there.
        LatestViewHolder holder = getHolder(selectedPosition);
        HomeLatestBean item = (HomeLatestBean)items.get(selectedPosition);
        if(holder != null && holder.item.equals(item))
            holder.refreshCounters();
    }

    /**
     * 更新下载数量
     */
    public void updateDownloadNum(int downloadNum){
        // Writes the new count into the item and then updates whichever counter the card has: the
        // menu entry 189 or the text view.
        LatestViewHolder holder = getHolder(selectedPosition);
        HomeLatestBean item = (HomeLatestBean)items.get(selectedPosition);
        if(holder != null && holder.item.equals(item)){
            item.download_num = downloadNum;

            if(holder.bottomMenu != null)
                holder.bottomMenu.refreshItem(189, downloadNum, 0);
            if(holder.downloadCountView != null)
                holder.downloadCountView.setText(DateTimeUtils.formatCount(item.download_num));

        }
    }

    /**
     * 更新分享数量
     */
    public void addSharedNum(int value){
        // Positions outside the list are ignored. value is added, so a negative value lowers the
        // count.
        if(selectedPosition < 0 || selectedPosition >= items.size())
            return;
        LatestViewHolder holder = getHolder(selectedPosition);
        HomeLatestBean item = (HomeLatestBean)items.get(selectedPosition);
        if(holder != null && holder.item.equals(item)){
            item.shared_num += value;
            if(holder.bottomMenu != null)
                holder.bottomMenu.refreshItem(185, item.shared_num, 0);
            if(holder.sharedCountView != null)
                holder.sharedCountView.setText(DateTimeUtils.formatCount(item.shared_num));
        }
    }

    /**
     * 更新关注
     */
    public void updateSubscribe(Bundle data){
        // Applies a finished follow request. The Bundle must carry the same type and id as the
        // item at pos, otherwise the result is dropped, which protects a list that changed in the
        // meantime.
        if(data == null) return;
        int action = FormatUtils.parseInt(data.getString("action"));      // 关注动作,0关注,1取关
        int pos = FormatUtils.parseInt(data.getString("pos"));      // 页面指定项目
        String data_id = data.getString("id");                      // 详情页id
        String data_type_id = data.getString("type");          // 当前页的数据类型

        if(pos >= 0 && pos < items.size()){
            LatestViewHolder holder = getHolder(pos);
            HomeLatestBean item = (HomeLatestBean)items.get(pos);
            if(holder != null && holder.item.equals(item) && item.data_type_id.equals(data_type_id) && item.data_id.equals(data_id)){
                // action 0 follows (+1) and any other value unfollows (-1), and the count cannot
                // drop below 0. For example, 0 with action 1 gives -1, which is clamped to 0.
                item.is_subscribe = action == 0 ? 1 : 0;        // 1关注0取关
                item.subscribe_num += action == 0 ? 1 : -1;
                item.subscribe_num = item.subscribe_num<0?0:item.subscribe_num;
                // 更新按钮
                if(holder.bottomMenu != null)
                    holder.bottomMenu.refreshItem(187, item.subscribe_num, item.is_subscribe);
                if(holder.subscribeCountView != null) {
                    holder.subscribeCountView.setText(DateTimeUtils.formatCount(item.subscribe_num));
                    holder.subscribeIcon.setImageResource(item.is_subscribe==1?followSelectedRes:followNormalRes);
                }
                // 更新分享popup
                if(sharePopup != null)
                    sharePopup.collect(item.is_subscribe);
            }
        }
    }

    /**
     * 更新点赞
     *
     * @param data
     */
    public void updateLike(Bundle data) {
        // Applies a finished like request to the item at pos, but only when the Bundle's type and
        // id match it and its holder still shows it.
        if(data == null) return;
        int action = data.getInt("action");                 // 动作:点赞,取消
        int pos = data.getInt("pos");                 // 页面指定项目
        int add = data.getInt("add");                 // 增加标记
        int liked_num = data.getInt("liked_num");     // 点赞数量
        String data_id = data.getString("id");              // 当前页面的数据id
        String data_type_id = data.getString("type");  // 当前页面的数据类型,防止切换问题

        if(pos >= 0 && pos < items.size()){
            LatestViewHolder holder = getHolder(pos);
            HomeLatestBean item = (HomeLatestBean)items.get(pos);
            if(holder != null && holder.item.equals(item) && item.data_type_id.equals(data_type_id) && item.data_id.equals(data_id)){
                // is_liked becomes 1 only when add and action are both 0. The count goes up when
                // add is 1 or action is 0, otherwise down, and is then raised to the Bundle's
                // liked_num if that is larger. Example: 5 with action 0 and add 0 gives 6, and a
                // Bundle value of 8 makes it 8.
                item.is_liked = (add==0&&action==0)?1:0;        // 是否已经点赞
                item.liked_num += add==1||action==0?1:-1;       // 点赞数增减
                if(liked_num > item.liked_num){
                    item.liked_num = liked_num;
                }
                // 更新按钮
                if(holder.bottomMenu != null)
                    holder.bottomMenu.refreshItem(184, item.liked_num, item.is_liked);
                // 刷新
                if(holder.likedCountView != null) {
                    holder.likedCountView.setText(DateTimeUtils.formatCount(item.liked_num));
                    holder.likeIcon.setImageResource((!item.data_type_id.equals("5")&&item.is_liked==1)?likedSelectedRes:likedNormalRes);
                }
            }
        }
    }

}

/*
 * Drives a ViewPager banner for event, picture/video, video or live pages, with dots, and in live
 * mode a title that follow the visible page. The constructor stores type and size and calls
 * initView, which creates or reuses the adapter for that mode and hooks page changes. setXxxData
 * calls load items, pad looping lists with copies of the last and first item, and rebuild the
 * dots. An AdTimer calls tickListener off the main thread, and tickListener posts to the
 * main-looper autoScrollHandler, which turns pages and refreshes the live list once its earliest
 * time has passed.
 */
package cn.pelranor.zsyl.qmdd.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.adapter.EventShowViewPagerAdapter;
import cn.pelranor.zsyl.qmdd.common.bean.AdInfo;
import cn.pelranor.zsyl.qmdd.live.adapter.LivePagerAdapter;
import cn.pelranor.zsyl.qmdd.live.bean.LiveBean;
import cn.pelranor.zsyl.qmdd.video.adapter.VideoPagerAdapter;

import app.dateutil.DateUtil;

import java.util.ArrayList;

/**
 * 广告/活动轮播控制器，支持图片、视频和直播显示
 */
public class LiveBannerController {
    public ViewPager pager;
    public EventShowViewPagerAdapter eventAdapter;
    public AdvShowPicVideoPagerAdapter picVideoAdapter;
    public VideoPagerAdapter videoAdapter;
    public LivePagerAdapter liveAdapter;
    public LinearLayout pointLayout;
    /**
     * Points at the adapter made for mode; tick, scroll and dot logic read the item count through
     * it.
     */
    public BaseAdverPagerAdapter adapter;
    Context context;

    public AdTimer timer = null;
    /**
     * True after setTimer hands in an outside timer, which then only gains or loses tickListener;
     * false when startTimer made the timer, which stopTimer stops as a whole.
     */
    private boolean ownsTimer = false;
    /**
     * A dot index, not a pager position: with looping, the visible real item sits at pager
     * position currentPage + 1.
     */
    int currentPage = -1; //当前页码
    boolean hasData = false;
    boolean looping = true;//是否支持循环滚动
    View adViewContainer; //图片视频切换窗口
    /**
     * Not assigned in this class; selectPoint updates the title only once it has been set.
     */
    TextView titleView; //图片视频标题

    int autoScrollInterval; //轮播间隔，每个时钟间隔1秒
    int selectedDrawable; //非当前页的点图片
    int normalDrawable; //当前页的点图片
    int tickCount = 0;
    Handler callbackHandler; //定时器的回调句柄
    int callbackWhat;
    /**
     * Constructor type: 3 live, 2 video, 1 picture/video, anything else event.
     */
    int mode;
    int itemWidth; //元素宽度
    int itemHeight; //元素高度
    /**
     * Every tick goes to callbackHandler, while only every autoScrollInterval-th tick asks for a
     * turn; with interval 3 the turns come on ticks 3, 6, 9. Interval 0 never matches the count,
     * which starts at 1.
     */
    AdTimer.TickListener tickListener = new AdTimer.TickListener() {
        @Override
        public void onTick() {
            //图片大于1张支持轮播
            if (adapter.items.size() > 1) {
                if (looping) {
                    tickCount = tickCount + 1;
                    if (tickCount == autoScrollInterval) { //自动滚动图片的间隔
                        tickCount = 0;
                        // Views must not be touched from the timer thread, so the turn is posted
                        // to the main-looper handler.
                        autoScrollHandler.sendEmptyMessage(0);
                    }
                }
            }

            if (callbackHandler != null) {
                callbackHandler.sendEmptyMessage(callbackWhat);
            }
        }
    };
    //自动滚动图片
    Handler autoScrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0) {
                    //最早时间已过时清除并刷新直播列表
                    if (liveAdapter != null && liveAdapter.earliestTime != null && DateUtil.diffMillis(liveAdapter.earliestTime, null) > 0) {
                        liveAdapter.earliestTime = null;
                        liveAdapter.refreshItems();
                    }
                    //图片大于1张支持轮播
                    if (adapter.items.size() > 1) {
                        if (looping) {
                            // The next real item is at currentPage + 2. For [C, A, B, C, A], on C
                            // (currentPage 2) the target is 4, the trailing copy of A, and
                            // onPageSelected then jumps back to 1.
                            int page = currentPage == -1 ? 1 : currentPage + 2;
                            if (page >= adapter.items.size()) {
                                page = 0;
                            }
                            pager.setCurrentItem(page, true);
                        }
                    }
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //选择一个焦点
    private void selectPoint(int page) {
        // Needs at least two dots. When either index has no child, the drawables stay as they are,
        // but currentPage and the title are still updated.
        if (pointLayout.getChildCount() > 1) {
            //图片小于等于1时候不用切换图标
            View view = pointLayout.getChildAt(page);
            View viewOld = pointLayout.getChildAt(currentPage);
            if (view != null && viewOld != null) {
                ImageView imageView = (ImageView) view;
                ImageView imageViewOld = (ImageView) viewOld;
                imageViewOld.setBackgroundResource(selectedDrawable);
                imageView.setBackgroundResource(normalDrawable);
            }
            currentPage = page;
            if (titleView != null && liveAdapter != null) {
                // Pager items include the leading copy when looping, so dot 2 takes its title from
                // item 3.
                int index = page + (looping ? 1 : 0);
                titleView.setText(((LiveBean)liveAdapter.items.get(index)).title);
            }
        }
    }

    //重建焦点列表
    private void rebuildPoints() {
        // One dot per real item: a padded list of 5 gives 3 dots. With exactly one item no dots
        // are made and currentPage is kept; with none it becomes -1.
        pointLayout.removeAllViews();
        if (adapter.items.size() == 0) {
            //没有图片清空轮播动画
            currentPage = -1;
        } else if (adapter.items.size() > 1) {
            //图片大于1支持轮播动画
            currentPage = 0;
            // First real item: position 1 past the leading copy when looping, otherwise 0.
            pager.setCurrentItem(looping ? 1 : 0);
            int margin = (int) (5 * AppState.screenScale);
            int length = adapter.items.size() - (looping ? 2 : 0);
            for (int i = 0; i < length; i++) {
                View point = new ImageView(this.context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, 0, margin, 0);
                point.setLayoutParams(params);
                if (i == 0) {
                    point.setBackgroundResource(normalDrawable);
                } else {
                    point.setBackgroundResource(selectedDrawable);
                }
                pointLayout.addView(point);
            }
        }
        // setPicData turns looping off, so those pages never start the timer from here.
        if (looping) {
            startIfReady();
        }
    }

    public void pause() {
        stopTimer();
        if (adapter != null) {
            adapter.stopCurrentItem();
        }
    }

    public void destroy() {
        // Also takes tickListener off the timer, which matters for an outside timer that keeps
        // running, and drops any pending scroll messages.
        pause();
        if (timer != null) {
            timer.removeListener(tickListener);
        }
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler = null;
        }
    }

    /**
     * Changes the caller's list in place: [A, B, C] becomes [C, A, B, C], and list.get(1) is then
     * A, giving [C, A, B, C, A]. Lists of 0 or 1 item are not padded.
     */
    public void setEventData(ArrayList<AdInfo> list, int imageScale) {
        hasData = true;
        //把尾部的一个元素添加到头部，把头部的第一个元素添加到尾部
        int size = list.size();
        if (size > 1) { //多于1张图片的时候首尾切换
            list.add(0, list.get(size - 1)); //尾部的已经被添加过去了
            list.add(list.get(1)); //头部已经被添加过来的
        }

        eventAdapter.setData(list);
        // rebuildPoints resets this to 0 when two or more items are present.
        currentPage = 1;
        pager.setCurrentItem(1, false);
        eventAdapter.setDisplayMode(imageScale);
        rebuildPoints();
    }

    public void setPicData(String firstPicUrl, ArrayList<String> list) {
        // Picture pages do not loop, so there is no padding and both pager and dots start at 0.
        // firstPicUrl must be non-null; an empty one adds nothing.
        hasData = true;
        looping = false;
        if (firstPicUrl.length() > 0) {
            list.add(0, firstPicUrl); //插入到头部
        }

        picVideoAdapter.setData(list);
        currentPage = 0;
        pager.setCurrentItem(0, false);
        rebuildPoints();
    }

    public void setPicDataWithScale(String firstPicUrl, ArrayList<String> list, ImageView.ScaleType contentScaleType, boolean isAnim) {
        // Scale type and the animation flag are set on the adapter before the data is loaded.
        picVideoAdapter.setScaleType(contentScaleType);
        picVideoAdapter.animated = isAnim;
        setPicData(firstPicUrl, list);
    }

    public void setVideoData(ArrayList<String> list) { //目前左右都是1张图片
        hasData = true;
        //把尾部的一个元素添加到头部，把头部的第一个元素添加到尾部
        int size = list.size();
        if (size > 1) { //多于1张图片的时候首尾切换
            list.add(0, list.get(size - 1)); //尾部的已经被添加过去了
            list.add(list.get(1)); //头部已经被添加过来的
        }

        picVideoAdapter.setData(list);
        currentPage = 1;
        pager.setCurrentItem(1, false);
        rebuildPoints();
    }

    public void pauseAll() {
        // Unlike pause, this stops every video in the picture/video adapter, not just the current
        // item of whichever adapter is active.
        stopTimer();
        if (picVideoAdapter != null) {
            picVideoAdapter.stopAllVideos();
        }
    }

    public void resume() {
        // Ticks restart only if startIfReady's conditions hold; video resumes regardless.
        startIfReady();
        if (picVideoAdapter != null) {
            picVideoAdapter.resumeVideo();
        }
    }

    /**
     * 初始化图片轮播框
     */
    public void initView(View parent, int imageScale) {
        if (imageScale == 0) {
            imageScale = 5; //默认右对齐
        }

        // The parent must contain ad_vpager_view, ad_vpager and linear_point.
        adViewContainer = parent.findViewById(R.id.ad_vpager_view);
        pager = (ViewPager) parent.findViewById(R.id.ad_vpager);
        pointLayout = (LinearLayout) parent.findViewById(R.id.linear_point);
        pointLayout.setGravity(imageScale);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(
                itemWidth, itemHeight);//设置图片轮替的大小
        // The pager is sized to exactly itemWidth by itemHeight.
        pager.setLayoutParams(vp);

        // An adapter already made for this mode is reused on a later call and keeps its items;
        // adapter is reassigned only when a new one is made.
        if (mode == 3) {
            if (liveAdapter == null) {
                liveAdapter = new LivePagerAdapter(this.context, itemWidth, itemHeight);
                adapter = liveAdapter;
            }
            pager.setAdapter(liveAdapter);
        } else if (mode == 2) {
            if (videoAdapter == null) {
                videoAdapter = new VideoPagerAdapter(this.context, itemWidth, itemHeight);
                adapter = videoAdapter;
            }
            pager.setAdapter(videoAdapter);
        } else if (mode == 1) {
            if (picVideoAdapter == null) {
                picVideoAdapter = new AdvShowPicVideoPagerAdapter(this.context, itemWidth, itemHeight);
                adapter = picVideoAdapter;
            }
            pager.setAdapter(picVideoAdapter);
        } else {
            if (eventAdapter == null) {
                eventAdapter = new EventShowViewPagerAdapter(this.context, "", itemWidth, itemHeight, null);
                adapter = eventAdapter;
            }
            pager.setAdapter(eventAdapter);
        }

        pager.setEnabled(false);
        // Each call to initView adds one more listener to the pager.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int page) {
                //头部向右移动到头部后移动到尾部。尾部向左移到尾部后移动到头部
                if (looping) {
                    // For [C, A, B, C, A] (size 5): position 0 selects dot 2 and jumps without
                    // animation to 3, the real C; position 4 selects dot 0 and jumps to 1; any
                    // other position p selects dot p - 1.
                    if (page == 0) {
                        selectPoint(adapter.items.size() - 3);
                        pager.setCurrentItem(adapter.items.size() - 2, false);
                    } else if (page == adapter.items.size() - 1) {
                        selectPoint(0);
                        pager.setCurrentItem(1, false);
                    } else {
                        selectPoint(page - 1);
                    }
                } else {
                    selectPoint(page);
                }

                if (picVideoAdapter != null) {
                    picVideoAdapter.stopAllVideos();
                    picVideoAdapter.playVideo(page); //停止所有视频，启动显示视频
                }
            }
        });
    }

    /**
     * A previous timer made here is stopped. A previous outside timer only loses tickListener and
     * keeps running.
     */
    public void setTimer(AdTimer t) {
        if (timer != null) {
            timer.removeListener(tickListener);
            if (!ownsTimer)
                timer.stop();
        }
        timer = t;
        ownsTimer = true;
    }

    public void setPicVideoIndex(int index) { //设置视频场景对应的索引
        if (picVideoAdapter != null)
            picVideoAdapter.setVideoIndex(index);
    }

    public void startIfReady() {
        if (hasData) {
            // With no callbackHandler and fewer than two items the ticks would do nothing, so no
            // timer is started.
            if ((callbackHandler == null) && (adapter != null) && (adapter.items.size() < 2))
                return;

            startTimer();
        }
    }

    public void startTimer() {
        // A timer made here has no handler and ticks every 1000 ms. addListener skips a listener
        // already present, so repeated calls add it once.
        if (timer == null) {
            ownsTimer = false;
            timer = new AdTimer(null, callbackWhat, 1000);
            timer.addListener(tickListener);
        }

        if (ownsTimer) {
            timer.addListener(tickListener);
        }
        // Called for both kinds of timer. start() schedules nothing new on a timer that is already
        // running.
        timer.start();
    }

    public void stopTimer() {
        // A timer made here is stopped but keeps tickListener, so a later start() resumes ticking.
        if (timer != null) {
            if (ownsTimer)
                timer.removeListener(tickListener);
            else
                timer.stop();
        }
    }

    /**
     * 活动/广告视图分页切换
     * @param activity 活动上下文
     * @param parent 父视图
     * @param type 类型 0=活动 1=图片（广告）  2=视频（广告） 3=直播
     * @param width 图片宽
     * @param height 图片高
     * @param autoScrollInterval 自动滚动的间隔，每个时钟间隔1秒
     * @param imageScale 圆点列表的对齐方式，为0时使用5
     * @param selectedDrawable 非当前页的点图片，为0时使用默认图片
     * @param normalDrawable 当前页的点图片，为0时使用默认图片
     */
    public LiveBannerController(Activity activity, View parent, int type, int width, int height, int autoScrollInterval, int imageScale
            , int selectedDrawable, int normalDrawable, Handler callbackHandler, int callbackWhat) {
        this.context = activity;
        this.autoScrollInterval = autoScrollInterval;
        this.selectedDrawable = selectedDrawable == 0 ? R.drawable.circular_border_orange_5dp : selectedDrawable;
        this.normalDrawable = normalDrawable == 0 ? R.drawable.circular_orange_5 : normalDrawable;
        this.callbackHandler = callbackHandler;
        this.callbackWhat = callbackWhat;
        // mode, itemWidth and itemHeight must be stored before initView, which reads them.
        mode = type;
        itemWidth = width;
        itemHeight = height;
        initView(parent, imageScale);
    }
}

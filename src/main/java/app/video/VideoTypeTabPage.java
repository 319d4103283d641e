/*
 * Builds the video section as a row of category tabs over a MyScrollLayout. VideoTypeLoadThread
 * fills videoInfo, and message 0 loads type_datas into tabAdapter; updateTabs then adds one
 * VideoListPage per category and one shared LatestClipsPage as the last screen. Screen index
 * equals tab position for categories, and index items.size() is the clips screen. currentTabIndex
 * follows screen changes and picks the list whose stopAds or onShow runs on pause and resume. Each
 * category's show_clips flag decides whether selecting it opens its list or the clips screen.
 */
package app.video;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.api.JsonBeanUtil;
import app.ui2.DetailRouter;
import app.ui2.ItemClickListener;
import app.ui2.SelectCallback;
import app.video.adapter.VideoModeTabAdapter;
import app.video.adapter.VideoTypeAdapter;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;
import cn.pelranor.zsyl.qmdd.video.bean.GfVideoBean;
import cn.pelranor.zsyl.qmdd.video.bean.GfVideoInfo;

import org.json.JSONObject;

/**
 * 视频栏目页：顶部分类Tab + 每个分类的视频列表 + 最新片段 tab
 */
public class VideoTypeTabPage extends RetryBaseLayout {
    public String tag = VideoTypeTabPage.class.getSimpleName();
    /**
     * Filled by VideoTypeLoadThread and read when tabs are built and the type popup opens.
     */
    GfVideoInfo videoInfo = new GfVideoInfo();
    MyScrollLayout viewPager;
    LinearLayout tabContainer;
    private HorizontalScrollView tabScroll; // 分类Tab横向滚动
    /**
     * Screen width minus 54 scaled units; this is the width used to center tabs.
     */
    int tabScrollWidth; // Tab滚动区域宽度
    VideoModeTabAdapter tabAdapter; // 分类Tab适配器
    //分类操作
    public PopupWindow typePopup;
    VideoTypeAdapter typeListAdapter;
    int popupWidth, popupY, popupX;

    /**
     * Shared by the tab strip and the type popup; tag is the category id and pos its position.
     */
    ItemClickListener tabSelectListener = new ItemClickListener() {
        //分类选择
        @Override
        public void onItemClick(int tag, int pos) {
            if (typePopup != null) {
                typePopup.dismiss();
                typePopup = null;
            }
            // 点击的是当前选中的分类
            if (pos == tabAdapter.selectedPosition
                    && ((GfVideoBean) tabAdapter.items.get(tabAdapter.selectedPosition)).id == tag) {
                //正在显示该分类的最新片段页时，切回分类列表
                if (clipsPage != null && clipsPage.currentVideo != null &&
                        clipsPage.currentVideo.id == tag && viewPager.getCurScreen() == tabAdapter.items.size()) {
                    ((GfVideoBean) tabAdapter.items.get(tabAdapter.selectedPosition)).show_clips = false;
                    viewPager.setToScreen(tabAdapter.selectedPosition);
                    clipsPage.release();
                    return;
                }
            }
            selectTab(tag);
        }
    };
    /**
     * Non-null while the category request runs; onRetry returns early then, and message 0 clears
     * it.
     */
    Thread loadTask;
    /**
     * -1 is handed to the tab adapter as the starting selection.
     */
    int selectedTab;
    int currentTabIndex = 0; // 当前选中的Tab索引（用于跟踪切换以管理视频播放）

    // ========== 最新片段页（第N+1个tab） ==========
    LatestClipsPage clipsPage;
    /**
     * Passed to every VideoListPage built in updateTabs.
     */
    AdTimer clipsCallback;

    public VideoTypeTabPage(Activity activity, AdTimer callback) {
        super(activity, R.layout.view_pager);
        addHeadView(R.layout.horizontal_scrollview_set); // 顶部分类Tab栏
        clipsCallback = callback;
        initViews();
    }

    /**
     * 滚动分类Tab使选中的tab居中显示
     */
    private void scrollTabIntoView(int index) {
        // Sums the widths and dividers of the tabs before index, then subtracts half the free
        // space around the chosen tab. With tabScrollWidth 600, tabs 100 wide and dividers 20,
        // index 3 gives 360 − (600 − 100) / 2 = 110. Index 1 gives 120 − 250, which is clamped to
        // 0.
        int totalWidth = 0;
        for (int i = 0; i < index; i++) {
            totalWidth += ((GfVideoBean) tabAdapter.items.get(i)).width + tabAdapter.dividerWidth;
        }
        int centerOffset = (tabScrollWidth - ((GfVideoBean) tabAdapter.items.get(index)).width) / 2;
        totalWidth = totalWidth - centerOffset;
        if (totalWidth < 0) totalWidth = 0;
        tabScroll.scrollTo(totalWidth, 0);
    }

    /**
     * 设置分类Tab，同时创建各分类对应的视频列表页面
     */
    private void updateTabs() {
        // With no categories, or with pages already added, this sets state 1 and returns without
        // building anything.
        if (tabAdapter == null || tabAdapter.items.size() == 0 || viewPager.getChildCount() > 0) {
            setState(1);
            return;
        }
        // 注册tab切换监听
        viewPager.addOnScreenChangeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int oldScreen, int newScreen) {
                // newScreen is the screen index. The clips page at index items.size() is ignored, so
                // currentTabIndex always points at a category.
                if (currentTabIndex == newScreen || newScreen >= tabAdapter.items.size()) return;
                // The old category's playback is stopped before currentTabIndex moves.
                if (((GfVideoBean) tabAdapter.items.get(currentTabIndex)).video_view != null) {
                    ((GfVideoBean) tabAdapter.items.get(currentTabIndex)).video_view.stopAds();
                }
                currentTabIndex = newScreen;
                videoInfo.now_type = ((GfVideoBean) tabAdapter.items.get(newScreen)).id;
                videoInfo.now_type_name = ((GfVideoBean) tabAdapter.items.get(newScreen)).name;
                if (((GfVideoBean) tabAdapter.items.get(newScreen)).video_view != null) {
                    ((GfVideoBean) tabAdapter.items.get(newScreen)).video_view.onShow();
                }
            }
        });
        // 为每个分类创建视频列表页面并添加到ViewPager
        int i = 0;
        // Each list page gets clipsListener, so choosing a video in it opens the clips screen.
        // Only the selected category's page is shown at once.
        for (Object o : tabAdapter.items) {
            GfVideoBean v = (GfVideoBean) o;
            v.video_view = new VideoListPage(activity, v, clipsCallback, clipsListener);
            viewPager.addView(v.video_view.getRootView());
            if (i == tabAdapter.selectedPosition) {
                v.video_view.onShow(); // 显示当前选中的tab
            }
            i++;
        }
        // 创建最新片段页并添加到ViewPager末尾
        if (clipsPage == null) {
            clipsPage = new LatestClipsPage(activity);
            viewPager.addView(clipsPage.getRootView());
        }
        viewPager.setToScreen(tabAdapter.selectedPosition); // 滚到当前选中的tab
        setState(0); // 成功状态
    }

    /**
     * 暂停当前视频播放
     */
    public void pauseCurrentClip() {
        // On the clips screen only the clips are paused; otherwise the current category's stopAds
        // runs.
        int size = tabAdapter.items.size();
        if (size > 0) {
            //最新页
            if (viewPager.getCurScreen() == size && clipsPage != null) {
                clipsPage.pauseClips();
                return;
            }
            //暂停分类当前播放
            if (currentTabIndex < size && ((GfVideoBean) tabAdapter.items.get(currentTabIndex)).video_view != null) {
                ((GfVideoBean) tabAdapter.items.get(currentTabIndex)).video_view.stopAds();
            }
        }
    }

    /**
     * 恢复当前视频播放
     */
    public void resumeCurrentClip() {
        // 如果tab数据为空且没有加载任务在执行，触发重试加载
        if (tabAdapter.items.isEmpty() && loadTask == null) {
            // onRetry is asynchronous, so size is still 0 below and nothing else happens in this
            // call.
            onRetry();
        }
        int size = tabAdapter.items.size();
        if (size > 0) {
            //有待打开的分类tab
            if (DetailRouter.lastType > 0) {
                // A pending category set elsewhere in DetailRouter.lastType takes priority and is
                // reset to -1 so it is applied once.
                selectTab(DetailRouter.lastType);
                DetailRouter.lastType = -1;
            } else {
                //最新页
                if (viewPager.getCurScreen() == size && clipsPage != null) {
                    clipsPage.startClips();
                    return;
                }
                //分类
                if (currentTabIndex < size && ((GfVideoBean) tabAdapter.items.get(currentTabIndex)).video_view != null) {
                    ((GfVideoBean) tabAdapter.items.get(currentTabIndex)).video_view.onShow();
                }
            }
        }
    }
    // 在分类列表中选中视频后切换到最新片段页
    SelectCallback clipsListener = new SelectCallback() {
        @Override
        public void onIndexSelected(int pos) {
            // Copies the category's loaded list into v.data for the clips page. now_gfid is
            // stamped with the current gfid, so startClips reloads only if AppState.userId changes
            // later.
            GfVideoBean v = (GfVideoBean) tabAdapter.items.get(tabAdapter.selectedPosition);
            v.show_clips = true;
            v.now_gfid = AppState.userId;
            v.data.clear();
            v.data.addAll(v.video_view.adapter.items);
            clipsPage.showVideo(v, pos);
            // items.size() is the index of the clips screen.
            viewPager.setToScreen(tabAdapter.items.size());
        }
    };

    /**
     * 切换到指定分类Tab
     */
    public void selectTab(int tag) {
        // An unknown id is ignored, and selecting the current position returns before any redraw
        // or scroll.
        if (tabAdapter == null || tabAdapter.positionById.get(tag) == null) return;
        int sel = tabAdapter.selectedPosition;
        tabAdapter.selectedPosition = (Integer) tabAdapter.positionById.get(tag);
        if (sel == tabAdapter.selectedPosition) return;
        // Both the old and the new tab are redrawn so the highlight moves.
        tabAdapter.refreshItem(sel);
        tabAdapter.refreshItem(tabAdapter.selectedPosition);
        // A category that last showed clips reopens the clips screen. Otherwise the clips are
        // paused and the pager snaps back to the category list.
        if (((GfVideoBean) tabAdapter.items.get(tabAdapter.selectedPosition)).show_clips) {
            viewPager.setToScreen(tabAdapter.items.size()); // 滚到最新片段页
        } else {
            clipsPage.pauseClips();
            viewPager.snapToScreen(tabAdapter.selectedPosition); // 滚到分类页
        }
        scrollTabIntoView(tabAdapter.selectedPosition);
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 0: // 分类列表数据返回
                if (this.dialog != null) this.dialog.dismiss();
                // A non-null msg.obj marks success. updateTabs runs either way, and with no items
                // it sets state 1.
                if (msg.obj != null)
                    tabAdapter.setItems(videoInfo.type_datas);
                updateTabs();
                loadTask = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void dismissDialog() {
        // Pauses playback and empties the tab strip when the page's dialog is dismissed.
        super.dismissDialog();
        pauseCurrentClip();
        if (tabAdapter != null) tabAdapter.clear();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_set) {
            if (typePopup != null) {
                typePopup.dismiss();
                typePopup = null;
            }
            //列表显示
            popupX = 0;
            // The popup is 163 scaled units wide, and its offset is the screen width minus that.
            // Title and list are indented by 70% of padding.
            popupWidth = (int) (163 * AppState.screenScale);
            popupY = AppState.screenWidth - popupWidth;
            typePopup = ChannelFactory.showTitleTopMenu(activity, activity.getString(R.string.video_type_show), "", popupY, popupX, popupWidth, -1);
            int sp = padding * 7 / 10;
            typePopup.getContentView().findViewById(R.id.tv_title).setPadding(sp, 0, 0, 0);
            LinearLayout l = (LinearLayout) typePopup.getContentView().findViewById(R.id.edit_list_view);
            l.setPadding(sp, 0, 0, 0);
            typeListAdapter = new app.video.adapter.VideoTypeAdapter(l, activity, tabSelectListener);
            typeListAdapter.setDivider(0, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
            //列表显示
            typeListAdapter.replaceItems(videoInfo.type_to, false);
            typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    typeListAdapter.clear();
                }
            });
        }
    }

    @Override
    public void onRetry() {
        if (loadTask != null) return; // 正在加载中，忽略重复请求
        if (this.dialog != null) this.dialog.dismiss();
        this.dialog = DialogUtil.showWaitDialog(activity);
        // Results go to onMessage case 0.
        loadTask = new app.video.task.VideoTypeLoadThread(videoInfo, handler, 0);
        loadTask.start();
    }

    public void onVideoState(JSONObject obj) {
        // Only state 3 is handled; every category list gets the object and removes the matching
        // video itself.
        int state = JsonBeanUtil.getInt(obj, "state");
        if (state != 3) return;
        // state为3时交给各分类列表处理
        for (Object o : tabAdapter.items) {
            GfVideoBean v = (GfVideoBean) o;
            if (v.video_view != null) v.video_view.removeVideo(obj);
        }
    }

    public void initViews() {
        // Set before the tab adapter is created, which receives it as the starting selection.
        selectedTab = -1;
        this.findView(R.id.tab_set).setOnClickListener(this::onClick);
        this.findView(R.id.horizontal_scrollview_set).setBackgroundColor(activity.getResources().getColor(R.color.gray_f7f7f9));
        tabScrollWidth = AppState.screenWidth - (int) (54 * AppState.screenScale);
        tabScroll = (HorizontalScrollView) this.findView(R.id.scroll_tab);
        tabContainer = (LinearLayout) this.findView(R.id.tabPager);
        tabContainer.setBackgroundColor(activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        // 初始化分类Tab适配器
        tabAdapter = new VideoModeTabAdapter(tabContainer, activity, tabSelectListener, selectedTab);
        // The space between tabs is 2.7 times padding; scrollTabIntoView reads it back as
        // dividerWidth.
        tabAdapter.setDividerWithMargins(padding * 27 / 10, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
        viewPager = (MyScrollLayout) this.findView(R.id.view_pager);
    }
}

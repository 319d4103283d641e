/*
 * Video home screen that pages between video categories. onCreate builds the layouts, creates the
 * shared clickTimer and a wait dialog, then initViews creates the tab strip adapter and calls
 * onRetry. onRetry starts VideoListTask to fill videoInfo. Its reply, message 0, feeds the tab
 * data to the adapter and runs initTabs, which adds one page per tab to tabLayout: a
 * RecommendTabView or a VideoTabView. selectTab and the page listener keep the tab strip,
 * selectedTab and videoInfo's current type in step. clickTimer runs between onResume and onPause.
 */
package cn.pelranor.zsyl.qmdd.video;

import app.text.FormatUtils;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.OnItemActionListener;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.ChannelFactory;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;
import cn.pelranor.zsyl.qmdd.video.task.VideoListTask;
import cn.pelranor.zsyl.qmdd.video.adapter.VideoTabAdapter;
import app.video.adapter.VideoTypeAdapter;
import cn.pelranor.zsyl.qmdd.video.bean.VideoInfo;
import cn.pelranor.zsyl.qmdd.video.bean.VideoTabInfo;

public class VideoActivity extends NetworkTipsBaseActivity {

    public String TAG = VideoActivity.class.getSimpleName();
    /**
     * Shared state. VideoListTask fills it, initTabs uses its type_datas through the adapter, and
     * now_type and now_type_name hold the current page's tab, which is passed on to the search and
     * filter screens.
     */
    VideoInfo videoInfo = new VideoInfo();

    LinearLayout tabContainer;          //内容区域
    MyScrollLayout tabLayout;                 // 主内容 ViewPager
    LinearLayout moreViewLayout;        //更多的布局
    VideoTabAdapter tabAdapter;
    /**
     * Page index that the page listener last showed. It is kept apart from
     * tabAdapter.selectedIndex and is reset to 0 when the pages are rebuilt.
     */
    int selectedTab = 0;

    int categoryId;
    String fromApply;
    String videoTypeTitle;

    /**
     * One timer instance is handed to every tab view. It is started in onResume, stopped in
     * onPause and cleared in onDestroy.
     */
    AdTimer clickTimer;	//计时器

    /**
     * Clicks from the tab strip and from recommend pages arrive here and go to selectTab; the type
     * argument is ignored.
     */
    OnItemActionListener itemListener = new OnItemActionListener() {
        @Override
        public void onItemAction(int position, int type) {
            selectTab(position);
        }
    };

    //视频类别
    public PopupWindow typePopup;
    /**
     * These values are recomputed each time tab_set opens the popup.
     */
    int popupWidth;
    int popupXOffset;
    int popupYOffset;
    VideoTypeAdapter typeListAdapter;

    private void initTabs() {
        // Pages are built once the tabs are loaded, replacing any earlier pages; in every
        // other case the network tips are shown.
        if (tabAdapter != null && tabAdapter.tabs.size() != 0) {
            // On a reload the old pages are removed and the page listener is kept, not added again.
            boolean reload = tabLayout.getChildCount() > 0;
            if (reload) {
                tabLayout.removeAllViews();
                selectedTab = 0;
            }

            if (!reload) tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
                @Override
                public void onSizeChanged(int oldScreen, int newScreen) {
                    if (selectedTab == newScreen){
                        return;
                    }
                    // A recommend tab uses recomment_view when that view exists; any other tab
                    // falls back to video_view if present.
                    if (tabAdapter.tabs.get(selectedTab).is_recomment == 1 && tabAdapter.tabs.get(selectedTab).recomment_view != null) {
                        tabAdapter.tabs.get(selectedTab).recomment_view.onHide();
                    } else if (tabAdapter.tabs.get(selectedTab).video_view != null) {
                        tabAdapter.tabs.get(selectedTab).video_view.onHide();
                    }

                    selectedTab = newScreen;
                    videoInfo.now_type = tabAdapter.tabs.get(newScreen).id;
                    videoInfo.now_type_name = tabAdapter.tabs.get(newScreen).name;
                    if (tabAdapter.tabs.get(newScreen).is_recomment == 1 && tabAdapter.tabs.get(newScreen).recomment_view != null) {
                        tabAdapter.tabs.get(newScreen).recomment_view.onShow();
                        // The filter entry more_view is hidden on recommend pages and shown on
                        // video pages.
                        moreViewLayout.setVisibility(View.GONE);
                    } else {
                        // selectedTab has already moved to this page even when the page has no
                        // view.
                        if (tabAdapter.tabs.get(newScreen).video_view == null){
                            return;
                        }
                        tabAdapter.tabs.get(newScreen).video_view.onShow();
                        moreViewLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // n tracks the page index so that the page at selectedIndex is shown as it is created.
            // The listener only acts when the page changes, so it would not show this first page.
            int n = 0;
            for (VideoTabInfo tab:tabAdapter.tabs) {
                if (tab.is_recomment == 1) {
                    tab.recomment_view = new RecommendTabView(this, tab, itemListener, clickTimer);
                    tabLayout.addView(tab.recomment_view.getView());
                    if (n == tabAdapter.selectedIndex) {
                        tab.recomment_view.onShow();
                    }
                } else {
                    tab.video_view = new VideoTabView(this, tab, clickTimer);
                    tabLayout.addView(tab.video_view.getView());
                    if (n == tabAdapter.selectedIndex) {
                        tab.video_view.onShow();
                    }
                }
                n++;
            }
            // Moves the layout to the selected page once every page has been added.
            tabLayout.setToScreen(tabAdapter.selectedIndex);
        } else{
            showState(1);

        }
    }

    @Override
    public void LoginClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.back:
                closeActivity(false);
                break;
            case R.id.video_mine_view_btn:
                String title = getString(R.string.video_mine);
                // fromApply is a chain of screen titles built up along the way. If the chain
                // already holds the "mine" title, that screen is already behind this one, so this
                // screen returns to it with a result instead of opening another copy. For example,
                // when opened with an empty chain, VideoMineActivity receives "" plus the video
                // type title.
                if (fromApply.indexOf(title) != -1){
                    Intent data = new Intent();
                    data.putExtra("to", title);
                    setResult(RESULT_OK, data);
                    finish();
                } else{
                    intent = new Intent();
                    intent.setClass(this, VideoMineActivity.class);
                    intent.putExtra("title", getString(R.string.video_mine));
                    intent.putExtra("from_apply", fromApply + videoTypeTitle);
                    startActivityForResult(intent, 1044);
                }
                break;
            case R.id.more:
                intent = new Intent(this, VideoSearchActivity.class);
                intent.putExtra("video_type", videoInfo.now_type);
                intent.putExtra("video_type_name", videoInfo.now_type_name);
                startActivity(intent);
                break;
            case R.id.more_view:
                intent = new Intent(this, VideoTypeFilterActivity.class);
                intent.putExtra("video_type", videoInfo.now_type);
                intent.putExtra("video_type_name", videoInfo.now_type_name);
                startActivity(intent);
                break;
            case R.id.tab_set:
                // Any popup still open is dismissed first, so only one popup exists at a time.
                if (typePopup != null) {
                    typePopup.dismiss();
                    typePopup = null;
                }
                popupYOffset = 0;
                // The popup is 163 units scaled by screenScale and aligned to the right edge. For
                // example, scale 2 on a screen 1080 wide gives a width of 326 and an x offset of
                // 754.
                popupWidth = (int) (163 * AppState.screenScale);
                popupXOffset = AppState.screenWidth - popupWidth;

                typePopup = ChannelFactory.showTitleTopMenu(this, getString(R.string.video_type_show), "", popupXOffset, popupYOffset, popupWidth, ViewGroup.LayoutParams.FILL_PARENT);

                // Indent of 0.7 spacing, computed in integers with the multiplication first.
                int margin = spacing *7 /10;
                typePopup.getContentView().findViewById(R.id.tv_title).setPadding(margin,0,0,0);
                LinearLayout editListView = typePopup.getContentView().findViewById(R.id.edit_list_view);
                editListView.setPadding(margin,0,0,0);
                // Choosing a type closes the popup and selects the tab that matches the chosen id.
                typeListAdapter = new VideoTypeAdapter(editListView, this, (id, position) -> { typePopup.dismiss(); selectTab(id); });
                typeListAdapter.setDivider(0, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid);
                typeListAdapter.replaceItems(videoInfo.type_to, false);

                // Clears the adapter on dismiss so the next popup is filled again from
                // videoInfo.type_to.
                typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        typeListAdapter.clear();
                    }
                });
                break;
        }
    }

    /**
     * Used for the first load, for a retry, and after request 1039 returns OK. The reply comes
     * back through handleCustomMessage.
     */
    @Override
    public void onRetry() {

        (new VideoListTask(videoInfo, handler, 0)).start();
    }

    /**
     * position is a key looked up in indexMap, not a page index, and keys not in the map are
     * ignored. The old and new strip items are both refreshed so their highlight follows the
     * selection, and then the pager scrolls to the new page.
     */
    public void selectTab(int position) {
        if (tabAdapter != null && tabAdapter.indexMap.get(position) != null) {
            int pos = tabAdapter.selectedIndex;
            tabAdapter.selectedIndex = tabAdapter.indexMap.get(position);
            tabAdapter.refreshItem(pos);
            tabAdapter.refreshItem(tabAdapter.selectedIndex);
            tabLayout.snapToScreen(tabAdapter.selectedIndex);
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // When obj is null the adapter keeps its previous tabs, and initTabs rebuilds the pages
        // from those or, if there are none, shows the network tips.
        if (msg.what == 0) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (msg.obj != null) {
                tabAdapter.setData(videoInfo.type_datas);
            }
            initTabs();
        }
    }

    public void initViews() {
        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing, and is passed to VideoTabAdapter as is.
        categoryId = intent.getIntExtra("id", -1);
        moreViewLayout = findViewById(R.id.more_view);
        moreViewLayout.setVisibility(View.GONE);
        // tab_set is routed through LoginClick like the other header buttons.
        findViewById(R.id.tab_set).setOnClickListener(this::LoginClick);
        (findViewById(R.id.horizontal_scrollview_set)).setBackgroundColor(getResources().getColor(R.color.gray_f0f0f0));
        tabContainer = findViewById(R.id.tabPager);
        tabContainer.setBackgroundColor(getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.lucid));
        tabAdapter = new VideoTabAdapter(tabContainer, this, itemListener, categoryId);
        // The item size is 2.7 times spacing, computed in integers; for example, spacing 100 gives
        // 270.
        tabAdapter.setItemStyle(27 * spacing /10, cn.pelranor.zsyl.qmdd.zxing.R.color.lucid, 0, 0);
        tabLayout = findViewById(R.id.view_pager);

        // Called last, after tabAdapter and tabLayout exist, because the reply's initTabs uses
        // both.
        onRetry();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // After request 1039 returns OK, returnResult is set and the tab list is loaded again.
            case 1039:
                if (resultCode == RESULT_OK){
                    returnResult = true;
                    onRetry();
                }
                break;
            // Request 0 returns a tab id in "returninfo"; a missing or negative id selects
            // nothing.
            case 0:
                int id = -1;
                if (data != null) {
                    id = data.getIntExtra("returninfo", -1);
                }
                if (id >= 0) {
                    selectTab(id);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarColor = R.color.gray_ebebeb;
        super.onCreate(savedInstanceState);
        setBaseBackground(R.color.gray_f0f0f0);
        addHeadView(R.layout.header_view_filter_search);
        addHeadView(R.layout.horizontal_scrollview_set);
        setContentLayout(R.layout.view_pager);
        addBottomView(R.layout.video_home_bottom);
        bottomLayout.setBackgroundResource(cn.pelranor.zsyl.qmdd.zxing.R.color.white);

        TextView title = findViewById(cn.pelranor.zsyl.R.id.title);
        title.setText(R.string.video_title);
        title.setGravity(Gravity.CENTER);

        videoTypeTitle = getString(R.string.video_type);
        fromApply = FormatUtils.nullToEmpty(getIntent().getStringExtra("from_apply"));

        ImageView search = findViewById(R.id.more);
        search.setImageResource(R.drawable.search_btn_gray_60x60);
        // Created before initViews so that every tab view built later receives this same instance.
        clickTimer = new AdTimer(null, 0, 1000L);
        // This wait dialog is dismissed when the list reply arrives in handleCustomMessage.
        dialog = DialogUtil.showWaitDialog(this);
        initViews();
    }


    @Override
    protected void onDestroy() {
        // The timer is stopped and cleared and the adapter released before the base class finishes
        // destroying the screen.
        if (clickTimer != null) {
            clickTimer.stopAndClear();
        }
        if (tabAdapter != null) {
            tabAdapter.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (clickTimer != null) {
            clickTimer.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (clickTimer != null) {
            clickTimer.start();
        }
    }
}

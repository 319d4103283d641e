/*
 * Builds the video detail page. The constructor finds the views in the activity, inflates a head
 * layout into the header of a two-column "likes" grid, and creates the adapters for the series
 * tabs, the likes list and the bottom bar. bind() then copies the shared VideoDetailInfo into
 * those views; it reads the fields each time it is called, so it shows the object's state at that
 * moment. onClick opens one overlay panel that shows either the intro text or a series grid, and
 * each of these is inflated from a ViewStub the first time it is needed. release() dismisses the
 * share popup and clears the adapter caches.
 */
package cn.pelranor.zsyl.qmdd.video;

import app.basetype.StatisticsAdapter;
import app.text.FormatUtils;
import app.ui2.ItemClickListener;
import app.ui2.SharePopup;
import app.video.adapter.VideoListAdapter;
import app.video.adapter.VideoSerieLinearAdapter;
import app.video.adapter.VideoSerieListAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.HtmlUtils;
import cn.pelranor.zsyl.qmdd.util.MsgGridView;
import cn.pelranor.zsyl.qmdd.video.bean.VideoDetailInfo;
import cn.pelranor.zsyl.qmdd.video.bean.VideoSerieBean;

import detail.DetailBottomView;

/**
 * Handles the head view, the intro / series panel and the bottom bar of the video detail page.
 */
public class VideoDetailController implements View.OnClickListener{
    /**
     * Dismissed and set to null in release(); no code in this class assigns it.
     */
    public SharePopup pendingRequest;

    /* ---- Head view components ---- */
    TextView titleView;
    TextView noticeView;
    Button introButton;
    View seriesNumView;
    View seriesView;
    LinearLayout seriesTabPager;
    public VideoSerieLinearAdapter seriesTabs;

    /* ---- Introduce / Series choose view ---- */
    public View introShowView;
    TextView showTitleView;
    TextView introTextView;
    GridView seriesGridView;
    VideoSerieListAdapter seriesAdapter;

    /* ---- Likes ---- */
    MsgGridView headGridView;
    View likesView;
    public VideoListAdapter likesAdapter;

    /* ---- Video data & state ---- */
    VideoDetailInfo detail;
    /**
     * Set in the constructor to 13 * screenScale and used as the spacing and padding of both
     * lazily built panel contents.
     */
    int padding;
    DetailBottomView bottomBar;
    Activity activity;
    ItemClickListener listener;
    Dialog dialog;

    /* ---- External callback ---- */
    StatisticsAdapter.OnItemActionListener bottomCallback;


    /**
     * Every findViewById here expects the activity's layout to be set already, because a missing
     * id gives null and a later call on it throws. The imm is only passed on to the bottom bar.
     */
    public VideoDetailController(NetworkTipsBaseActivity act, VideoDetailInfo detail, InputMethodManager imm,
                                 Dialog dialog, ItemClickListener listener, StatisticsAdapter.OnItemActionListener bottomCallback) {
        this.activity = act;
        this.detail = detail;
        this.dialog = dialog;
        this.listener = listener;
        this.bottomCallback = bottomCallback;

        headGridView = act.findViewById(R.id.video_detail_view_head);
        headGridView.setonRefreshListener(new MsgGridView.RefreshListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onRefresh() {
                // Pull-to-refresh is reported to the shared listener as the fixed pair (2, 2), not
                // as a real item position.
                listener.onItemClick(2, 2);
            }
        });
        LinearLayout headLayout = headGridView.headerView.findViewById(R.id.list_header_view);
        View headView = LayoutInflater.from(act).inflate(R.layout.video_detail_head, null);
        headLayout.addView(headView);

        int screenWidth = AppState.screenWidth;
        float scale = AppState.screenScale;
        // Example with screenWidth 1080 and scale 3: cell spacing 30, column spacing 36, cell
        // width (1080 - 36 - 60) / 2 = 492, and cell height 275 * 492 / 489 = 276. Multiplying
        // before dividing keeps integer precision.
        int likesCellSpacing = (int)(10.f * scale);
        int likesColumnSpacing = (int)(12.f * scale);
        int likesCellW = (screenWidth - likesColumnSpacing - likesCellSpacing * 2) / 2;
        int likesCellH = 275 * likesCellW / 489;
        headGridView.setNumColumns(2);
        headGridView.setHorizontalSpacing(likesColumnSpacing);
        headGridView.setVerticalSpacing(likesCellSpacing);
        likesAdapter = new VideoListAdapter(act, likesCellW, likesCellH, likesCellSpacing);
        likesAdapter.setSelectListener(listener);
        headGridView.setAdapter(likesAdapter);

        likesView = headView.findViewById(R.id.video_detail_yourlikes);

        // The same view is stored as introButton below, so clicks on the intro button and the
        // panel's cancel button both end up in onClick.
        headView.findViewById(R.id.video_intro_view).setOnClickListener(this::onClick);

        seriesNumView = headView.findViewById(R.id.v_series_num);
        seriesView = headView.findViewById(R.id.v_series);
        titleView = headView.findViewById(R.id.video_detail_title);
        noticeView = headView.findViewById(R.id.video_notice);
        introButton = headView.findViewById(R.id.video_intro_view);
        // Starts hidden; bind() decides whether it is shown, based on whether the intro is empty.
        introButton.setVisibility(View.GONE);
        introButton.setText(act.getString(R.string.video_detail_to_introduce,
                HtmlUtils.fromHtmlWithMode(detail.video_intro, false)));
        seriesButton = headView.findViewById(R.id.video_series_num);
        seriesButton.setOnClickListener(this::onClick);

        seriesTabPager = headView.findViewById(R.id.video_series_tabPager);
        seriesTabs = new VideoSerieLinearAdapter(seriesTabPager, act, listener);

        padding = (int)(13 * AppState.screenScale);

        /* ---- View components for displaying intro and series ---- */
        introShowView = act.findViewById(R.id.video_detail_introduce_showview);
        showTitleView = act.findViewById(R.id.video_detail_introduce_showview_title);
        View intro_cancel_view = act.findViewById(R.id.video_detail_introduce_showview_cancel_btn);
        intro_cancel_view.setOnClickListener(this::onClick);

        // Must come after likesAdapter is created, because the bottom bar is given that adapter's
        // cacheKeys.
        bottomBar = new DetailBottomView(act, likesAdapter.cacheKeys, imm);
    }

    /**
     * seriesAdapter only exists once the series panel has been opened, so it needs its null check.
     */
    public void release() {
        if (pendingRequest != null) {
            pendingRequest.dismissAll();
            pendingRequest = null;
        }
        if (bottomBar != null) {
            bottomBar.release();
        }

        if (seriesTabs != null) seriesTabs.clear();
        if (seriesAdapter != null) seriesAdapter.clearCache();
        if (likesAdapter != null) likesAdapter.clearCache();
    }

    public void bind() {
        /* ---- Bind video info ---- */
        titleView.setText(detail.video_title);
        noticeView.setText(detail.video_notice);
        noticeView.setVisibility(detail.video_notice.isEmpty() ? View.GONE : View.VISIBLE);

        // A null intro is treated like an empty one. The button uses mode false of
        // fromHtmlWithMode, while the panel in onClick uses mode true for the full text.
        if (FormatUtils.nullToEmpty(detail.video_intro).length() == 0) {
            introButton.setVisibility(View.GONE);
        } else {
            introButton.setVisibility(View.VISIBLE);
            introButton.setText(activity.getString(R.string.video_detail_to_introduce,
                    HtmlUtils.fromHtmlWithMode(detail.video_intro, false)));
        }

        /* ---- Bind series ---- */
        seriesTabs.selectedId = detail.bean.id;
        // Set before replaceItems so the rebuilt tabs are built with the id of the current
        // episode. With an empty series list, both series views are hidden, but the tabs are still
        // given the empty list.
        if (detail.datas.size() == 0) {
            seriesNumView.setVisibility(View.GONE);
            seriesView.setVisibility(View.GONE);
        } else {
            seriesNumView.setVisibility(View.VISIBLE);
            seriesView.setVisibility(View.VISIBLE);
        }
        seriesTabs.replaceItems(detail.datas, false);
        seriesButton.setText(detail.show_series);

        /* ---- Bind likes ---- */
        likesView.setVisibility(detail.like_datas.size() > 0 ? View.VISIBLE : View.GONE);
        likesAdapter.setData(detail.like_datas);

        /* ---- Bind bottom toolbar ---- */
        View bottomView;
        // is_clips 0 uses the video_bottom_n stub, and any other value uses video_bottom_c. A
        // ViewStub can be inflated only once and then leaves the view hierarchy, so a view the
        // bottom bar already holds is reused.
        if (detail.is_clips == 0) {
            bottomView = bottomBar.fallbackView != null ? bottomBar.fallbackView :
                    ((ViewStub) activity.findViewById(R.id.video_bottom_n)).inflate();
        } else {
            bottomView = bottomBar.clubView != null ? bottomBar.clubView :
                    ((ViewStub) activity.findViewById(R.id.video_bottom_c)).inflate();
        }
        bottomBar.bind(bottomView, detail, bottomCallback);
    }

    /**
     * Only asks the bottom bar to update its counts; it hides nothing itself.
     */
    public void stopBottom() {
        bottomBar.updateCounts();
    }

    /** 集数选择按钮 */
    Button seriesButton;
    @Override
    public void onClick(View v) {
        // Every click is ignored, including the cancel button, until detail.map has a "pic" entry.
        if (detail.map.get("pic") == null)  return;

        switch (v.getId()) {
            case R.id.video_series_num:
                // Built only on the first open. Columns are AUTO_FIT, and the column width is set
                // again from show_item_w each time the panel opens.
                if (seriesGridView == null) {
                    seriesGridView = ((ViewStub) activity.findViewById(R.id.video_series_gridview)).inflate()
                            .findViewById(R.id.normal_gridview);
                    seriesGridView.setNumColumns(GridView.AUTO_FIT);
                    seriesGridView.setHorizontalSpacing(padding);
                    seriesGridView.setVerticalSpacing(padding);
                    seriesGridView.setPadding(padding, padding, padding, padding);

                    seriesAdapter = new VideoSerieListAdapter(activity, false, new ItemClickListener() {
                        @Override
                        public void onItemClick(int position, int parentPosition) {
                            listener.onItemClick(position, parentPosition);
                            // The outer listener is told first. parentPosition is then used as an
                            // index into the tab adapter's items, and reset() is called so the tab
                            // strip follows the choice made in the grid.
                            seriesTabs.selectedId = ((VideoSerieBean) seriesTabs.items.get(parentPosition)).id;
                            seriesTabs.reset();
                        }
                    });
                    seriesAdapter.setListView(seriesGridView);
                    seriesGridView.setAdapter(seriesAdapter);
                }
                showTitleView.setText(R.string.video_detail_series_choose);
                introShowView.setVisibility(View.VISIBLE);
                if (introTextView != null) introTextView.setVisibility(View.GONE);

                // The selection and the series data are set on every open, so the grid always
                // shows the current detail, even if it was built for an earlier one.
                seriesAdapter.selectedId = detail.bean.id;
                seriesGridView.setColumnWidth(detail.show_item_w);
                seriesAdapter.setSeries(detail.datas, false, detail.serie_type, detail.show_item_w);
                seriesGridView.setVisibility(View.VISIBLE);
                break;

            case R.id.video_intro_view:
                // With no intro text the panel is not opened at all.
                if (FormatUtils.nullToEmpty(detail.video_intro).length() == 0) return;

                showTitleView.setText(detail.video_title);
                introShowView.setVisibility(View.VISIBLE);
                // Inflated on first use from the introduce_webview stub; after that the same
                // TextView is reused.
                if (introTextView == null) {
                    introTextView = ((ViewStub) activity.findViewById(R.id.introduce_webview)).inflate()
                            .findViewById(R.id.normal_textview);
                    introTextView.setTextAppearance(activity, R.style.textsize_39px);
                    introTextView.setPadding(padding, padding, padding, padding);
                }
                introTextView.setText(HtmlUtils.fromHtmlWithMode(detail.video_intro, true));
                introTextView.setVisibility(View.VISIBLE);
                // The two contents share one panel, so the grid is hidden while the intro is
                // shown.
                if (seriesGridView != null) seriesGridView.setVisibility(View.GONE);
                showTitleView.setText(detail.video_title);
                break;

            case R.id.video_detail_introduce_showview_cancel_btn:
                // The series grid is not hidden here. It sits inside the hidden panel, and the
                // next intro open hides it.
                introShowView.setVisibility(View.GONE);
                if (introTextView != null) introTextView.setVisibility(View.GONE);
                break;
        }
    }

}

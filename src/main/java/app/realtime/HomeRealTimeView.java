/*
 * Shows the home page's real-time news as a pull-to-refresh list whose header holds an ad banner.
 * A load starts a HomeNewsListThread that is given the shared info object and the base handler.
 * Its reply arrives in onMessage with what 0, where arg1 0 means info.datas and info.adver can be
 * shown. loadThread acts as the in-flight flag: it is set when a load starts and cleared only in
 * onMessage, so the refresh paths here never start a second load while one runs.
 */
package app.realtime;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.realtime_info.adapter.HomeRealTimeInfoAdapter;
import cn.pelranor.zsyl.qmdd.realtime_info.bean.HomeRTInfo;
import cn.pelranor.zsyl.qmdd.util.AdBannerController;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import app.realtime2.HomeNewsListThread;

public class HomeRealTimeView extends BaseLayoutHelper {
    public final String tag = HomeRealTimeView.class.getSimpleName();
    Context context;

    //首页实时资讯数据
    HomeRTInfo info = new HomeRTInfo();
    //消息列表
    MsgListView listView;
    HomeRealTimeInfoAdapter adapter;
    AdBannerController adBanner;
    View adBannerView;
    /**
     * Non-null while a load runs; onRefresh and loadData both test it to refuse a second load.
     */
    public Thread loadThread;

    //广告图基准宽高，用于按比例计算显示高度
    private int baseWidth = 1020;
    private int baseHeight = 573;

    public HomeRealTimeView(Activity activity, AdTimer callback) {
        super(activity, R.layout.refresh_listview_none_divider);
        setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        context = activity;
        initViews(callback);
    }

    private void initViews(AdTimer callback) {
        retryButton.setOnClickListener(v -> onClick(v));
        listView = (MsgListView) findView(R.id.refresh_listview);
        listView.setBackgroundColor(context.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white));
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onRefresh() {
                // A refresh gesture during a running load only closes the indicator, and the
                // running load's reply fills the list.
                if (loadThread == null) loadData();
                else listView.completeRefresh(true);
            }

            @Override
            public void onTouch(MotionEvent ev) {
                TouchUtils.handleTouch(this, ev);
            }
        });

        int tmpWidth = AppState.screenWidth - padding * 2;
        // Scales the 1020x573 ratio to the padded screen width, multiplying before dividing so
        // integer division keeps precision. Screen 1080 with padding 30 gives width 1020 and
        // height 573; screen 720 gives 660 and 370.
        int tmpHeight = baseHeight * tmpWidth / baseWidth;
        adBannerView = inflater.inflate(R.layout.ad_raius_viewpager, null);
        // The banner is added to the list header, so it scrolls with the items.
        listView.headerLayout.addView(adBannerView);
        adBannerView.setPadding(padding, padding, padding, 0);
        View adContent = adBannerView.findViewById(R.id.ad_viewpager);
        adBanner = new AdBannerController(activity, adContent, 0, tmpWidth, tmpHeight, 5, 0, R.drawable.circular_orange_5, R.drawable.circular_border_orange_5dp, null, 0);
        adBanner.setTimer(callback);
        adapter = new HomeRealTimeInfoAdapter(activity);
        listView.setAdapter(adapter);
        setState(0);
    }

    @Override
    public void onThrottledClick(View view) {
        if (view.getId() == R.id.retry) {
            retry();
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == 0) {
            // arg1 0 means the load succeeded; any other value shows state 1 and leaves the list
            // and banner as they were.
            if (msg.arg1 == 0) {
                adapter.setDataList(info.datas);
                if (info.adver.size() > 0) {
                    adBanner.setVideoData(info.adver, true, 0);
                    adBannerView.setVisibility(View.VISIBLE);
                } else {
                    adBannerView.setVisibility(View.GONE);
                }
                // The state follows the adapter rather than info: 0 when it holds items, 2 when
                // the loaded list is empty. The banner is restarted only if it already has items.
                if (adapter.items.size() > 0) {
                    setState(0);
                    if (adBanner != null && adBanner.eventAdapter.items.size() > 0) adBanner.startIfReady();
                } else {
                    setState(2);
                }
            } else setState(1);
            // Runs on every reply, so the refresh indicator closes and a later refresh can start a
            // new thread.
            listView.completeRefresh(true);
            loadThread = null;
        }
    }

    @Override
    public void dismissDialog() {
        // The banner timer is stopped before the cache is cleared and the base cleanup runs;
        // stopAds stops the same timer without dismissing.
        adBanner.stopTimer();
        if (adapter != null) adapter.clearCache();
        super.dismissDialog();
    }

    public void stopAds() {
        adBanner.stopTimer();
    }

    void loadData() {
        if (loadThread == null) {
            loadThread = new HomeNewsListThread(info, handler, 0);
            loadThread.start();
        }
    }


    public void retry() {
        // Starts a list refresh only when nothing is shown and no load runs, and resumes the
        // banner only if it has content.
        if (adapter.items.size() == 0 && loadThread == null) listView.startRefresh();
        if (adBanner != null && adBanner.eventAdapter.items.size() > 0) adBanner.startIfReady();
    }
}

/*
 * Shows a paged list of trainings that the user can filter by project, with an ad banner and a
 * filter bar above the list. TrainListTask loads each page and reports back through handler, and
 * handleCustomMessage turns that reply into list, banner and state updates. listLoader is non-null
 * while a request runs, and loadList refuses to start another. A second copy of the filter bar is
 * pinned under the header and shown once the in-list bar scrolls past it. The bottom tabs move
 * between sibling training screens. They use a "from_apply" chain of screen titles and request
 * code 1044, so the chain unwinds back to a screen already open instead of stacking a new one.
 */
package cn.pelranor.zsyl.qmdd.train;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.text.FormatUtils;
import app.train.task.TrainListTask;
import app.ui2.DropDownPopup;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.train.adapter.TrainAdapter;
import cn.pelranor.zsyl.qmdd.train.bean.TrainInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.LiveBannerController;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

public class TrainXLActivity extends NetworkTipsBaseActivity {
    private final String TAG = TrainXLActivity.class.getSimpleName();

    TrainInfo info = new TrainInfo();
    /**
     * True while a next-page request started by scrolling is pending, so repeated scroll-state
     * events don't queue more pages; cleared when a reply with what 0 arrives.
     */
    private boolean loadingMore = false;

    MsgListView listView;
    TrainAdapter adapter;
    View filterView;
    View stickyFilterView;

    // 局部更新所需控件
    Button projectButton;
    /**
     * The sticky bar has its own project button, so a project choice has to update both button
     * texts.
     */
    Button stickyProjectButton;

    int darkOrangeColor;
    int blackColor;

    LiveBannerController adBanner;
    int adHeight;
    View adView;

    // 项目筛选弹窗
    DropDownPopup projectPopup;
    int popupOffset;

    String listTitle;
    /**
     * Titles of the screens that led here, joined together; the tab buttons check it to decide
     * whether to go back or open a new screen.
     */
    String fromApply = "";

    /**
     * Non-null while a page request runs; reset to null when its what 0 reply is handled, or in
     * onNewIntent after interrupting it.
     */
    TrainListTask listLoader;

    /**
     * Tracks the sticky bar's visibility so onScroll calls setVisibility only when the state
     * flips.
     */
    boolean stickyShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addHeadView(R.layout.header_view_right_pic);
        timeoutPadded = true;
        setContentLayout(R.layout.refresh_listview_divider_dark_line);

        addBottomView(R.layout.train_bottom);
        // The bottom bar's training-list tab is hidden by default in train_bottom and shown on
        // this screen.
        findViewById(R.id.train_view_btn).setVisibility(View.VISIBLE);

        AppState.currentPageTag = TAG;
        listTitle = getString(R.string.train_xl_list_title);
        // Set before the first onRetry, so the first TrainListTask gets an info that already has
        // this type.
        info.type = 7;
        initViews();

        onRetry();
    }

    public void initViews() {
        fromApply = FormatUtils.nullToEmpty(getIntent().getStringExtra("from_apply"));
        ImageView moreButton = (ImageView) findViewById(R.id.more);
        moreButton.setImageResource(R.drawable.search_btn_gray_60x60);

        // Vertical offset for the project popup, in pixels scaled to the screen; at screenScale 3
        // it is 9.
        popupOffset = (int) (3F * AppState.screenScale);

        listView = (MsgListView) findViewById(R.id.refresh_listview);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Once the in-list filter bar's Y drops below the sticky bar's Y, it has scrolled
                // under the header, and the pinned copy is shown in its place.
                int viewY = DateTimeUtils.getViewY(filterView);
                int stickyY = DateTimeUtils.getViewY(stickyFilterView);
                if (viewY < stickyY) {
                    if (!stickyShown) {
                        stickyShown = true;
                        stickyFilterView.setVisibility(View.VISIBLE);
                    }
                } else if (viewY >= stickyY) {
                    if (stickyShown) {
                        stickyShown = false;
                        stickyFilterView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                // 滚动到底部且没有正在加载时，若还有数据则加载下一页
                if (listLoader == null && view.getLastVisiblePosition() == view.getCount() - 1 && !loadingMore) {
                    // Loads the next page only while the server's total_count is above the number
                    // of rows already shown; at 30 of 30, nothing is requested.
                    if (info.total_count > adapter.items.size()) {
                        loadingMore = true;
                        loadList(false);
                    }
                }
            }

            @Override
            public void onRefresh() {
                loadList(true);
            }

            @Override
            public void onTouch(MotionEvent ev) {
                TouchUtils.handleTouch(this, ev);
            }
        });

        // A second filter bar, placed in the base layout just below head_layout and hidden until
        // onScroll shows it.
        stickyFilterView = inflater.inflate(R.layout.train_xl_filter_view, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, R.id.head_layout);
        baseLayout.addView(stickyFilterView, lp);
        stickyFilterView.setVisibility(View.GONE);
        stickyProjectButton = (Button)stickyFilterView.findViewById(R.id.project_filter_title);

        adapter = new TrainAdapter(this);
        listView.setAdapter(adapter);

        // 广告轮播
        LinearLayout sourceView = (LinearLayout)findViewById(R.id.list_header_view);
        sourceView.addView(inflater.inflate(R.layout.ad_viewpager, null));
        sourceView.addView(inflater.inflate(R.layout.train_xl_filter_view, null));
        // The ad is full screen width with a height of 510/1080 of that width, e.g. 510 px on a
        // 1080 px screen; it stays hidden until a first-page reply carries adverts.
        adHeight = AppState.screenWidth * 510 / 1080;
        adView = findViewById(R.id.ad_viewpager);
        adView.setVisibility(View.GONE);
        adBanner = new LiveBannerController(this, adView, 0, AppState.screenWidth, adHeight, 5, 5, 0, 0, handler, 2);

        filterView = findViewById(R.id.train_xl_filter_view);
        projectButton = (Button) filterView.findViewById(R.id.project_filter_title);

        darkOrangeColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.darkorange);
        blackColor = getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.black);

        // Styles the bottom tabs so that the curriculum tab is highlighted in orange and the
        // training tab is not.
        ImageView traininImg = (ImageView)findViewById(R.id.train_list_btn);
        traininImg.setImageResource(R.drawable.peixun_black_60x60);
        TextView trainOrgTitle = (TextView)findViewById(R.id.train_list_title);
        trainOrgTitle.setTextColor(getResources().getColor(R.color.black_535353));
        trainOrgTitle.setVisibility(View.VISIBLE);

        ImageView trainCurriculum= (ImageView)findViewById(R.id.curriculum_list_btn);
        trainCurriculum.setImageResource(R.drawable.xunlian_orange_60x60);
        TextView trainOCurriculum= (TextView)findViewById(R.id.curriculum_list_title);
        trainOCurriculum.setTextColor(getResources().getColor(R.color.orange_ff7e00));
        trainOCurriculum.setVisibility(View.VISIBLE);

        showState(0);
    }

    // 获取列表
    private void loadList(final boolean refresh) {
        // A request is already running, so any pull-to-refresh spinner is closed and no second
        // task is started.
        if (listLoader != null) {
            if (refresh)
                listView.completeRefresh(true);
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(this);
        // The next page is one past the number of pages already shown, rounded up: with pageSize
        // 10, 20 rows give (20+9)/10+1 = 3 and 25 rows give (25+9)/10+1 = 4.
        info.page = refresh ? 1 : (adapter.items.size() + info.pageSize - 1) / info.pageSize + 1;
        listLoader = new TrainListTask(info, handler, 0);
        listLoader.start();
    }

    @Override
    public void onRetry() {
        loadList(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1044:
                // A child screen asked to go to the screen titled "to"; if that isn't this screen,
                // the result is passed up and this screen finishes, so the stack unwinds until it
                // reaches the screen with that title.
                if (data != null && !data.getStringExtra("to").equals(listTitle)) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.clearCache();
        if (projectPopup != null)
            projectPopup.dismiss();
        if (adBanner != null)
            adBanner.destroy();
        // Empties the project list kept in info, which the project popup is built from.
        info.project.clear();
    }

    @Override
    protected boolean closeActivity(boolean lastActivity) {
        boolean ret = super.closeActivity(lastActivity);
        fromApply.length();
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume so AppState.currentPageTag names this screen whenever it is in front.
        AppState.currentPageTag = TAG;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        fromApply = FormatUtils.nullToEmpty(intent.getStringExtra("from_apply"));
        adapter.clear();
        // A request still in flight is interrupted and dropped, because loadList would otherwise
        // return without reloading for the new intent.
        if (listLoader != null) {
            listLoader.interrupt();
            listLoader = null;
        }
        loadList(true);
    }

    @Override
    public void LoginClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 返回
                closeActivity(false);
                break;
            case R.id.more:// 搜索
                Intent intent = new Intent(this, TrainListSearchActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
              
                break;
            case R.id.project_filter_title:
                // 项目筛选
                if (projectPopup != null)
                    projectPopup.dismiss();
                if (info == null || info.project.size() <= 0) {
                    return;
                }
                projectPopup = new DropDownPopup(this, info.project, info.project_pos, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                        // Choosing the project already selected just closes the popup without
                        // reloading.
                        if (info.project_id.equals(((SimpleBean) info.project.get(position)).id)) {
                            projectPopup.dismiss();
                            projectPopup = null;
                        } else {
                            info.project_id = ((SimpleBean) info.project.get(position)).id;
                            info.project_pos = position;
                            info.project_title = ((SimpleBean) info.project.get(position)).name;
                            projectButton.setText(info.project_title);
                            stickyProjectButton.setText(info.project_title);
                            // The new project_id is stored in info first, then the list reloads
                            // from page 1.
                            onRetry();
                            projectPopup.dismiss();
                            projectPopup = null;
                        }
                    }
                }, v, 10 * spacing, popupOffset);
                break;
            case R.id.train_view_btn:
                // If the training list screen is already in the chain that led here, this screen
                // returns to it through onActivityResult instead of opening it again.
                if(fromApply.indexOf(getString(R.string.train_list_title))!=-1){
                    intent = new Intent();
                    intent.putExtra("to", getString(R.string.train_list_title));
                    intent.putExtra("from", listTitle);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    intent = new Intent(this, TrainActivity.class);
                    // Adds this screen's title to the chain, so the opened screen can later find
                    // it and return here rather than opening a duplicate.
                    intent.putExtra("from_apply",fromApply+listTitle);
                    intent.putExtra("from",listTitle);
                    startActivityForResult(intent, 1044);
    
                }
                break;
            case R.id.train_notice:
                // Same rule as the training tab, for the notice screen.
                if(fromApply.indexOf(getString(R.string.notice_title))!=-1){
                    intent = new Intent();
                    intent.putExtra("to", getString(R.string.notice_title));
                    intent.putExtra("from", listTitle);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    intent = new Intent(this, TrainNoticeActivity.class);
                    intent.putExtra("from_apply",fromApply+listTitle);
                    intent.putExtra("from",listTitle);
                    startActivityForResult(intent, 1044);
    
                }
                break;
            case R.id.myapply_view_btn:
                // Same rule as the training tab, for the user's application screen.
                if(fromApply.indexOf(getString(R.string.train_apply_title))!=-1){
                    intent = new Intent();
                    intent.putExtra("to", getString(R.string.train_apply_title));
                    intent.putExtra("from", listTitle);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    intent = new Intent();
                    intent.setClass(this, MyTrainApplyActivity.class);
                    intent.putExtra("from_apply",fromApply+listTitle);
                    intent.putExtra("from",listTitle);
                    startActivityForResult(intent, 1044);
                }
                break;
        }
    }

    @Override
    public void handleCustomMessage(Message msg) {
        // A what 1 reply clears the list and shows state 0 without resetting listLoader.
        if (msg.what == 1) {
            adapter.clear();
            if (dialog != null)
                dialog.dismiss();
            showState(0);
        } else if (msg.what == 0) {
            if (dialog != null)
                dialog.dismiss();
            loadingMore = false;
            listView.completeRefresh(true);
            // arg1 0 marks a successful reply; arg2 1 marks a first-page load, which replaces the
            // rows, while other pages are appended.
            if (msg.arg1 == 0) {
                if (msg.arg2 == 1) {
                    adapter.setItems(info.datas, true);
                    if (info.adver.size() == 0) {
                        adView.setVisibility(View.GONE);
                        // initialState becomes the height of the content above the list rows: the
                        // filter bar alone, or the ad height plus the filter bar when adverts
                        // exist.
                        initialState = filterView.getHeight();
                    } else {
                        adView.setVisibility(View.VISIBLE);
                        initialState = adHeight + filterView.getHeight();
                    }
                    adBanner.setEventData(info.adver, 0);

                    listView.setSelection(0);
                } else
                    adapter.addItems(info.datas, true);
            } else
                adapter.clear();
            // An empty result shows state 2 with the reply's text when it sent a string, otherwise
            // state 1.
            if (adapter.items.size() == 0) {
                if (msg.obj != null && msg.obj instanceof String) {
                    showStateWithMessage(2, msg.obj.toString());
                } else
                    showState(1);
            } else
                showState(0);
            // Cleared last, so a new load can start only after this reply has been fully applied.
            listLoader = null;
        }
    }
}

/*
 * Shows a paged, pull-to-refresh list of courses with up to two filter buttons and an optional
 * advert banner in the list header. Each load runs on a CourseListThread, which fills the shared
 * courseInfo and posts message 0 to the handler. onMessage then either replaces the list (page 1)
 * or appends to it, and picks the page state. loadThread acts as the in-flight guard: loadData
 * returns while it is set, and onMessage clears it. Filter choices and pull-to-refresh restart at
 * page 1 through onRetry, and removeCourse posts message 3 so the removal happens on the handler's
 * thread.
 */
package app.course;

import android.app.Activity;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import app.api.JsonBeanUtil;
import app.course2.CourseListAdapter;
import app.course3.CourseListThread;
import app.ui2.SelectCallback;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseBean;
import cn.pelranor.zsyl.qmdd.club_course.bean.CourseInfo;
import cn.pelranor.zsyl.qmdd.common.bean.FilterOptionInfo;
import cn.pelranor.zsyl.qmdd.util.AdBannerController;
import cn.pelranor.zsyl.qmdd.util.AdTimer;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.DialogUtil;
import cn.pelranor.zsyl.qmdd.util.MsgListView;
import cn.pelranor.zsyl.qmdd.util.RetryBaseLayout;
import cn.pelranor.zsyl.qmdd.util.TouchUtils;

import org.json.JSONObject;

import popup.FilterPopupHelper;

public class CourseFilterPage extends RetryBaseLayout {

    public final String tag = CourseFilterPage.class.getSimpleName();

    /**
     * Design size of the banner; initViews uses its ratio to scale the banner height to the screen
     * width.
     */
    private int designWidth = 1077;
    private int designHeight = 567;

    private MsgListView listView;
    public CourseListAdapter courseAdapter;
    public Thread loadThread;

    /**
     * Holds the request parameters and the response data shared with CourseListThread; page,
     * filter, datas, adver and total_count are read here after each load message.
     */
    CourseInfo courseInfo = new CourseInfo();
    /**
     * Set when a scroll-to-end load starts and cleared in onMessage; with loadThread it stops one
     * scroll from starting several next-page loads.
     */
    boolean loadingMore = false;
    boolean firstLoad = true;
    int filterIndex = 0;
    final int msgRemove = 3;

    View filterLayout;
    View filterView;
    Button projectButton;
    Button levelButton;

    AdTimer listener;
    AdBannerController adBanner;
    FilterPopupHelper filterPopup;


    public CourseFilterPage(Activity activity, AdTimer listener) {
        super(activity, R.layout.refresh_listview_gray_f7f7f9_1dp);

        addHeadView(R.layout.course_filter);
        this.setRootBackground(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        this.listener = listener;
        initViews();
        // Set once here; loads only start later, from resumePage or user actions, so every request
        // carries it.
        courseInfo.get_adv = 1;
    }

    /**
     * Starts one page load unless one is already running, and replaces any open wait dialog. clear
     * restarts at page 1; otherwise the page goes up by one, and onMessage steps it back on
     * failure. Example: page 3 is loaded and the user scrolls to the end, so page 4 is requested;
     * if that fails, page returns to 3 and the next scroll asks for 4 again.
     */
    private void loadData(boolean clear) {
        if (loadThread != null) return;

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = DialogUtil.showWaitDialog(activity);

        courseInfo.page = clear ? 1 : courseInfo.page + 1;
        loadThread = new CourseListThread(courseInfo, handler, 0);
        loadThread.start();
    }

    /**
     * Closes any open filter popup and opens one for filter entry index (0 for project, 1 for
     * level), anchored to button. Nothing opens when that entry is null or has no options.
     * Choosing an option reloads from page 1 through onRetry.
     */
    private void showFilterPopup(Button button, int index) {
        if (filterPopup != null) {
            filterPopup.dismissPopups();
            filterPopup = null;
        }
        FilterOptionInfo info = courseInfo.filter.get(index);
        if (info == null || info.type_array.size() <= 0) return;

        filterPopup = new FilterPopupHelper(activity, button, info, new SelectCallback() {
            @Override
            public void onTextSelected(String text) {
                onRetry();
            }
        });
    }

    private void initViews() {
        filterLayout = findView(R.id.course_filter);
        // Stays hidden until a page-1 response carries filter entries.
        filterLayout.setVisibility(View.GONE);

        listView = (MsgListView)findView(R.id.refresh_listview);
        courseAdapter = new CourseListAdapter(activity, 0);
        listView.setAdapter(courseAdapter);
        listView.setonRefreshListener(new MsgListView.OnRefreshListener() {

            @Override
            public void onTouch(MotionEvent event) {
                TouchUtils.handleTouch(this, event);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Asks for the next page only when no load is running, the last row is visible and
                // fewer rows are shown than total_count. Example: total_count 25 with 20 rows
                // loads the next page; with 25 rows nothing happens.
                if (loadThread == null && view.getLastVisiblePosition() == view.getCount() - 1 && !loadingMore && courseInfo.total_count > courseAdapter.items.size()) {
                    loadingMore = true;
                    loadData(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onRefresh() {
                onRetry();
            }
        });

        findView(R.id.course_filter).setBackgroundColor(activity.getResources().getColor(R.color.gray_f7f7f9));
        projectButton = (Button)findView(R.id.btn_project);
        projectButton.setOnClickListener(this::onClick);

        levelButton = (Button)findView(R.id.btn_level);
        levelButton.setOnClickListener(this::onClick);

        LinearLayout headView = (LinearLayout) findView(R.id.list_header_view);
        headView.addView(inflater.inflate(R.layout.ad_raius_viewpager, null));

        int imageWidth = AppState.screenWidth;
        // Example: a screen width of 1080 gives 1080 * 567 / 1077 = 568 px, because integer
        // division drops the fraction.
        int imageHeight = imageWidth * designHeight / designWidth;
        filterView = findView(R.id.ad_viewpager);
        // Hidden until a page-1 response brings adverts.
        filterView.setVisibility(View.GONE);
        adBanner = new AdBannerController(activity, filterView, 0,
                        imageWidth, imageHeight,
                        5,
                        5,
                        0,
                        0,
                        handler, 2);
        adBanner.setTimer(listener);
        this.setContentPadding(padding * 5);
        setState(0);
    }

    /**
     * Stops the banner timer; resumePage starts it again.
     */
    public void pauseAds() {
        if (adBanner != null) {
            adBanner.stopTimer();
        }
    }

    /**
     * Reloads from page 1 on the first resume, or when the static needRefresh flag is set, and
     * clears both flags before loading. It then resumes the banner.
     */
    public void resumePage() {
        if (firstLoad || needRefresh) {
            firstLoad = false;
            needRefresh = false;
            this.onRetry();
        }
        if (adBanner != null) {
            adBanner.startIfReady();
        }
    }

    /**
     * Static, so every instance shares it; setting it makes the next resumePage of any instance
     * reload, and that instance clears it.
     */
    public static boolean needRefresh = false;

    /**
     * Message 0 is a load result, where arg1 0 means success. On page 1 it refreshes the filter
     * labels, replaces the rows and shows or hides the banner; on later pages it appends. Any
     * other arg1 rolls the page back. With an empty list, -100 shows state 1 and other failures
     * show state 2 with the msg.obj text.
     */
    @Override
    public void onMessage(Message msg) {
        AppState.logEvent(tag, AppState.currentPageTag + " mag-> " + msg.what);
        if (msg.what == 0) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            if (msg.arg1 == 0 && courseInfo.page == 1) {
                if (courseInfo.filter.size() > 0) {
                    filterLayout.setVisibility(View.VISIBLE);
                    projectButton.setText(courseInfo.filter.get(0).showSel());
                    if (courseInfo.filter.size() > 1) {
                        levelButton.setText(courseInfo.filter.get(1).showSel());
                    } else {
                        // With only one filter entry, the level button is hidden.
                        levelButton.setVisibility(View.GONE);
                    }
                }

                courseAdapter.setItems(courseInfo.datas, true);
                if (adBanner != null && courseInfo.adver.size() > 0) {
                    adBanner.setVideoData(courseInfo.adver, true, 1);
                    filterView.setVisibility(View.VISIBLE);
                } else {
                    filterView.setVisibility(View.GONE);
                }
            } else if (msg.arg1 == 0 ) {
                courseAdapter.addItems(courseInfo.datas, true);
            } else if (courseInfo.page > 1) {
                courseInfo.page--;
            }
            // Clearing both guards here lets the next scroll or refresh start a load.
            loadThread = null;
            loadingMore = false;
            listView.completeRefreshWithTotal(true, courseInfo.total_count);

            // Rows already on screen keep the content state even when this load failed.
            if (courseAdapter.items.size() > 0) {
                setState(0);
            } else if (msg.arg1 == -100) {
                setState(1);
            } else {
                setStateWithText(2, msg.obj.toString());
            }

        } else if (msg.what == 3) {
            // a course was removed: drop it from the list
            courseInfo.total_count--;
            // msg.arg1 is the adapter index found by removeCourse.
            listView.updateFooter(courseInfo.total_count, false);
            courseAdapter.removeItem(msg.arg1);

        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_project:
                if (!(view instanceof Button)) return;
                showFilterPopup((Button)view, 0);
                break;

            case R.id.btn_level:
                if (!(view instanceof Button)) return;
                showFilterPopup((Button)view, 1);
                break;
        }
    }

    @Override
    public void onRetry() {
        loadData(true);
    }

    /**
     * Acts only when state is 3. It finds the first row whose id equals data_id and posts message
     * 3 with that index as arg1. When no row matches, the list is left alone.
     */
    public void removeCourse(JSONObject jobj) {
        int state = JsonBeanUtil.getInt(jobj, "state");
        if (state != 3) return;

        String dataId = JsonBeanUtil.getString(jobj, "data_id");
        int count = courseAdapter.items.size();
        for (int i = 0; i < count; ++i) {
            CourseBean course = (CourseBean)courseAdapter.items.get(i);
            if (dataId.equals(course.id)) {
                handler.sendMessage(handler.obtainMessage(3, i, 1));
                break;
            }
        }
    }
}

/*
 * Fills the header of an event detail page from one EventDetailInfo: a picture/video banner,
 * title, times, address, distance, contact, organizer and rule lists, and a bottom bar. The
 * constructor sizes the banner and looks up the views, and bindData copies the event's data into
 * them. bindData works only once, because the DetailBottomView it builds last also serves as the
 * "already bound" flag. reload rebinds and then starts the banner, and dismissDialog tears down
 * the bottom view and the banner. Clicking the distance button opens LocationMapActivity with the
 * event's id, address and coordinates.
 */
package cn.pelranor.zsyl.qmdd.event;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.StatisticsAdapter;
import app.event.adapter.OrganizationAdapter;
import app.event.adapter.WebItemAdapter;
import app.text.TextHelper;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.LocationMapActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.event.bean.EventDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.LiveBannerController;
import detail.DetailBottomView;

public class EventDetailHeaderView extends BaseLayoutHelper {
    /**
     * The activity kept with its concrete type, used to start the map screen and to build the
     * adapters and the bottom view.
     */
    NetworkTipsBaseActivity activity2;
    public EventDetailInfo eventInfo;
    View adPagerView;
    LiveBannerController bannerPager;
    TextView titleView, enterTimeView, timeView, addressView, contactView;
    /**
     * Stays null until bindData first runs, so a non-null value means the header is already bound.
     */
    public DetailBottomView bottomView;
    TextView distanceButton;
    LinearLayout organizerLayout, ruleLayout;
    InputMethodManager inputMethodManager;
    WebItemAdapter ruleAdapter;
    OrganizationAdapter organizerAdapter;
    StatisticsAdapter.OnItemActionListener clickListener;

    public EventDetailHeaderView(NetworkTipsBaseActivity activity, EventDetailInfo eventInfo, StatisticsAdapter.OnItemActionListener listener) {
        super(activity, R.layout.event_detail_view_listhead);
        addBottomView(R.layout.bottom_detail);
        this.activity2 = activity;
        this.eventInfo = eventInfo;
        clickListener = listener;

        // The banner spans the screen minus 26 scaled units, then keeps a 996:558 shape. At a
        // screen width of 1080 and a scale of 3, the width is 1080 - 78 = 1002 and the height is
        // 1002 * 558 / 996 = 561. Multiplying before dividing keeps the integer result close.
        int bannerWidth = AppState.screenWidth - (int) (26 * AppState.screenScale);
        int bannerHeight = bannerWidth * 558 / 996;    // 996:558 aspect ratio

        adPagerView = baseLayoutView.findViewById(R.id.ad_viewpager);
        bannerPager = new LiveBannerController(activity, adPagerView, 1,
                bannerWidth, bannerHeight, 5, 0,
                R.drawable.circular_orange_3dp, R.drawable.circular_border_orange_3dp,
                null, 0);

        titleView = (TextView) baseLayoutView.findViewById(R.id.event_title);
        enterTimeView = (TextView) baseLayoutView.findViewById(R.id.event_entertime);
        timeView = (TextView) baseLayoutView.findViewById(R.id.event_time);
        addressView = (TextView) baseLayoutView.findViewById(R.id.event_addr);
        distanceButton = (Button) baseLayoutView.findViewById(R.id.event_distance);
        contactView = (TextView) baseLayoutView.findViewById(R.id.event_contact);
        organizerLayout = (LinearLayout) baseLayoutView.findViewById(R.id.event_orgrination);
        ruleLayout = (LinearLayout) baseLayoutView.findViewById(R.id.event_rule);

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to hide any soft keyboard on the window that holds the title view.
        inputMethodManager.hideSoftInputFromWindow(titleView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        distanceButton.setOnClickListener(this::onClick);
    }

    @Override
    public void onThrottledClick(View v) {
        if (v.getId() == R.id.event_distance) { //路线
            // Without an event id there is nothing to route to, so the click does nothing.
            if (eventInfo.id == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(activity2, LocationMapActivity.class);
            intent.putExtra("info.id", eventInfo.id);
            intent.putExtra("area", eventInfo.activity_address);
            intent.putExtra("address", "");
            intent.putExtra("lng", eventInfo.lng);
            intent.putExtra("lat", eventInfo.lat);
            activity2.startActivity(intent);
        }
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void dismissDialog() {
        if (bottomView != null) {
            bottomView.release();
        }
        // The banner is always destroyed, but the bottom view is released only if bindData has
        // built it.
        bannerPager.destroy();
    }

    /**
     * After the first bind, bindData returns at once, so later calls to reload only restart the
     * banner.
     */
    public void reload() {
        bindData();
        bannerPager.startIfReady();
    }

    public void bindData() {
        if (bottomView != null) {  //判断是不是第一次运行
            return;
        }

        // Splits the comma-separated big-picture field into banner entries. The banner is hidden
        // when this leaves its adapter with no items.
        bannerPager.setVideoData(TextHelper.splitToList(eventInfo.activity_big_pic, ",", true));
        adPagerView.setVisibility(bannerPager.picVideoAdapter.items.size() > 0 ? View.VISIBLE : View.GONE);

        titleView.setText(eventInfo.activity_title);
        enterTimeView.setText(eventInfo.getShowEnterTime());
        timeView.setText(eventInfo.getShowTime());
        addressView.setText(eventInfo.activity_address);
        distanceButton.setText(DateTimeUtils.formatDistanceStrings(eventInfo.lat, eventInfo.lng));
        // Shows the contact person and the phone, joined by two spaces.
        contactView.setText(eventInfo.local_men + "  " + eventInfo.local_and_phone);
        // The organizer and rule adapters are created only for non-empty lists and stay null
        // otherwise.
        if (eventInfo.organizational.size() > 0) {
            organizerAdapter = new OrganizationAdapter(organizerLayout, activity2, null);
            organizerAdapter.setItems(eventInfo.organizational);
        }

        if (eventInfo.rule.size() > 0) {
            ruleAdapter = new WebItemAdapter(ruleLayout, activity2, null);
            ruleAdapter.setItems(eventInfo.rule);
        }

        // This is built after setVideoData because it takes the banner adapter's cache key list.
        bottomView = new DetailBottomView(activity2, bannerPager.picVideoAdapter.cacheKeys, inputMethodManager, findView(R.id.bottom_detail), eventInfo, clickListener);
    }
}

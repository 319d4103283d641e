/*
 * Shows one training's detail page header: a picture banner, text fields, organization and rule
 * lists, and a bottom detail view, all filled from one TrainDetailInfo. The constructor inflates
 * both layouts, builds the banner, finds the views and hides the soft keyboard. refresh() fills
 * the views from detailInfo on its first call and then starts the banner. Filling runs only once,
 * because the finished detailLoader blocks later calls. dismissDialog() releases the bottom view
 * and the banner. Tapping the distance button opens a map screen for the training's coordinates.
 */
package cn.pelranor.zsyl.qmdd.train;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.basetype.StatisticsAdapter;
import app.text.TextHelper;
import app.train.ui.BaseTypeAdapter;
import app.train.ui.OrganizationAdapter;
import detail.DetailBottomView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.LocationMapActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.train.bean.TrainDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.LiveBannerController;

public class TrainDetailHeader extends BaseLayoutHelper {

    // 广告
    View adContainer;
    /**
     * Created in the constructor, so dismissDialog and refresh may use it without a null check.
     */
    LiveBannerController banner;

    /**
     * Source of every value shown; fillViews reads it and never writes it.
     */
    public TrainDetailInfo detailInfo;

    TextView titleView;
    TextView enterTimeView;
    TextView timeView;
    TextView addrView;
    TextView distanceButton;
    TextView contactView;
    LinearLayout orgLayout;
    OrganizationAdapter orgAdapter;
    LinearLayout ruleLayout;
    BaseTypeAdapter ruleAdapter;
    /**
     * Stays null until fillViews ends; once set, it makes later fillViews calls return at once.
     */
    public DetailBottomView detailLoader;
    StatisticsAdapter.OnItemActionListener listener;

    InputMethodManager inputManager;
    NetworkTipsBaseActivity activity4;

    public TrainDetailHeader(NetworkTipsBaseActivity activity, TrainDetailInfo info, StatisticsAdapter.OnItemActionListener l) {
        super(activity, R.layout.train_detail_view_listhead);
        addBottomView(R.layout.bottom_detail);
        this.activity4 = activity;
        detailInfo = info;
        listener = l;

        // The banner is 26 scaled units narrower than the screen, with a height of 558/996 of its
        // width; at screenWidth 1080 and screenScale 3, adWidth is 1002 and adHeight is
        // 1002*558/996 = 561.
        int adWidth = AppState.screenWidth - (int) (AppState.screenScale * 26);
        int adHeight = adWidth * 558 / 996;
        adContainer = baseLayoutView.findViewById(R.id.ad_viewpager);
        banner = new LiveBannerController(activity, adContainer, 1, adWidth, adHeight, 5, 0, R.drawable.circular_orange_3dp, R.drawable.circular_border_orange_3dp, null, 0);

        titleView = (TextView) baseLayoutView.findViewById(R.id.train_title);
        enterTimeView = (TextView) baseLayoutView.findViewById(R.id.train_entertime);
        timeView = (TextView) baseLayoutView.findViewById(R.id.train_time);
        addrView = (TextView) baseLayoutView.findViewById(R.id.train_addr);
        // The widget is cast to Button but kept as a TextView, which is all the code below needs.
        distanceButton = (Button) baseLayoutView.findViewById(R.id.train_distance);
        contactView = (TextView) baseLayoutView.findViewById(R.id.train_contact);

        orgLayout = (LinearLayout) baseLayoutView.findViewById(R.id.train_orgrination);
        ruleLayout = (LinearLayout) baseLayoutView.findViewById(R.id.train_rule);

        inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(titleView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        distanceButton.setOnClickListener(this::onClick);
    }

    @Override
    public void onThrottledClick(View v) {
        switch (v.getId()) {
            case R.id.train_distance: {
                // Without an id there is nothing to show on the map, so the tap does nothing.
                if (detailInfo.id == null)
                    return;
                Intent intent = new Intent();
                intent.setClass(activity4, LocationMapActivity.class);
                intent.putExtra("info.id", detailInfo.id);
                // The training address goes in the "area" extra, and "address" is sent empty.
                intent.putExtra("area", detailInfo.train_address);
                intent.putExtra("address", "");
                intent.putExtra("lng", detailInfo.lng);
                intent.putExtra("lat", detailInfo.lat);
                activity4.startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onMessage(Message msg) {
    }

    @Override
    public void dismissDialog() {
        // detailLoader exists only after fillViews has run, so it is checked; the banner is made
        // in the constructor and is always destroyed.
        if (detailLoader != null)
            detailLoader.release();
        banner.destroy();
    }

    // 刷新UI
    public void refresh() {
        // 填充各种UI
        fillViews();

        // Called after filling so the banner already has the picture list from setVideoData; on
        // later refreshes only this call has any effect.
        banner.startIfReady();
    }

    public void fillViews() {
        if (detailLoader != null)
            return;
        // train_pic holds comma-separated entries, which are split into the banner's item list.
        ArrayList<String> videoList = TextHelper.splitToList(detailInfo.train_pic, ",", true);

        banner.setVideoData(videoList);

        // The banner area collapses when the picture list leaves the adapter with no items.
        if (banner.picVideoAdapter.items.size() > 0)
            adContainer.setVisibility(View.VISIBLE);
        else
            adContainer.setVisibility(View.GONE);

        titleView.setText(detailInfo.train_title);
        enterTimeView.setText(detailInfo.getShowEnterTime());
        timeView.setText(detailInfo.getShowTime());
        addrView.setText(detailInfo.train_address);
        distanceButton.setText(DateTimeUtils.formatDistanceStrings(detailInfo.lat, detailInfo.lng));
        // Contact person and phone are joined with two spaces.
        contactView.setText(detailInfo.train_men + "  " + detailInfo.train_phone);

        // Each adapter is built only when its list has entries, so an empty list leaves its layout
        // untouched.
        if (detailInfo.organizational.size() > 0) {
            orgAdapter = new OrganizationAdapter(orgLayout, activity4, null);
            orgAdapter.setItems(detailInfo.organizational);
        }

        if (detailInfo.rule.size() > 0) {
            ruleAdapter = new BaseTypeAdapter(ruleLayout, activity4, null);
            ruleAdapter.setItems(detailInfo.rule);
        }

        // Built last, because it takes the banner's cache key list filled by setVideoData above.
        detailLoader = new DetailBottomView(activity4, banner.picVideoAdapter.cacheKeys, inputManager, findView(R.id.bottom_detail), detailInfo, listener);

    }
}

/*
 * Builds the header of a game detail screen. It has a picture/video banner above text rows for the
 * title, area, level, entry and event times, address, distance and contact, organizer and rule
 * lists, and a bottom detail view. The constructor inflates the layouts, sizes the banner and
 * looks up the views. show() then fills the views through bindData() and starts the banner.
 * bindData() binds only once, because the DetailBottomView it creates last also serves as the done
 * flag. dismissDialog() releases the bottom view if it was built and always destroys the banner.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.LocationMapActivity;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.game.bean.GameDetailInfo;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.DateTimeUtils;
import cn.pelranor.zsyl.qmdd.util.LiveBannerController;

import app.basetype.StatisticsAdapter;
import detail.DetailBottomView;
import app.game2.OrganizationAdapter;
import app.game2.SimpleBeanAdapter;
import app.text.TextHelper;

public class GameDetailHeaderView extends BaseLayoutHelper {
    /**
     * Hosting activity, used to start the map screen and to build the list adapters and the bottom
     * view.
     */
    NetworkTipsBaseActivity tipsActivity;
    public GameDetailInfo gameDetail;

    LiveBannerController banner;
    TextView titleView, areaView, levelView, enterTimeView, liveStateView, timeView, addressView, contactView;
    TextView distanceButton;
    InputMethodManager inputManager;
    LinearLayout organizationLayout, ruleLayout;
    OrganizationAdapter organizationAdapter;
    SimpleBeanAdapter ruleAdapter;
    /**
     * Stays null until bindData() has run to its end, which is what stops a second bind.
     */
    DetailBottomView bottomDetail;

    StatisticsAdapter.OnItemActionListener listener;
    public GameDetailHeaderView(NetworkTipsBaseActivity activity, GameDetailInfo gameDetail, StatisticsAdapter.OnItemActionListener listener) {
        super(activity, R.layout.game_detail_view_listhead);
        addBottomView(R.layout.bottom_detail);
        this.tipsActivity = activity;
        this.gameDetail = gameDetail;
        this.listener = listener;

        // The banner spans the screen minus 26 scaled units and keeps a 996:558 ratio; on a
        // 1080-pixel screen at scale 3, width is 1080 - 78 = 1002 and height is 1002 * 558 / 996 =
        // 561 after integer division.
        int width = AppState.screenWidth - (int) (26 * AppState.screenScale);
        int height = width * 558 / 996;
        View bannerView = baseLayoutView.findViewById(R.id.ad_viewpager);
        banner = new LiveBannerController(activity, bannerView, 1, width, height,
                5, 0, R.drawable.circular_orange_3dp, R.drawable.circular_border_orange_3dp, null, 0);

        titleView = (TextView) baseLayoutView.findViewById(R.id.game_title);
        areaView = (TextView) baseLayoutView.findViewById(R.id.game_area);
        levelView = (TextView) baseLayoutView.findViewById(R.id.game_level);
        enterTimeView = (TextView) baseLayoutView.findViewById(R.id.game_entertime);
        liveStateView = (TextView) baseLayoutView.findViewById(R.id.game_live_state);
        timeView = (TextView) baseLayoutView.findViewById(R.id.game_time);
        addressView = (TextView) baseLayoutView.findViewById(R.id.game_addr);
        distanceButton = (Button) baseLayoutView.findViewById(R.id.game_distance);
        contactView = (TextView) baseLayoutView.findViewById(R.id.game_contact);
        organizationLayout = (LinearLayout) baseLayoutView.findViewById(R.id.game_orgrination);
        ruleLayout = (LinearLayout) baseLayoutView.findViewById(R.id.game_rule);
        inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden as soon as the header is built; the same manager is later
        // handed to the bottom view.
        inputManager.hideSoftInputFromWindow(titleView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Only the distance button gets a listener; onThrottledClick handles just R.id.game_distance.
        distanceButton.setOnClickListener(this::onClick);
	}

    @Override
    public void onThrottledClick(View v) {
        switch (v.getId()) {
            case R.id.game_distance:
                // Without an id there is nothing to show on the map, so the tap does nothing.
                if(gameDetail.id == null){
                    return;
                }
                // The map screen receives the game id, the game address under the "area" key, and
                // the longitude and latitude.
                Intent intent = new Intent();
                intent.setClass(tipsActivity, LocationMapActivity.class);
                intent.putExtra("info.id", gameDetail.id);
                intent.putExtra("area", gameDetail.game_address);
                intent.putExtra("address", "");
                intent.putExtra("lng", gameDetail.lng);
                intent.putExtra("lat", gameDetail.lat);
                tipsActivity.startActivity(intent);
                break;
        }
    }

    @Override
    public void onMessage(Message msg) {
    }

    @Override
    public void dismissDialog() {
        if(bottomDetail != null) {
            bottomDetail.release();
        }
        // The banner is destroyed whether or not bindData() ever ran.
        banner.destroy();

    }
    public void show() {
        bindData();
        // Binding first gives the banner its data before it is asked to start.
        banner.startIfReady();
    }

    public void bindData() {
        // A built bottom view means the header is already bound, so repeated show() calls only
        // restart the banner.
        if(null != bottomDetail) {
            return;
        }
        // game_big_pic holds comma-separated entries, which are split into the banner's media
        // items.
        banner.setVideoData(TextHelper.splitToList(gameDetail.game_big_pic, ",", true));
        titleView.setText(gameDetail.game_title);
        areaView.setText(gameDetail.game_area_name);
        levelView.setText(gameDetail.game_level_name);
        enterTimeView.setText(gameDetail.getShowEnterTime());
        timeView.setText(gameDetail.getShowTime());
        addressView.setText(gameDetail.game_address);
        // The distance label is computed from the game's latitude and longitude.
        distanceButton.setText(DateTimeUtils.formatDistanceStrings(gameDetail.lat, gameDetail.lng));

        liveStateView.setText(gameDetail.live_state_name);
        // An empty live-state name hides the badge instead of showing a blank label.
        liveStateView.setVisibility(gameDetail.live_state_name.length() == 0 ? View.GONE : View.VISIBLE);
        // Contact person and phone share one label, separated by two spaces.
        contactView.setText(gameDetail.local_men + "  " + gameDetail.local_and_phone);
        // Adapters are created only for non-empty lists, so organizationAdapter and ruleAdapter
        // stay null for a game without organizers or rules.
        if (gameDetail.organizational.size() > 0) {
            organizationAdapter = new OrganizationAdapter(organizationLayout, tipsActivity, null);
            organizationAdapter.setItems(gameDetail.organizational);
        }
        if (gameDetail.rule.size() > 0) {
            ruleAdapter = new SimpleBeanAdapter(ruleLayout, tipsActivity, null);
            ruleAdapter.setItems(gameDetail.rule);
        }
        // This takes the banner's cache key list, so it comes after setVideoData above.
        bottomDetail = new DetailBottomView(tipsActivity, banner.picVideoAdapter.cacheKeys, inputManager, findView(R.id.bottom_detail), gameDetail, listener);
    }

}

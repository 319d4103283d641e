/*
 * Builds the bottom area of a detail page. When the given view contains a club_logo, it shows a
 * header with logo, name and time; otherwise it treats the view as a fallback. Either way it adds
 * a StatisticsAdapter menu row of counters. bind keeps one view of each kind and shows the one
 * just passed, hiding the other, so binding each kind in turn swaps them. updateHeader and
 * updateCounts copy values from the bound DetailBottomBean, and refreshItem updates a single
 * counter. The three-argument constructor binds nothing, so refreshItem needs a bind first, since
 * it uses bottomMenu without a null check.
 */
package detail;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.basetype.StatisticsAdapter;
import app.comment.CommentPopup;
import app.imageload.ImageRequest;
import app.imageload.ImageRequest2;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.NetworkTipsBaseActivity;
import cn.pelranor.zsyl.qmdd.common.bean.DetailBottomBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import java.util.ArrayList;

public class DetailBottomView {
    NetworkTipsBaseActivity activity;
    InputMethodManager inputManager;
    DetailBottomBean bottomBean;
    /**
     * Passed as cache keys to the logo image request.
     */
    ArrayList items;
    public CommentPopup refresher;
    public StatisticsAdapter bottomMenu;
    public View fallbackView, clubView;
    TextView clubNameView;
    TextView newsTimeView;
    MyImageView logoImage;
    ImageRequest2 logoRequest;

    public DetailBottomView(NetworkTipsBaseActivity activity, ArrayList items, InputMethodManager inputManager) {
        this.activity = activity;
        this.items = items;
        this.inputManager = inputManager;
    }

    public DetailBottomView(NetworkTipsBaseActivity activity, ArrayList items, InputMethodManager inputManager, View clubView, DetailBottomBean bottomBean, StatisticsAdapter.OnItemActionListener listener) {
        this.activity = activity;
        this.items = items;
        this.inputManager = inputManager;
        bind(clubView, bottomBean, listener);
    }

    /**
     * Hides the comment popup and clears the menu row, leaving the views themselves in place.
     */
    public void release() {
        if (refresher != null) {
            refresher.hidePopup();
        }
        if (bottomMenu != null) {
            bottomMenu.clear();
        }
    }

    public void bind(View clubView, DetailBottomBean bottomBean, StatisticsAdapter.OnItemActionListener listener) {
        this.bottomBean = bottomBean;

        // With screenScale 2, the logo is 60 px square and menu items share the row, 106 px high.
        float f = AppState.screenScale;
        int logoWidth = 0;
        int itemWidth = -1;
        int itemHeight = (int) (53 * f);
        if (clubView.findViewById(R.id.club_logo) != null) {
            this.clubView = clubView;
            logoImage = (MyImageView) clubView.findViewById(R.id.club_logo);

            // The ImageRequest2 is created once, sized from screenScale on the first bind, and
            // reused on later binds. Only the ImageRequest wrapper is rebuilt on each call.
            if (logoRequest == null) {
                logoWidth = (int) (30 * f);
                logoRequest = new ImageRequest2(logoWidth, logoWidth).setCacheKeys(items);
            }

            ImageRequest logoRequest = new ImageRequest(clubView.getContext(), this.logoRequest);
            logoImage.imageLoader = logoRequest.into(logoImage);

            clubNameView = (TextView) clubView.findViewById(R.id.club_name);
            newsTimeView = (TextView) clubView.findViewById(R.id.news_time);

            this.clubView.setVisibility(View.VISIBLE);
            if (fallbackView != null) {
                fallbackView.setVisibility(View.GONE);
            }
        } else {
            // A view without club_logo becomes the fallback. Any earlier header view is hidden but
            // kept, so a later bind can show it again.
            this.fallbackView = clubView;
            clubView.setVisibility(View.VISIBLE);
            if (this.clubView != null) {
                this.clubView.setVisibility(View.GONE);
            }
        }

        // The menu is looked up in whichever view was passed. A new StatisticsAdapter replaces the
        // previous one on each bind.
        LinearLayout menu = (LinearLayout) clubView.findViewById(R.id.detail_bottom_menu);
        this.bottomMenu = new StatisticsAdapter(menu, activity, listener, itemWidth, itemHeight);
        bottomMenu.replaceItems(bottomBean.getBottom_menu(), false);
        updateHeader();
    }

    public void updateHeader() {
        if (logoImage != null) {
            // A positive gfid selects the gf name and icon; otherwise the club logo and name are
            // shown. Time and counters are updated in both cases.
            if (bottomBean.gfid > 0) {
                logoImage.imageLoader.resource(bottomBean.gf_name).url(bottomBean.gf_icon).build();
                clubNameView.setText(bottomBean.gf_name);
            } else {
                logoImage.imageLoader.url(bottomBean.club_logo).build();
                clubNameView.setText(bottomBean.club_name);
            }
            newsTimeView.setText(bottomBean.news_time);
        }
        updateCounts();
    }

    /** 更新浏览,下载,评论,点赞,收藏,分享的数量 */
    public void updateCounts() {
        if (bottomMenu != null) {
            // Like and subscribe counters also pass the user's liked and subscribed flags; the
            // other counters pass 0. reset is called after all six are set.
            bottomMenu.updateClicks(183, bottomBean.clicks_num, 0);
            bottomMenu.updateClicks(189, bottomBean.download_num, 0);
            bottomMenu.updateClicks(186, bottomBean.comment_num, 0);
            bottomMenu.updateClicks(184, bottomBean.likes, bottomBean.liked);
            bottomMenu.updateClicks(187, bottomBean.subscribes, bottomBean.subscribed);
            bottomMenu.updateClicks(185, bottomBean.share_num, 0);
            bottomMenu.reset();
        }
    }

    public void refreshItem(int type) {
        // Only share, comment, like and subscribe items are refreshed; any other type is ignored.
        switch (type) {
            case 185:
                bottomMenu.refreshItem(185, bottomBean.share_num, 0);
                break;
            case 186:
                bottomMenu.refreshItem(186, bottomBean.comment_num, 0);
                break;
            case 184:
                bottomMenu.refreshItem(184, bottomBean.likes, bottomBean.liked);
                break;
            case 187:
                bottomMenu.refreshItem(187, bottomBean.subscribes, bottomBean.subscribed);
                break;
        }
    }
}

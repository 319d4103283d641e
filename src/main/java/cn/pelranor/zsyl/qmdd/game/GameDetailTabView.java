/*
 * Shows a two-tab area with an arrangement page and a ranking page in a horizontal pager. A tab
 * tap snaps the pager to that page. A pager move updates the selected tab and makes the newly
 * shown page load its data only if it has none yet, so each page fetches on its first view. The
 * tab strip and the pager stay in step through the shared index tabController.selectedIndex, which
 * refreshSelected() also reads. dismissDialog() clears the tabs, detaches the pages and tears both
 * pages down.
 */
package cn.pelranor.zsyl.qmdd.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.BaseLayoutHelper;
import cn.pelranor.zsyl.qmdd.util.MyScrollLayout;
import cn.pelranor.zsyl.qmdd.util.SizeChangeListener;

import app.basetype.LineTextAdapter;
import app.game.GameArrangePage;
import app.game.GameRankPage;
import app.ui2.ItemClickListener;

import java.util.ArrayList;

public class GameDetailTabView extends BaseLayoutHelper {
    public final String tag = GameDetailTabView.class.getSimpleName();

    private LineTextAdapter tabController;
    private MyScrollLayout tabLayout;

    GameArrangePage arrangeView;
    GameRankPage scoreView;
    String gameId;
    View contentView;

    public GameDetailTabView(Activity activity, Bundle savedInstance, String gameId, View dw) {
        super(activity, R.layout.view_pager);
        addHeadView(R.layout.horizontal_scrollview);
        this.gameId = gameId;
        contentView = dw;
        initTabs(savedInstance);
	}

    private void initTabs(Bundle savedInstance) {
        // One white color fills both the scroll container and the tab row inside it.
        int bkgColor = activity.getResources().getColor(cn.pelranor.zsyl.qmdd.zxing.R.color.white);
        HorizontalScrollView tabScrollView = (HorizontalScrollView) baseLayoutView.findViewById(R.id.scroll_tab);
        tabScrollView.setBackgroundColor(bkgColor);

        LinearLayout tabLinearLayout = (LinearLayout) baseLayoutView.findViewById(R.id.tabPager);
        tabLinearLayout.setBackgroundColor(bkgColor);
        // The tapped tab's position is used directly as the pager screen index, so tab order must
        // match the order in which pages are added below.
        tabController = new LineTextAdapter(tabLinearLayout, activity, new ItemClickListener() {
            @Override
            public void onItemClick(int id, int position) {
                tabLayout.snapToScreen(position);
            }
        });
        // Each tab is a fifth of the screen wide, for example 1080 / 5 = 216 pixels.
        tabController.setStyle(AppState.screenWidth / 5, 4 * padding, R.style.textsize_42px, R.color.gray_909090, cn.pelranor.zsyl.qmdd.zxing.R.color.black);
        ArrayList<SimpleBean> tabs = new ArrayList<>();
        tabs.add(new SimpleBean("0", activity.getString(R.string.game_detail_arrange), ""));
        tabs.add(new SimpleBean("1", activity.getString(R.string.game_detail_score), ""));
        tabController.setItems(tabs);

        tabLayout = (MyScrollLayout) baseLayoutView.findViewById(R.id.view_pager);
        tabLayout.addOnScreenChangeListener(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int oldScreen, int newScreen) {
                // The pager passes the last page, then the new one. Callbacks where the value did
                // not change are ignored. Otherwise the shown page loads its data if it has none yet.
                if(oldScreen == newScreen) {
                    return;
                }
                // Both the old and the new tab are redrawn so the highlight moves from one to the
                // other.
                tabController.selectedIndex = newScreen;
                tabController.refreshItem(oldScreen);
                tabController.refreshItem(newScreen);
                refreshSelected();
            }
        });
        // The arrangement page is added first and the ranking page second, which makes them
        // screens 0 and 1 to match the tab list and refreshSelected().
        if (arrangeView == null) {
            arrangeView = new GameArrangePage(activity, gameId);
            tabLayout.addView(arrangeView.getRootView());
        }
        if (scoreView == null) {
            scoreView = new GameRankPage(activity, gameId);
            tabLayout.addView(scoreView.getRootView());
        }
        // The pager opens on whichever tab is selected, so both start out agreeing.
        tabLayout.setToScreen(tabController.selectedIndex);
    }

    /** 刷新选中项 */
    public void refreshSelected() {
        // Index 0 is the arrangement page; any other index means the ranking page.
        if (tabController.selectedIndex == 0) {
            arrangeView.loadIfEmpty();
        } else {
            scoreView.loadRankIfEmpty();
        }
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void dismissDialog() {
        // The tab items are cleared and the pages detached from the pager before each page
        // releases its own resources.
        tabController.clear();
        tabLayout.removeAllViews();
        arrangeView.dismissDialog();
        scoreView.dismissDialog();
    }
}

package subscribe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.bean.DatasInfo;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.ClubHandlers;
import stub.server.SocialHandlers;

/** Subscriptions (tab 162): the shown sectors and their setting, the clubs followed in one, and unfollowing from its row. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SubscriptionsTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void followedClubIsListedAndUnfollowedFromItsRow() throws Exception {
        social.start().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        social.as(Integer.parseInt(StartDriver.ACCOUNT), "sector_infor_subscribe_control", "sector_id", "9", "info_id", "501", "control", "1");
        TabBar main = social.driver.launch(TabBar.class, new Intent(RuntimeEnvironment.getApplication(), TabBar.class));
        // What MenuTabManager does for menu id 162: it builds the page, and reloads its sectors when the tab shows. (No menu
        // reaches it: the main tabs that the stand-in serves (88) hold no 162.)
        SubscribeTabPage tab = new SubscribeTabPage(main);
        tab.reloadSectors();
        social.driver.waitFor("the Clubs sector", () -> tab.info.view_map.get("9") != null);
        assertEquals("Clubs", ((SimpleBean) tab.tabHelper.items.get(0)).name);
        assertEquals(1, tab.tabHelper.items.size());
        // The sector settings (tab_set): the hidden News sector is switched on; the change is kept at the server.
        View page = tab.getRootView(); // laid out as the tab shows it
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        JobDriver.tapIn(page, "Edit tabs");
        RecyclerView sectors = tab.m_Popwindow.getContentView().findViewById(R.id.tab_list);
        sectors.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        sectors.layout(0, 0, 1080, sectors.getMeasuredHeight());
        JobDriver.tapIn(sectors, "News");
        View menu = tab.menuAdapter.popupWindow.getContentView();
        social.driver.waitFor("the menu laid out", () -> StartDriver.find(menu, "Show in menu") != null);
        JobDriver.tapIn(menu, "Show in menu");
        tab.menuAdapter.popupWindow.dismiss();
        tab.m_Popwindow.dismiss();
        int demo = Integer.parseInt(StartDriver.ACCOUNT);
        social.driver.waitFor("the setting at the server", () -> SocialHandlers.SUBSCRIBE_SECTORS.containsKey(demo)
                && SocialHandlers.SUBSCRIBE_SECTORS.get(demo).containsKey("8"));
        assertEquals(0, SocialHandlers.SUBSCRIBE_SECTORS.get(demo).get("8").getInt("is_show"));
        social.driver.waitFor("two sector tabs", () -> tab.tabHelper.items.size() == 2);

        SubscribeListPage clubs = tab.info.view_map.get("9");
        social.driver.waitFor("the followed club", () -> clubs.newsAdapter.items.size() == 1);
        assertEquals("Riverside Football Club", ((DatasInfo) clubs.newsAdapter.items.get(0)).title);

        ListView list = clubs.getRootView().findViewById(R.id.refresh_listview);
        // The club's row opens the club.
        JobDriver.tapIn(JobDriver.rowView(list, "Riverside Football Club"), "Riverside Football Club");
        assertEquals("501", social.driver.next(ClubDetailActivity.class).getIntent().getStringExtra("club_id"));
        JobDriver.tapIn(JobDriver.rowView(list, "Riverside Football Club"), "Unsubscribe");
        social.driver.waitFor("the club unfollowed", () -> !ClubHandlers.FOLLOWS.get(Integer.parseInt(StartDriver.ACCOUNT)).contains("9:501"));
        // With nothing followed, the page shows the server's notice and recommends the clubs.
        social.driver.waitFor("the notice", () -> !clubs.newsAdapter.items.isEmpty() && "You follow nothing here yet".equals(((DatasInfo) clubs.newsAdapter.items.get(0)).title));
        assertFalse(clubs.newsAdapter.items.stream().anyMatch(d -> ((DatasInfo) d).subscribe == 1));
        assertTrue(clubs.newsAdapter.items.stream().anyMatch(d -> "501".equals(((DatasInfo) d).news_id)));
    }
}

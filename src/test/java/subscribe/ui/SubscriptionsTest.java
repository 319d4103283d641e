package subscribe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.bean.DatasInfo;
import cn.pelranor.zsyl.qmdd.common.bean.SimpleBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.ClubHandlers;

/** Subscriptions (tab 162): the shown sectors, the clubs followed in one, and unfollowing from its row. */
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
        // What MenuTabManager does for menu id 162: it builds the page, and reloads its sectors when the tab shows.
        SubscribeTabPage tab = new SubscribeTabPage(main);
        tab.reloadSectors();
        social.driver.waitFor("the Clubs sector", () -> tab.info.view_map.get("9") != null);
        assertEquals("Clubs", ((SimpleBean) tab.tabHelper.items.get(0)).name);
        assertEquals(1, tab.tabHelper.items.size());
        SubscribeListPage clubs = tab.info.view_map.get("9");
        social.driver.waitFor("the followed club", () -> clubs.newsAdapter.items.size() == 1);
        assertEquals("Riverside Football Club", ((DatasInfo) clubs.newsAdapter.items.get(0)).title);

        ListView list = clubs.getRootView().findViewById(R.id.refresh_listview);
        clubs.newsAdapter.getView(0, null, list).findViewById(R.id.right_delete_club).performClick();
        social.driver.waitFor("the club unfollowed", () -> !ClubHandlers.FOLLOWS.get(Integer.parseInt(StartDriver.ACCOUNT)).contains("9:501"));
        // With nothing followed, the page shows the server's notice and recommends the clubs.
        social.driver.waitFor("the notice", () -> "You follow nothing here yet".equals(((DatasInfo) clubs.newsAdapter.items.get(0)).title));
        assertFalse(clubs.newsAdapter.items.stream().anyMatch(d -> ((DatasInfo) d).subscribe == 1));
        assertTrue(clubs.newsAdapter.items.stream().anyMatch(d -> "501".equals(((DatasInfo) d).news_id)));
    }
}

package cn.pelranor.zsyl.qmdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.pelranor.zsyl.qmdd.bean.HomeLatestBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.HomeHandlers;

/** The latest feed: the home tab's first sector (-1) lists the clubs' posts and counts a look at the one shown. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeFeedTest {
    private final StartDriver driver = new StartDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void homeFeedShowsTheLatestPostsAndCountsTheShownOne() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.waitFor("the feed page", () -> main.pageManager.shopTab != null && main.pageManager.shopTab.contentAdapter.homePage != null);
        ClubActivity feed = main.pageManager.shopTab.contentAdapter.homePage;
        driver.waitFor("the posts", () -> feed.adapter.items.size() == 2);

        HomeLatestBean first = feed.adapter.items.get(0);
        assertEquals("Spring swimming classes open", first.data_title);
        assertEquals("Riverside wins the city cup", feed.adapter.items.get(1).data_title);
        driver.waitFor("the first post on screen", () -> driver.texts().contains("Spring swimming classes open"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Harbour Swimming School"));
        driver.waitFor("the click", () -> first.clicked_num == 1);
        assertEquals(Integer.valueOf(1), HomeHandlers.CLICKS.get("4:2"));
    }
}

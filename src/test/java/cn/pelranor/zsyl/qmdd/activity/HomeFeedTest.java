package cn.pelranor.zsyl.qmdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.pelranor.zsyl.qmdd.bean.HomeLatestBean;
import cn.pelranor.zsyl.qmdd.live.LiveDetailActivity;
import cn.pelranor.zsyl.qmdd.video.VideoDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.HomeHandlers;

/** The latest feed: the home tab's first sector (-1) lists the clubs' posts, videos and lives, counts a look at the one shown and opens their details. */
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
        driver.waitFor("the posts", () -> feed.adapter.items.size() == 4);

        HomeLatestBean first = feed.adapter.items.get(0);
        assertEquals("Spring swimming classes open", first.data_title);
        assertEquals("Riverside wins the city cup", feed.adapter.items.get(1).data_title);
        driver.waitFor("the first post on screen", () -> driver.texts().contains("Spring swimming classes open"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Harbour Swimming School"));
        driver.waitFor("the click", () -> first.clicked_num == 1);
        assertEquals(Integer.valueOf(1), HomeHandlers.CLICKS.get("4:2"));

        // A video row and a live row each show on their own page, and their detail button opens the detail screen.
        openDetail(main, feed, 2, "Passing Drills for Beginners", VideoDetailActivity.class, "801");
        openDetail(main, feed, 3, "City Cup Final", LiveDetailActivity.class, "701");
    }

    private void openDetail(TabBar main, ClubActivity feed, int page, String title, Class<?> screen, String id) {
        feed.viewPager.setCurrentItem(page, false);
        driver.waitFor(title + " on screen", () -> feed.adapter.getHolder(page) != null && driver.texts().contains(title));
        shadowOf(main).clearNextStartedActivities();
        feed.adapter.getHolder(page).itemView.findViewById(R.id.to_detail).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("id"));
    }
}

package cn.pelranor.zsyl.qmdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.mall.MallHomePageTest;

import cn.pelranor.zsyl.qmdd.bean.HomeLatestBean;
import cn.pelranor.zsyl.qmdd.live.LiveDetailActivity;
import cn.pelranor.zsyl.qmdd.video.VideoDetailActivity;
import cn.pelranor.zsyl.qmdd.video.VideoSeriesDownLoadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.HomeHandlers;

/** The latest feed: the home tab's first sector (-1) lists the clubs' posts, videos and lives, counts a look at the one shown and opens their details; a video's bottom bar offers its download. */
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
        assertEquals("City marathon opens sign-ups", first.data_title);
        assertEquals("Harbour pool reopens", feed.adapter.items.get(1).data_title);
        driver.waitFor("the first post on screen", () -> driver.texts().contains("City marathon opens sign-ups"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Riverside Football Club"));
        driver.waitFor("the click", () -> first.clicked_num == 1);
        assertEquals(Integer.valueOf(1), HomeHandlers.CLICKS.get("8:801"));
        // Its bar's items share the row: each picture shows whole.
        ImageView like = feed.adapter.getHolder(0).itemView.findViewById(R.id.detail_bottom_menu).findViewById(R.id.iv_logo);
        assertTrue(like.getWidth() + "", like.getWidth() >= like.getDrawable().getIntrinsicWidth());
        // A news row's detail button opens the article it names.
        JobDriver.tapIn(feed.adapter.getHolder(0).itemView, "Details");
        assertEquals("pages/index/information/inforDetail?backClose=1&id=801", MallHomePageTest.openedPage(main));

        // A video row and a live row each show on their own page, and their detail button (Watch) opens the detail screen.
        openDetail(main, feed, 2, "Passing Drills for Beginners", VideoDetailActivity.class, "801");
        // The video row's bottom bar (menu_datas, sector -6: like, comment, follow, share, download, dividers between): download opens the episodes to download.
        driver.idle(2);
        ViewGroup bar = feed.adapter.getHolder(2).itemView.findViewById(R.id.detail_bottom_menu);
        // Its counts read against what is behind them.
        TextView count = bar.getChildAt(0).findViewById(R.id.tv_num);
        int behind = 0;
        for (View v = count; behind == 0 && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            behind = v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
        }
        assertTrue(Integer.toHexString(behind), Math.abs(luminance(count.getCurrentTextColor()) - luminance(behind)) > 0.5);
        JobDriver.tapIn(bar, "Download");
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoSeriesDownLoadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("801", download.getStringExtra("video_id"));
        openDetail(main, feed, 3, "City Cup Final", LiveDetailActivity.class, "701");
    }

    private static double luminance(int color) {
        return (0.2126 * Color.red(color) + 0.7152 * Color.green(color) + 0.0722 * Color.blue(color)) / 255;
    }

    private void openDetail(TabBar main, ClubActivity feed, int page, String title, Class<?> screen, String id) {
        feed.viewPager.setCurrentItem(page, false);
        driver.waitFor(title + " on screen", () -> feed.adapter.getHolder(page) != null && driver.texts().contains(title));
        assertFalse(title, driver.texts().contains("Buy now")); // free: no pay overlay
        shadowOf(main).clearNextStartedActivities();
        JobDriver.tapIn(feed.adapter.getHolder(page).itemView, "Watch");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("id"));
    }
}

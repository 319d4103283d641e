package cn.pelranor.zsyl.qmdd.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.live.LiveListFragment;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.StandInServer;

/** Part D's live jobs: the home live sector (sector 5) and watching a live from its row. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveJobsTest {
    private final JobDriver driver = new JobDriver();

    @Before
    public void signIn() throws Exception {
        driver.signIn();
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void liveSectorListsLivesAndARowOpensTheLive() {
        // As HomeTabController builds sector 5 and refreshes it when shown.
        LiveListFragment page = new LiveListFragment(driver.current, null);
        page.refreshList();
        AdapterView<?> grid = page.getRootView().findViewById(R.id.refresh_gridview);
        driver.waitFor("the lives", () -> JobDriver.rowTexts(grid).contains("City Cup Final"));
        List<String> rows = JobDriver.rowTexts(grid);
        assertTrue(rows.toString(), rows.contains("Junior Swimming Gala"));

        driver.clickRow(grid, "City Cup Final");
        LiveDetailActivity live = driver.next(LiveDetailActivity.class);
        // The player's title shows the live and its current programme.
        driver.waitFor("the live's details", () -> driver.texts().contains("City Cup Final-Second half"));
        driver.idle(30); // the screen's one-second ticks run against the player
        // Gifts and red packets sit once below the player, not over its Back; the free live shows no pay view.
        assertTrue(live.findViewById(R.id.v_lw_hb).getTop() >= live.findViewById(R.id.video_play_layout).getBottom());
        assertTrue(driver.texts().toString(), Collections.frequency(driver.texts(), "Gifts") == 1 && !driver.texts().contains("Buy now"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Live")); // the one tab the live has
        // The statistics bar's Like adds a like to its count; the page acts on a tap only on a thread named "main".
        ViewGroup bar = live.findViewById(R.id.detail_bottom_menu);
        driver.waitFor("the statistics bar", () -> StartDriver.find(bar, "Like") != null);
        TextView likes = ((View) StartDriver.find(bar, "Like").getParent()).findViewById(R.id.tv_num);
        int before = Integer.parseInt(likes.getText().toString());
        String thread = Thread.currentThread().getName();
        Thread.currentThread().setName("main");
        JobDriver.tapIn(bar, "Like");
        Thread.currentThread().setName(thread);
        assertEquals(String.valueOf(before + 1), likes.getText().toString());
        // Its Share lists the channels to share the live through.
        driver.tap("Share");
        driver.waitFor("the share channels", () -> driver.texts().contains("WeChat"));
        // Back's picture (the page's own, before its word; the player holds another iv_back) stands beside its word, and Back closes the live.
        View back = live.findViewById(R.id.back), picture = ((ViewGroup) back.getParent()).getChildAt(((ViewGroup) back.getParent()).indexOfChild(back) - 1);
        assertTrue(picture.getId() == R.id.iv_back && picture.isShown() && picture.getWidth() > 0 && picture.getRight() <= back.getLeft());
        driver.idle(22); // the screen takes one tap a second
        JobDriver.tapIn(back, "Back");
        assertTrue(live.isFinishing());

        // Lives that fail to load (error -100, as a lost connection gives) show the retry view; its Retry asks again.
        AtomicInteger asked = new AtomicInteger();
        driver.server.on("gf_live", r -> {
            asked.incrementAndGet();
            return StandInServer.fail(-100, "Network error");
        });
        LiveListFragment failed = new LiveListFragment(driver.current, null);
        failed.refreshList();
        View root = failed.getRootView();
        driver.waitFor("the retry view", () -> { // laid out as the live sector shows it
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return JobDriver.find(root, "Retry") != null;
        });
        JobDriver.tapIn(root, "Retry");
        driver.waitFor("the lives asked again", () -> asked.get() >= 2);
    }
}

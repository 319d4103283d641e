package cn.pelranor.zsyl.qmdd.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;

import app.live.LiveListFragment;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MediaHandlers;

/** The position reached in a live's replay, reported as its screen is left, and My live's watch history (row 108) that lists it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveWatchHistoryTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aWatchedLiveIsListedInMyLiveHistory() throws Exception {
        driver.signIn();
        LiveListFragment page = new LiveListFragment(driver.current, null);
        page.refreshList();
        AdapterView<?> grid = page.getRootView().findViewById(R.id.refresh_gridview);
        driver.waitFor("the lives", () -> JobDriver.rowTexts(grid).contains("Spring Regatta"));
        driver.clickRow(grid, "Spring Regatta");
        Intent open = shadowOf(driver.current).getNextStartedActivity();
        ActivityController<LiveDetailActivity> live = Robolectric.buildActivity(LiveDetailActivity.class, open).setup();
        driver.current = live.get();
        driver.waitFor("the replay's details", () -> driver.texts().contains("Spring Regatta-Final races"));
        live.pause(); // a replay reports the position reached whenever its screen is left
        driver.waitFor("the time reported", () -> MediaHandlers.LIVE_WATCHED.containsKey(100000));

        // As MyLiveAdapter opens its row 108 (MenuLoader keeps My live's rows back unless AppState.flagT, which nothing sets).
        driver.launch(WatchHistoryActivity.class, new Intent(driver.current, WatchHistoryActivity.class));
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Spring Regatta-Final races");
        assertTrue(rows.toString(), rows.stream().noneMatch(t -> t.contains("City Cup Final")));
    }
}

package cn.pelranor.zsyl.qmdd.personal;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.AccountHandlers;
import stub.server.ClubHandlers;

/** My fans (menu 127) lists who follows me, 45 a page, the next page once the grid is dragged to its end; a tap on one opens the
 * fan's footprints; checking one there and tapping follow follows them back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FansTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aFanIsListedAndFollowedBack() throws Exception {
        driver.signIn();
        ClubHandlers.FOLLOWS.computeIfAbsent(100001, k -> ConcurrentHashMap.newKeySet()).add("10:100000");
        driver.openMenu("127", "");
        FansActivity fans = driver.next(FansActivity.class);
        GridView grid = fans.findViewById(R.id.fans_list);
        driver.waitFor("the fan", () -> grid.getAdapter() != null && JobDriver.rowTexts(grid).contains("Lin"));

        JobDriver.tapIn(JobDriver.rowView(grid, "Lin"), "Lin");
        driver.next(FootmarkActivity.class);
        driver.current = fans;
        driver.tap("管理");
        ((CheckBox) JobDriver.rowView(grid, "Lin").findViewById(R.id.check_1)).setChecked(true);
        // The list reloaded after the follow changes only on the screen's thread, which the grid is drawn on.
        JobDriver.tapIn(fans.getWindow().getDecorView(), "Follow");
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> drawn = new ArrayList<>(fans.fans);
        for (int i = 0; i < 100 && !ClubHandlers.FOLLOWS.getOrDefault(100000, java.util.Set.of()).contains("10:100001"); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        assertEquals(drawn, fans.fans);
        driver.waitFor("the follow back", () -> ClubHandlers.FOLLOWS.getOrDefault(100000, java.util.Set.of()).contains("10:100001"));
        theNextPageOfFansLoadsAtTheGridsEnd();
    }

    /** More fans than a page: the next page loads once the grid is dragged to its end; in the same sign-in. */
    private void theNextPageOfFansLoadsAtTheGridsEnd() {
        // 50 more fans (with Lin 51): a page of 45 first, the rest once the grid is dragged to its end.
        for (int i = 0; i < 50; i++) {
            AccountHandlers.User fan = new AccountHandlers.User();
            fan.uid = fan.account = 300000 + i;
            fan.name = "Fan " + i;
            AccountHandlers.USERS.put(fan.uid, fan);
            ClubHandlers.FOLLOWS.computeIfAbsent(fan.uid, k -> ConcurrentHashMap.newKeySet()).add("10:100000");
        }
        driver.openMenu("127", "");
        FansActivity fans = driver.next(FansActivity.class);
        GridView grid = fans.findViewById(R.id.fans_list);
        driver.waitFor("the first page", () -> grid.getAdapter() != null && grid.getCount() == 45);
        View decor = fans.getWindow().getDecorView();
        Rect at = new Rect();
        for (int drag = 0; drag < 40 && grid.getCount() == 45; drag++) {
            grid.getGlobalVisibleRect(at);
            float x = at.centerX(), from = at.top + at.height() * 0.8f, to = at.top + at.height() * 0.2f;
            driver.drag(decor, x, from, to);
        }
        driver.waitFor("the next page", () -> grid.getCount() == 51);
        List<String> rows = JobDriver.rowTexts(grid);
        for (int i = 0; i < 50; i++) {
            assertEquals("Fan " + i, 1, Collections.frequency(rows, "Fan " + i));
        }
    }
}

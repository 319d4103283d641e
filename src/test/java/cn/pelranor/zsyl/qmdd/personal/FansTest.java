package cn.pelranor.zsyl.qmdd.personal;

import android.widget.CheckBox;
import android.widget.GridView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.ClubHandlers;

/** My fans (menu 127) lists who follows me; a tap on one opens the fan's footprints; checking one there and tapping follow follows them back. */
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
        driver.tap("Follow");
        driver.waitFor("the follow back", () -> ClubHandlers.FOLLOWS.getOrDefault(100000, java.util.Set.of()).contains("10:100001"));
    }
}

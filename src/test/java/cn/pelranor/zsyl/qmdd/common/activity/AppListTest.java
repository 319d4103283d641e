package cn.pelranor.zsyl.qmdd.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.StandInServer;

/** Menu 101's apps: the first page, the next one when the list is scrolled to its end (each app once), a package the
 * server does not hold failing, and an app's package downloaded by its button, which then offers to install it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppListTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void appsArePagedAndAnAppIsDownloaded() throws Exception {
        driver.signIn();
        driver.openMenu("101", "Apps");
        AppListActivity apps = driver.next(AppListActivity.class);
        MsgListView list = apps.findViewById(R.id.refresh_listview);
        driver.waitForRowIn(list, "Chess Club");
        assertEquals(10, apps.listAdapter.getCount());

        list.setSelection(list.getCount() - 1);
        driver.idle(2);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        List<String> rows = driver.waitForRowIn(list, "Rowing Pace");
        assertEquals(12, apps.listAdapter.getCount());
        assertEquals(1, rows.stream().filter("Chess Club"::equals).count());

        // A package the server does not hold: the download fails and the button offers it again.
        android.view.ViewGroup goBoard = (android.view.ViewGroup) JobDriver.rowView(list, "Go Board");
        TextView missing = (TextView) goBoard.getChildAt(2);
        JobDriver.tapIn(goBoard, apps.getString(R.string.download_btn));
        driver.waitFor("the failed download", () -> driver.texts().contains(apps.getString(R.string.download_state_fail)));
        assertEquals(apps.getString(R.string.download_btn), missing.getText().toString());

        StandInServer.FILES.put("/apps/chess_club.apk", new byte[] {'P', 'K', 3, 4});
        android.view.ViewGroup chess = (android.view.ViewGroup) JobDriver.rowView(list, "Chess Club");
        TextView button = (TextView) chess.getChildAt(2);
        assertEquals(apps.getString(R.string.download_btn), button.getText().toString());
        JobDriver.tapIn(chess, apps.getString(R.string.download_btn));
        driver.waitFor("the download", () -> apps.getString(R.string.apk_install).contentEquals(button.getText()));
        JobDriver.tapIn(chess, apps.getString(R.string.apk_install));
        Intent install = shadowOf(apps).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}

package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.menu.SectorSyncThread;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.common.activity.MipcaActivityCapture;
import cn.pelranor.zsyl.qmdd.common.bean.GfMenuBean;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** The home tab (122) of the main screen: its sector strip and pages, and the user's sector settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeSectorsTest {
    private final JobDriver driver = new JobDriver();
    private GfMenuTabView home;

    @Before
    public void openHome() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.waitFor("the home tab", () -> main.pageManager.shopTab != null);
        home = main.pageManager.shopTab;
        driver.waitFor("the sectors", () -> home.menuInfo.show_array.size() > 0);
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    /** The names that the sector strip shows. */
    private List<String> strip() {
        List<String> names = new ArrayList<>();
        collect(home.tabPager, names);
        return names;
    }

    private static void collect(View v, List<String> into) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            into.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), into);
        }
    }

    private void homeShowsTheShownSectorsAndOpensTheFirst() {
        assertEquals(Arrays.asList("Latest", "Clubs", "Mall", "Events", "Venues"), strip());
        // On a 360dp phone (fonts measured), the strip shows each sector whole beside Sectors.
        driver.waitFor("the strip laid out", () -> home.tabPager.getWidth() > 0);
        int shown = ((View) home.tabPager.getParent()).getWidth();
        assertTrue(home.tabPager.getWidth() + " > " + shown, home.tabPager.getWidth() <= shown);
        assertNotNull(home.contentAdapter.homePage);
        assertEquals(5, home.contentAdapter.viewCache.size());
        assertEquals("-1", home.menuInfo.sector_id);
        // every other page type HomeTabController builds is listed for the sector editor
        assertEquals(14, home.menuInfo.menu_array.size());
    }

    /** The window (the screen or a pop-up) that holds the view with that id. */
    private View window(int id) {
        driver.waitFor("the pop-up", () -> driver.windows().stream().anyMatch(w -> w.findViewById(id) != null));
        return driver.windows().stream().filter(w -> w.findViewById(id) != null).findFirst().get();
    }


    /** One JVM a class (the app keeps its start in statics): the setting rules share the start. */
    @Test
    public void homeTabShowsTheSectorsAndKeepsTheUsersSettings() throws Exception {
        homeShowsTheShownSectorsAndOpensTheFirst();
        // My events (16 in the Mine tab's grid, as 86) starts the main screen, a single task: Android hands the intent to the one there, which
        // comes back to the front and, as it resumes, shows the home tab on its Events sector (1)
        TabBar main = (TabBar) driver.current;
        driver.openMenu("16", "My events");
        Intent events = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(events.getComponent(), 0).launchMode);
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        main.runOnUiThread(() -> {
            android.callActivityOnPause(main);
            android.callActivityOnNewIntent(main, events);
            android.callActivityOnResume(main);
        });
        driver.waitFor("the Events sector", () -> "1".equals(home.menuInfo.sector_id));
        assertNotNull(home.contentAdapter.firstPage);

        // the user hides Clubs in the sector editor: home menu (gf_tab), edit (iv_set), Clubs' show box, save
        GfMenuBean clubs = home.menuInfo.show_array.get(1);
        driver.tap("Sectors");
        View menu = window(R.id.iv_set);
        // The user's picture shows a placeholder with its word while the user has none (a tap opens My information, as the name).
        View me = StartDriver.find(menu, "Me");
        Bitmap drawn = Bitmap.createBitmap(me.getWidth(), me.getHeight(), Bitmap.Config.ARGB_8888);
        me.draw(new Canvas(drawn));
        int[] pixels = new int[me.getWidth() * me.getHeight()];
        drawn.getPixels(pixels, 0, me.getWidth(), 0, 0, me.getWidth(), me.getHeight());
        assertTrue("the picture is drawn", Arrays.stream(pixels).anyMatch(p -> Color.alpha(p) > 0));
        // Scan shows its word and opens the scanner (the user allows the camera).
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        JobDriver.tapIn(menu, "Scan");
        MipcaActivityCapture capture = driver.next(MipcaActivityCapture.class);
        // Its header: Back, then the title apart from it (their words don't touch), Back as the shared headers' Back; Back closes it.
        driver.assertHeaderRow(R.id.title);
        TextView back = capture.findViewById(R.id.back), title = capture.findViewById(R.id.title);
        TextView shared = capture.getLayoutInflater().inflate(R.layout.header_view_gzh, null).findViewById(R.id.back);
        assertEquals(Arrays.asList(shared.getPaddingLeft(), shared.getPaddingRight(), shared.getTextSize(), shared.getCurrentTextColor()),
                Arrays.asList(back.getPaddingLeft(), back.getPaddingRight(), back.getTextSize(), back.getCurrentTextColor()));
        float backEnds = back.getRight() - back.getTotalPaddingRight(), titleStarts = title.getLeft() + title.getTotalPaddingLeft() + title.getLayout().getLineLeft(0);
        assertTrue(backEnds + " < " + titleStarts, backEnds < titleStarts);
        driver.tap("Back");
        driver.back(main);
        JobDriver.tapIn(menu, "Edit sectors");
        driver.idle(2);
        View editor = window(R.id.tab_edit_list);
        View row = StartDriver.find(editor.findViewById(R.id.tab_edit_list), "Clubs");
        while (row.getId() != R.id.more_menu_option_edit_item) {
            row = (View) row.getParent();
        }
        JobDriver.tapIn(row, "Show");
        JobDriver.tapIn(editor, "Save");
        driver.waitFor("the saved setting", () -> clubs.is_show == 1 && clubs.set_fail == 0);
        JobDriver.tapIn(menu, "Close");
        driver.idle(2);

        AppState.dataVersion++;
        driver.current.runOnUiThread(home::reloadMenu);
        driver.waitFor("the new sectors", () -> strip().size() == 4);
        assertEquals(Arrays.asList("Latest", "Mall", "Events", "Venues"), strip());

        GfMenuBean unknown = new GfMenuBean();
        unknown.id = "99";
        SectorSyncThread one = new SectorSyncThread(unknown);
        one.start();
        one.join();
        assertEquals(1, unknown.set_fail);

        GfMenuBean mall = home.menuInfo.menu_array.get(2);
        assertEquals("Mall", mall.name);
        mall.set_fail = 1;
        home.menuInfo.menu_array.add(unknown);
        SectorSyncThread batch = new SectorSyncThread(home.menuInfo);
        batch.start();
        batch.join();
        assertEquals(0, mall.set_fail);
        assertEquals(1, unknown.set_fail);
    }
}

package cn.pelranor.zsyl.qmdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.pelranor.zsyl.qmdd.personal.AboutQMDD;
import cn.pelranor.zsyl.qmdd.personal.OrderMenuActivity;
import cn.pelranor.zsyl.qmdd.personal.PersonalDigitalActivity;
import cn.pelranor.zsyl.qmdd.personal.SetActivity;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StandInServer;

/** The Mine tab's entries that open their screens by a tap: My orders (72) on its order menu (35), My activities (51) on
 * its mini-program page, My digital items (45), whose grid loads its next page when dragged to its end, and Settings -> About -> App QR code (97), the app's download code;
 * on a phone Settings lies below the screen, and a finger's drag up on the page brings it there to be tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MineMenusTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void mineEntriesOpenTheirScreens() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        driver.next(TabBar.class);
        driver.tapMine("My orders");
        // The grid shows each name whole ("All activities" on two lines), and its last row within the grid.
        android.widget.AdapterView<?> grid = ((TabBar) driver.current).pageManager.titleTab.getRootView().findViewById(R.id.grid_menu);
        android.widget.TextView all = (android.widget.TextView) StartDriver.find(grid, "All activities");
        driver.waitFor("the grid laid out", () -> all.getWidth() > 0);
        // Each name has two lines' room, so every row keeps the first row's height, by which the grid sizes itself.
        assertTrue(all.getMinLines() == 2 && all.getMaxLines() == 2 && grid.getChildAt(grid.getChildCount() - 1).getBottom() <= grid.getHeight());
        driver.next(OrderMenuActivity.class);
        driver.tap("To ship");
        assertEquals(2, shadowOf(driver.current).getNextStartedActivity().getIntExtra("state", 0));
        // The after-sale list (state 6) reads as it does under Order services (menu 58).
        driver.tap("Refunds");
        assertEquals(6, shadowOf(driver.current).getNextStartedActivity().getIntExtra("state", 0));

        driver.tapMine("My activities");
        assertEquals("pages/user/Myactivity/index", shadowOf(driver.current).getNextStartedActivity().getStringExtra("page"));

        // 12 books, 8 a page: the grid's next page comes once it is dragged to its end.
        driver.server.on("my_digital_list", r -> {
            JSONArray rows = new JSONArray();
            for (int i = (r.getInt("page") - 1) * r.getInt("pageSize"); i < Math.min(12, r.getInt("page") * r.getInt("pageSize")); i++) {
                rows.put(new JSONObject().put("id", String.valueOf(900 + i)).put("name", "Book " + i).put("small_pic", "").put("price", "1.00"));
            }
            return StandInServer.ok().put("datas", rows);
        });
        driver.tapMine("My digital items");
        PersonalDigitalActivity digital = driver.next(PersonalDigitalActivity.class);
        android.widget.GridView books = digital.findViewById(R.id.digital_list);
        driver.waitFor("the first page", () -> books.getCount() == 8);
        // the tabs stand side by side, and Delete shows once Edit is tapped
        assertTrue(digital.findViewById(R.id.digital_books).getRight() <= digital.findViewById(R.id.digital_videos).getLeft());
        assertFalse(driver.shown(R.id.delete));
        driver.tap("Edit");
        assertTrue(driver.shown(R.id.delete));
        // Delete with no book ticked keeps them all, those not shown yet too.
        driver.tap("Delete");
        assertEquals(8, books.getCount());
        for (int drag = 0; drag < 10 && books.getCount() == 8; drag++) {
            Rect shown = new Rect();
            books.getGlobalVisibleRect(shown);
            float x = shown.centerX(), from = shown.top + shown.height() * 0.8f, to = shown.top + shown.height() * 0.2f;
            driver.drag(digital.getWindow().getDecorView(), x, from, to);
        }
        driver.waitFor("the next page", () -> books.getCount() == 12);
        for (int i = 0; i < 12; i++) {
            assertEquals("Book " + i, ((android.widget.TextView) books.getAdapter().getView(i, null, books).findViewById(R.id.digital_text)).getText().toString());
        }

        TabBar main = driver.launch(TabBar.class, new Intent(driver.current, TabBar.class));
        driver.waitFor("the bottom tabs", () -> main.bottomMenu.items.size() == 4);
        driver.tap("Mine");
        View decor = main.getWindow().getDecorView();
        View list = main.pageManager.titleTab.getRootView().findViewById(R.id.menu_list);
        driver.waitFor("Settings", () -> StartDriver.find(list, "Settings") != null);
        // the page's loads are done, and the menu cells take a tap 1 s after the last (ThrottledClickListener)
        driver.idle(20);
        // Settings (its row's word, looked up anew as the list binds its rows again) lies whole within the window.
        Rect at = new Rect();
        BooleanSupplier onScreen = () -> {
            View settings = StartDriver.find(list, "Settings");
            return settings.getGlobalVisibleRect(at) && at.height() == settings.getHeight() && at.bottom <= decor.getHeight();
        };
        for (int drag = 0; drag < 10 && !onScreen.getAsBoolean(); drag++) {
            float x = decor.getWidth() / 2f, from = decor.getHeight() * 0.7f, to = decor.getHeight() * 0.3f;
            driver.drag(decor, x, from, to);
        }
        assertTrue("Settings at " + at, onScreen.getAsBoolean());
        // a tap where it shows opens it
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        driver.idle(1);
        driver.next(SetActivity.class);
        driver.tap("About");
        driver.next(AboutQMDD.class);
        driver.tap("App QR code");
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.ewm_card)).getDrawable());
    }
}

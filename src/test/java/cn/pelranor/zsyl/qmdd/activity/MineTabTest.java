package cn.pelranor.zsyl.qmdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.personal.order.OrderListActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.video.MyVideoActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;

/** The Mine tab (28): the user's menus 63 (grid) and 51/89/73 (lists) with the counters of user_home_base; a row opens its screen (My videos: its tabs). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MineTabTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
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

    @Test
    public void mineTabShowsTheUsersMenusAndCounters() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.waitFor("the bottom tabs", () -> main.bottomMenu.items.size() == 4);
        ViewGroup bottom = main.findViewById(R.id.main_bottom);
        View tab = bottom.getChildAt(bottom.getChildCount() - 1).findViewById(R.id.tab_bottom_item_no);
        // A finger can reach the tab (its frame has a size) and the pages keep most of the screen.
        assertTrue(tab.getHeight() > 0 && main.findViewById(R.id.tab_vPager).getHeight() > 3 * bottom.getHeight());
        // The unpaid order's pay deadline falls in 3 s: the tab asks the counts again (OrderTotal) 2 s after it.
        JSONObject unpaid = PersonalHandlers.ORDERS.get(0); // M1001
        unpaid.put("effective_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3000)));
        driver.tap("Mine");
        assertEquals(28, AppState.currentTabType);
        View mine = main.pageManager.titleTab.getRootView();
        AdapterView<?> grid = mine.findViewById(R.id.grid_menu);
        String credit = String.valueOf(driver.server.data("credits").getInt("start_credit"));
        List<String> lists = new ArrayList<>();
        driver.waitFor("the menus and counters", () -> {
            lists.clear();
            collect(mine.findViewById(R.id.menu_list), lists);
            return JobDriver.rowTexts(grid).contains(credit) && lists.contains("Unpaid orders");
        });
        // The header stacks name, account and phone one under another, with the real-name button on the screen beside them.
        android.graphics.Rect name = new android.graphics.Rect(), phone = new android.graphics.Rect(), realName = new android.graphics.Rect();
        mine.findViewById(R.id.my_gfname).getGlobalVisibleRect(name);
        mine.findViewById(R.id.band_phone).getGlobalVisibleRect(phone);
        assertTrue(name.bottom <= phone.top && mine.findViewById(R.id.real_name).getGlobalVisibleRect(realName)
                && realName.left >= name.right && realName.right <= mine.getWidth());
        List<String> cells = JobDriver.rowTexts(grid);
        assertEquals(credit, cells.get(cells.indexOf("Credits") + 1));
        assertTrue(lists.toString(), lists.containsAll(List.of("Property", "Services", "More", "Clubs", "Weather")));
        // the seed user holds one unpaid order (data/orders.json)
        assertEquals("1", lists.get(lists.indexOf("Unpaid orders") + 1));

        // menu dispatch: the row opens the order list on its unpaid orders (HomeMenuNavigator ids 56/80)
        JobDriver.tapIn(mine.findViewById(R.id.menu_list), "Unpaid orders");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("state", 0));

        // The deadline closes the order: the count drops without a reload.
        unpaid.put("order_state", 5);
        driver.waitFor("the counts after the deadline", () -> {
            lists.clear();
            collect(mine.findViewById(R.id.menu_list), lists);
            return !lists.get(lists.indexOf("Unpaid orders") + 1).equals("1");
        });

        // the grid's My videos (134) opens its screen on the tabs of menu 71
        shadowOf(main).clearNextStartedActivities();
        driver.clickRow(grid, "My videos");
        driver.next(MyVideoActivity.class);
        driver.waitFor("the My videos tabs", () -> driver.texts().contains("My works"));

        // The header opens the own profile: its region, until the user picks one, is the country of the phone number.
        driver.current = main;
        driver.tap(main.getString(R.string.main_login_gfname, "Demo"));
        driver.next(cn.pelranor.zsyl.qmdd.sj.MyInformationActivity.class);
        driver.waitFor("the region", () -> driver.texts().contains(main.getString(R.string.my_information_account_area, "100000", "China")));
        // Each row says what it edits; the QR code row opens the user's card.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("Nickname", "Region", "Signature", "Favourite sports", "Real name", "Moods", "Short videos", "Registration info")));
        driver.tap("My QR code");
        driver.waitFor("the card", () -> driver.texts().contains(main.getString(R.string.center_card_notify)));
    }
}

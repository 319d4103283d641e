package cn.pelranor.zsyl.qmdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.pelranor.zsyl.qmdd.bean.HomeMenuBean;
import cn.pelranor.zsyl.qmdd.friend.db.DbOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A registered user logs in and reaches the main screen, whose tabs are those of menu 88, each with its own icon. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginToTabBarTest {
    private final StartDriver driver = new StartDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void registeredUserReachesTabBarWithTheTabsOfMenu88() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.waitFor("the tabs", () -> main.pageManager.menuItems.size() > 0);

        JSONArray menu = driver.server.data("menus").getJSONObject("88").getJSONArray("datas");
        List<String> expected = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < menu.length(); i++) {
            expected.add(menu.getJSONObject(i).getString("id"));
        }
        for (Object item : main.pageManager.menuItems) {
            shown.add(((HomeMenuBean) item).id);
            assertNotNull(main.pageManager.viewsByType.get(Integer.parseInt(((HomeMenuBean) item).id)));
        }
        assertEquals(expected, shown);
        // each tab asks for its served icon (its name on a square of its colour), the selected Home tab for its selected form
        for (int i = 0; i < menu.length(); i++) {
            String icon = String.valueOf(main.bottomMenu.getChildView(i).findViewById(R.id.item_img).getTag());
            assertTrue(icon, icon.endsWith(menu.getJSONObject(i).getString(i == 0 ? "click_img" : "img")));
        }

        // A failing step (step 99's column already stands in this version-98 store) rolls the
        // upgrade back: the store keeps its version, so the next open runs every step again.
        SQLiteDatabase v98 = SQLiteDatabase.openOrCreateDatabase(main.getDatabasePath("app98.db"), null);
        v98.execSQL("create table area_country (id INTEGER PRIMARY KEY,country_hzcode varch(100))");
        v98.setVersion(98);
        v98.close();
        assertThrows(SQLiteException.class, () -> new DbOpenHelper(main, "app98.db", null).getWritableDatabase());
        v98 = SQLiteDatabase.openOrCreateDatabase(main.getDatabasePath("app98.db"), null);
        assertEquals(98, v98.getVersion());
        v98.close();
    }
}

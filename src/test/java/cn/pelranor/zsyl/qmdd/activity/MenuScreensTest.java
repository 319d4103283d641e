package cn.pelranor.zsyl.qmdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.common.activity.LocationMapActivity;
import cn.pelranor.zsyl.qmdd.common.activity.RegionSelectActivity;
import cn.pelranor.zsyl.qmdd.common.activity.TranslateSetActivity;
import cn.pelranor.zsyl.qmdd.common.activity.WeatherActivity;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.personal.SetActivity;
import cn.pelranor.zsyl.qmdd.personal.Setting;
import cn.pelranor.zsyl.qmdd.util.AppState;

import app.task.UpdateCheckThread;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Screens of the Mine tab's menus: Weather (menu 69) shows its city's weather now and for the next days, and a picked city's;
 * Settings' chat translation keeps the language the user picks; the settings list shows the latest version; a place's route opens the chosen map. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MenuScreensTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void weatherMenuShowsTheCitysWeather() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.waitFor("the bottom tabs", () -> main.bottomMenu.items.size() == 4);
        driver.tap("Mine");
        View list = main.pageManager.titleTab.getRootView().findViewById(R.id.menu_list);
        driver.waitFor("the Weather menu", () -> StartDriver.find(list, "Weather") != null);
        JobDriver.tapIn(list, "Weather");

        WeatherActivity weather = driver.next(WeatherActivity.class);
        TextView humidity = weather.findViewById(R.id.humility);
        driver.waitFor("the weather", () -> humidity.length() > 0);
        assertEquals("Beijing", ((TextView) weather.findViewById(R.id.area_city)).getText().toString());
        assertTrue(((TextView) weather.findViewById(R.id.weather_temp)).getText().toString().matches("-?\\d+°C"));
        // today and the next two days, each with its sky
        ListView days = weather.findViewById(R.id.lv);
        assertEquals(3, days.getAdapter().getCount());
        assertTrue(JobDriver.rowTexts(days).contains(((TextView) weather.findViewById(R.id.weather_name)).getText().toString()));
        String beijing = humidity.getText().toString();
        // City -> a province -> a city: the page takes the picked city
        driver.tap("City");
        Intent pick = shadowOf(weather).peekNextStartedActivityForResult().intent;
        RegionSelectActivity region = driver.next(RegionSelectActivity.class);
        for (String area : new String[] {"Guangdong", "Shenzhen"}) {
            driver.waitFor(area, () -> StartDriver.find(region.getWindow().getDecorView(), area) != null);
            JobDriver.tapIn(region.getWindow().getDecorView(), area);
        }
        driver.tap("OK");
        shadowOf(weather).receiveResult(pick, shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        assertEquals("Shenzhen", ((TextView) weather.findViewById(R.id.area_city)).getText().toString());
        driver.waitFor("Shenzhen's readings", () -> !humidity.getText().toString().equals(beijing));

        // Settings (menu 44) -> chat translation: the languages; the one tapped is kept for the user
        driver.current = main;
        driver.openMenu("44", "Settings");
        driver.next(Setting.class);
        driver.tap("Chat translation");
        TranslateSetActivity translate = driver.next(TranslateSetActivity.class);
        ListView languages = translate.findViewById(R.id.translate_list);
        assertTrue(JobDriver.rowTexts(languages).containsAll(java.util.List.of("English", "French")));
        JobDriver.tapIn(JobDriver.rowView(languages, "French"), "French");
        driver.idle(2);
        assertTrue(translate.isFinishing());
        assertEquals("fr", ChatDao.loadJsonBaseByTag(null, AppState.userId, "IM_TRANSLATE", "code"));

        // the settings list (menu 167, SetActivity: menu 54): its About row names the latest version the server gave
        driver.current = main;
        driver.idle(20); // the Settings row, tapped again within a second, takes it as a rapid tap
        driver.openMenu("167", "Settings");
        SetActivity settings = driver.next(SetActivity.class);
        String latest = settings.getString(R.string.show_latest_version, UpdateCheckThread.newVersionName, QmddApplication.verName);
        driver.waitFor("the About row's version", () -> driver.texts().containsAll(java.util.List.of("Privacy settings", latest)));
        // it shows its own list and buttons, none of the other forms that share its content layout
        assertNull(settings.findViewById(R.id.bill_commit));
        assertNull(settings.findViewById(R.id.control1));

        // an event's route (the intent EventDetailHeaderView builds): Amap's web page without the app, the app with it
        Intent route = new Intent(main, LocationMapActivity.class).putExtra("area", "Riverside Stadium").putExtra("address", "");
        driver.current = main;
        driver.launch(LocationMapActivity.class, route);
        driver.tap("Amap");
        assertEquals("https://m.amap.com/search?keywords=Riverside%20Stadium", shadowOf(driver.current).getNextStartedActivity().getDataString());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(main.getPackageManager()).installPackage(amap);
        driver.launch(LocationMapActivity.class, route);
        driver.tap("Amap");
        assertEquals("com.autonavi.minimap", shadowOf(driver.current).getNextStartedActivity().getPackage());
    }
}

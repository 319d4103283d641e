package cn.pelranor.zsyl.qmdd.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** About (menu 43) shows the version and its menu from the server; a menu row opens its screen (96: the versions page; 99: the sports projects, listed, each opening its page). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AboutTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void versionAndMenuAreShown() throws Exception {
        driver.signIn();
        driver.openMenu("43", "About");
        AboutQMDD about = driver.next(AboutQMDD.class);
        driver.waitFor("the menu", () -> driver.texts().contains("Check for updates") && driver.texts().contains("Sports projects"));
        driver.assertHeaderRow(R.id.title);
        assertEquals(QmddApplication.verName, ((TextView) about.findViewById(R.id.version_id)).getText().toString());
        // The versions row (menu 96), which stands full width under the version, opens the web view on the server's page of the app's versions.
        View versions = (View) StartDriver.find(about.findViewById(R.id.list_menu), "Versions").getParent();
        assertTrue(versions.getWidth() + "x" + versions.getHeight(), versions.getWidth() == about.findViewById(R.id.list_menu).getWidth() && versions.getHeight() > 0);
        JobDriver.tapIn(versions, "Versions");
        assertTrue(page(shadowOf(about).getNextStartedActivity().getStringExtra("url")).contains("<li>1.0 (1)</li>"));
        // The privacy policy's link opens the rule page of that name.
        driver.tap("Privacy policy");
        String rules = page(shadowOf(about).getNextStartedActivity().getStringExtra("url"));
        assertTrue(rules, rules.contains("Rules: " + about.getString(R.string.php_rule_privacy_policy).replace('_', ' ')));
        // The qualifications' page is titled as its row, not by its page key.
        driver.tap("Qualifications");
        rules = page(shadowOf(about).getNextStartedActivity().getStringExtra("url"));
        assertTrue(rules, rules.contains("<h3>Qualifications</h3>"));
        // A row is tapped by its title: the click lands on the view that holds it.
        JobDriver.tapIn(about.findViewById(R.id.list_menu), "Sports projects");
        AboutProjectActivity projects = driver.next(AboutProjectActivity.class);
        ListView list = projects.findViewById(R.id.project_list);
        driver.waitForRowIn(list, "Basketball");
        driver.waitFor("the rows on the screen", () -> list.getChildCount() > 0);
        // Under its header: no second Back, and no letter hint before a finger is on the letter bar.
        assertEquals(driver.texts().toString(), 1, Collections.frequency(driver.texts(), "Back"));
        assertFalse(driver.texts().toString(), driver.texts().contains("Select"));
        // A row's title opens the project's page.
        JobDriver.tapIn(list, "Basketball");
        String page = shadowOf(projects).getNextStartedActivity().getStringExtra("url");
        assertTrue(page, new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h3>Basketball</h3>"));
    }

    private static String page(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

}

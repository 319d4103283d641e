/*
 * Opens the user's own profile from the Mine tab, ticks two sports on the favourites page, and
 * checks both the profile's row and the profile the server saved. The favourites page's result is
 * handed to the profile with receiveResult, because Robolectric does not pass results between
 * activities by itself.
 */
package cn.pelranor.zsyl.qmdd.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.sj.MyInformationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** Favourite sports, from the own profile (the Mine tab's header): the ticked ones are saved and the profile's row reads them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FavoriteProjectsTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void tickedSportsAreSavedToTheProfile() throws Exception {
        driver.signIn();
        // The tab bar is launched explicitly from the activity the sign-in left current.
        TabBar main = driver.launch(TabBar.class, new Intent(driver.current, TabBar.class));
        // Waits until the page manager's map has an entry for type 28 before any tab is tapped.
        driver.waitFor("the Mine tab", () -> main.pageManager.viewsByType.get(28) != null);
        // The Mine tab is the last; its word is in its served picture.
        driver.tap("Mine");
        // The header's text is the main_login_gfname string filled in with the account name Demo.
        driver.tap(main.getString(R.string.main_login_gfname, "Demo"));
        MyInformationActivity profile = driver.next(MyInformationActivity.class);
        driver.tap("Favourite sports");
        PersonalFavoriteActivity page = driver.next(PersonalFavoriteActivity.class);
        ListView list = page.findViewById(R.id.favorite_list);
        driver.waitFor("the sports", () -> list.getAdapter() != null && JobDriver.rowTexts(list).contains("Badminton"));
        JobDriver.tapIn(JobDriver.rowView(list, "Basketball"), "Basketball");
        JobDriver.tapIn(JobDriver.rowView(list, "Badminton"), "Badminton");
        driver.assertHeaderRow(R.id.title, R.id.more);
        // The button's label carries the tick count, so OK (2/10) can be tapped only after both
        // ticks have registered.
        driver.tap("OK (2/10)");
        // Android hands the finished page's result back to the profile.
        shadowOf(profile).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        driver.back(profile);
        driver.waitFor("the sports on the profile", () -> driver.texts().contains("Basketball、Badminton"));
        // The server keeps the interests of user 100000 as id:name pairs joined by a bar.
        assertEquals("2:Basketball|3:Badminton", SocialHandlers.PROFILES.get(100000).get("interest"));
    }
}

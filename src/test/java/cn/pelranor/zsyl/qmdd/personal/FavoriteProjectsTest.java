package cn.pelranor.zsyl.qmdd.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** Favourite projects (opened from the profile with the current ones): one more is ticked and both go back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FavoriteProjectsTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aTickedProjectIsHandedBack() throws Exception {
        driver.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalFavoriteActivity.class)
                .putStringArrayListExtra("favorite", new ArrayList<>(Arrays.asList("2")));
        PersonalFavoriteActivity page = driver.launch(PersonalFavoriteActivity.class, intent);
        ListView list = page.findViewById(R.id.favorite_list);
        driver.waitFor("the projects", () -> list.getAdapter() != null && JobDriver.rowTexts(list).contains("Badminton"));
        JobDriver.tapIn(JobDriver.rowView(list, "Badminton"), "Badminton");
        driver.assertHeaderRow(R.id.title, R.id.more);
        driver.tap("OK (2/10)");
        assertEquals("2:Basketball|3:Badminton", shadowOf(page).getResultIntent().getStringExtra("favor"));
    }
}

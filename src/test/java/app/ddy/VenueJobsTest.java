package app.ddy;

import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.ddy.DdyDetailActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Part D's venue booking: the home venue sector (sector 7) and a venue's detail from its row. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VenueJobsTest {
    private final JobDriver driver = new JobDriver();

    @Before
    public void signIn() throws Exception {
        driver.signIn();
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void venueSectorListsTheVenuesAndARowOpensTheVenue() {
        // As HomeTabController builds sector 7 and resumes it when shown.
        DdyHomeView page = new DdyHomeView(driver.current);
        page.resumeAreaLoad();
        driver.waitFor("the venue types", () -> page.ddyInfo.type_array.size() == 1 && page.ddyInfo.type_array.get(0).view != null);
        AdapterView<?> list = page.ddyInfo.type_array.get(0).view.getRootView().findViewById(R.id.refresh_listview);
        List<String> rows = driver.waitForRowIn(list, "Harbour Pool");
        assertTrue(rows.toString(), rows.contains("Riverside Sports Centre") && rows.contains("8 River Road"));

        driver.clickRow(list, "Riverside Sports Centre");
        driver.next(DdyDetailActivity.class);
        driver.waitFor("the venue's detail", () -> driver.texts().contains("Riverside Sports Centre"));
        driver.idle(10);
    }
}

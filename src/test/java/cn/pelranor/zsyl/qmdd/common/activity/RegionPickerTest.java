/*
 * Signs in, starts the region picker straight from an intent with empty area extras, and checks
 * that the region list loaded from the server shows both Beijing and Guangdong.
 */
package cn.pelranor.zsyl.qmdd.common.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The region picker, opened as the address form opens it: it lists the regions that the stand-in serves. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegionPickerTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void pickerListsTheRegions() throws Exception {
        // Signing in first gives driver.current an activity to build the intent from.
        driver.signIn();
        Intent intent = new Intent(driver.current, RegionSelectActivity.class);
        intent.putExtra("area_str", "");
        intent.putExtra("area_code", "");
        intent.putExtra("parent_code", "0");
        intent.putExtra("parent_type", 1);
        driver.launch(RegionSelectActivity.class, intent);
        // Waiting on Beijing lets the list arrive before Guangdong is checked; on failure the
        // assertion message prints every text on screen.
        driver.waitFor("the regions", () -> driver.texts().contains("Beijing"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Guangdong"));
    }
}

package cn.pelranor.zsyl.qmdd.mall.vip;

import static org.junit.Assert.assertTrue;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** VIP consignment (menu 46): the goods the user put back on sale, and the revenue so far. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SydeNexShelvesListTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void menu46ListsTheConsignedGoodsWithTheRevenue() throws Exception {
        driver.signIn();
        driver.openMenu("46", "My consignment");
        SydeNexShelvesListActivity shelves = driver.next(SydeNexShelvesListActivity.class);
        List<String> rows = driver.waitForRow(R.id.normal_listview, "Running shirt");
        assertTrue(rows.toString(), rows.contains("Training football"));
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains(shelves.getString(R.string.rmb_symbol, "120.00"))
                && texts.contains(shelves.getString(R.string.rmb_symbol, "80.00")));
    }
}

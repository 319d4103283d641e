package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stub.server.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The mall's categories (mall_type): a group's sub-types, and a sub-type's goods (mall_search by type code). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallCategoryTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aCategoryShowsItsSubTypesAndASubTypeOnlyItsGoods() throws Exception {
        driver.signIn();
        // No way in: only MallActivity starts it, and only the kept-out HomeRecommendAdapter starts that (the mall home's opens the mini-program).
        MallTypeActivity types = driver.launch(MallTypeActivity.class, new Intent());
        driver.waitForRowIn(types.menuList, "Sportswear");
        driver.waitForRowIn(types.typeGrid, "Balls and rackets");
        driver.clickRow(types.menuList, "Sportswear");
        driver.waitForRowIn(types.typeGrid, "Shirts");
        driver.clickRow(types.typeGrid, "Shirts");
        MallTypeProductActivity products = driver.next(MallTypeProductActivity.class);
        List<String> rows = driver.waitForRowIn(products.gridView, "Running shirt");
        assertFalse(rows.toString(), rows.contains("Training football"));

        // Goods that fail to load (error -100, as a lost connection gives) show the status view's retry, and a tap on it
        // asks for them again.
        AtomicInteger asked = new AtomicInteger();
        driver.server.on("mall_search", r -> {
            asked.incrementAndGet();
            return StandInServer.fail(-100, "Network error");
        });
        MallTypeProductActivity failed = driver.launch(MallTypeProductActivity.class, products.getIntent());
        driver.waitFor("the retry view", () -> failed.currentState == 1 && failed.loadThread == null);
        View retry = failed.networkTimeoutView.findViewById(R.id.retry);
        assertTrue(retry.isShown());
        driver.tap("Retry");
        driver.waitFor("the goods asked again", () -> asked.get() >= 2);
    }
}

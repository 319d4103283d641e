package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;

import java.util.List;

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
        // As the mall home's category button opens it.
        MallTypeActivity types = driver.launch(MallTypeActivity.class, new Intent());
        driver.waitForRowIn(types.menuList, "Sportswear");
        driver.waitForRowIn(types.typeGrid, "Balls and rackets");
        driver.clickRow(types.menuList, "Sportswear");
        driver.waitForRowIn(types.typeGrid, "Shirts");
        driver.clickRow(types.typeGrid, "Shirts");
        MallTypeProductActivity products = driver.next(MallTypeProductActivity.class);
        List<String> rows = driver.waitForRowIn(products.gridView, "Running shirt");
        assertFalse(rows.toString(), rows.contains("Training football"));
    }
}

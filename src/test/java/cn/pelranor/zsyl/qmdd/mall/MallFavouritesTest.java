package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.MallCollectClubInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A shop's page (mall_shop) and collecting it; the collected shops (menu 169) list it with its goods until it is removed. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallFavouritesTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aCollectedShopIsListedUntilRemoved() throws Exception {
        driver.signIn();
        // As an order's shop name opens it.
        ShopDetailActivity shop = driver.launch(ShopDetailActivity.class,
                new Intent().putExtra("club_id", "9001").putExtra("club_name", "Riverside Sports Shop"));
        driver.waitFor("the shop", () -> driver.texts().contains("Riverside Sports Shop") && shop.shopAdapter.data.size() == 2);
        driver.click(R.id.bt_subscribe);
        driver.waitFor("the collect", () -> shop.shopInfo.is_subscribe == 1);
        assertTrue(driver.texts().contains(shop.getString(R.string.subscribe_already)));

        driver.openMenu("169", "My shops");
        MallCollectClubActivity shops = driver.next(MallCollectClubActivity.class);
        driver.waitForRow(R.id.refresh_listview, "Riverside Sports Shop");
        // The row shows the shop's goods as pictures.
        assertEquals(2, ((MallCollectClubInfo.MallCollectClubBean) shops.adapter.items.get(0)).goods.size());
        // The row's delete slot removes it.
        shops.adapter.getView(0, null, null).findViewById(R.id.right_delete_club).performClick();
        driver.waitFor("the emptied list", () -> driver.texts().contains("No collected shops"));
        assertTrue(shops.adapter.items.isEmpty());
    }
}

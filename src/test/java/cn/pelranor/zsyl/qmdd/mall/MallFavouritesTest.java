package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.MallCollectClubInfo;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.ClubHandlers;

/** The collected shops (menu 169): a row opens the shop's page (mall_shop) with its goods, where it is un-collected, and the list
 *  then leaves it out; the row's delete slot removes another. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallFavouritesTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aCollectedShopOpensAndIsRemovedFromThePageOrTheList() throws Exception {
        driver.signIn();
        // Both shops were collected earlier (their follows, as the mall's collect keeps them).
        ClubHandlers.FOLLOWS.put(100000, new java.util.concurrent.CopyOnWriteArraySet<>(List.of("11:S9001", "11:S9002")));
        driver.openMenu("169", "My shops");
        MallCollectClubActivity shops = driver.next(MallCollectClubActivity.class);
        ListView list = shops.findViewById(R.id.refresh_listview);
        driver.waitFor("both shops", () -> JobDriver.rowTexts(list).containsAll(List.of("Riverside Sports Shop", "North Hill Outfitters")));
        // The row shows the shop's goods as pictures.
        assertEquals(2, ((MallCollectClubInfo.MallCollectClubBean) shops.adapter.items.get(index(shops, "Riverside Sports Shop"))).goods.size());

        // The row opens the shop's page: its goods, collected; un-collected there.
        JobDriver.tapIn(JobDriver.rowView(list, "Riverside Sports Shop"), "Riverside Sports Shop");
        ShopDetailActivity shop = driver.next(ShopDetailActivity.class);
        driver.waitFor("the shop", () -> driver.texts().contains("Riverside Sports Shop") && shop.shopAdapter.data.size() == 2);
        assertTrue(driver.texts().contains(shop.getString(R.string.subscribe_already)));
        driver.waitFor("the goods on the screen", () -> shop.recyclerView.getChildCount() == 2);
        // The shop's Search, tapped by its word, opens the search within the shop.
        driver.tap("Search");
        assertEquals(MallHomeSearchHistoryActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        driver.tap(shop.getString(R.string.subscribe_already));
        driver.waitFor("the un-collect", () -> shop.shopInfo.is_subscribe == 0);
        driver.tap("Back");
        shadowOf(shops).receiveResult(shop.getIntent(), shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        driver.current = shops;
        driver.waitFor("the list without it", () -> !JobDriver.rowTexts(list).contains("Riverside Sports Shop"));

        // The row's delete slot removes the other.
        JobDriver.tapIn(JobDriver.rowView(list, "North Hill Outfitters"), "Remove");
        driver.waitFor("the emptied list", () -> driver.texts().contains("No collected shops"));
        assertTrue(shops.adapter.items.isEmpty());
    }

    private static int index(MallCollectClubActivity shops, String name) {
        for (int i = 0; i < shops.adapter.items.size(); i++) {
            if (name.equals(((MallCollectClubInfo.MallCollectClubBean) shops.adapter.items.get(i)).club_name)) {
                return i;
            }
        }
        return -1;
    }
}

package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.common.activity.ShareTransitionActivity;
import cn.pelranor.zsyl.qmdd.sj.SjSendToActivity;

import app.mall.MallHomePageTest;
import app.ui2.LinkRouter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.ClubHandlers;
import stub.server.MallHandlers;

/** The mall's own goods page (Product_detail) with its params panel and its buy panel: into the cart, and collecting the goods. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallProductDetailTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    /**
     * The goods page as a user reaches it by taps from the main screen: the Mine tab's My shops, the shop that the user
     * collected earlier, its goods' row (the mall home's goods and search open the mall's mini-program instead).
     */
    static MallProductDetailActivity openGoods(JobDriver driver, String name) throws Exception {
        ClubHandlers.FOLLOWS.put(100000, new CopyOnWriteArraySet<>(List.of("11:S9001")));
        driver.tapMine("My shops");
        driver.next(MallCollectClubActivity.class);
        driver.tap("Riverside Sports Shop");
        driver.next(ShopDetailActivity.class);
        driver.tap(name);
        MallProductDetailActivity detail = driver.next(MallProductDetailActivity.class);
        driver.waitFor("the goods", () -> detail.infoPage != null);
        return detail;
    }

    @Test
    public void goodsPageShowsTheGoodsAndItsPanelPutsThemInTheCartAndCollectsThem() throws Exception {
        driver.signIn();
        MallProductDetailActivity detail = openGoods(driver, "Training football");
        driver.assertHeaderRow(R.id.infor_btn, R.id.discuss_btn, R.id.describe_btn, R.id.recomment_btn, R.id.more);
        // On a 360dp phone (fonts measured), each tab and the bottom bar's Add to cart stand whole on one line.
        for (int id : new int[] {R.id.infor_btn, R.id.discuss_btn, R.id.describe_btn, R.id.recomment_btn, R.id.more, R.id.btn_into_cart}) {
            TextView word = detail.findViewById(id);
            assertEquals(word.getText().toString(), 1, word.getLineCount());
        }
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("Training football") && texts.contains("89.00") && texts.contains("Standard"));
        // The section titles stand apart in the page, Details above Recommended.
        int[] details = new int[2], recommended = new int[2];
        detail.findViewById(R.id.mall_product_describe_title).getLocationOnScreen(details);
        detail.findViewById(R.id.mall_product_recommend_title).getLocationOnScreen(recommended);
        assertTrue(details[1] + " " + recommended[1], details[1] < recommended[1]);
        // Sold for cash alone, the goods have no member price line.
        assertFalse(texts.toString(), texts.stream().anyMatch(t -> t.endsWith(" coins")));
        // The params button names the goods' brand.
        assertEquals("Strikeline", ((TextView) detail.findViewById(R.id.product_attribute)).getText().toString());
        // The params panel lists the goods' parameters, their brand first.
        driver.tap("Strikeline");
        driver.waitFor("the goods' parameters", () -> driver.texts().containsAll(List.of("Brand", "Ships from", "12 River Road")));
        View params = driver.windows().get(driver.windows().size() - 1);
        // The panel is drawn on its own background, not over the page's texts.
        assertNotNull(((View) params.findViewById(R.id.btn_close).getParent()).getBackground());
        JobDriver.tapIn(params, "Close");

        // The spec row opens the panel with both buttons, into the cart and buy now.
        driver.tap("Standard");
        assertTrue(driver.shown(R.id.goods_type_to_buy) && driver.shown(R.id.goods_type_to_cart));
        // The chosen spec's orange word stands on white.
        View chip = (View) JobDriver.find(detail.findViewById(R.id.param_line_view), "Standard").getParent();
        assertEquals(Color.WHITE, ((GradientDrawable) chip.getBackground()).getColor().getDefaultColor());
        assertEquals("Level", ((TextView) detail.findViewById(R.id.buyway_level_name)).getHint().toString());

        JobDriver.tapIn((View) detail.findViewById(R.id.btn_into_cart).getParent(), "Add to cart");
        // The count's minus and plus say so.
        assertTrue(driver.texts().contains("-"));
        driver.tap("+");
        driver.tap("OK");
        driver.waitFor("the cart badge", () -> "2".equals(detail.cartNumView.getText().toString()));
        driver.waitFor("the server's word", () -> driver.texts().contains("Added to cart"));
        MallHandlers.CartLine line = MallHandlers.CARTS.values().iterator().next().get(0);
        assertEquals("501", line.productId);
        assertEquals(2, line.count);
        // Once more: the badge grows by what this add made, and so counts the cart's pieces.
        JobDriver.tapIn((View) detail.findViewById(R.id.btn_into_cart).getParent(), "Add to cart");
        driver.tap("OK");
        driver.waitFor("the second add", () -> line.count > 2);
        driver.idle(2);
        assertEquals(String.valueOf(line.count), detail.cartNumView.getText().toString());

        driver.tap("Favourite");
        driver.waitFor("the collect", () -> detail.productInfo.is_subscribe == 1);
        assertTrue(driver.texts().contains(detail.getString(R.string.collect_already)));
        // The header's Share opens the share sheet with its channels; Friends sends the goods to a friend as a link card
        // (type 23), whose link opens the goods, as a chat's card opens it.
        driver.tap("Share");
        driver.waitFor("the share channels", () -> detail.morePopup != null && detail.morePopup.isShowing() && driver.texts().contains("Friends"));
        List<View> windows = driver.windows();
        JobDriver.tapIn(windows.get(windows.size() - 1), "Friends");
        Intent card = shadowOf(detail).getNextStartedActivity();
        assertEquals(SjSendToActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(23, card.getIntExtra("msg_type", 0));
        LinkRouter.openLink(detail, card.getStringExtra("linkurl"));
        String goods = MallHomePageTest.openedPage(detail);
        assertTrue(goods, goods.contains("mallItemDetails?backClose=1&id=501&"));
        // Weibo stands past the screen's edge of its row, which scrolls sideways: swiped to its end, Weibo shows whole and
        // shares the goods to Weibo (155).
        driver.tap("Share");
        View panel = driver.windows().get(driver.windows().size() - 1), weibo = JobDriver.find(panel, "Weibo");
        HorizontalScrollView row = (HorizontalScrollView) weibo.getParent().getParent().getParent();
        row.scrollTo(row.getChildAt(0).getWidth(), 0);
        driver.idle(2);
        int[] at = new int[2];
        weibo.getLocationOnScreen(at);
        assertTrue(at[0] + " of " + row.getWidth(), at[0] >= 0 && at[0] + weibo.getWidth() <= row.getWidth());
        JobDriver.tapIn(panel, "Weibo");
        Intent weiboShare = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareTransitionActivity.class.getName(), weiboShare.getComponent().getClassName());
        assertEquals(155, weiboShare.getIntExtra("type", 0));

        // The bottom bar leads to the shop and the cart.
        assertTrue(driver.shown(R.id.shop_btn));
        driver.tap("Cart");
        driver.next(MallCartActivity.class);
        driver.assertHeaderRow(R.id.title, R.id.more);
    }
}

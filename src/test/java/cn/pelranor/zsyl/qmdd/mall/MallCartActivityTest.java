package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.bean.MallBuyPrice;
import cn.pelranor.zsyl.qmdd.mall.bean.MallProductInfo;

import app.mall.loader.MallAddToCartTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Goods put in the cart (within stock) show on the cart screen, grouped by shop, and the cart's delete mode removes them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallCartActivityTest {
    private final JobDriver driver = new JobDriver();
    private final List<Message> replies = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(Message.obtain(msg));
        }
    };

    @After
    public void stopServer() {
        driver.stop();
    }

    /** The buy panel's choice: count pieces of the product's one variant, bought for cash (buy type 1). */
    private MallProductInfo chosen(String id, String price, int stock, int count) {
        MallProductInfo product = new MallProductInfo();
        product.id = id;
        product.buy_type = 1;
        product.sel_bean = new MallProductInfo.ProductBean();
        product.sel_bean.id = id;
        product.sel_bean.buy_count = count;
        MallBuyPrice buyPrice = new MallBuyPrice();
        buyPrice.setPrice(price);
        buyPrice.setInventory(stock);
        product.sel_bean.buy_price.put(1, buyPrice);
        return product;
    }

    /** The cart as a user reaches it by taps: a goods page's (MallProductDetailTest.openGoods) bottom bar, Cart. */
    static MallCartActivity openCart(JobDriver driver) throws Exception {
        MallProductDetailTest.openGoods(driver, "Training football");
        driver.tap("Cart");
        return driver.next(MallCartActivity.class);
    }

    private Message addToCart(MallProductInfo product) {
        replies.clear();
        new MallAddToCartTask(product, handler, 53).run();
        driver.waitFor("the cart reply", () -> !replies.isEmpty());
        return replies.get(0);
    }

    @Test
    public void addedGoodsShowInTheCartAndDeleteModeRemovesThem() throws Exception {
        driver.signIn();
        assertEquals(0, addToCart(chosen("501", "89.00", 20, 2)).arg1);
        assertEquals(0, addToCart(chosen("503", "59.00", 5, 1)).arg1);
        // The panel checks the count against the variant's stock before asking the server, and the
        // server checks its own stock: a panel that believed in more is refused there.
        assertEquals(-1, addToCart(chosen("502", "159.00", 8, 9)).arg1);
        Message refused = addToCart(chosen("502", "159.00", 50, 9));
        assertEquals(1, refused.arg1);
        assertEquals("not enough stock", refused.obj);

        MallCartActivity cart = openCart(driver);
        driver.waitFor("the cart lines", () -> cart.cartAdapter.items.size() == 2);
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains("Training football") && texts.contains("Riverside Sports Shop"));
        assertTrue(texts.toString(), texts.contains("Standard")); // its spec
        // Each shop's row is taller than the test screen, so the second shop is read from the list's data.
        assertEquals("North Hill Outfitters", cart.cartAdapter.items.get(1).supplier_name);
        // A line's + adds a piece to its count.
        View line = JobDriver.rowView(cart.findViewById(R.id.listview), "Training football");
        JobDriver.tapIn(line, "+");
        assertEquals("3", ((TextView) line.findViewById(R.id.goods_buy_num)).getText().toString());
        // A cleared count, then Select, counts as one piece.
        ((TextView) line.findViewById(R.id.goods_buy_num)).setText("");
        JobDriver.tapIn(line, "Select");
        assertEquals("1", ((TextView) line.findViewById(R.id.goods_buy_num)).getText().toString());

        driver.tap("管理");
        JobDriver.tapIn(cart.findViewById(R.id.car_bottom), "Select all"); // the cart's, not a shop's
        driver.idle(1);
        driver.waitFor("the selection", () -> cart.workThread == null);
        driver.tap("Delete");
        driver.waitFor("the emptied cart", () -> cart.cartAdapter.items.isEmpty());
        assertEquals(0, stub.server.MallHandlers.CARTS.values().iterator().next().size());
    }
}

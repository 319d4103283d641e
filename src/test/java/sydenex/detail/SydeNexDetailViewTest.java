package sydenex.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.mall.OrderConfirmDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.vip.VipDragonActivity;
import cn.pelranor.zsyl.qmdd.personal.vip.VipDragonMall;
import cn.pelranor.zsyl.qmdd.personal.vip.VipDragonSearchActivity;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.PersonalHandlers;

/** A goods type of the VIP shelves (menu 40) lists its goods; one opens on the VIP goods page (shelves_product_detail), whose buy count keeps to the member's limit, and is bought to sell on; its comments tab lists the goods' evaluations. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SydeNexDetailViewTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aShelvesTypeListsItsGoodsAndOneIsBoughtWithinTheLimit() throws Exception {
        driver.start().toLogin();
        // The certified user, football at level 7: menu 40 opens its shelves (as VipShelvesTest).
        driver.logIn(JobDriver.CERTIFIED, JobDriver.CERTIFIED_PASSWORD);
        driver.waitFor("the main screen", () -> shadowOf(driver.current).getNextStartedActivity() != null);
        driver.openMenu("40", "VIP shelves");
        driver.next(VipDragonActivity.class);
        driver.waitFor("the goods types", () -> driver.texts().contains("Balls and rackets"));
        driver.tap("Balls and rackets");

        // The type's goods on the shelves: not the shirt (another type).
        VipDragonSearchActivity search = driver.next(VipDragonSearchActivity.class);
        ListView list = search.findViewById(R.id.search_list);
        List<String> rows = driver.waitForRowIn(list, "Training football");
        assertFalse(rows.toString(), rows.contains("Running shirt"));
        JobDriver.tapIn(JobDriver.rowView(list, "Training football"), "Training football");

        VipDragonMall goods = driver.next(VipDragonMall.class);
        driver.waitFor("the VIP goods", () -> driver.texts().contains("Training football"));
        driver.assertHeaderRow(R.id.top, R.id.more);
        assertTrue(driver.texts().toString(), driver.texts().contains("Football level 5") && driver.texts().contains("Buy to sell on")
                && driver.texts().contains("Standard"));
        // A member may take 3 of these: a larger count is cut to 3.
        driver.type(R.id.goods_buy_num, "9");
        assertEquals("3", ((TextView) goods.findViewById(R.id.goods_buy_num)).getText().toString());

        driver.type(R.id.goods_buy_num, "2");
        driver.tap("Buy now");
        Intent order = shadowOf(goods).getNextStartedActivity();
        assertEquals(OrderConfirmDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("501 2 1 -2 5", order.getStringExtra("product_id") + " " + order.getStringExtra("count") + " "
                + order.getStringExtra("purpose") + " " + order.getStringExtra("order_source") + " " + order.getStringExtra("buy_level"));
        // Back from the placed order the goods reload, and each option still shows once.
        shadowOf(goods).receiveResult(order, Activity.RESULT_OK, new Intent());
        Dialog reload = ShadowDialog.getLatestDialog();
        driver.waitFor("the reloaded goods", () -> !reload.isShowing());
        assertEquals(1, Collections.frequency(driver.texts(), "Standard"));

        // Its comments tab lists the goods' evaluations (get_comments_list).
        PersonalHandlers.ORDERS.get(1).put("product_id", "501").put("evaluated", new JSONObject().put("text", "Holds its shape")
                .put("marks", new JSONArray().put(new JSONObject().put("mark_id", "1").put("mark_score", 4))));
        driver.tap("Reviews");
        driver.waitForRowIn((ListView) goods.findViewById(R.id.discuss_list), "Holds its shape");
        // An evaluation's Reply, tapped by its word, is not open yet; the header's Share opens the share panel.
        JobDriver.tapIn(JobDriver.rowView((ListView) goods.findViewById(R.id.discuss_list), "Holds its shape"), "Reply");
        driver.waitFor("the notice", () -> driver.texts().contains(goods.getString(R.string.no_open)));
        driver.tap("Share");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}

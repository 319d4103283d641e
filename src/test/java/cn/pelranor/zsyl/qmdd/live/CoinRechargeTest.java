/*
 * Follows a coin purchase from My live to the unpaid orders list. signIn runs before the test. The
 * test opens menu 115, waits for the balance, opens the recharge pop-up and picks the 60-coin
 * package twice. Before the rules are accepted, no type-364 order exists. After they are accepted,
 * a PayActivity opens whose order_num matches an order in PersonalHandlers.ORDERS. popup() scans
 * the driver's windows on every call, so each use sees the current pop-up.
 */
package cn.pelranor.zsyl.qmdd.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.order.OrderListActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;

/** Part D's live coins (menu 115): the balance shows; a package bought after accepting the rules goes to payment and to the unpaid orders. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CoinRechargeTest {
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
    public void aCoinPackageIsOrderedAfterTheRulesAreAccepted() {
        driver.openMenu("115", "My live");
        driver.next(MyLiveActivity.class);
        // Both the LL1 block and the "0 coins" text must show before Recharge is tapped.
        driver.waitFor("the balance", () -> driver.shown(R.id.LL1) && driver.texts().contains("0 coins"));
        driver.tap("Recharge");
        // Found through popup(), which scans every window, not through the activity's own views.
        driver.waitFor("the packages", () -> popup() != null);
        AdapterView<?> packages = popup().findViewById(R.id.gridview);
        assertNotNull(((View) packages.getParent()).getBackground()); // drawn over the page
        // virtual_coin_num formatted with "60" gives the row label, so lookups follow the string
        // resource.
        String sixty = driver.current.getString(R.string.virtual_coin_num, "60");
        driver.waitForRowIn(packages, sixty);

        driver.clickRow(packages, sixty); // the rules are not accepted yet: nothing is ordered
        // 364 is the order_type the coin order carries, as asserted below; none may exist yet.
        assertTrue(PersonalHandlers.ORDERS.stream().noneMatch(o -> o.optInt("order_type") == 364));
        // The rules are accepted inside the pop-up itself, then the same row is clicked again.
        JobDriver.tapIn(popup(), "I agree");
        driver.clickRow(packages, sixty);
        PayActivity pay = driver.next(PayActivity.class);
        driver.waitFor("the amount to pay", () -> driver.texts().stream().anyMatch(t -> t.contains("6.00")));
        // Matched by the order_num the pay screen was started with; get() fails the test if no
        // order matches.
        JSONObject order = PersonalHandlers.ORDERS.stream().filter(o -> o.optString("order_num").equals(pay.getIntent().getStringExtra("order_num"))).findFirst().get();
        assertEquals(364, order.optInt("order_type"));
        // State 1 is the value the unpaid orders list of menu 56 shows next.
        assertEquals(1, order.optInt("order_state"));

        // Unpaid orders list it with its seller, price and count.
        driver.openMenu("56", "Unpaid orders");
        driver.next(OrderListActivity.class);
        // Returns the texts of the row holding "60 coins", checked below for seller, price and
        // count.
        List<String> row = driver.waitForRow(R.id.refresh_listview, "60 coins");
        assertTrue(row.toString(), row.contains("Coins · QMDD Live") && row.contains("¥6.00 ×1"));
    }

    /** The open recharge pop-up's page, or null. */
    private View popup() {
        for (View root : driver.windows()) {
            if (root.findViewById(R.id.agreement_checkbox_view) != null) {
                return root;
            }
        }
        return null;
    }
}

package cn.pelranor.zsyl.qmdd.personal.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;

import com.chinapay.mobilepayment.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;

/** Paying an unpaid order: the pay page shows the amount; Alipay (unconfigured stand-in), WeChat (no WeChat app) and ChinaPay (stand-in answers unpaid) each leave it unpaid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// The generated head views of the order list (tab strip page) are tall placeholders: a tall screen leaves the list room.
@Config(qualifiers = "w360dp-h1600dp")
public class PayTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void payChannelsLeaveTheOrderUnpaid() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.openMenu("56", "Unpaid orders");
        OrderListActivity list = driver.next(OrderListActivity.class);
        driver.waitFor("the unpaid order", () -> driver.texts().contains("Running shirt"));
        ListView rows = list.findViewById(R.id.refresh_listview);
        // The pay button's word counts down the pay window.
        View order = rows.getChildAt(rows.getHeaderViewsCount());
        JobDriver.tapIn(order, ((TextView) order.findViewById(R.id.pay_cost)).getText().toString());
        PayActivity pay = driver.next(PayActivity.class);
        driver.waitFor("the pay ways", () -> driver.texts().contains("Alipay"));
        assertTrue(driver.texts().stream().anyMatch(t -> t.contains("59.00")));
        // The pay button sits in the page's bottom bar, under the pay ways.
        assertEquals(pay.findViewById(R.id.layout_bottom_button_wm), pay.findViewById(R.id.bottom_btn).getParent());

        JobDriver.tapIn(pay.findViewById(R.id.payway_view), "Alipay");
        driver.tap("Pay now");
        driver.waitFor("the outcome", () -> driver.texts().contains("Payment not completed"));
        assertEquals(1, PersonalHandlers.ORDERS.get(0).getInt("order_state"));

        // WeChat: the OpenSDK finds no WeChat app on this phone, so the request is not sent.
        JobDriver.tapIn(pay.findViewById(R.id.payway_view), "WeChat Pay");
        driver.tap("Pay now");
        driver.waitFor("the WeChat failure", () -> driver.texts().contains(pay.getString(R.string.pay_failure)));

        // ChinaPay: the signed order goes to the ChinaPay pay screen, whose stand-in answers unpaid.
        JobDriver.tapIn(pay.findViewById(R.id.payway_view), "UnionPay");
        driver.tap("Pay now");
        MainActivity chinaPay = driver.next(MainActivity.class);
        driver.current = pay;
        shadowOf(pay).receiveResult(chinaPay.getIntent(), shadowOf(chinaPay).getResultCode(), shadowOf(chinaPay).getResultIntent());
        driver.waitFor("the ChinaPay outcome", () -> driver.texts().contains("not paid"));
        assertEquals(1, PersonalHandlers.ORDERS.get(0).getInt("order_state"));
    }
}

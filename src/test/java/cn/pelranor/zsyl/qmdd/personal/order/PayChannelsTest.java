package cn.pelranor.zsyl.qmdd.personal.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import com.chinapay.mobilepayment.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;

/** Paying an unpaid order by WeChat (no WeChat app on the phone) and by ChinaPay (its pay screen answers unpaid): both fail, the order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h1600dp")
public class PayChannelsTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void wechatAndChinaPayLeaveTheOrderUnpaid() throws Exception {
        driver.signIn();
        driver.openMenu("56", "");
        OrderListActivity list = driver.next(OrderListActivity.class);
        driver.waitFor("the unpaid order", () -> driver.texts().contains("Running shoes"));
        ListView rows = list.findViewById(R.id.refresh_listview);
        rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.pay_cost).performClick();
        PayActivity pay = driver.next(PayActivity.class);
        driver.waitFor("the pay ways", () -> driver.texts().contains("UnionPay"));

        row(pay.findViewById(R.id.payway_view), "WeChat Pay").findViewById(R.id.payway_layout).performClick();
        driver.click(R.id.bottom_btn);
        driver.waitFor("the WeChat failure", () -> driver.texts().contains(pay.getString(R.string.pay_failure)));

        row(pay.findViewById(R.id.payway_view), "UnionPay").findViewById(R.id.payway_layout).performClick();
        driver.click(R.id.bottom_btn);
        MainActivity chinaPay = driver.next(MainActivity.class);
        driver.current = pay;
        shadowOf(pay).receiveResult(chinaPay.getIntent(), shadowOf(chinaPay).getResultCode(), shadowOf(chinaPay).getResultIntent());
        driver.waitFor("the ChinaPay outcome", () -> driver.texts().contains("not paid"));
        assertEquals(1, PersonalHandlers.ORDERS.get(0).getInt("order_state"));
    }

    /** The pay way row whose title is the given name. */
    private static View row(ViewGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView title = group.getChildAt(i).findViewById(R.id.pay_title);
            if (title != null && name.contentEquals(title.getText())) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no pay way " + name);
    }
}

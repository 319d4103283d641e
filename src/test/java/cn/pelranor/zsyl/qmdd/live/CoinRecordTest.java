package cn.pelranor.zsyl.qmdd.live;


import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;

/** Part D's coin records: My live's coins row (168) lists the coins bought, paid orders only. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CoinRecordTest {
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
    public void paidCoinOrdersAreListed() throws Exception {
        // 60 coins paid for (the payment stand-in answers unpaid, so the test marks it paid) and 300 still unpaid.
        PersonalHandlers.ORDERS.add(new JSONObject().put("uid", 100000).put("id", "C1").put("order_num", "C1").put("order_type", 364)
                .put("coins", 60).put("buy_amount", "6.00").put("order_state", 2).put("pay_time", "2026-12-01 10:00:00"));
        PersonalHandlers.ORDERS.add(new JSONObject().put("uid", 100000).put("id", "C2").put("order_num", "C2").put("order_type", 364)
                .put("coins", 300).put("buy_amount", "30.00").put("order_state", 1));
        // Mine tab -> My live -> its My coins row (168).
        driver.tapMine("My live");
        driver.next(MyLiveActivity.class);
        driver.tap("My coins");
        CoinRecordActivity records = driver.next(CoinRecordActivity.class);
        java.util.List<String> rows = driver.waitForRowIn(records.findViewById(R.id.refresh_listview), "60 coins");
        org.junit.Assert.assertTrue(rows.toString(), rows.contains("6.00") && !rows.contains("300 coins"));
        // one Back, and a date button that reads what it picks
        org.junit.Assert.assertEquals(1, java.util.Collections.frequency(driver.texts(), "Back"));
        org.junit.Assert.assertEquals("Select month", ((android.widget.TextView) records.findViewById(R.id.btn_date)).getHint().toString());
    }
}

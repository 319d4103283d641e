package cn.pelranor.zsyl.qmdd.mall.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.order.AfterSaleOrderListActivity;
import cn.pelranor.zsyl.qmdd.personal.order.MallOrderDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.order.MallOrderRefundActivity;
import cn.pelranor.zsyl.qmdd.personal.order.MallOrderRefundDetailActivity;

import java.util.List;
import java.util.function.ToIntFunction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MallHandlers;

/** VIP consignment (menu 46) of the certified user: the goods the user put back on sale, the revenue so far, a goods' records, a record's order (the user's own), a sale's detail, taking pieces off the shelf and the Off shelf record's detail. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SydeNexShelvesListTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void menu46ListsTheConsignedGoodsWithTheRevenue() throws Exception {
        driver.start().toLogin();
        driver.logIn(JobDriver.CERTIFIED, JobDriver.CERTIFIED_PASSWORD);
        driver.waitFor("the main screen", () -> shadowOf(driver.current).getNextStartedActivity() != null);
        driver.openMenu("46", "My consignment");
        SydeNexShelvesListActivity shelves = driver.next(SydeNexShelvesListActivity.class);
        // The user's own goods alone: the shirt is another user's.
        List<String> rows = driver.waitForRow(R.id.normal_listview, "Training football");
        assertFalse(rows.toString(), rows.contains("Running shirt"));
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), texts.contains(shelves.getString(R.string.rmb_symbol, "48.00"))
                && texts.contains(shelves.getString(R.string.rmb_symbol, "16.00")));

        // A goods' row, tapped where it shows, opens its records (get_reshelves_sales_record): the football's, not the shirt's.
        driver.tap("Training football");
        Intent opened = shadowOf(shelves).peekNextStartedActivityForResult().intent;
        SydeNexShelvesDetailActivity detail = driver.next(SydeNexShelvesDetailActivity.class);
        ListView records = detail.findViewById(R.id.shelves_info_list);
        driver.waitForRowIn(records, "Sold");
        // The header bar stands above the fields, which stand one under another, each label beside its value.
        ToIntFunction<Integer> y = id -> { int[] at = new int[2]; detail.findViewById(id).getLocationOnScreen(at); return at[1]; };
        assertTrue(y.applyAsInt(R.id.back) < y.applyAsInt(R.id.all_revenue) && y.applyAsInt(R.id.all_revenue_title) == y.applyAsInt(R.id.all_revenue)
                && y.applyAsInt(R.id.all_revenue) < y.applyAsInt(R.id.shelves_goods_no) && y.applyAsInt(R.id.shelves_goods_no) < y.applyAsInt(R.id.shelves_goods_price));
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("Product no.: 501", "Price: ¥89.00", "Profit: ¥8.00")));
        assertFalse(JobDriver.rowTexts(records).contains("2030-04-01 10:00:00"));

        // The put-on-sale record > its order control: the user's own order the goods were bought in.
        driver.tap("2030-04-05 11:00:00");
        driver.next(SydeNexShelvesRecordDetailActivity.class);
        driver.tap(detail.getString(R.string.order_detail));
        driver.next(MallOrderDetailActivity.class);
        driver.waitFor("the order", () -> driver.texts().containsAll(List.of("M1007", "Training football", "Finished")));
        driver.current = detail;

        // The filter's "Sold" keeps the sales alone (state 1 of the menu's mapping).
        filter(detail, "Filter", "Sold");
        driver.waitFor("the sales alone", () -> !JobDriver.rowTexts(records).contains("Put on sale"));
        assertTrue(JobDriver.rowTexts(records).toString(), JobDriver.rowTexts(records).contains("Sold"));

        // A sale's row, tapped where it shows, opens its detail (get_shelves_sale_detail): what the buyers paid.
        driver.tap("2030-04-06 16:00:00");
        SydeNexShelvesRecordDetailActivity sale = driver.next(SydeNexShelvesRecordDetailActivity.class);
        assertEquals("S5", sale.getIntent().getStringExtra("order_id"));
        driver.waitForRowIn(sale.findViewById(R.id.normal_listview), sale.getString(R.string.rmb_symbol, "178.00"));
        driver.current = detail;

        // Take off shelves > Apply: of the 4 unsold pieces, 3 come off, and the after-sale list lists the request, whose row opens its details.
        driver.tap("Take off shelves");
        Intent asked = shadowOf(detail).peekNextStartedActivityForResult().intent;
        MallOrderRefundActivity takeOff = driver.next(MallOrderRefundActivity.class);
        driver.waitFor("the unsold pieces", () -> driver.texts().contains("Training football"));
        assertEquals("4", ((TextView) takeOff.findViewById(R.id.goods_buy_num)).getText().toString());
        driver.tap("−");
        driver.tap("Apply");
        AfterSaleOrderListActivity afterSales = driver.next(AfterSaleOrderListActivity.class);
        driver.waitForRowIn(afterSales.findViewById(R.id.refresh_listview), "Training football");
        driver.tap("Training football");
        driver.next(MallOrderRefundDetailActivity.class);
        driver.waitFor("the request's goods", () -> driver.texts().contains("Off shelf") && driver.texts().contains("¥89.00"));
        // One header; the amounts read ¥ and a figure: nothing is refunded for pieces taken off.
        driver.assertHeaderRow(R.id.title);
        assertFalse(driver.texts().toString(), driver.texts().contains("¥"));
        assertEquals(3, MallHandlers.TAKEN_OFF.get(JobDriver.CERTIFIED + ":501").get(0).getInt("buy_count"));

        // Back on the goods (reloaded on the take-off's result): 1 piece left on sale of 3, and the Off shelf record (the
        // filter's Off shelf) opens its detail.
        shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, null);
        driver.current = detail;
        driver.waitFor("the counts less the pieces taken off", () -> driver.texts().containsAll(List.of("3 pcs", "1 pcs", "2 pcs")));
        filter(detail, "Sold", "Off shelf");
        driver.waitForRowIn(records, "Off shelf");
        driver.tap(MallHandlers.TAKEN_OFF.get(JobDriver.CERTIFIED + ":501").get(0).getString("time"));
        driver.next(SydeNexShelvesRecordDetailActivity.class);
        driver.waitFor("the record's detail", () -> driver.texts().containsAll(List.of("Off shelf", "3 pcs")));

        // Back on the list (reloaded on the goods' result): the goods' pieces on sale less those taken off.
        driver.current = detail;
        driver.tap("Back");
        shadowOf(shelves).receiveResult(opened, shadowOf(detail).getResultCode(), null);
        driver.current = shelves;
        driver.waitFor("the list's count", () -> driver.texts().contains("On sale: 1"));
    }

    /** The records' filter (the header's menu, which reads the state shown) set to the state of that name. */
    private void filter(SydeNexShelvesDetailActivity detail, String shown, String state) {
        JobDriver.tapIn(detail.findViewById(R.id.more_view), shown);
        driver.idle(1);
        JobDriver.tapIn(detail.menuPopup.getContentView(), state);
    }
}

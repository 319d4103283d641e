/*
 * Runs the invoice request flow end to end against the server's handlers. A helper first opens the
 * request form and backs out while the address request is held on a latch. The test then opens the
 * invoice menu again, picks paid order E1003, and on the details form checks the layout order, the
 * type grid, the VAT refusal, the electronic refusal and the company or personal title switch
 * before it submits. PersonalHandlers.INVOICES collects each request. The company invoice list
 * then shows the applied invoice, whose detail carries the title typed here.
 */
package cn.pelranor.zsyl.qmdd.personal.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;

import java.util.concurrent.CountDownLatch;
import java.util.function.ToIntFunction;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;
import stub.server.StandInServer;

/** Invoices (menu 50): a paid order is picked, an electronic invoice without a title is refused, with one it is requested, listed and its detail shown. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h1600dp")
public class InvoiceTest {
    /**
     * A new driver per test instance, so the server handlers set in one run do not leak into
     * another.
     */
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aPaidOrderIsInvoiced() throws Exception {
        driver.signIn();
        // This runs first and in the same sign-in, so everything below starts after a details page
        // was closed while its address reply was still pending.
        backWhileTheAddressLoads();
        driver.openMenu("50", "");
        BillActivity bill = driver.next(BillActivity.class);
        driver.assertHeaderRow(R.id.title);
        ListView choices = bill.findViewById(R.id.bill_list);
        JobDriver.tapIn(JobDriver.rowView(choices, "Personal invoice"), "Personal invoice");
        AskBillActivity ask = driver.next(AskBillActivity.class);
        ListView orders = ask.findViewById(R.id.normal_listview);
        // Waiting for E1003 means the order list has loaded before M1002 is looked for on it.
        driver.waitForRowIn(orders, "E1003");
        assertTrue(JobDriver.rowTexts(orders).contains("M1002"));
        JobDriver.tapIn(JobDriver.rowView(orders, "E1003"), "E1003");
        driver.tap("Confirm");
        AskBillDetailsActivity details = driver.next(AskBillDetailsActivity.class);
        // The header bar stands above the form, whose parts stand one under another.
        ToIntFunction<Integer> y = id -> { int[] at = new int[2]; details.findViewById(id).getLocationOnScreen(at); return at[1]; };
        // y gives a view's top edge on screen; the chain requires back above the type grid and the
        // grid above the address field.
        assertTrue(y.applyAsInt(R.id.back) < y.applyAsInt(R.id.invoice_type_grid) && y.applyAsInt(R.id.invoice_type_grid) < y.applyAsInt(R.id.address_to));
        driver.idle(2);
        // The invoice types stand three to a row, each tapped by its word: Paper swaps the electronic form's e-mail for the paper form.
        int[] paper = new int[2], vat = new int[2];
        ((View) StartDriver.find(details.getWindow().getDecorView(), "Paper").getParent()).getLocationOnScreen(paper);
        ((View) StartDriver.find(details.getWindow().getDecorView(), "VAT").getParent()).getLocationOnScreen(vat);
        // Equal top edges with Paper further left put both items in one row, with Paper first.
        assertTrue(paper[1] == vat[1] && paper[0] < vat[0]);
        driver.tap("Paper");
        // Paper hides the e-mail field bill_mail; tapping Electronic further down brings it back.
        assertFalse(driver.shown(R.id.bill_mail));
        // A VAT invoice goes as a company's even while the personal title stays chosen: without its tax number it is refused.
        driver.tap("VAT");
        View form = details.findViewById(R.id.fm);
        // Every company field but the tax number gets text, so the refusal that follows can only
        // come from the empty tax number.
        for (String field : new String[] {"Invoice title", "Registered address", "Registered phone", "Bank branch", "Bank account"}) {
            ((TextView) JobDriver.hinted(form, field)).setText("Demo Sports Ltd");
        }
        // The tax number field is present on the VAT form but is left empty.
        assertTrue(JobDriver.hinted(form, "Tax number") != null);
        driver.tap("Submit");
        // Both waits are needed: the notice must appear and then go away, so the later wait for
        // the same notice sees a new refusal and not this one still on screen.
        driver.waitFor("the VAT refusal", () -> driver.texts().contains(details.getString(R.string.order_receipt_apply_notify)));
        driver.waitFor("the refusal to go", () -> !driver.texts().contains(details.getString(R.string.order_receipt_apply_notify)));
        driver.tap("Electronic");
        assertTrue(driver.shown(R.id.bill_mail));
        driver.tap("Submit");
        // Electronic with no title typed yet is refused with the same notice.
        driver.waitFor("the refusal", () -> driver.texts().contains(details.getString(R.string.order_receipt_apply_notify)));
        // Typing the title into order_receipt_info supplies what that refusal asked for.
        driver.type(R.id.order_receipt_info, "Demo Sports Ltd");
        // A company title asks for the tax number; a personal one does not.
        driver.tap(details.getString(R.string.order_receipt_company));
        assertTrue(driver.shown(R.id.order_receipt_com));
        driver.tap(details.getString(R.string.order_receipt_person));
        // Going back to a personal title hides the tax number row, so the final submit needs no
        // tax number.
        assertFalse(driver.shown(R.id.order_receipt_com));
        driver.tap("Submit");
        // Exactly one stored request shows that the refused submits before it added none.
        driver.waitFor("the request", () -> PersonalHandlers.INVOICES.size() == 1);
        // The one stored request names the order picked on the previous screen.
        assertEquals("E1003", PersonalHandlers.INVOICES.get(0).getString("order_num"));

        // The bill screen is still open under the pages used above; making it current lets the
        // Company invoice row be tapped in its list.
        driver.current = bill;
        JobDriver.tapIn(JobDriver.rowView(choices, "Company invoice"), "Company invoice");
        BillListActivity list = driver.next(BillListActivity.class);
        driver.waitForRowIn(list.findViewById(R.id.normal_listview), "Applied");
        driver.clickRow(list.findViewById(R.id.normal_listview), "Applied");
        DetailsBillActivity detail = driver.next(DetailsBillActivity.class);
        driver.waitFor("the detail", () -> driver.texts().contains("Applied"));
        // invoice_show_head formatted with the typed title must appear among the detail rows,
        // linking the list back to the request made above.
        assertTrue(JobDriver.rowTexts(detail.findViewById(R.id.list_view)).contains(detail.getString(R.string.invoice_show_head, "Demo Sports Ltd")));
    }

    /** Back while the default address still loads: the page closes, and the address that comes later changes nothing; in the same sign-in. */
    private void backWhileTheAddressLoads() throws Exception {
        // The latch blocks the get_mall_address handler until countDown, so the address reply
        // cannot arrive before the page is closed.
        CountDownLatch held = new CountDownLatch(1);
        driver.server.on("get_mall_address", r -> {
            held.await();
            // Once released, the reply is a success with an empty datas array.
            return StandInServer.ok().put("datas", new JSONArray());
        });
        driver.openMenu("50", "");
        BillActivity bill = driver.next(BillActivity.class);
        JobDriver.tapIn(JobDriver.rowView(bill.findViewById(R.id.bill_list), "Personal invoice"), "Personal invoice");
        AskBillActivity ask = driver.next(AskBillActivity.class);
        ListView orders = ask.findViewById(R.id.normal_listview);
        driver.waitForRowIn(orders, "E1003");
        JobDriver.tapIn(JobDriver.rowView(orders, "E1003"), "E1003");
        driver.tap("Confirm");
        AskBillDetailsActivity details = driver.next(AskBillDetailsActivity.class);
        // Back is sent as a down and up pair, the way a key press reaches the activity.
        details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        driver.back(ask);
        // The latch is released only after back, so the address reply reaches a page that is
        // already closing.
        held.countDown();
        driver.idle(10);
        // The details page must end destroyed, not kept alive or reopened by the late reply.
        assertTrue(details.isDestroyed());
    }
}

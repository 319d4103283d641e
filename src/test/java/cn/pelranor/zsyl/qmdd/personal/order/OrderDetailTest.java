/*
 * Follows orders across several screens, taking the server's order and address lists as the record
 * of what each action did. From all orders it opens a club through an event order's club label,
 * searches by keyword, and in the found entry's detail checks the goods link, the refund and
 * logistics targets and confirming receipt. It then gives the user one new address in
 * MallHandlers.ADDRESSES, changes entry E1006's address once, and reaches order M1004 through my
 * consignment, where the voucher QR code is decoded with ZXing before the order is deleted.
 * Whenever the test returns to a screen still open below the latest one, it makes that screen the
 * driver's current activity again.
 */
package cn.pelranor.zsyl.qmdd.personal.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.mall.MallHomePageTest;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.event.EventDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.MallAddressSelect;
import cn.pelranor.zsyl.qmdd.mall.MallProductDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.MallRefundTypeSelectActivity;
import cn.pelranor.zsyl.qmdd.mall.vip.SydeNexShelvesDetailActivity;
import cn.pelranor.zsyl.qmdd.mall.vip.SydeNexShelvesListActivity;
import cn.pelranor.zsyl.qmdd.mall.vip.SydeNexShelvesRecordDetailActivity;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.MallHandlers;
import stub.server.PersonalHandlers;

/** All orders (menu 59): an event order's club name opens its club; a keyword search finds one order; its detail opens the activity that the entry is for, offers the refund request and confirms receipt; an entry still to ship changes its delivery address, once; a consigned goods' record opens the order it was bought in, which is deleted there. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// The generated head views of the order lists are tall placeholders: a tall screen leaves the list room.
@Config(qualifiers = "w360dp-h1600dp")
public class OrderDetailTest {
    /**
     * A new driver per test instance, so the order and address data changed here do not carry into
     * another run.
     */
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void anOrdersDetailConfirmsReceiptChangesAnAddressAndDeletesABoughtOrder() throws Exception {
        driver.signIn();
        driver.openMenu("59", "");
        OrderListActivity list = driver.next(OrderListActivity.class);
        // Both titles must show, so the list has loaded an event order and a goods order before
        // either row is used.
        driver.waitFor("all orders", () -> driver.texts().contains("Spring Fun Run entry") && driver.texts().contains("Running shirt"));
        // An event order's club name opens the club that holds its activity.
        JobDriver.tapIn(JobDriver.rowView(list.findViewById(R.id.refresh_listview), "Spring Fun Run entry"), list.getString(R.string.order_show_type_club, "Event", "Riverside Football Club"));
        // The label tapped is order_show_type_club formatted with Event and the club name, inside
        // the Spring Fun Run row, so only that order's club is opened; its club_id extra must be
        // 501.
        assertEquals("501", driver.next(ClubDetailActivity.class).getIntent().getStringExtra("club_id"));
        driver.waitFor("the club's page", () -> driver.texts().stream().anyMatch(t -> t.startsWith("Riverside Football Club")));
        // Back on the list screen, the next Search tap opens the search page.
        driver.current = list;
        driver.tap("Search");
        OrderSearchActivity search = driver.next(OrderSearchActivity.class);
        driver.type(R.id.search_edit, "fun run");
        // This second Search tap is on the search page and submits the typed keyword.
        driver.tap("Search");
        ListView found = search.findViewById(R.id.refresh_listview);
        driver.waitForRowIn(found, "Spring Fun Run entry");
        // "fun run" matches the entry and not the shirt, so the search narrows the list to one
        // order.
        assertFalse(JobDriver.rowTexts(found).contains("Running shirt"));

        driver.clickRow(found, "Spring Fun Run entry");
        OrderDetailActivity detail = driver.next(OrderDetailActivity.class);
        driver.waitFor("the order", () -> driver.texts().contains("Your entry pack is on its way"));
        // Its goods row opens the activity that it enters.
        driver.tap("Spring Fun Run entry");
        // The goods row, tapped by its title, must start EventDetailActivity rather than a product
        // page.
        driver.next(EventDetailActivity.class);
        driver.waitFor("the activity", () -> driver.texts().containsAll(List.of("Spring Fun Run", "Riverside Park, North Gate")));
        driver.current = detail;
        // An entry holds no address: no Modify address.
        assertFalse(driver.shown(R.id.addr_modify));
        driver.tap("Refund");
        // getNextStartedActivity reads the intent Robolectric recorded for the refund tap, so the
        // refund type screen is checked by class name without being run.
        assertEquals(MallRefundTypeSelectActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        driver.tap(detail.getString(R.string.mall_order_logistic));
        // The logistics tap opens a page whose path starts with pages/orderLogistics/, read back
        // through MallHomePageTest.openedPage.
        assertTrue(MallHomePageTest.openedPage(detail).startsWith("pages/orderLogistics/"));

        driver.tap("Confirm receipt");
        driver.waitFor("the finished order", () -> driver.texts().contains("Finished"));
        // After confirming, the stored order at index 2 holds order_state 4, the state this screen
        // shows as Finished.
        assertEquals(4, PersonalHandlers.ORDERS.get(2).getInt("order_state"));

        // An entry still to ship: its delivery address changes, once.
        MallHandlers.ADDRESSES.put(100000, new ArrayList<>(List.of(new JSONObject().put("id", "2").put("consignee", "Chen Jing")
                .put("phone_mob", "13700000000").put("region_id", "310000").put("address", "Shanghai 5 Bund Road").put("addr_level", "0"))));
        // The user 100000 now has a single stored address, Chen Jing with id 2, so the picker
        // below lists it; ArrayList keeps the list open to changes.
        driver.current = list;
        driver.clickRow(list.findViewById(R.id.refresh_listview), "Harbour Open Water Swim entry");
        OrderDetailActivity entry = driver.next(OrderDetailActivity.class);
        // Lin Wei is the address shown before the change, and Modify address must be on offer.
        driver.waitFor("the address", () -> driver.texts().contains("Lin Wei") && driver.texts().contains("Modify address"));

        driver.tap("Modify address");
        MallAddressSelect select = driver.next(MallAddressSelect.class);
        ListView addresses = select.findViewById(R.id.refresh_listview);
        driver.waitForRowIn(addresses, "Chen Jing");
        JobDriver.tapIn(JobDriver.rowView(addresses, "Chen Jing"), "Chen Jing");
        // The picker finishes itself once an address is tapped.
        driver.waitFor("the pick", select::isFinishing);
        // receiveResult passes the picker's recorded result code and intent to the entry's detail
        // page, as the system would when the picker closes.
        shadowOf(entry).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        driver.current = entry;
        // The new consignee shows and Modify address is gone, so the address can be changed only
        // once.
        driver.waitFor("the new address", () -> driver.texts().contains("Chen Jing") && !driver.shown(R.id.addr_modify));
        JSONObject kept = order("E1006");
        // Address text and addr_mofify are joined into one string, so a failure shows both stored
        // values together; addr_mofify must read 0.
        assertEquals("Shanghai 5 Bund Road 0", kept.getString("rec_address") + " " + kept.get("addr_mofify"));

        // My consignment (menu 46) > the football > its put-on-sale record: the order it was bought in, finished, may be deleted.
        driver.openMenu("46", "My consignment");
        SydeNexShelvesListActivity shelves = driver.next(SydeNexShelvesListActivity.class);
        driver.waitForRow(R.id.normal_listview, "Training football");
        JobDriver.tapIn(JobDriver.rowView(shelves.findViewById(R.id.normal_listview), "Training football"), "Training football");
        ListView records = driver.next(SydeNexShelvesDetailActivity.class).findViewById(R.id.shelves_info_list);
        driver.waitForRowIn(records, "Put on sale");
        JobDriver.tapIn(JobDriver.rowView(records, "Put on sale"), "Put on sale");
        ListView record = driver.next(SydeNexShelvesRecordDetailActivity.class).findViewById(R.id.normal_listview);
        driver.waitForRowIn(record, "Put on sale");
        // The tap goes to the order_detail label inside the Put on sale row, which opens the order
        // the goods were bought in.
        JobDriver.tapIn(JobDriver.rowView(record, "Put on sale"), driver.current.getString(R.string.order_detail));
        MallOrderDetailActivity bought = driver.next(MallOrderDetailActivity.class);
        // The bottom buttons show only with their words; the voucher code shows its picture.
        assertFalse(driver.shown(R.id.order_bottom_right_btn));
        driver.waitFor("the order", () -> driver.texts().containsAll(List.of("M1004", "Training football", "Finished", "Delete order")));
        // Its goods row opens the goods.
        driver.tap("Training football");
        assertEquals(MallProductDetailActivity.class.getName(), shadowOf(bought).getNextStartedActivity().getComponent().getClassName());
        // The voucher picture has a real height while the right button stays hidden.
        assertTrue(driver.shown(R.id.consumption_img) && bought.findViewById(R.id.consumption_img).getHeight() > 0 && !driver.shown(R.id.order_bottom_right_btn));
        // The voucher, tapped, shows its code as a QR code that reads the order's confirmation code.
        driver.tap("Voucher code");
        // The QR bitmap is taken from the ewm_card image in the dialog the voucher tap opened.
        Bitmap qr = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.ewm_card)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Pixels are copied row by row as ARGB ints; RGBLuminanceSource turns them into brightness
        // values and HybridBinarizer thresholds them into black and white.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // PURE_BARCODE tells the reader that the image holds only the code with nothing around it,
        // and the text it decodes must equal the order's confirmation code.
        assertEquals("QV-1004-5821", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText());
        // The voucher dialog is closed so the next latest dialog is the delete question.
        ShadowDialog.getLatestDialog().dismiss();
        driver.tap("Delete order");
        driver.waitFor("the question", () -> JobDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK") != null);
        JobDriver.tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        driver.waitFor("the deleted order", bought::isFinishing);
        // order() returning null shows M1004 has been removed from the stored orders.
        assertNull(order("M1004"));
    }

    private static JSONObject order(String number) {
        // Returns the first order whose order_num equals the number, or null when none does;
        // optString yields an empty string for a missing field, so an order without a number never
        // matches a non-empty one.
        return PersonalHandlers.ORDERS.stream().filter(o -> number.equals(o.optString("order_num"))).findFirst().orElse(null);
    }
}

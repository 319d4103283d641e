package cn.pelranor.zsyl.qmdd.ddy;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.AdapterView;

import app.ddy.task.AddDdyOrderThread;
import app.ddy.task.ScanSignTask;
import app.ui2.ImageActionMenu;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MediaHandlers;
import stub.server.PersonalHandlers;

/** Part D's venue bookings after payment (menu 132): the check-in code of a paid booking scanned by the venue, then the booking reviewed, and the review listed on the venue's page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VenueCheckInReviewTest {
    private final JobDriver driver = new JobDriver();
    private final String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400_000L));

    @Before
    public void signIn() throws Exception {
        driver.signIn();
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    /** A slot of Riverside Sports Centre booked as the booking screen books it, then paid (the pay stand-ins leave orders unpaid). */
    private JSONObject paidBooking(String time) throws Exception {
        new AddDdyOrderThread("1", "31_" + tomorrow + "_" + time, "13800000000", new Handler(Looper.getMainLooper()), 0).run();
        return PersonalHandlers.ORDERS.get(PersonalHandlers.ORDERS.size() - 1).put("order_state", 2);
    }

    /** A tap after the screen's one-second guard against double taps. */
    private void tap(String word) {
        driver.idle(20);
        driver.tap(word);
    }

    /** My bookings' row of the booking, once it shows the state. */
    private AdapterView<?> myBookings(String state) {
        driver.openMenu("132", "My bookings");
        driver.next(MyDdyListActivity.class);
        driver.waitForRow(R.id.refresh_listview, state);
        return driver.current.findViewById(R.id.refresh_listview);
    }

    @Test
    public void theCheckInCodeIsScannedByTheVenueThenTheBookingIsReviewed() throws Exception {
        JSONObject order = paidBooking("3");
        String orderNum = order.getString("order_num");
        // As LinkRouter opens a booking's link (order type 353).
        DdyMineOrderDetailActivity detail = driver.launch(DdyMineOrderDetailActivity.class, new Intent().putExtra("service_order_num", orderNum));
        driver.waitFor("the paid booking", () -> driver.texts().contains("Paid"));
        driver.tap("Check in");
        String code = orderNum.substring(1) + "77";
        driver.waitFor("the check-in code", () -> driver.texts().contains(code));
        Bitmap qr = detail.qrBitmap;
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Read as the whole picture is the code (its quiet zone is one module wide, which a search for the code may miss).
        String scanned = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        assertEquals(ImageActionMenu.signParams(code, orderNum), scanned);

        // The venue's staff scan it (the scanner's side of the app).
        new ScanSignTask("100000", code, orderNum, new Handler(Looper.getMainLooper()), 0).run();
        assertEquals(1, order.getInt("is_sign"));

        AdapterView<?> list = myBookings("Checked in");
        JobDriver.tapIn(JobDriver.rowView(list, "Riverside Sports Centre"), "Review");
        driver.next(MyDdyApplyEvaluateActivity.class);
        driver.waitFor("the marks", () -> driver.texts().contains("5 of 5"));
        driver.type(R.id.order_evaluate_edit, "Clean pitch, friendly staff");
        driver.tap("Anonymous");
        tap("Submit");
        driver.next(MyDdyEvaluateDetailActivity.class);
        driver.waitFor("the review", () -> driver.texts().contains("Clean pitch, friendly staff"));
        assertEquals(5, MediaHandlers.REVIEWS.get(orderNum).getJSONArray("evaluated").getJSONObject(0).getInt("f_mark1"));
        assertEquals(1, MediaHandlers.REVIEWS.get(orderNum).getInt("is_anonymity"));

        // The review's venue row opens the venue's page, which lists the review on its evaluations tab.
        driver.tap("Riverside Sports Centre");
        DdyDetailActivity venue = driver.next(DdyDetailActivity.class);
        driver.waitFor("the venue", () -> venue.discussFragment != null);
        driver.assertHeaderRow(R.id.infor_btn, R.id.discuss_btn, R.id.describe_btn, R.id.recomment_btn);
        driver.tap("Review");
        driver.waitForRowIn((AdapterView<?>) venue.discussFragment.getView().findViewById(R.id.normal_listview), "Clean pitch, friendly staff");
    }
}

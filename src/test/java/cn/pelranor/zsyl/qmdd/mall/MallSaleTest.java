package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.connection.TimeBase;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.friend.db.ChatDao;
import cn.pelranor.zsyl.qmdd.sj.GFNotifyMsg;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MallHandlers;

/** A sale notice (type 313), sent as a slot starts, opens the timed sales: one tab per slot not yet over, the running slot's goods, another slot's goods on its tab. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallSaleTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void saleNoticeOpensTheSlotsAndATabShowsItsGoods() throws Exception {
        driver.signIn();
        driver.startServices();
        driver.waitFor("the MQTT link", () -> TimeBase.isDebug);
        driver.openMenu("135", "Notices");
        GFNotifyMsg notices = driver.next(GFNotifyMsg.class);
        // The running slot's start, as the stand-in's clock announces it: a sale notice (type 313) naming its goods.
        // (announced again while none has come: the client subscribes its topics only after the link is up)
        driver.waitFor("the sale notice", () -> {
            try {
                if (notices.adapter.items.isEmpty()) {
                    MallHandlers.saleStarts(driver.server, 1);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            driver.idle(10);
            return !notices.adapter.items.isEmpty();
        });
        // The list that showed no notices shows the one that came.
        driver.waitFor("the list shown", () -> notices.findViewById(R.id.normal_listview).isShown());
        JobDriver.tapIn(JobDriver.rowView(notices.findViewById(R.id.normal_listview), "Timed sale: Training football, Running shirt"), "Timed sale: Training football, Running shirt");
        MallSaleActivity sale = driver.next(MallSaleActivity.class);

        // The slot that is over has no tab; the running one is chosen, the next one counts down.
        List<String> rows = driver.waitForRowIn(sale.listView, "Training football");
        assertTrue(rows.toString(), rows.contains("Running shirt") && !rows.contains("Badminton racket"));
        assertEquals(3, sale.tabContainer.getChildCount());
        assertEquals(sale.getString(R.string.onsale_now), tabText(sale, 0));
        assertTrue(tabText(sale, 1), tabText(sale, 1).startsWith(sale.getString(R.string.onsale_hour_begin, "")));
        assertEquals(sale.getString(R.string.onsale_will), tabText(sale, 2));

        // The next slot's tab lists its goods, for reminding rather than buying.
        JobDriver.tapIn(sale.tabContainer.getChildAt(1), tabText(sale, 1));
        rows = driver.waitForRowIn(sale.listView, "Badminton racket");
        assertFalse(rows.toString(), rows.contains("Training football"));
        assertTrue(rows.toString(), rows.contains(sale.getString(R.string.mall_sale_book)));
        // A goods row opens its goods; the header's types button lists the types, whose cell searches its type's sales.
        JobDriver.tapIn(JobDriver.rowView(sale.listView, "Badminton racket"), "Badminton racket");
        assertEquals(MallProductDetailActivity.class.getName(), shadowOf(sale).getNextStartedActivity().getComponent().getClassName());
        // its word, Types, is the picture the page sets as the button's background
        driver.tapPicture(R.drawable.mallhome_a5_r5_c15);
        AdapterView<?> types = driver.next(MallSaleTypeActivity.class).findViewById(R.id.type_grid);
        driver.waitForRowIn(types, "Balls and rackets");
        JobDriver.tapIn(JobDriver.rowView(types, "Balls and rackets"), "Balls and rackets");
        assertEquals("ball", driver.next(MallSaleSearchActivity.class).getIntent().getStringExtra("type_id"));

        // With more notices than a page (20), the notices page opens on the first 20; dragged at its end, it shows the rest.
        for (int i = 0; i < 21; i++) {
            MallHandlers.saleStarts(driver.server, 1);
        }
        driver.waitFor("the notices kept", () -> ChatDao.loadNotifyList(0, 100).size() >= 22);
        driver.openMenu("135", "Notices");
        GFNotifyMsg again = driver.next(GFNotifyMsg.class);
        ListView list = again.findViewById(R.id.normal_listview);
        driver.waitFor("the first page", () -> again.adapter.items.size() == 20);
        for (int pass = 0; pass < 2; pass++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            list.setSelection(list.getCount() - 1);
        }
        long t = SystemClock.uptimeMillis();
        for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 1500}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 540, move[1], 0));
        }
        driver.waitFor("the rest", () -> again.adapter.items.size() >= 22);
    }

    private static String tabText(MallSaleActivity sale, int i) {
        View tab = sale.tabContainer.getChildAt(i);
        return ((TextView) tab.findViewById(com.bun.miitmdid.R.id.content)).getText().toString();
    }
}

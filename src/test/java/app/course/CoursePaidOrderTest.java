package app.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.club_course.CourseActivity;
import cn.pelranor.zsyl.qmdd.club_course.CourseDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.CourseVideoDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.order.OrderDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.order.OrderListActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayResultActivity;

import com.chinapay.mobilepayment.activity.MainActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Part E's courses: menu 165's course screen; the course's bottom bar opens the goods sold on it; buying a paid course
 * there hands its order to the pay screen, which shows its fee and leaves it unpaid through UnionPay's stand-in, the unpaid course's videos stay locked, and the screen's mine tab lists the order with its pay button;
 * its Orders list the enrolment as an order to pay, whose detail's Pay goes on to the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CoursePaidOrderTest {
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
    public void menu165BuysAPaidCourseThroughThePayScreenAndListsTheUnpaidOrder() {
        driver.openMenu("165", "Courses");
        CourseActivity courses = driver.next(CourseActivity.class);
        ViewGroup pages = courses.findViewById(R.id.view_pager);
        AdapterView<?> list = pages.getChildAt(0).findViewById(R.id.refresh_listview);
        driver.waitForRowIn(list, "Beginner Football, 8 Weeks");
        driver.clickRow(list, "Beginner Football, 8 Weeks");
        CourseDetailActivity detail = driver.next(CourseDetailActivity.class);
        driver.waitFor("the course", () -> driver.texts().contains("Riverside Football Club"));
        // The bottom bar's goods item (7) opens the goods panel with the goods sold on the course.
        ViewGroup bottomBar = detail.findViewById(R.id.detail_bottom_menu);
        driver.waitFor("the goods item", () -> driver.texts().contains(detail.getString(R.string.livedetail_mall)));
        // The page acts on its bar's taps only on the thread named "main", as Android names its UI thread; Robolectric's is not.
        String thread = Thread.currentThread().getName();
        Thread.currentThread().setName("main");
        JobDriver.tapIn(bottomBar, detail.getString(R.string.livedetail_mall));
        Thread.currentThread().setName(thread);
        driver.waitFor("the course's goods", () -> driver.texts().contains("Training football") && driver.texts().contains("89.00"));
        driver.tap(detail.getString(R.string.course_buy));
        // The pay screen reads the course order's fee; UnionPay hands the order to the ChinaPay stand-in, which answers unpaid.
        PayActivity payScreen = driver.next(PayActivity.class);
        String order = payScreen.getIntent().getStringExtra("order_num");
        driver.waitFor("the fee and the pay ways", () -> driver.texts().contains("Amount due: ¥300") && driver.texts().contains("UnionPay"));
        JobDriver.tapIn(payScreen.findViewById(R.id.payway_view), "UnionPay");
        driver.tap("Pay now");
        MainActivity chinaPay = driver.next(MainActivity.class);
        driver.current = payScreen;
        shadowOf(payScreen).receiveResult(chinaPay.getIntent(), shadowOf(chinaPay).getResultCode(), shadowOf(chinaPay).getResultIntent());
        // The result screen reads the order still to pay: the failure, and a retry.
        driver.next(PayResultActivity.class);
        driver.waitFor("the unpaid outcome", () -> driver.texts().contains(payScreen.getString(R.string.pay_failure)) && driver.texts().contains("Retry payment"));
        driver.current = detail;
        // Unpaid, the course is not entered and its videos stay locked.
        assertTrue(driver.texts().contains(detail.getString(R.string.course_buy)));
        // The list's locked row opens no video (CourseVideoListAdapter), so the video screen's own lock is checked by its id.
        driver.launch(CourseVideoDetailActivity.class, new Intent().putExtra("id", "6011"));
        driver.idle(20);
        assertFalse(driver.texts().contains("Passing Basics"));

        // The mine tab lists the order; its pay button hands the same order to the pay screen.
        driver.current = courses;
        driver.tap(courses.getString(R.string.course_mine_title));
        AdapterView<?> mine = pages.getChildAt(1).findViewById(R.id.refresh_listview);
        driver.waitForRowIn(mine, "Beginner Football, 8 Weeks");
        // On a 360dp phone (fonts measured), each state tab's word stands whole on one line, Cancelled among them.
        ViewGroup states = pages.getChildAt(1).findViewById(R.id.tabPager);
        driver.waitFor("the state tabs", () -> StartDriver.find(states, "Cancelled") != null);
        for (int i = 0; i < states.getChildCount(); i += 2) {
            TextView state = states.getChildAt(i).findViewById(androidx.media.R.id.title);
            assertEquals(state.getText().toString(), 1, state.getLineCount());
        }
        JobDriver.tapIn(JobDriver.rowView(mine, "Beginner Football, 8 Weeks"), courses.getString(R.string.pay_btn));
        Intent pay = shadowOf(courses).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(order, pay.getStringExtra("order_num"));
        driver.idle(10);

        // Its Orders lists the enrolment as a course order to pay, under no shipping state's tab; the row opens the order, whose Pay goes on to the pay screen.
        driver.tap("Orders");
        OrderListActivity orders = driver.next(OrderListActivity.class);
        AdapterView<?> rows = orders.findViewById(R.id.refresh_listview);
        driver.waitForRowIn(rows, "Beginner Football, 8 Weeks");
        assertTrue(JobDriver.rowTexts(rows).containsAll(List.of("Course · Riverside Football Club", "To pay", "Total 300")));
        assertTrue(driver.texts().containsAll(List.of("Unpaid", "Finished")) && !driver.texts().contains("To ship") && !driver.texts().contains("To receive"));
        driver.clickRow(rows, "Beginner Football, 8 Weeks");
        OrderDetailActivity orderDetail = driver.next(OrderDetailActivity.class);
        driver.waitFor("the order", () -> driver.texts().containsAll(List.of("Order number: " + order, "To pay", "Beginner Football, 8 Weeks")));
        TextView payCost = orderDetail.findViewById(R.id.pay_cost);
        assertTrue(payCost.getText().toString().startsWith("Pay (") && !driver.shown(R.id.cancel) && !driver.shown(R.id.btn_refund));
        JobDriver.tapIn(orderDetail.getWindow().getDecorView(), payCost.getText().toString());
        driver.next(PayActivity.class);
        driver.waitFor("the course order's fee", () -> driver.texts().contains("Amount due: ¥300") && driver.texts().contains("UnionPay"));
    }
}

/*
 * Seeds one unpaid course order in the stub server's enrolment map under user key 100000, then
 * walks it through My courses. The row's Pay starts the pay screen, and the row opens the order's
 * detail. There Cancel marks the order cancelled and turns its button into Delete, and Delete
 * closes the detail and empties the seeded list. The test keeps that list, so its last check reads
 * the stub's own store.
 */
package app.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club_course.CourseMineDetailActivity;
import cn.pelranor.zsyl.qmdd.club_course.MyCourseActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.ClubHandlers;

/** Part E's courses: My courses lists an unpaid course order with Pay; its detail (User_course_detail) offers pay and cancel; once cancelled, delete. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CourseOrderCancelTest {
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
    public void anUnpaidOrderIsCancelledAndThenDeleted() throws Exception {
        // List.of alone would be immutable, so the CopyOnWriteArrayList copy lets the delete empty
        // it. The test keeps this reference and can read it while it changes elsewhere.
        List<JSONObject> mine = new CopyOnWriteArrayList<>(List.of(new JSONObject().put("sign_id", "77").put("order_num", "CO77")
                .put("course_id", "602").put("course_title", "Learn to Swim").put("course_logo", "").put("course_money", "450").put("show_fee", "450")
                .put("settled", false).put("cancelled", false).put("pay_by", "2099-01-01 00:00:00")));
        ClubHandlers.ENROLMENTS.put(100000, mine);
        // My courses lists the unpaid order: its Pay opens the payment, and its row opens the order.
        driver.tapMine("My courses");
        MyCourseActivity courses = driver.next(MyCourseActivity.class);
        AdapterView<?> list = courses.findViewById(R.id.refresh_listview);
        driver.waitForRowIn(list, "Learn to Swim");
        JobDriver.tapIn(JobDriver.rowView(list, "Learn to Swim"), courses.getString(R.string.pay_btn));
        // The pay screen is only checked as a started intent and not followed, so the next click
        // still goes to the list.
        assertEquals(PayActivity.class.getName(), shadowOf(courses).getNextStartedActivity().getComponent().getClassName());
        driver.clickRow(list, "Learn to Swim");
        CourseMineDetailActivity detail = driver.next(CourseMineDetailActivity.class);
        // 450 is the seeded course_money, so seeing it means the detail has loaded the order.
        driver.waitFor("the order", () -> driver.texts().contains("450"));
        Button cancel = detail.findViewById(R.id.btn_cancel);
        assertTrue(driver.shown(R.id.btn_pay) && cancel.isShown());
        assertEquals(detail.getString(R.string.cancel_btn), cancel.getText().toString());

        driver.tap(detail.getString(R.string.cancel_btn));
        driver.waitFor("the cancelled order", () -> driver.texts().contains("Cancelled"));
        // After the cancel, Pay is hidden and the same button changes its word from cancel to
        // delete.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_pay).getVisibility());
        assertEquals(detail.getString(R.string.delete_btn), cancel.getText().toString());

        driver.tap(detail.getString(R.string.delete_btn));
        // The wait holds until the detail finishes, and only then is the seeded list checked for
        // emptiness.
        driver.waitFor("the order's removal", detail::isFinishing);
        assertTrue(mine.isEmpty());
    }
}

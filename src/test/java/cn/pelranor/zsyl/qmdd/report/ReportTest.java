package cn.pelranor.zsyl.qmdd.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.sj.FUserInfoActivity;
import cn.pelranor.zsyl.qmdd.sj.FriendMoreActivity;
import cn.pelranor.zsyl.qmdd.sj.FriendProfileTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** Report: a friend reported from the profile's more page; the form needs a reason, sends it, and the report shows in My reports. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReportTest {
    private final SocialDriver social = new SocialDriver();

    /**
     * Stops the server started by the test after each test, whether it passed or failed.
     */
    @After
    public void stopServer() {
        social.stop();
    }



    @Test
    public void friendReportedFromTheProfileShowsInMyReports() throws Exception {
        social.start().befriendLin().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        FUserInfoActivity info = FriendProfileTest.openLinProfile(social);
        // The profile fills its name after loading, so the test waits for it before tapping More.
        social.driver.waitFor("Lin's profile", () -> ((TextView) info.findViewById(R.id.infor_name)).getText().toString().equals("Lin"));
        social.driver.tap("More");
        FriendMoreActivity more = social.driver.next(FriendMoreActivity.class);
        social.driver.tap("Report");
        // Peeking checks the request code but leaves the started intent in place, so the next call
        // can still pick up ReportActivity.
        assertEquals(1046, shadowOf(more).peekNextStartedActivityForResult().requestCode);
        ReportActivity page = social.driver.next(ReportActivity.class);
        // The form is loaded before it has rows; two rows are expected, the reason row and the
        // commit row.
        social.driver.waitFor("the report form", () -> page.formAdapter.items.size() == 2);
        assertEquals("Reason*", ((BaseTypeInforBean) page.formAdapter.items.get(0)).getType_title());
        assertEquals(2, page.reportInfo.type_array.size());

        // The commit row with no reason chosen sends nothing.
        String commit = ((BaseTypeInforBean) page.formAdapter.items.get(1)).getType_title();
        social.driver.tap(commit);
        // Idling gives any request time to reach the server, so the empty check cannot pass early.
        social.driver.idle(10);
        assertTrue(SocialHandlers.REPORTS.isEmpty());

        // The reason row opens the reasons at the bottom; "Abuse" is chosen, then the report is committed.
        View reasonRow = ((ViewGroup) page.findViewById(R.id.edit_list_view)).getChildAt(0);
        social.driver.waitFor("Please select", () -> JobDriver.hinted(reasonRow, "Please select") != null);
        JobDriver.tapHint(reasonRow, "Please select");
        social.driver.idle(1);
        // The reasons open in a separate window, found as the one holding a listview; get() throws
        // if none opened.
        ListView reasons = social.driver.windows().stream().filter(w -> w.findViewById(R.id.listview) != null)
                .findFirst().get().findViewById(R.id.listview);
        JobDriver.tapIn(JobDriver.rowView(reasons, "Abuse"), "Abuse");
        assertEquals("Abuse", ((TextView) reasonRow.findViewById(R.id.type_content)).getText().toString());
        social.driver.tap(commit);
        // Sending is asynchronous, so the test waits until the server has stored exactly one
        // report.
        social.driver.waitFor("the report at the server", () -> SocialHandlers.REPORTS.size() == 1);
        JSONObject report = SocialHandlers.REPORTS.get(0);
        assertEquals("2", report.getString("report_type_id"));
        assertEquals("Abuse", report.getString("report_reason"));
        assertEquals(String.valueOf(SocialDriver.LIN), report.getString("content_id"));
        // The reply's note closes the form by itself, with a result for the page that opened it.
        social.driver.waitFor("the form closed", page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // My reports (menu 176) lists it, waiting for review.
        social.driver.openMenu("176", "My reports");
        MyReportActivity reports = social.driver.next(MyReportActivity.class);
        ListView list = reports.findViewById(R.id.refresh_listview);
        // The list loads asynchronously, so the test waits for Lin's row before checking its
        // Pending status.
        social.driver.waitFor("the report in my reports", () -> JobDriver.rowTexts(list).contains("Lin"));
        assertTrue(JobDriver.rowTexts(list).contains("Pending"));
    }
}

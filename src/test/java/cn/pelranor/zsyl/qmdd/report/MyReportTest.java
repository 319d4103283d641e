/*
 * Drives the My reports screens against the stub server as the demo account. It files two reports,
 * rejects the second by editing its server record, withdraws the first from its detail, then
 * appeals the second, first with no reason and then with a reason and a picture. Robolectric does
 * not hand an opened screen's result back to its caller. So the open helper keeps each detail's
 * launch intent, and the test passes the result back itself with receiveResult before checking the
 * reloaded screen.
 */
package cn.pelranor.zsyl.qmdd.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.SocialHandlers;

/** My reports (menu 176): the reports I made and their state; a pending one is withdrawn, a rejected one appealed (not without a reason). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyReportTest {
    /**
     * The demo account's name read as a number, the user id that as() acts for.
     */
    private static final int DEMO = Integer.parseInt(StartDriver.ACCOUNT);
    private final SocialDriver social = new SocialDriver();
    /** The intent of the last report opened from the list. */
    private Intent opened;

    @After
    public void stopServer() {
        social.stop();
    }

    /**
     * Depth-first search in child order: returns the first EditText met, or null when the tree
     * holds none; a view that is not a ViewGroup skips the loop.
     */
    private static EditText firstEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = firstEdit(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the report of the row with the text and waits for its detail. */
    private MyReportDetailActivity open(MyReportActivity reports, ListView list, String text) {
        // Points the driver back at the list, which an earlier detail screen may have replaced as
        // current.
        social.driver.current = reports;
        JobDriver.tapIn(JobDriver.rowView(list, text), text);
        // Peeked rather than taken, so next() still finds the started detail; the intent is kept
        // for receiveResult later.
        opened = shadowOf(reports).peekNextStartedActivityForResult().intent;
        MyReportDetailActivity detail = social.driver.next(MyReportDetailActivity.class);
        // Waits for both the row's text and the bottom button, so callers can read the button's
        // word at once.
        social.driver.waitFor("the report's detail", () -> social.driver.texts().contains(text) && detail.findViewById(R.id.btn_bottom).isShown());
        return detail;
    }

    @Test
    public void pendingReportIsWithdrawnRejectedOneAppealed() throws Exception {
        social.start().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        // Filed in this order, so the second report is REPORTS.get(1) below.
        social.as(DEMO, "Apply_report", "type", "1", "content_id", "1001", "content_title", "Morning run", "report_type_id", "1");
        social.as(DEMO, "Apply_report", "type", "1", "content_id", "1002", "content_title", "Evening swim", "report_type_id", "2");
        // The platform's reviewer rejects the second report.
        JSONObject rejected = SocialHandlers.REPORTS.get(1).put("audit_status", 2).put("handle", "Nothing wrong found");

        // Starts the main screen directly, since the login went through the social driver.
        TabBar main = social.driver.launch(TabBar.class, new Intent(RuntimeEnvironment.getApplication(), TabBar.class));
        social.driver.openMenu("176", "My reports");
        MyReportActivity reports = social.driver.next(MyReportActivity.class);
        ListView list = reports.findViewById(R.id.refresh_listview);
        // Both rows must be in: the pending one by its title, the rejected one by its state word.
        social.driver.waitFor("my reports", () -> JobDriver.rowTexts(list).contains("Morning run") && JobDriver.rowTexts(list).contains("Rejected"));
        // Each row says what its values are, as does the detail and its appeal.
        assertTrue(JobDriver.rowTexts(list).containsAll(List.of("Pending", "Report no.", "Reported content", "Reported on")));

        // The pending report: withdrawn from its detail, which then shows it withdrawn; the list, reloaded, too.
        MyReportDetailActivity pending = open(reports, list, "Morning run");
        assertEquals("Withdraw", ((Button) pending.findViewById(R.id.btn_bottom)).getText().toString());
        assertTrue(social.driver.texts().toString(), social.driver.texts().containsAll(List.of("Report no.", "Report type", "Reason", "Details", "Status")));
        social.driver.tap("Withdraw");
        social.driver.waitFor("the report withdrawn", () -> social.driver.texts().contains("Withdrawn") && !pending.findViewById(R.id.btn_bottom).isShown());
        // The server record moves to state 3 on withdrawal, where the rejected one was set to 2.
        assertEquals(3, SocialHandlers.REPORTS.get(0).getInt("audit_status"));
        social.driver.idle(22); // the screen takes one tap a second
        social.driver.tap("Back");
        // Hands the detail's result code to the list with the kept intent; the list reloads from
        // it.
        shadowOf(reports).receiveResult(opened, shadowOf(pending).getResultCode(), null);
        social.driver.waitFor("the list reloaded", () -> JobDriver.rowTexts(list).contains("Withdrawn"));
        // The reloaded list holds the other report once, not added again beside the old rows.
        assertEquals(1, Collections.frequency(JobDriver.rowTexts(list), "Evening swim"));

        // The rejected report: its appeal needs a reason; with one it reaches the server and shows on the detail.
        MyReportDetailActivity detail = open(reports, list, "Evening swim");
        assertEquals("Appeal", ((Button) detail.findViewById(R.id.btn_bottom)).getText().toString());
        social.driver.tap("Appeal");
        // Kept so that, once the appeal is sent, its result can be passed back to the detail.
        Intent appealAsked = shadowOf(detail).peekNextStartedActivityForResult().intent;
        ReportAppealActivity appeal = social.driver.next(ReportAppealActivity.class);
        social.driver.tap("Submit");
        // Ten idle seconds with an empty reason; the server record must still lack an appeal.
        social.driver.idle(10);
        assertFalse(rejected.has("appeal"));
        // The appeal form is searched for its first text field, taken as the reason.
        firstEdit(appeal.getWindow().getDecorView()).setText("The mood was mine");
        // A picture too, the form's second row: its add button, "album", one picked (the phone's storage is there).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "proof.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        social.driver.tap("Add picture");
        // Skips the first window, the activity's own, and takes the first later one holding a
        // list: the picture choices.
        View choice = social.driver.windows().stream().skip(1).filter(w -> w.findViewById(R.id.listview) != null).findFirst().get();
        social.driver.clickRow((ListView) choice.findViewById(R.id.listview), "Choose from album");
        Intent album = shadowOf(appeal).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());
        // Answers the album request as a successful pick whose "pic" list holds the one file
        // written above.
        shadowOf(appeal).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pic", picked));
        social.driver.tap("Submit");
        social.driver.waitFor("the appeal at the server", () -> rejected.has("appeal"));
        assertEquals("The mood was mine", rejected.getJSONObject("appeal").getString("report_detail"));
        // A non-empty report_pic shows the picked picture went along with the reason.
        assertTrue(rejected.getJSONObject("appeal").getString("report_pic").length() > 0);
        // Tells the detail the appeal went through, then makes it current so texts() reads from
        // it.
        shadowOf(detail).receiveResult(appealAsked, Activity.RESULT_OK, null);
        social.driver.current = detail;
        social.driver.waitFor("the appeal on the detail", () -> social.driver.texts().contains("The mood was mine") && !detail.findViewById(R.id.btn_bottom).isShown());
        assertTrue(social.driver.texts().toString(), social.driver.texts().containsAll(List.of("Appeal details", "Appealed on")));
    }
}

package cn.pelranor.zsyl.qmdd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.dalrizo.member.MemberBandClubStateDetailActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.servant.ServantBandClubStateDetailActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.student.StudentBandClubStateDetailActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.ClubHandlers;
import stub.server.MallHandlers;

/** Joining a club: the ways to join that the club's page offers; the member form (a project picked, sent), then the student form, and the servant form (refused without an identity of the type, bound with one). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ClubJoinTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aMemberApplicationIsSent() throws Exception {
        driver.start().toLogin();
        driver.logIn(JobDriver.CERTIFIED, JobDriver.CERTIFIED_PASSWORD); // joining asks for a certified real name
        driver.next(TabBar.class);
        // The club's page, reached by taps, and its Join club button.
        ClubRankVoteTest.openRiverside(driver);
        driver.waitFor("the club's home", () -> driver.texts().contains("Join club"));
        driver.tap("Join club");
        ClubMemberJoinActivity ways = driver.next(ClubMemberJoinActivity.class);
        driver.waitForRow(R.id.normal_listview, "Join as a member");
        driver.clickRow(driver.current.findViewById(R.id.normal_listview), "Join as a member");

        MemberJoinClubActivity form = driver.next(MemberJoinClubActivity.class);
        View fields = form.findViewById(R.id.edit_list_view);
        driver.waitFor("the form", () -> driver.texts().contains("13800000002") && driver.texts().contains("Riverside Football Club"));
        // its rows show no range boxes: only a range row has them
        assertNull(fields.findViewById(R.id.type_min));

        // No project yet: the form refuses to send.
        tap(fields, "Submit");
        driver.idle(2);
        assertTrue(ClubHandlers.JOINS.isEmpty());

        tap(fields, "Choose a project");
        tap(form.popupWindow.getContentView().findViewById(R.id.listview), "Football");
        tap(fields, "Submit");
        MemberBandClubStateDetailActivity sent = driver.next(MemberBandClubStateDetailActivity.class);
        JSONObject join = ClubHandlers.JOINS.get(100002).get(0);
        assertEquals("1", join.getString("project_id"));
        assertEquals("Chen", join.getString("real_name"));
        assertEquals(join.getString("invite_id"), sent.getIntent().getStringExtra("invite_id"));

        // Back on the ways to join: as a student, through its own form (Can_join_club_student, Apply_join_club_student).
        driver.current = ways;
        driver.clickRow(ways.findViewById(R.id.normal_listview), "Join as a student");
        StudentJoinClubActivity student = driver.next(StudentJoinClubActivity.class);
        View studentFields = student.findViewById(R.id.edit_list_view);
        driver.waitFor("the student form", () -> driver.texts().contains("13800000002"));
        tap(studentFields, "Choose a project");
        ListView projects = student.projectPopup.getContentView().findViewById(R.id.listview);
        // The chooser is a sheet on its own background, closed by its one button, which says so.
        TextView close = student.projectPopup.getContentView().findViewById(R.id.left_btn);
        assertTrue(((View) projects.getParent()).getBackground() != null && close.isShown() && "Cancel".contentEquals(close.getText()));
        tap(projects, "Football");
        tap(studentFields, "Submit");
        driver.next(StudentBandClubStateDetailActivity.class);
        assertEquals("student", ClubHandlers.JOINS.get(100002).get(1).getString("kind"));
        driver.waitFor("the student record", () -> driver.texts().contains("You applied to join as a student"));

        // As a servant: a user with no servant identity of the type picked is told so, and the button sends nothing.
        driver.current = ways;
        driver.clickRow(ways.findViewById(R.id.normal_listview), "Join as a servant");
        ServantJoinClubActivity servant = driver.next(ServantJoinClubActivity.class);
        driver.waitFor("the servant types", () -> servant.info.type_array.size() == 3);
        // Each row says what it takes, the project row before anything is picked.
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("Club", "Join as", "Project")));
        driver.tap("Join as");
        tap(servant.popupWindow.getContentView(), "Volunteer");
        tap(servant.popupWindow.getContentView(), "OK");
        assertEquals("Register as this kind of servant first", servant.joinNotifyView.getText().toString());
        driver.tap("Submit");
        assertNull(shadowOf(servant).getNextStartedActivity());

        // With a volunteer identity (as Servant_apply keeps one), the same choice binds it (servant_band_club) and opens
        // the binding's record (Servant_band_club_detail).
        MallHandlers.SERVANTS.computeIfAbsent(100002, k -> new CopyOnWriteArrayList<>()).add(new JSONObject().put("id", "900").put("type", "335")
                .put("show_name", "Volunteer").put("apply_name", "Chen").put("state", 2));
        driver.current = ways;
        driver.clickRow(ways.findViewById(R.id.normal_listview), "Join as a servant");
        ServantJoinClubActivity again = driver.next(ServantJoinClubActivity.class);
        driver.waitFor("the servant types", () -> again.info.type_array.size() == 3);
        driver.tap("Join as");
        tap(again.popupWindow.getContentView(), "Volunteer");
        tap(again.popupWindow.getContentView(), "OK");
        // Changed to a type that takes a project, none picked yet: the button turns gray again until one is.
        driver.tap("Join as");
        tap(again.popupWindow.getContentView(), "Coach");
        tap(again.popupWindow.getContentView(), "OK");
        assertEquals(R.drawable.rounded_gray_7dp, shadowOf(again.commitBtn.getBackground()).getCreatedFromResId());
        driver.tap("Join as");
        tap(again.popupWindow.getContentView(), "Volunteer");
        tap(again.popupWindow.getContentView(), "OK");
        driver.tap("Submit");
        driver.next(ServantBandClubStateDetailActivity.class);
        driver.waitFor("the binding's record", () -> driver.texts().contains("Riverside Football Club") && driver.texts().contains("Volunteer"));
    }

    /** Taps, as a user does, the text under v, or the hint that an empty field shows there, once laid out and shown. */
    private void tap(View v, String text) {
        driver.tapWordOrHint(v, text);
    }
}

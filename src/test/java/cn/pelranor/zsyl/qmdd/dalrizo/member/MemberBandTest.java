package cn.pelranor.zsyl.qmdd.dalrizo.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.club.MemberJoinClubActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.student.MineBandStudentActivity;
import cn.pelranor.zsyl.qmdd.dalrizo.student.StudentBandClubStateDetailActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.ClubHandlers;

/** Menu 10, the clubs the user is bound to as a member: the list, a search for a club to apply to, and clubs' invitations accepted and refused;
 * menu 1, the clubs the user is a student of, one left. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MemberBandTest {
    private final JobDriver driver = new JobDriver();

    @Before
    public void signIn() throws Exception {
        driver.start().toLogin();
        driver.logIn(JobDriver.CERTIFIED, JobDriver.CERTIFIED_PASSWORD); // the member menu asks for a certified real name
        driver.waitFor("the main screen", () -> shadowOf(driver.current).getNextStartedActivity() != null);
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void menu10ListsApplicationsAndInvitationsAndSearchesClubs() throws Exception {
        // An application sent earlier from a club's page (stand-in state, as Apply_join_club_member keeps it).
        ClubHandlers.JOINS.put(100002, new java.util.concurrent.CopyOnWriteArrayList<>(List.of(new JSONObject().put("kind", "member")
                .put("club_id", "501").put("project_id", "1").put("state", 0).put("invite_id", "M1").put("real_name", "Chen"))));
        driver.openMenu("10", "My clubs");
        MineBandMemberActivity bands = driver.next(MineBandMemberActivity.class);
        List<String> rows = driver.waitForRow(R.id.refresh_listview, "Riverside Football Club");
        assertTrue(rows.toString(), rows.contains("Harbour Swimming School") && rows.contains("Waiting for the club") && rows.contains("Invited"));

        // Looking for another club to apply to.
        driver.tap("Add binding");
        SearchUnitActivity search = driver.next(SearchUnitActivity.class);
        driver.type(R.id.search_edit, "tennis");
        driver.tap("Search");
        ListView found = search.findViewById(R.id.refresh_listview);
        rows = driver.waitForRowIn(found, "Hilltop Tennis Club");
        assertTrue(rows.toString(), !rows.contains("Riverside Football Club"));
        JobDriver.tapIn(JobDriver.rowView(found, "Hilltop Tennis Club"), search.getString(R.string.apply_band_member));
        assertEquals("503", driver.next(MemberJoinClubActivity.class).getIntent().getStringExtra("club_id"));

        // The club's invitation: its details offer Accept, which opens the invitation's form.
        driver.current = bands;
        driver.clickRow(bands.findViewById(R.id.refresh_listview), "Harbour Swimming School");
        MemberBandClubStateDetailActivity detail = driver.next(MemberBandClubStateDetailActivity.class);
        driver.waitFor("the invitation", () -> driver.texts().contains("Accept"));
        driver.tap("Accept");
        MemberJoinClubInviteActivity form = driver.next(MemberJoinClubInviteActivity.class);
        assertEquals("I7001", form.getIntent().getStringExtra("invite_id"));
        driver.waitFor("the invitation's form", () -> driver.texts().contains("Harbour Swimming School") && driver.texts().contains("Swimming"));

        // The form sent answers the invitation: the user is now the club's member, and the details say so.
        JobDriver.tapIn(form.findViewById(R.id.edit_list_view), form.getString(R.string.agree_btn));
        driver.waitFor("the answer", form::isFinishing);
        JSONObject joined = ClubHandlers.JOINS.get(100002).get(1);
        assertEquals("502 I7001 1", joined.get("club_id") + " " + joined.get("invite_id") + " " + joined.get("state"));
        shadowOf(detail).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        driver.current = detail;
        driver.waitFor("the membership", () -> driver.texts().contains("Leave the club") && !driver.shown(R.id.btn_agree));

        // Another club's invitation refused.
        driver.current = bands;
        driver.clickRow(bands.findViewById(R.id.refresh_listview), "Hilltop Tennis Club");
        driver.next(MemberBandClubStateDetailActivity.class);
        driver.waitFor("the second invitation", () -> driver.texts().contains("Refuse"));
        driver.tap("Refuse");
        driver.waitFor("the refusal", () -> driver.texts().contains("You refused this invitation") && !driver.shown(R.id.btn_refuse));
        assertEquals("the refusal joins no club", 2, ClubHandlers.JOINS.get(100002).size());

        // Menu 1, the clubs the user is a student of (one that took the user: stand-in state), lists no member record; the
        // student's record offers leaving, and the reason sent (Student_band_club_control), the student has left.
        JSONObject student = new JSONObject().put("kind", "student").put("club_id", "503").put("state", 1).put("invite_id", "S1").put("real_name", "Chen");
        ClubHandlers.JOINS.get(100002).add(student);
        driver.openMenu("1", "My clubs as a student");
        MineBandStudentActivity students = driver.next(MineBandStudentActivity.class);
        rows = driver.waitForRow(R.id.refresh_listview, "Hilltop Tennis Club");
        assertTrue(rows.toString(), !rows.contains("Harbour Swimming School"));
        driver.clickRow(students.findViewById(R.id.refresh_listview), "Hilltop Tennis Club");
        StudentBandClubStateDetailActivity record = driver.next(StudentBandClubStateDetailActivity.class);
        driver.waitFor("the student's record", () -> driver.texts().contains("Leave the club"));
        driver.tap("Leave the club");
        driver.waitFor("the question", () -> JobDriver.find(record.dialog.getWindow().getDecorView(), record.getString(R.string.ok_btn)) != null);
        JobDriver.tapIn(record.dialog.getWindow().getDecorView(), record.getString(R.string.ok_btn));
        driver.waitFor("the student leaving", () -> !ClubHandlers.JOINS.get(100002).contains(student));
    }

}

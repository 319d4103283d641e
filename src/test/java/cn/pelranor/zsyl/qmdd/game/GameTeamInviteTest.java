package cn.pelranor.zsyl.qmdd.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.download.PageNavigator;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.EventHandlers;
import stub.server.SocialHandlers;

/** A team entry of a game (team name and uploaded logo), then the applicant's friend invited into the team from the entry's record and taken off it again. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameTeamInviteTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aTeamEntryInvitesAFriend() throws Exception {
        driver.start().toLogin();
        // Lin is the demo user's friend at the server; the log-in brings the friend list down.
        SocialHandlers.FRIENDS.computeIfAbsent(100000, k -> new ConcurrentHashMap<>()).put(100001, "");
        SocialHandlers.FRIENDS.computeIfAbsent(100001, k -> new ConcurrentHashMap<>()).put(100000, "");
        driver.logIn(JobDriver.ACCOUNT, JobDriver.PASSWORD);
        driver.waitFor("the main screen", () -> shadowOf(driver.current).getNextStartedActivity() != null);

        PageNavigator.openGameDetails(driver.current, "601", 0);
        GameDetailActivity game = driver.next(GameDetailActivity.class);
        driver.waitFor("the game's detail", () -> driver.texts().contains("Riverside Stadium"));
        game.tabLayout.snapToScreen(1);
        ListView entries = game.pager.gameTab.getRootView().findViewById(R.id.normal_listview);
        driver.waitForRowIn(entries, "Under-14 teams");
        JobDriver.tapIn(JobDriver.rowView(entries, "Under-14 teams"), game.getString(R.string.game_enter_btn));
        GameRegistrationInformationActivity form = driver.next(GameRegistrationInformationActivity.class);
        driver.waitFor("the form", () -> driver.texts().contains("13800000000"));
        JobDriver.tapIn(form.findViewById(R.id.edit_list_view), form.getString(R.string.agree_btn));
        GameProjectEnterActivity enter = driver.next(GameProjectEnterActivity.class);
        // The form's Invite team members opens the friend picker.
        driver.tap(enter.getString(R.string.game_list_invite));
        assertEquals("Invite team members", driver.next(GameRegistrationSelMemberActivity.class).getIntent().getStringExtra("title"));
        driver.current = enter;

        // A team entry needs its name and logo: without them nothing is sent.
        driver.tap(enter.getString(R.string.save_btn));
        driver.idle(4);
        driver.type(R.id.game_team_name, "Riverside Colts");
        driver.tap(enter.getString(R.string.save_btn));
        driver.idle(4);
        assertFalse(EventHandlers.GAME_SIGN_UPS.containsKey(100000) || enter.isFinishing());

        // The team's Add logo offers the pictures to pick from.
        driver.tap("Add logo");
        driver.waitFor("the picture choices", () -> driver.texts().contains(enter.getString(R.string.select_picture)));
        // The logo as the crop screen hands it back, uploaded with the entry; no fee, so the entry's record opens.
        File logo = new File(enter.getFilesDir(), "logo.png");
        Files.write(logo.toPath(), new byte[] {1, 2, 3});
        enter.onActivityResult(1005, Activity.RESULT_OK, new Intent().putExtra("pic_cut", logo.getPath()));
        driver.tap(enter.getString(R.string.save_btn));
        driver.waitFor("the entry", () -> EventHandlers.GAME_SIGN_UPS.containsKey(100000) && enter.isFinishing());
        JSONObject entry = EventHandlers.GAME_SIGN_UPS.get(100000).get(0);
        assertEquals("Riverside Colts", entry.getString("team_name"));
        assertTrue(entry.getString("team_logo"), entry.getString("team_logo").contains("upload/"));
        MyGameApplyDetailActivity record = driver.next(MyGameApplyDetailActivity.class);
        driver.waitFor("the team", () -> driver.texts().contains("Riverside Colts") && driver.shown(R.id.add_member_view));

        // Adding a member: the friends that may still be invited, Lin picked, the invitation sent; Lin waits on the team.
        driver.tap("Invite members");
        GameRegistrationSelMemberActivity pick = driver.next(GameRegistrationSelMemberActivity.class);
        ListView friends = pick.findViewById(R.id.listview);
        driver.waitForRowIn(friends, "Lin");
        JobDriver.tapIn(JobDriver.rowView(friends, "Lin"), "Lin");
        driver.tap("OK (2/3)");
        shadowOf(record).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        driver.current = record;
        driver.waitFor("the invitation", () -> driver.texts().stream().anyMatch(t -> t.contains("Lin") && t.contains("Waiting for reply")));
        assertEquals("100001", entry.getJSONArray("invited").getJSONObject(0).getString("sign_gfid"));

        // Taken off the team before replying (Delete_team_member), Lin leaves the team.
        ViewGroup team = record.findViewById(R.id.team_list);
        for (int i = 0; i < team.getChildCount(); i++) {
            TextView name = team.getChildAt(i).findViewById(R.id.game_team_member_name);
            if (name != null && name.getText().toString().startsWith("Lin")) {
                JobDriver.tapIn(team.getChildAt(i), record.getString(R.string.cancel_btn));
            }
        }
        driver.waitFor("Lin off the team", () -> entry.optJSONArray("invited").length() == 0 && driver.texts().stream().noneMatch(t -> t.contains("Lin")));
    }

}

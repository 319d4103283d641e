package cn.pelranor.zsyl.qmdd.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import app.contacts.SocialDriver;
import app.contacts.UserInfoLauncher;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.AccountHandlers;
import stub.server.SocialHandlers;

/** Friends: a friend's profile, a memo name for the friend, deleting the friend; and the own profile's name. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FriendProfileTest {
    private static final int DEMO = Integer.parseInt(StartDriver.ACCOUNT);
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void friendGetsAMemoAndIsDeletedOwnNameChanges() throws Exception {
        social.start().befriendLin().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        Intent lin = UserInfoLauncher.buildUserInfoIntent(RuntimeEnvironment.getApplication(), SocialDriver.LIN, 0, 0, false);
        FUserInfoActivity info = social.driver.launch(FUserInfoActivity.class, lin);
        social.driver.waitFor("Lin's profile", () -> text(info, R.id.infor_name).equals("Lin"));
        assertEquals(info.getString(R.string.friend_chat), text(info, R.id.add));

        social.driver.click(R.id.btn_more);
        FriendMoreActivity more = social.driver.next(FriendMoreActivity.class);
        social.driver.click(R.id.btn_note);
        social.driver.next(FriendNoteActivity.class);
        social.driver.type(R.id.note_name, "Lin from the club");
        social.driver.click(R.id.more);
        social.driver.waitFor("the memo at the server", () -> "Lin from the club".equals(SocialHandlers.FRIENDS.get(DEMO).get(SocialDriver.LIN)));

        social.driver.current = more;
        social.driver.click(R.id.delete_friend);
        more.deleteDialog.findViewById(R.id.ok).performClick();
        social.driver.waitFor("the friend deleted", () -> more.isFinishing());
        assertFalse(SocialHandlers.FRIENDS.get(DEMO).containsKey(SocialDriver.LIN));

        // The own profile, as UserInfoLauncher opens it for the own id; its name row opens the edit page.
        MyInformationActivity mine = social.driver.launch(MyInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyInformationActivity.class));
        social.driver.waitFor("the own profile", () -> text(mine, R.id.infor_name).equals("Demo"));
        social.driver.click(R.id.name_view);
        Intent asked = shadowOf(mine).peekNextStartedActivityForResult().intent;
        MyInformationEditActivity edit = social.driver.next(MyInformationEditActivity.class);
        social.driver.type(R.id.editview, "Demo Runner");
        social.driver.click(R.id.ok_btn);
        shadowOf(mine).receiveResult(asked, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        social.driver.waitFor("the new name at the server", () -> AccountHandlers.USERS.get(DEMO).name.equals("Demo Runner"));
        social.driver.waitFor("the new name shown", () -> text(mine, R.id.infor_name).equals("Demo Runner"));
    }
}

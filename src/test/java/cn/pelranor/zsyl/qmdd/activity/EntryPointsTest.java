package cn.pelranor.zsyl.qmdd.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.push.PushClickActivity;
import cn.pelranor.zsyl.qmdd.shortcut.ShortCutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Ways into the app besides its icon: a tapped push notification goes through the splash to the main screen and
 * clears the app's notifications; a club's home-screen shortcut goes through the splash to that club.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EntryPointsTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aTappedPushOpensTheMainScreenAndAShortcutItsClub() throws Exception {
        driver.signIn();
        NotificationManager notifications = (NotificationManager) driver.current.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(7, new Notification.Builder(driver.current, "push").setContentTitle("New notice").build());
        assertEquals(1, shadowOf(notifications).size());

        Intent tapped = new Intent(driver.current, PushClickActivity.class).putExtra("s_g", "0").putExtra("m_type", "301");
        driver.launch(PushClickActivity.class, tapped);
        assertEquals(0, shadowOf(notifications).size());
        driver.next(TabBar.class);

        // the intent of the shortcut that ClubDetailActivity pins for a club
        Intent shortcut = new Intent(driver.current, ShortCutActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("club_id", "501").putExtra("isShortcut", true);
        driver.launch(ShortCutActivity.class, shortcut);
        driver.next(LogoPageActivity.class);
        assertEquals("501", driver.next(ClubDetailActivity.class).getIntent().getStringExtra("club_id"));
    }
}

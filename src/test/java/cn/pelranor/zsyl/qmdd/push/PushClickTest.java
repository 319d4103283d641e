package cn.pelranor.zsyl.qmdd.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A tapped push notification opens the app through the splash to the main screen and clears the app's notifications. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushClickTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aTappedPushOpensTheMainScreen() throws Exception {
        driver.signIn();
        NotificationManager notifications = (NotificationManager) driver.current.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(7, new Notification.Builder(driver.current, "push").setContentTitle("New notice").build());
        assertEquals(1, shadowOf(notifications).size());

        Intent tapped = new Intent(driver.current, PushClickActivity.class).putExtra("s_g", "0").putExtra("m_type", "301");
        driver.launch(PushClickActivity.class, tapped);
        assertEquals(0, shadowOf(notifications).size());
        driver.next(TabBar.class);
    }
}

package cn.pelranor.zsyl.qmdd.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.text.Base64Codec;
import cn.pelranor.zsyl.qmdd.Receiver.widgetProvider;
import cn.pelranor.zsyl.qmdd.club.ClubDetailActivity;
import cn.pelranor.zsyl.qmdd.club.ClubRankVoteTest;
import cn.pelranor.zsyl.qmdd.push.PushClickActivity;
import cn.pelranor.zsyl.qmdd.push.XiaomiMessageReceiver;
import cn.pelranor.zsyl.qmdd.shortcut.ShortCutActivity;
import cn.pelranor.zsyl.qmdd.sj.GFNotifyMsg;
import cn.pelranor.zsyl.qmdd.util.AppState;

import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Ways into the app besides its icon: a vendor push's notice is kept and notified, and its tapped notification goes
 * through the splash and the main screen to the notice list and clears the app's notifications; a club's home-screen
 * shortcut, pinned from its share panel, goes through the splash to that club; the home-screen widget shows the
 * shortcut it is updated with and a tap opens its screen.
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
        // Xiaomi's push delivers a notice (type 332, its text AES-encrypted with the log-in's message key) with the
        // push screen's intent: the app keeps the notice and shows its notification
        String json = "{\"insurance_id\":\"1\",\"title\":\"Insurance policy\",\"pic\":\"\",\"content\":\"Lin added a policy for you\"}";
        String text = json;
        for (int i = 0; i < 3; i++) {
            text = Base64Codec.encode(text);
        }
        String key = AppState.msgKey;
        Intent tapped = new Intent(driver.current, PushClickActivity.class).putExtra("s_g", "0").putExtra("m_id", "9001")
                .putExtra("s_gfid", "100001").putExtra("r_gfid", StartDriver.ACCOUNT).putExtra("m_type", "332").putExtra("s_len", "0")
                .putExtra("dtype", "0").putExtra("cs_type", "0").putExtra("cs_id", "").putExtra("stime", "2030-04-01 10:00:00")
                .putExtra("msg", Base64Codec.encrypt(text, key.substring(0, 16), key.substring(key.length() - 16)));
        MiPushMessage push = new MiPushMessage();
        push.getExtra().put("intent_uri", tapped.toUri(0));
        new XiaomiMessageReceiver().onNotificationMessageArrived(driver.current, push);
        NotificationManager notifications = (NotificationManager) driver.current.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        // its tap clears the notifications and opens, through the splash and the main screen, the notice list with it
        driver.launch(PushClickActivity.class, tapped);
        assertEquals(0, shadowOf(notifications).size());
        driver.next(TabBar.class);
        GFNotifyMsg notices = driver.next(GFNotifyMsg.class);
        driver.waitFor("the notice", () -> notices.adapter.items.size() == 1);

        // A club's share panel pins a home-screen shortcut for that club ("Add to home screen", menu 180)
        ClubDetailActivity club = ClubRankVoteTest.openRiverside(driver);
        driver.waitFor("the club's home", () -> driver.texts().stream().anyMatch(t -> t.startsWith("Riverside Football Club")));
        driver.tap("Share");
        driver.waitFor("the shortcut option", () -> StartDriver.find(driver.windows().get(driver.windows().size() - 1), "Add to home screen") != null);
        JobDriver.tapIn(driver.windows().get(driver.windows().size() - 1), "Add to home screen");
        driver.idle(1);
        List<ShortcutInfo> pinned = club.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("qmddc_501", pinned.get(0).getId());
        assertEquals("Riverside Football Club", pinned.get(0).getShortLabel().toString());

        // the pinned shortcut goes through the splash to that club
        driver.launch(ShortCutActivity.class, pinned.get(0).getIntent());
        driver.next(LogoPageActivity.class);
        assertEquals("501", driver.next(ClubDetailActivity.class).getIntent().getStringExtra("club_id"));
    }

    @Test
    public void theWidgetShowsTheShortcutOfItsNameAndATapOpensIt() {
        Context app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // the home screen places the app's widget; with no label of its own it carries the app's name
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName(app, widgetProvider.class);
        provider.label = app.getString(R.string.app_name);
        shadowOf(widgets).addInstalledProvider(provider);
        shadowOf(widgets).bindAppWidgetId(7, provider.provider);

        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, provider.label)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888))
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(app, LogoPageActivity.class));
        app.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();

        View widget = shadowOf(widgets).getViewFor(7);
        assertEquals(provider.label, ((TextView) widget.findViewById(R.id.icon_title)).getText().toString());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.no_read).getVisibility());
        // the home screen lays the widget out in its cell; the user taps its name
        widget.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
        JobDriver.tapIn(widget, provider.label.toString());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LogoPageActivity.class.getName(), opened.getComponent().getClassName());
    }

}

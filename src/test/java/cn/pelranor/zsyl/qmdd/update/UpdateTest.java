package cn.pelranor.zsyl.qmdd.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.QmddApplication;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.util.StoragePaths;

import app.api.ImServerApi;
import app.hotfix.HotFixFiles;
import app.hotfix.HotFixNames;
import app.task2.HotfixLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.HomeHandlers;
import stub.server.StandInServer;

/**
 * A newer release on the server: the main screen offers it, and "update now" downloads its APK and offers to install it;
 * a code patch for this version, named in the IM log-in's sync, is downloaded and put in place.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UpdateTest {
    /**
     * Stopped after each test so the server it runs does not outlive the test.
     */
    private final StartDriver driver = new StartDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aNewerReleaseIsOfferedDownloadedAndCheckedAgainstItsMd5() throws Exception {
        // Plain text repeated to 11,000 bytes (22 characters × 500), so a damaged copy can differ
        // by a single bit.
        byte[] apk = "release 2.0 of the app".repeat(500).getBytes(StandardCharsets.UTF_8);
        // Version code 2 and name "2.0" are newer than the running "1.0" that the dialog text
        // names.
        HomeHandlers.publish("qmdd-2.0.apk", 2, "2.0", apk);
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.waitFor("the update offer", () -> driver.texts().contains(main.getString(R.string.software_update)));
        assertEquals(main.getString(R.string.found_new_version_recommend_update, "1.0", "2.0"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(com.bun.miitmdid.R.id.content)).getText().toString());

        JobDriver.tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.update_rightnow));
        // A one-element array, so the lambda below can keep the service intent it finds.
        Intent[] started = new Intent[1];
        // Each call takes the next queued started service, so the wait polls until one aimed at
        // UpdateService turns up.
        driver.waitFor("the update service", () -> (started[0] = shadowOf(main).getNextStartedService()) != null
                && started[0].getComponent() != null && UpdateService.class.getName().equals(started[0].getComponent().getClassName()));
        // the first copy served is damaged: its md5 fails, and tapping the re-download notice (qmdd_down_reset) fetches it again
        byte[] damaged = apk.clone();
        // Flipping the low bit of the first byte keeps the length but changes the md5.
        damaged[0] ^= 1;
        StandInServer.FILES.put("/apk/qmdd-2.0.apk", damaged);
        // The service is created and given its start command here, with the intent the activity
        // sent.
        UpdateService service = Robolectric.buildService(UpdateService.class, started[0]).create().startCommand(0, 1).get();
        String redownload = main.getString(R.string.download_failure_click_re_download);
        // Waiting for the download thread to be cleared as well means the failed attempt has ended
        // before the next step.
        driver.waitFor("the re-download offer", () -> notice(main, redownload) != null && service.downloadThread == null);
        // the network drops: its notice's tap (qmdd_down_stop) starts the download again once the network is back
        ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network plus the connectivity broadcast is how the app is told the network
        // dropped.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String lost = main.getString(R.string.download_failure_internet);
        driver.waitFor("the lost-network notice", () -> notice(main, lost) != null);
        // Restored before the tap, so the restarted download has a network.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        notice(main, lost).contentIntent.send();
        // The server still holds the damaged copy, so the restart fails its md5 check again.
        driver.waitFor("the second re-download offer", () -> notice(main, redownload) != null && service.downloadThread == null);
        StandInServer.FILES.put("/apk/qmdd-2.0.apk", apk);
        notice(main, redownload).contentIntent.send();

        driver.waitFor("the install offer", () -> driver.texts().contains(main.getString(R.string.apk_load_finish)));
        assertArrayEquals(apk, Files.readAllBytes(new File(StoragePaths.buildFilePath("download/", "qmdd-2.0.apk")).toPath()));

        // a code patch for this version (release builds only): the IM log-in's sync (Get_offline_message_count3) names it;
        // it is downloaded, checked against its md5 and put where the next start loads patches from
        byte[] patch = "patch classes".repeat(100).getBytes(StandardCharsets.UTF_8);
        HomeHandlers.publishHotfix("classes.dex", QmddApplication.verId, patch);
        QmddApplication.isDebug = false;
        // The patch is named only in this sync's reply, so calling it is what starts the patch
        // download.
        assertTrue(ImServerApi.syncAllMessages(AppState.userId));
        File applied = new File(HotFixFiles.getOdexDir(main, QmddApplication.verId, false), HotFixNames.getFixPrefix(QmddApplication.verId) + "classes.dex");
        // A null loader instance is taken as the end of the patch work, and the length check as
        // the file being fully written.
        driver.waitFor("the applied patch", () -> applied.length() == patch.length && HotfixLoader.instance == null);
        assertArrayEquals(patch, Files.readAllBytes(applied.toPath()));
    }

    /**
     * Returns the first posted notification whose text equals the given text, or null if none
     * matches.
     */
    private static Notification notice(TabBar main, String text) {
        return shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))).findFirst().orElse(null);
    }
}

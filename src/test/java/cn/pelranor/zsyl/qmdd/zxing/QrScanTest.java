package cn.pelranor.zsyl.qmdd.zxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MipcaActivityCapture;
import cn.pelranor.zsyl.qmdd.common.activity.QrResultActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.ShowImageActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import qrcode.ImageFetcher;

/** Part D's QR scan (menu 41): a code picture chosen from the album is decoded and its link offered. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class QrScanTest {
    private final JobDriver driver = new JobDriver();

    @Before
    public void signIn() throws Exception {
        driver.signIn();
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aCodeFromTheAlbumIsReadAndItsLinkOffered() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA); // the user allows the camera
        driver.openMenu("41", "Scan");
        MipcaActivityCapture capture = driver.next(MipcaActivityCapture.class);
        driver.click(R.id.more); // the album
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(ShowImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(capture).getNextStartedActivity(); // the picker is not run: its answer follows

        // The picture the user picks: a QR code made by the app's own code maker.
        String link = "https://example.org/cup-final";
        String png = ImageFetcher.encodeToFile(link, 300, capture.getCacheDir().getPath());
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pic", new ArrayList<>(List.of(png))));
        QrResultActivity result = driver.next(QrResultActivity.class);
        assertEquals(link, result.getIntent().getStringExtra("result"));
        driver.waitFor("the link offered", () -> driver.texts().contains(link));
    }
}

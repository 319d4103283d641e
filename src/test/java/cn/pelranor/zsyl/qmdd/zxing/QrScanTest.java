/*
 * Drives the scan screen under Robolectric through three scans, all on one JobDriver that each
 * test signs in before and stops after. First it grants the camera and hands the preview callback
 * one synthetic frame holding a ZXing-drawn QR code, expecting its text in the "result" extra of a
 * started QrResultActivity. Then it answers two album picks, a blank PNG that must fail and a PNG
 * made by ImageFetcher.encodeToFile whose link the result screen must show. Last, a Base64 JSON
 * code of type 2 and id 301 must start a page carrying that id and close the result screen.
 */
package cn.pelranor.zsyl.qmdd.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.common.activity.MipcaActivityCapture;
import cn.pelranor.zsyl.qmdd.common.activity.QrResultActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.ShowImageActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import camera.CameraManager;

import qrcode.ImageFetcher;

/** Part D's QR scan (menu 41): a code in the camera's preview, or a code picture chosen from the album, is decoded and its link offered. */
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
    public void aCodeFromTheCameraOrTheAlbumIsReadAndItsLinkOffered() throws Exception {
        // Granted before the menu opens, so the capture screen starts with the permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA); // the user allows the camera
        driver.openMenu("41", "Scan");
        MipcaActivityCapture capture = driver.next(MipcaActivityCapture.class);

        // The camera: the preview surface appears, and a preview frame (640x480, its Y plane) shows a code.
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // Robolectric's fake holder never calls its callbacks by itself; telling each one the
        // surface exists is what starts the capture screen's surface handling, as on a device.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        String seen = "https://example.org/gate-7";
        BitMatrix code = new QRCodeWriter().encode(seen, BarcodeFormat.QR_CODE, 400, 400);
        // A Y plane of 640*480 = 307200 bytes followed by half as many chroma bytes, 460800 in
        // all; only the Y plane is drawn, on a white (255) ground.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // The 400x400 code is centred: columns start at (640-400)/2 = 120 and rows at
                // (480-400)/2 = 40, so module (0,0) lands at index 40*640+120 = 25720; dark
                // modules are 0.
                frame[(y + 40) * 640 + x + 120] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // CameraManager's private camera field is read reflectively; it must have been opened by
        // the surfaceCreated calls above, or invokePreviewCallback fails on null.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        shadowOf(camera).invokePreviewCallback(frame);
        Intent[] shown = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled, since each
        // getNextStartedActivity call removes what it returns.
        driver.waitFor("the scanned link", () -> (shown[0] = shadowOf(capture).getNextStartedActivity()) != null);
        assertEquals(QrResultActivity.class.getName(), shown[0].getComponent().getClassName());
        assertEquals(seen, shown[0].getStringExtra("result"));

        driver.tap("Album");
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(ShowImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The start for a result is also queued as a plain start; draining it keeps the later
        // polls from seeing the picker.
        shadowOf(capture).getNextStartedActivity(); // the picker is not run: its answer follows

        // A picture with no code fails; the next picture the user picks is still read.
        java.io.File blank = new java.io.File(capture.getCacheDir(), "blank.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(blank)) {
            android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The answer carries the picked paths as a string list under "pic"; a fresh ARGB_8888
        // bitmap is all transparent, so it holds no code.
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pic", new ArrayList<>(List.of(blank.getPath()))));
        // A null progress dialog marks the scan as over, which must happen before the next pick is
        // answered.
        driver.waitFor("the failed scan", () -> capture.progressDialog == null);
        driver.tap("Album");
        pick = shadowOf(capture).getNextStartedActivityForResult();
        shadowOf(capture).getNextStartedActivity();

        // The picture the user picks: a QR code made by the app's own code maker.
        String link = "https://example.org/cup-final";
        // Returns the path of a 300-pixel PNG written under the cache directory.
        String png = ImageFetcher.encodeToFile(link, 300, capture.getCacheDir().getPath());
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pic", new ArrayList<>(List.of(png))));
        QrResultActivity result = driver.next(QrResultActivity.class);
        assertEquals(link, result.getIntent().getStringExtra("result"));
        driver.waitFor("the link offered", () -> driver.texts().contains(link));

        // scanned again, the app's own code for an event (Base64 of its JSON) opens the event, with no raw scan text left
        JobDriver.tapIn(driver.window(result.getString(R.string.cancel_btn)), result.getString(R.string.cancel_btn));
        driver.openMenu("41", "Scan");
        MipcaActivityCapture again = driver.next(MipcaActivityCapture.class);
        driver.tap("Album");
        pick = shadowOf(again).getNextStartedActivityForResult();
        shadowOf(again).getNextStartedActivity();
        String own = Base64.getEncoder().encodeToString("{\"type\":2,\"id\":\"301\"}".getBytes(StandardCharsets.UTF_8));
        png = ImageFetcher.encodeToFile(own, 300, again.getCacheDir().getPath());
        shadowOf(again).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pic", new ArrayList<>(List.of(png))));
        QrResultActivity event = driver.next(QrResultActivity.class);
        assertEquals(own, event.getIntent().getStringExtra("result"));
        Intent[] opened = new Intent[1];
        driver.waitFor("the event's page", () -> (opened[0] = shadowOf(event).getNextStartedActivity()) != null);
        // The id 301 from the JSON reaches the page path as id=301.
        assertEquals("pages/index/activity/details?backClose=1&id=301&from_gfid=0", opened[0].getStringExtra("page"));
        assertTrue(event.isFinishing());
        // Neither is the result screen kept nor its raw scan heading shown.
        assertFalse(driver.texts().contains(event.getString(R.string.scan_results)));
    }
}

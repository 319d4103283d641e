/*
 * Runs the avatar photo and crop flow under native graphics. The camera screen's capture request
 * is taken from its queue of started-for-result intents. A 300x500 blue PNG is written to that
 * request's output URI, as a camera app would write it, and the result is fed back. The returned
 * path then goes into the crop screen with a square frame as wide as the screen. That screen's OK
 * result must be a square image file, about screen-wide and blue at its centre.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Part D's camera and crop as the avatar screen uses them: a photo taken (CamerapActivty), then the square in the crop frame (PictrueShotActivity) handed back, screen-wide. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureCropTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aPhotoTakenIsCroppedToTheFramedSquare() throws Exception {
        driver.signIn();
        // As IconPreview takes a photo for the avatar (CamerapActivty); the camera app writes to the file it is handed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A total_sel of 1 matches a single-photo pick, as the avatar screen asks for one picture.
        CamerapActivty camera = driver.launch(CamerapActivty.class, new Intent().putExtra("total_sel", 1));
        ShadowActivity.IntentForResult next = shadowOf(camera).getNextStartedActivityForResult();
        // Explicit intents name a component, while the camera request carries only an action, so
        // the loop stops at the first intent whose component is null.
        while (next != null && next.intent.getComponent() != null) { // the log-in's own screens come first
            next = shadowOf(camera).getNextStartedActivityForResult();
        }
        Intent capture = next.intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's own file provider authority, so the write below
        // goes through that provider to the file the camera screen created.
        assertEquals(camera.getString(R.string.file_authority_name), output.getAuthority());
        Bitmap photo = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // Writing through the content resolver stands in for the camera app, which writes to the
        // URI it was handed and returns no data.
        try (OutputStream out = camera.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The same intent is handed back with null data, so the screen has to find the photo in
        // the file it named, not in the result.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        String picture = shadowOf(camera).getResultIntent().getStringExtra("pic");
        // A width of 300 shows the path handed back holds the photo at its full width.
        assertEquals(300, BitmapFactory.decodeFile(picture).getWidth());

        // As IconPreview crops a picked picture into a square avatar.
        Intent intent = new Intent().putExtra("pic", picture).putExtra("shot_w", AppState.screenWidth)
                .putExtra("shot_h", AppState.screenWidth).putExtra("shot_show", 1).putExtra("title", "Avatar");
        // Width and height are both screenWidth, which asks for a square crop frame as wide as the
        // screen.
        PictrueShotActivity crop = driver.launch(PictrueShotActivity.class, intent);
        View screen = crop.getWindow().getDecorView();
        // The decor view is measured and laid out at the screen size by hand, and the screen is
        // given window focus, so the crop view has a real size before the picture is placed in it.
        screen.measure(View.MeasureSpec.makeMeasureSpec(AppState.screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(AppState.screenHeight, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, AppState.screenWidth, AppState.screenHeight);
        crop.onWindowFocusChanged(true);
        driver.waitFor("the picture", () -> crop.bitmap != null);
        driver.idle(2);

        driver.assertHeaderRow(R.id.title, R.id.more);
        screen.draw(new Canvas(Bitmap.createBitmap(AppState.screenWidth, AppState.screenHeight, Bitmap.Config.ARGB_8888))); // the crop frame is placed when drawn
        driver.tap("OK");
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap cut = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("pic_cut"));
        // A square result follows from the equal shot_w and shot_h passed in.
        assertEquals(cut.getWidth(), cut.getHeight());
        // A delta of 2 pixels allows for rounding when the frame is scaled back to output pixels.
        assertEquals(AppState.screenWidth, cut.getWidth(), 2);
        int middle = cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2);
        // Loose bounds allow for filtering when the picture is scaled; the hex string names the
        // pixel actually read if this fails.
        assertTrue(Integer.toHexString(middle), Color.blue(middle) > 240 && Color.red(middle) < 16);
    }
}

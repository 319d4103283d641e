package cn.pelranor.zsyl.qmdd.tool.picture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.widget.GridView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

/** Part D's album pick: a picture of the device's media store is ticked and handed back to the caller. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumPickTest {
    private final JobDriver driver = new JobDriver();
    static File picture;

    /** The device's media store, holding one picture (every query answers its row). */
    public static class MediaStoreHolding extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++)
                row[i] = columns[i].equals("_data") ? picture.getPath() : columns[i].equals("_size") ? picture.length() : "1";
            cursor.addRow(row);
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aTickedPictureIsHandedBackToTheCaller() throws Exception {
        driver.signIn();
        picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "beach.png");
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Native graphics looks its JNI classes up once, on first buffer use; done here on the test thread, not on
        // a loader thread at exit (an abort "Class not found: java/nio/FloatBuffer" otherwise, now and then).
        bitmap.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(bitmap.getByteCount()));
        Robolectric.setupContentProvider(MediaStoreHolding.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);

        // The intent the chat's More grid (album, item 1) builds.
        Intent intent = new Intent().putExtra("page", 2).putExtra("total_sel", 9).putExtra("original", -1).putExtra("ok_title", "Send");
        ShowImageActivity pick = driver.launch(ShowImageActivity.class, intent);
        GridView grid = pick.findViewById(R.id.normal_gridview);
        driver.waitFor("the album's picture", () -> grid.getChildCount() == 1);
        driver.waitFor("Tick", () -> JobDriver.hinted(grid.getChildAt(0), "Tick") != null);
        JobDriver.tapHint(grid.getChildAt(0), "Tick");
        driver.tap("Send");
        driver.waitFor("the pick handed back", pick::isFinishing);
        driver.idle(20); // the grid's loader threads finish before the test ends

        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        ArrayList<String> paths = shadowOf(pick).getResultIntent().getStringArrayListExtra("pic");
        assertEquals(1, paths.size());
        Bitmap handed = BitmapFactory.decodeFile(paths.get(0)); // a copy at half size (BitmapCompressor samples by 2 at least)
        assertEquals(60, handed.getWidth());
        assertEquals(Color.BLUE, handed.getPixel(30, 20));
    }
}

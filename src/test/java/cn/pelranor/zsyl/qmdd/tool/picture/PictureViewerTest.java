/*
 * Opens the picture viewer over two files in the app's files directory: a 120x80 green PNG and a
 * 4096-byte file named as an MP4. It waits until the pager holds both pages and lays the window
 * out at 1080x1920. It then switches to the video page and back to the picture. It checks that the
 * video page was showing the video's path, and that the picture page ends up with a 60-pixel-wide
 * drawable.
 */
package cn.pelranor.zsyl.qmdd.tool.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/** Part D's picture viewer (PicShowViewPagerActivity) over a mood holding a picture and a video. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureViewerTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void swipingToTheVideoAndBackShowsEachPage() throws Exception {
        driver.signIn();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File picture = new File(dir, "goal.png");
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File video = new File(dir, "goal.mp4");
        // The file holds only zero bytes, and the test checks only that the video page opens this
        // path, not that it plays.
        Files.write(video.toPath(), new byte[4096]);

        // As XqListAdapter opens a mood's pictures.
        Intent intent = new Intent().putExtra("position", 0).putExtra("pre", 1).putExtra("f_con", "Match day")
                .putStringArrayListExtra("data", new ArrayList<>(List.of(picture.getPath(), video.getPath())));
        PicShowViewPagerActivity viewer = driver.launch(PicShowViewPagerActivity.class, intent);
        ViewPager pager = viewer.findViewById(R.id.xq_pic_show);
        // Waiting for two child views, not just the adapter, ensures both pages exist before the
        // pager switches between them.
        driver.waitFor("the pages", () -> pager.getAdapter() != null && pager.getChildCount() == 2);
        View screen = viewer.getWindow().getDecorView();
        // Without a measured and laid-out window the pages would have no size to show content in.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);

        PicShowViewPagerAdapter pages = (PicShowViewPagerAdapter) pager.getAdapter();
        pager.setCurrentItem(1);
        driver.idle(2);
        // The message string names what failed if the video page does not hold the video's path.
        assertTrue("the video page opens its file", pages.isShowingPath(video.getPath()));

        pager.setCurrentItem(0); // leaving the video page stops it
        driver.idle(2);
        // The picture's ImageView is found inside page 0's own view, because both pages may use
        // the same layout ids.
        ImageView shown = pages.pageViews.get(0).findViewById(R.id.xq_pic_img);
        driver.waitFor("the picture", () -> shown.getDrawable() != null);
        // 120 halved gives 60, so the drawable is the scaled copy, not the 120-pixel original.
        assertEquals(60, shown.getDrawable().getIntrinsicWidth()); // the viewer's half-size copy (BitmapCompressor)
    }
}

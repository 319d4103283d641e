package cn.pelranor.zsyl.qmdd.xq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.tool.picture.PictrueShotActivity;
import cn.pelranor.zsyl.qmdd.tool.picture.ShowImageActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;

import stub.server.SocialHandlers;
import stub.server.StandInServer;

/** Moods: the feed's cover, a picture picked from the album and cut, goes to the file server and becomes the user's cover. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MoodCoverTest {
    /**
     * The account string is parsed once to key the server's cover map.
     */
    private static final int DEMO = Integer.parseInt(StartDriver.ACCOUNT);
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void pickedPictureBecomesTheCover() throws Exception {
        social.start().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        // Both the album and the cut results hand back this path as-is, so it must name a real,
        // decodable picture file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The bottom bar's Messages tab, then "Moods" in its left menu, as a user opens the feed.
        social.mainTab(24);
        TabBar main = (TabBar) social.driver.current;
        // The left menu is looked up only once the Messages tab's page exists, so both conditions
        // are awaited together.
        social.driver.waitFor("the Messages tab", () -> main.pageManager.infoTab != null && main.findViewById(R.id.linear_left) != null);
        ViewGroup left = main.findViewById(R.id.linear_left);
        social.driver.waitFor("its menu", () -> StartDriver.find(left, "Moods") != null);
        JobDriver.tapIn(left, "Moods");
        social.driver.waitFor("the feed", () -> main.pageManager.infoTab.pagerController.reviewTab != null);
        MoodFeedView feed = main.pageManager.infoTab.pagerController.reviewTab;
        ShadowActivity shadow = shadowOf(main);

        // The cover picture: "album" in its pop-up, then the cut.
        JobDriver.tapIn(feed.xqList.headerLayout, "Cover");
        // The first window is skipped; the album choice lives in the pop-up window that holds a
        // list view.
        View menu = social.driver.windows().stream().skip(1).filter(w -> w.findViewById(R.id.listview) != null).findFirst().get();
        social.driver.clickRow((ListView) menu.findViewById(R.id.listview), "Choose from album");
        // Each call takes the next started intent off the queue, so the call after the album
        // result returns the cut's intent.
        Intent album = shadow.getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pic", picked));
        Intent cut = shadow.getNextStartedActivity();
        assertEquals(PictrueShotActivity.class.getName(), cut.getComponent().getClassName());
        shadow.receiveResult(cut, Activity.RESULT_OK, new Intent().putExtra("pic_cut", picture.getPath()));

        social.driver.waitFor("the cover at the server", () -> SocialHandlers.MOOD_COVERS.containsKey(DEMO));
        String cover = SocialHandlers.MOOD_COVERS.get(DEMO);
        assertTrue(StandInServer.FILES.containsKey(cover.substring(cover.indexOf("/upload/"))));
        social.driver.waitFor("the feed's cover", () -> cover.equals(AppState.moodPic));
        // The header image's tag holds the address it shows, which must end with the cover
        // address.
        ImageView shown = feed.xqList.headerLayout.findViewById(R.id.my_pic);
        // The header loads the cover picture into its view (the view is tagged with what it shows).
        social.driver.waitFor("the cover shown", () -> String.valueOf(shown.getTag()).endsWith(cover));
    }
}

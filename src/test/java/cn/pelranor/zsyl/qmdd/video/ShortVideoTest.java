package cn.pelranor.zsyl.qmdd.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.chat.ChatActivity;
import cn.pelranor.zsyl.qmdd.sj.FUserInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Part D's short videos: a user's published clips (from the profile), the one tapped opened, its title opening its video page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShortVideoTest {
    private final SocialDriver social = new SocialDriver();
    private final JobDriver driver = social.driver;

    @Before
    public void signIn() throws Exception {
        social.start().befriendLin();
        driver.toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        driver.waitFor("the main screen", () -> shadowOf(driver.current).getNextStartedActivity() != null);
    }

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void aPublishersClipsListAndOneOpens() {
        // Lin's row in the friend list opens the chat with her, whose More opens her profile; its Short videos row her clips.
        AdapterView<?> friends = social.messagesPage(60).recordTab.getView().findViewById(R.id.listview);
        driver.waitForRowIn(friends, "Lin");
        JobDriver.tapIn(JobDriver.rowView(friends, "Lin"), "Lin");
        driver.next(ChatActivity.class);
        driver.tap("More");
        driver.next(FUserInfoActivity.class);
        driver.tap("Short videos");
        driver.next(GfShortVideoActivity.class);
        AdapterView<?> grid = driver.current.findViewById(R.id.refresh_gridview);
        String twelve = driver.current.getString(R.string.show_clicks, "12");
        List<String> tiles = driver.waitForRowIn(grid, twelve);
        assertEquals(List.of(driver.current.getString(R.string.show_clicks, "3"), twelve), tiles); // newest first, with their views

        driver.clickRow(grid, twelve);
        driver.next(GfShortVideoDetailActivity.class);
        driver.waitFor("the clip", () -> driver.texts().contains("Morning warm-up"));

        // A tap on the clip's title opens its video page.
        ArrayList<View> titles = new ArrayList<>();
        driver.current.getWindow().getDecorView().findViewsWithText(titles, "Morning warm-up", View.FIND_VIEWS_WITH_TEXT);
        View title = titles.stream().filter(v -> v.getId() == R.id.news_title).findFirst().get();
        assertTrue(title.getGlobalVisibleRect(new Rect())); // over the player, not pushed below it
        assertFalse(driver.texts().contains("Pay now")); // a free clip
        JobDriver.tapIn(title, "Morning warm-up");
        driver.next(VideoDetailActivity.class);
        // Its details load (off Wi-Fi the clip waits behind the data-usage prompt), not "This content has been deleted".
        driver.waitFor("the clip's video page", () -> driver.shown(R.id.data_flow_play));
        assertTrue(driver.texts().contains("Morning warm-up"));
        assertFalse(driver.texts().contains(driver.current.getString(R.string.detail_delete_notice)));
    }
}

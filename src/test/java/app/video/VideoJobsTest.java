package app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.ui.GfMenuTabView;
import app.ui2.LinkRouter;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.live.view.LivePlayerController;
import cn.pelranor.zsyl.qmdd.live.view.QmddPlayer;
import cn.pelranor.zsyl.qmdd.sj.SjSendToActivity;
import cn.pelranor.zsyl.qmdd.video.VideoActivity;
import cn.pelranor.zsyl.qmdd.video.VideoDetailActivity;
import cn.pelranor.zsyl.qmdd.video.VideoTypeFilterActivity;
import cn.pelranor.zsyl.qmdd.video.adapter.VideoTabAdapter;
import cn.pelranor.zsyl.qmdd.video.bean.GfVideoBean;
import cn.pelranor.zsyl.qmdd.video.bean.VideoTabInfo;

import com.google.android.exoplayer2.Player;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

/** Part D's video jobs: the home video sector (sector 6) and playing a video from its row. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoJobsTest {
    private final JobDriver driver = new JobDriver();

    @Before
    public void signIn() throws Exception {
        driver.signIn();
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    /** The window (the screen or a pop-up) that shows the text. */
    private Rect at(int id) {
        Rect area = new Rect();
        driver.current.findViewById(id).getGlobalVisibleRect(area);
        return area;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void videoSectorListsTheRecommendedVideosAndARowOpensTheVideo() {
        // The home tab's Sectors, Edit sectors: Videos (sector 6) shown and saved, then tapped in the strip.
        TabBar main = driver.launch(TabBar.class, new Intent(driver.current, TabBar.class));
        GfMenuTabView sectors = driver.tapSector(main, "Videos");
        driver.waitFor("the video page", () -> sectors.contentAdapter.servicePage != null);
        Activity home = main;
        VideoTypeTabPage page = sectors.contentAdapter.servicePage;
        driver.waitFor("the video types", () -> page.tabAdapter.items.size() == 3);
        GfVideoBean recommended = (GfVideoBean) page.tabAdapter.items.get(0);
        AdapterView<?> grid = recommended.video_view.getRootView().findViewById(R.id.refresh_gridview);
        driver.waitFor("the videos", () -> JobDriver.rowTexts(grid).contains("Freestyle Breathing"));
        List<String> rows = JobDriver.rowTexts(grid);
        // The recommended type's total, which its paging reads, is the list's total_count.
        assertEquals(2, recommended.total);
        assertTrue(rows.toString(), rows.contains("Passing Drills for Beginners"));
        // A card with a subtitle gives its title one line: cut there, the title ends in an ellipsis.
        driver.waitFor("the cards laid out", () -> StartDriver.find(grid, "Passing Drills for Beginners") != null);
        TextView title = (TextView) StartDriver.find(grid, "Passing Drills for Beginners");
        assertTrue(title.getLineCount() == 1 && title.getLayout().getEllipsisCount(0) > 0);
        // Tab settings stands at the type strip's right end, on its row.
        View set = StartDriver.find(grid.getRootView(), "Tab settings");
        Rect strip = new Rect(), at = new Rect();
        ((ViewGroup) set.getParent()).getChildAt(0).getGlobalVisibleRect(strip);
        set.getGlobalVisibleRect(at);
        assertTrue(strip + " " + at, at.left >= strip.right && at.top < strip.bottom && at.bottom > strip.top);

        // A tap on another type's tab shows that type's videos (the page listener loads them).
        JobDriver.tapIn(page.tabContainer, "Swimming");
        GfVideoBean swimming = (GfVideoBean) page.tabAdapter.items.get(2);
        AdapterView<?> swimmingGrid = swimming.video_view.getRootView().findViewById(R.id.refresh_gridview);
        driver.waitFor("the swimming videos", () -> JobDriver.rowTexts(swimmingGrid).contains("Freestyle Breathing"));
        assertTrue(!JobDriver.rowTexts(swimmingGrid).contains("Passing Drills for Beginners"));

        driver.clickRow(grid, "Passing Drills for Beginners");
        VideoDetailActivity video = driver.next(VideoDetailActivity.class);
        driver.waitFor("the video's details", () -> driver.texts().stream().anyMatch(t -> t.contains("Passing Drills for Beginners")));
        // The episodes button says what it opens; a free video shows no pay view.
        assertTrue(driver.texts().toString(), driver.texts().contains("All episodes (2)") && !driver.texts().contains("Pay now"));
        // A tap on the data prompt plays it: the player's control bar (Pause, the speed's 1.0x) stands whole below the header.
        driver.waitFor("the data prompt", () -> driver.shown(R.id.data_flow_play));
        JobDriver.tapIn(video.findViewById(R.id.data_flow_play), "Playing will use about 12M of mobile data");
        View bar = video.findViewById(R.id.controller_bottom);
        driver.waitFor("the control bar", () -> StartDriver.find(bar, "Pause") != null && StartDriver.find(bar, "1.0x") != null);
        Rect header = new Rect();
        ((View) video.findViewById(R.id.back).getParent()).getGlobalVisibleRect(header);
        TextView speed = video.findViewById(R.id.btn_speed);
        assertTrue(header + " " + at(R.id.controller_bottom), at(R.id.controller_bottom).top >= header.bottom && speed.getLineCount() == 1 && speed.getLayout().getLineWidth(0) <= speed.getWidth() - speed.getTotalPaddingLeft() - speed.getTotalPaddingRight());
        // The speed button lists the video's speeds by their names; the one tapped is the button's.
        JobDriver.tapIn(bar, "1.0x");
        driver.clickRow(driver.window("1.5x").findViewById(R.id.normal_listview), "1.5x");
        driver.waitFor("the speed chosen", () -> StartDriver.find(bar, "1.5x") != null);
        // The statistics bar's Like likes the video: its picture then reads Liked.
        JobDriver.tapIn(video.findViewById(R.id.detail_bottom_menu), "Like");
        driver.waitFor("the like", () -> StartDriver.find(video.findViewById(R.id.detail_bottom_menu), "Liked") != null);
        // Share opens the video's share channels.
        driver.waitFor("Share", () -> driver.shown(R.id.iv_more));
        JobDriver.tapIn((View) video.findViewById(R.id.back).getParent(), "Share");
        driver.waitFor("the share channels", () -> driver.texts().contains("Friends"));
        driver.idle(20);
        // The player shows no loading, pause or controls texts over the video as it plays.
        assertTrue(driver.texts().toString(), Collections.disjoint(driver.texts(), Arrays.asList("Loading", "Pause", "Show controls", "Play")));
        // Its Friends channel sends the video to a friend as a link card (type 23), whose link opens the video, as a chat's card opens it.
        JobDriver.tapIn(driver.window("Friends"), "Friends");
        driver.idle(1);
        Intent card = shadowOf(video).getNextStartedActivity();
        assertEquals(SjSendToActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(23, card.getIntExtra("msg_type", 0));
        LinkRouter.openLink(video, card.getStringExtra("linkurl"));
        assertEquals("801", driver.next(VideoDetailActivity.class).getIntent().getStringExtra("id"));

        // On an x86 device (as Build reports its ABIs) the player runs ExoPlayer, which prepares the stand-in's clip.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"x86_64", "x86"});
        driver.current = home;
        driver.clickRow(grid, "Freestyle Breathing");
        driver.next(VideoDetailActivity.class);
        QmddPlayer player = driver.current.findViewById(R.id.player_control_view);
        // Off Wi-Fi the first play waits behind the data-usage prompt.
        driver.waitFor("the data prompt", () -> driver.shown(R.id.data_flow_play));
        assertTrue(driver.texts().contains("Playing will use about 20M of mobile data"));
        // The header's Back lies clear of View club, the prompt over the player's own area and the details below it.
        Rect playerArea = at(R.id.player_control_view), prompt = at(R.id.data_flow_play);
        assertTrue(!Rect.intersects(at(R.id.back), at(R.id.club_name)) && playerArea.contains(prompt)
                && !Rect.intersects(prompt, at(R.id.club_name)) && !Rect.intersects(playerArea, at(R.id.video_detail_view_head)));
        JobDriver.tapIn(driver.current.findViewById(R.id.data_flow_play), "Playing will use about 20M of mobile data");
        driver.waitFor("ExoPlayer ready", () -> {
            LivePlayerController exo = ReflectionHelpers.getField(player, "exoPlayerView");
            return exo != null && exo.player != null && exo.player.getPlaybackState() == Player.STATE_READY;
        });
        // One Play or Pause, in the player's control bar, and no Loading once it is ready.
        List<String> texts = driver.texts();
        assertTrue(texts.toString(), Collections.frequency(texts, "Play") + Collections.frequency(texts, "Pause") == 1 && !texts.contains("Loading"));
        // Its Back closes the video, which stops with its screen: it is not started again.
        LivePlayerController exo = ReflectionHelpers.getField(player, "exoPlayerView");
        JobDriver.tapIn((View) driver.current.findViewById(R.id.back).getParent(), "Back");
        driver.back(home);
        assertTrue(exo.player == null || !exo.player.isStarted());

        // The video screen (a home recommendation's "more", whose only starter, HomeRecommendAdapter, stays out of the
        // build, so it is launched): a tap on a type's tab loads that type's videos (the page listener loads them).
        VideoActivity videos = driver.launch(VideoActivity.class, new Intent());
        List<VideoTabInfo> tabs = ((VideoTabAdapter) ReflectionHelpers.getField(videos, "tabAdapter")).tabs;
        driver.waitFor("the video screen's types", () -> tabs.size() == 3 && tabs.get(2).video_view != null);
        JobDriver.tapIn(videos.findViewById(R.id.tabPager), "Swimming");
        AdapterView<?> swimmingList = tabs.get(2).video_view.getView().findViewById(R.id.refresh_gridview);
        driver.waitFor("the screen's swimming videos", () -> JobDriver.rowTexts(swimmingList).contains("Freestyle Breathing"));
        // On a type's tab the header row (Back, Videos, Search) ends with Filter, which opens the type's filter.
        driver.assertHeaderRow(R.id.title, R.id.more, R.id.more_view);
        driver.tap(videos.getString(R.string.filter_btn));
        VideoTypeFilterActivity filter = driver.next(VideoTypeFilterActivity.class);
        assertEquals("Swimming", filter.getIntent().getStringExtra("video_type_name"));
        // The type's videos stand in its grid, each card (picture, title) opening its video.
        AdapterView<?> filtered = filter.findViewById(R.id.refresh_gridview);
        driver.waitForRowIn(filtered, "Freestyle Breathing");
        JobDriver.tapIn(JobDriver.rowView(filtered, "Freestyle Breathing"), "Freestyle Breathing");
        assertEquals("802", driver.next(VideoDetailActivity.class).getIntent().getStringExtra("id"));
    }
}

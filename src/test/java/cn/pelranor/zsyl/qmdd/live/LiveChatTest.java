package cn.pelranor.zsyl.qmdd.live;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.contacts.SocialDriver;
import app.ui.GfMenuTabView;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MediaHandlers;

/** Part D's live chat (tab 4): what another viewer says arrives over MQTT; what the user sends goes to the room. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveChatTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void viewersTalkInTheLiveRoom() throws Exception {
        social.start().driver.toLogin();
        social.driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        LiveDetailActivity live = openLive(social.driver, "City Cup Final");
        social.linkUp();
        social.driver.waitFor("the chat tab", () -> live.imView != null && MediaHandlers.ROOMS.containsKey("701"));

        String said = Base64.getEncoder().encodeToString("{\"content\":\"Go City!\",\"gfnich\":\"Lin\"}".getBytes(StandardCharsets.UTF_8));
        social.as(SocialDriver.LIN, "im/", "r_gfid", "701", "r_weltetec", "70101", "s_g", "21", "m_type", "31", "content", said, "device", "5");
        social.driver.waitFor("Lin's words", () -> JobDriver.rowTexts(live.imView.msgList).contains("Lin: Go City!"));

        // The sys button that opens the input stands only on the chat tab, which the user taps.
        assertFalse(social.driver.shown(R.id.btn_sys));
        JobDriver.tapIn(live.findViewById(R.id.tabPager), "Chat");
        assertTrue(social.driver.shown(R.id.btn_sys));
        View bottom = live.findViewById(R.id.livedetail_bottom);
        social.driver.waitFor("the chat button", () -> StartDriver.find(bottom, "Chat") != null);
        JobDriver.tapIn(bottom, "Chat");
        social.driver.waitFor("the input", () -> StartDriver.find(bottom, "Send") != null);
        social.driver.type(R.id.et_sendmessage, "What a goal");
        JobDriver.tapIn(bottom, "Send");
        social.driver.waitFor("my words", () -> JobDriver.rowTexts(live.imView.msgList).contains("Demo: What a goal"));
        List<String> rows = JobDriver.rowTexts(live.imView.msgList);
        assertTrue(rows.toString(), rows.indexOf("Lin: Go City!") < rows.indexOf("Demo: What a goal"));
        assertTrue(MediaHandlers.ROOM_TALK.get("701").toString().contains(
                Base64.getEncoder().encodeToString("What a goal".getBytes(StandardCharsets.UTF_8))));
    }

    /** The way in to a live room: the main screen's home tab, its Live sector (5), shown through Sectors, Edit sectors where the strip lacks it, and the live's row. */
    static LiveDetailActivity openLive(JobDriver driver, String title) {
        // The main screen that the log-in started (JobDriver.signIn takes its start, as tapMine, so then it is launched).
        TabBar main = driver.current instanceof TabBar ? (TabBar) driver.current : shadowOf(driver.current).peekNextStartedActivity() != null ? driver.next(TabBar.class) : driver.launch(TabBar.class, new Intent(driver.current, TabBar.class));
        GfMenuTabView sectors = driver.tapSector(main, "Live");
        driver.waitFor("the live sector", () -> sectors.contentAdapter.newsPage != null);
        AdapterView<?> grid = sectors.contentAdapter.newsPage.getRootView().findViewById(R.id.refresh_gridview);
        driver.waitForRowIn(grid, title);
        driver.clickRow(grid, title);
        LiveDetailActivity live = driver.next(LiveDetailActivity.class);
        // Robolectric lists every start so far (the row's for a result, 1039) among those for a result: taken, so the live's own come next.
        while (shadowOf(live).getNextStartedActivityForResult() != null) {
        }
        return live;
    }
}

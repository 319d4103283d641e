package cn.pelranor.zsyl.qmdd.live;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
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
        social.start().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        // As LiveGridAdapter opens a live from its row.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LiveDetailActivity.class).putExtra("id", "701")
                .putExtra("title", "City Cup Final").putExtra("type", 1);
        LiveDetailActivity live = social.driver.launch(LiveDetailActivity.class, open);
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
}

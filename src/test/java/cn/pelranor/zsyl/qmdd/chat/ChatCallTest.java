package cn.pelranor.zsyl.qmdd.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.chat.WebRTC.RtcActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;

import stub.server.SocialHandlers;

/**
 * Calls are signalled as chat messages (types 29 and 30): Lin's call offer reaches the app over
 * MQTT (MessageDispatcher.handleRtcSignal); its notification, or the open chat, opens the call
 * screen on it, and a refusal there goes back to Lin naming the call. The WebRTC side itself starts only once the
 * screen's GL surface exists, which it never does here.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatCallTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void aCallFromLinOpensTheCallScreenAndARefusalGoesBack() throws Exception {
        social.start().befriendLin().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        social.driver.launch(TabBar.class, new Intent(RuntimeEnvironment.getApplication(), TabBar.class));
        social.linkUp();

        // No chat with Lin is open: the call's notification opens the chat, which opens the call screen.
        String offer = new JSONObject().put("type", "offer").put("sdp", "v=0").toString();
        social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "29", "content", offer, "device", "5");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        social.driver.waitFor("the chat", () -> app.peekNextStartedActivity() != null);
        ChatActivity chat = social.driver.launch(ChatActivity.class, app.getNextStartedActivity());
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(RtcActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(29, call.getIntExtra("msg_type", 0));
        assertEquals(SocialDriver.LIN, call.getIntExtra("chat_gfid", 0));
        JSONObject apply = new JSONObject(call.getStringExtra("apply"));
        assertEquals("offer", apply.getString("type"));
        String callId = apply.getString("msg_id");
        assertTrue(callId.length() > 0);

        // The user has let the app use the camera and microphone (the screen closes otherwise).
        app.grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        RtcActivity screen = social.driver.launch(RtcActivity.class, call);
        assertTrue(screen.findViewById(R.id.apply_refuse).isShown());
        social.driver.tap("Decline");

        social.driver.waitFor("the refusal at the server", () -> SocialHandlers.MESSAGES.stream().anyMatch(m -> m.type == 29 && m.to == SocialDriver.LIN));
        SocialHandlers.Message refusal = SocialHandlers.MESSAGES.stream().filter(m -> m.type == 29 && m.to == SocialDriver.LIN).findFirst().get();
        JSONObject answer = new JSONObject(refusal.content);
        assertEquals("refuse", answer.getString("type"));
        assertEquals(callId, answer.getString("msg_id"));
        assertTrue(screen.isFinishing());

        // With the chat open, the next call opens the call screen from the chat at once.
        social.driver.current = chat;
        social.as(SocialDriver.LIN, "im/", "r_gfid", StartDriver.ACCOUNT, "s_g", "0", "m_type", "29", "content", offer, "device", "5");
        social.driver.waitFor("the second call screen", () -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent second = shadowOf(chat).getNextStartedActivity();
        assertEquals(RtcActivity.class.getName(), second.getComponent().getClassName());
        assertTrue(!callId.equals(new JSONObject(second.getStringExtra("apply")).getString("msg_id")));
    }
}

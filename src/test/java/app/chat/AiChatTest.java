package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.ListView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import home.menu.MenuTabManager;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** AI chat (tab 192): the menu sets the model, a question gets the streamed answer under it, the Menu reopens the past chat and Model picks the model. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AiChatTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void questionGetsTheStreamedAnswer() throws Exception {
        social.start().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        // The main screen's AI chat tab (menu id 192): MenuTabManager built the page and loads its history when the tab shows.
        MenuTabManager pages = social.mainTab(192);
        Activity main = pages.activity;
        // A device's validated network (AiChatPage asks for one before it sends).
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), validated);
        AiChatPage ai = pages.groupTab;
        social.driver.waitFor("the AI menu", () -> "stand-in-chat".equals(ai.session.sessionId));
        assertEquals("Ask me anything", ai.input.getHint().toString());
        assertEquals("Send", ai.sendButton.getText().toString());

        // An empty question is not sent.
        JobDriver.tapIn(ai.getRootView(), "Send");
        social.driver.idle(4);
        assertEquals(null, ai.worker);
        assertEquals(0, ai.dataAdapter.items.size());

        ai.input.setText("How long is a marathon?");
        JobDriver.tapIn(ai.getRootView(), "Send");
        social.driver.waitFor("the answer", () -> ai.dataAdapter.items.size() == 2 && ai.worker == null);
        assertEquals("How long is a marathon?", ai.dataAdapter.items.get(0).subtitle);
        assertTrue(ai.dataAdapter.items.get(1).subtitle, ai.dataAdapter.items.get(1).subtitle.endsWith("You asked: How long is a marathon?"));
        assertTrue(ai.input.isEnabled());

        // A new chat, then the Menu: its history lists the past chat, which opens again.
        JobDriver.tapIn(ai.getRootView(), "New chat");
        assertEquals(0, ai.dataAdapter.items.size());
        JobDriver.tapIn(ai.getRootView(), "Menu");
        social.driver.idle(2);
        JobDriver.tapIn(ai.popup.getContentView(), "How long is a marathon?");
        social.driver.waitFor("the past chat", () -> ai.dataAdapter.items.size() == 2);
        assertFalse(ai.popup.isShowing());

        // The Model button lists the models; the one picked is the session's.
        JobDriver.tapIn(ai.getRootView(), "stand-in-chat");
        ListView models = ai.popup.getContentView().findViewById(R.id.listview);
        assertEquals(List.of("stand-in-chat", "stand-in-search"), JobDriver.rowTexts(models));
        social.driver.clickRow(models, "stand-in-search");
        assertEquals("stand-in-search", ai.session.sessionId);
        assertEquals("stand-in-search", ai.modelButton.getText().toString());

        // A question with an apostrophe is kept in the history and opens again with its answer.
        JobDriver.tapIn(ai.getRootView(), "New chat");
        ai.input.setText("What's a marathon?");
        JobDriver.tapIn(ai.getRootView(), "Send");
        social.driver.waitFor("the answer", () -> ai.dataAdapter.items.size() == 2 && ai.worker == null);
        JobDriver.tapIn(ai.getRootView(), "New chat");
        JobDriver.tapIn(ai.getRootView(), "Menu");
        social.driver.idle(2);
        JobDriver.tapIn(ai.popup.getContentView(), "What's a marathon?");
        social.driver.waitFor("the past chat", () -> ai.dataAdapter.items.size() == 2);
        assertTrue(ai.dataAdapter.items.get(1).subtitle, ai.dataAdapter.items.get(1).subtitle.endsWith("You asked: What's a marathon?"));
    }
}

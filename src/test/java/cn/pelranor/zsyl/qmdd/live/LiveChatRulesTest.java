/*
 * Checks that a live room with talk closed takes no chat input. After signIn, the test opens the
 * gala through LiveChatTest.openLive and waits for the chat view and for room 702 on the server.
 * It then selects the Chat tab and taps the bottom Chat button. The closed notice then replaces
 * the edit view, and no Send button exists. Text typed stays in the field, while
 * MediaHandlers.ROOM_TALK gets no entry for 702.
 */
package cn.pelranor.zsyl.qmdd.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import android.view.View;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MediaHandlers;

/** Live chat's rules: in a room whose talk is closed the input gives way to the closed notice and nothing is sent. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveChatRulesTest {
    private final JobDriver driver = new JobDriver();

    @Before
    public void signIn() throws Exception {
        driver.signIn();
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aClosedRoomTakesNoWords() {
        // The gala's room has talk closed (is_talk 0).
        LiveDetailActivity live = LiveChatTest.openLive(driver, "Junior Swimming Gala");
        // Both the activity's imView and the server's room must exist before the tab is tapped.
        driver.waitFor("the chat tab", () -> live.imView != null && MediaHandlers.ROOMS.containsKey("702"));
        JobDriver.tapIn(live.findViewById(R.id.tabPager), "Chat"); // tapped as a user taps it
        // btn_sys shows only once the chat tab is selected.
        assertTrue(driver.shown(R.id.btn_sys));
        View bottom = live.findViewById(R.id.livedetail_bottom);
        // The bottom bar's Chat button appears later, so it is awaited before the tap.
        driver.waitFor("the chat button", () -> StartDriver.find(bottom, "Chat") != null);
        JobDriver.tapIn(bottom, "Chat");
        assertTrue(driver.shown(R.id.live_im_close_notify));
        assertFalse(driver.shown(R.id.live_im_edit_view));

        // Typed even though the edit view is hidden, to show the text is held and not sent.
        driver.type(R.id.et_sendmessage, "Anyone here?");
        assertNull("a closed room shows no Send to tap", StartDriver.find(live.findViewById(R.id.livedetail_bottom), "Send"));
        // Lets pending work run, so a send, had one been made, would already show in the checks
        // below.
        driver.idle(10);
        assertEquals("Anyone here?", ((android.widget.EditText) live.findViewById(R.id.et_sendmessage)).getText().toString()); // kept, not sent
        assertFalse(MediaHandlers.ROOM_TALK.containsKey("702"));
    }
}

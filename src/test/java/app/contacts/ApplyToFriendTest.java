package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.sj.FrendSearchActivity;
import cn.pelranor.zsyl.qmdd.sj.FriendApplyActivity;
import cn.pelranor.zsyl.qmdd.sj.SjSearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** An application to someone who is already a friend is refused; the apply page stays open and says why. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ApplyToFriendTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void applicationToAFriendIsRefused() throws Exception {
        social.start().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        // Search friends (menu 174) finds Lin, not yet a friend; the row's Add opens the apply page.
        social.mainTab(24);
        social.driver.openMenu("174", "");
        SjSearchActivity ask = social.driver.next(SjSearchActivity.class);
        social.driver.type(R.id.search_edit, "100001");
        ((EditText) ask.findViewById(R.id.search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        FrendSearchActivity search = social.driver.next(FrendSearchActivity.class);
        social.driver.waitFor("the search result", () -> search.adapter.items.size() == 1);
        // Lin becomes a friend (on another device) while the search page still offers Add.
        social.befriendLin();
        JobDriver.tapIn(JobDriver.rowView(search.findViewById(R.id.refresh_listview), "Lin"), "Add");
        FriendApplyActivity page = social.driver.next(FriendApplyActivity.class);
        social.driver.tap("Send");

        social.driver.waitFor("the refusal", () -> social.driver.texts().contains("already friends"));
        assertFalse(page.isFinishing());
        assertEquals(1, SocialHandlers.APPLIES.size());
        assertTrue(SocialHandlers.FRIENDS.get(SocialDriver.LIN).containsKey(Integer.parseInt(StartDriver.ACCOUNT)));
    }
}

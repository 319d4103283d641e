package cn.pelranor.zsyl.qmdd.sj;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** Groups: a group found on the group search page gets an application to join from its row. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class JoinGroupTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void foundGroupGetsAJoinApplication() throws Exception {
        social.start();
        int crowd = social.as(SocialDriver.LIN, "create_crowd", "crowd_name", "Runners").getInt("crowd_id");
        social.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        // Add (menu 137), a Messages tab header picture, opens the search page; its search key looks up groups.
        social.mainTab(24);
        social.driver.openMenu("137", "");
        SjSearchActivity ask = social.driver.next(SjSearchActivity.class);
        social.driver.type(R.id.search_edit, "Runners");
        ((EditText) ask.findViewById(R.id.search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CrowdSearchActivity search = social.driver.next(CrowdSearchActivity.class);
        social.driver.waitFor("the search result", () -> search.adapter.items.size() == 1);
        ListView list = search.findViewById(R.id.refresh_listview);
        // Pulled to refresh with the same word, it searches again and its header stops saying it refreshes.
        ((MsgListView) list).startRefresh();
        social.driver.waitFor("the refresh done", () -> !social.driver.texts().contains(search.getString(R.string.fresh_now_str)));
        assertEquals(1, search.adapter.items.size());
        JobDriver.tapIn(JobDriver.rowView(list, "Runners"), "Join");

        social.driver.next(CrowdApplyActivity.class);
        social.driver.type(R.id.et_text, "Can I join?");
        social.driver.tap("Send");
        social.driver.waitFor("the application", () -> !SocialHandlers.CROWDS.get(crowd).applicants.isEmpty());
        assertEquals("Can I join?", SocialHandlers.CROWDS.get(crowd).applicants.get(Integer.parseInt(StartDriver.ACCOUNT)));
    }
}

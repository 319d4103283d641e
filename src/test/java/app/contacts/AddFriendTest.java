package app.contacts;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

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

/** Add a friend: a server search from the search page, then an application from its row. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AddFriendTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void searchedUserGetsAnApplication() throws Exception {
        social.start().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        // The search page as menu 174 (search friends), a Messages tab header picture, opens it; the keyboard's search key sends the number.
        social.mainTab(24);
        social.driver.openMenu("174", "");
        SjSearchActivity ask = social.driver.next(SjSearchActivity.class);
        // one header: the search box's layout brings no second Back or Title, and the header shows no empty button
        assertEquals(1, shownCount(ask.getWindow().getDecorView(), R.id.back));
        assertEquals(1, shownCount(ask.getWindow().getDecorView(), R.id.title));
        assertEquals(0, shownCount(ask.getWindow().getDecorView(), R.id.more));
        social.driver.type(R.id.search_edit, "100001");
        ((EditText) ask.findViewById(R.id.search_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        FrendSearchActivity search = social.driver.next(FrendSearchActivity.class);
        social.driver.waitFor("the search result", () -> search.adapter.items.size() == 1);
        // The field's Clear, tapped by its word, empties it.
        social.driver.assertHeaderRow(R.id.search_edit, R.id.search_clear, R.id.btn_seetype);
        social.driver.tap("Clear");
        assertEquals("", ((EditText) search.findViewById(R.id.search_edit)).getText().toString());
        ListView list = search.findViewById(R.id.refresh_listview);
        JobDriver.tapIn(JobDriver.rowView(list, "Lin"), "Add");

        social.driver.next(FriendApplyActivity.class);
        social.driver.tap("Send");
        social.driver.waitFor("the application", () -> SocialHandlers.APPLIES.size() == 1);
        assertEquals(SocialDriver.LIN, SocialHandlers.APPLIES.get(0).to);
    }

    private static int shownCount(View v, int id) {
        int n = v.getId() == id && v.isShown() ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += shownCount(((ViewGroup) v).getChildAt(i), id);
        }
        return n;
    }
}

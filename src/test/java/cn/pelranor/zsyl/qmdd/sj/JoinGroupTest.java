package cn.pelranor.zsyl.qmdd.sj;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // The intent that SjSearchActivity builds for a group search.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrowdSearchActivity.class).putExtra("search", "Runners");
        CrowdSearchActivity search = social.driver.launch(CrowdSearchActivity.class, intent);
        social.driver.waitFor("the search result", () -> search.adapter.items.size() == 1);
        ListView list = search.findViewById(R.id.refresh_listview);
        JobDriver.tapIn(JobDriver.rowView(list, "Runners"), "Join");

        social.driver.next(CrowdApplyActivity.class);
        social.driver.type(R.id.et_text, "Can I join?");
        social.driver.tap("Send");
        social.driver.waitFor("the application", () -> !SocialHandlers.CROWDS.get(crowd).applicants.isEmpty());
        assertEquals("Can I join?", SocialHandlers.CROWDS.get(crowd).applicants.get(Integer.parseInt(StartDriver.ACCOUNT)));
    }
}

package cn.pelranor.zsyl.qmdd.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.SocialHandlers;

/** Report: the form loads the server's reasons; committing before a reason is chosen sends nothing. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ReportTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void formLoadsTheReasonsAndNeedsOneChosen() throws Exception {
        social.start().logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        // The intent that ApplyReportThread.startReportActivity builds for a mood.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("type", 1).putExtra("trends_id", "1001").putExtra("report_str", "Morning run");
        ReportActivity page = social.driver.launch(ReportActivity.class, intent);
        social.driver.waitFor("the report form", () -> page.formAdapter.items.size() == 2);
        assertEquals("Reason*", ((BaseTypeInforBean) page.formAdapter.items.get(0)).getType_title());
        assertEquals(2, page.reportInfo.type_array.size());

        // The commit row with no reason chosen sends nothing.
        page.formAdapter.itemListener.onItemClick(0, 1);
        social.driver.idle(10);
        assertTrue(SocialHandlers.REPORTS.isEmpty());
    }
}

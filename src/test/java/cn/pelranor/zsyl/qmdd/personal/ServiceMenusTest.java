/*
 * Signs in and opens two menus whose entries come from the server, one after the other. In the
 * customer service grid it waits for the Feedback row, clicks it and expects FeedBackActivity. It
 * then makes the service screen current again, opens personal services, taps the Trade bill row by
 * its text and expects PersonalBillActivity. Each entry is judged only by which activity starts
 * next.
 */
package cn.pelranor.zsyl.qmdd.personal;

import android.widget.AdapterView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.property.PersonalBillActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The customer service centre (menu 179) and personal services (menu 73) show their server menus; an entry opens its screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServiceMenusTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        driver.signIn();
        driver.openMenu("179", "Customer service");
        CustomerServiceCenterActivity service = driver.next(CustomerServiceCenterActivity.class);
        AdapterView<?> grid = service.findViewById(R.id.normal_gridview);
        // The grid is filled from the server, so the row has to be waited for; clickRow called
        // right away could find no Feedback row.
        driver.waitForRowIn(grid, "Feedback");
        driver.clickRow(grid, "Feedback");
        driver.next(FeedBackActivity.class);

        // The driver still points at FeedBackActivity; pointing it back at the service screen
        // makes the calls that follow act on that screen.
        driver.current = service;
        driver.openMenu("73", "Personal services");
        PersonServeActivity serve = driver.next(PersonServeActivity.class);
        AdapterView<?> list = serve.findViewById(R.id.normal_listview);
        // The list is filled separately from the grid above, so its row is waited for before
        // rowView looks it up.
        driver.waitForRowIn(list, "Trade bill");
        JobDriver.tapIn(JobDriver.rowView(list, "Trade bill"), "Trade bill");
        driver.next(PersonalBillActivity.class);
    }
}

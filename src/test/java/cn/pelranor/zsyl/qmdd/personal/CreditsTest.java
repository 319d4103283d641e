/*
 * Drives one signed-in user through the credits page against the local server. It tries a refused
 * exchange, then an accepted one, then the gifts tab, then the beans page, and finally a second
 * exchange. The driver's current screen is set back by hand, first to the tab bar and later to the
 * credit page, before the steps meant for each of them.
 */
package cn.pelranor.zsyl.qmdd.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.personal.property.MyBeanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Credits (menu 75) show the balance; more beans than the credits cover are refused, an exchange within them spends credits on beans, which the beans page (menu 76) then lists; the gifts tab lists what credits buy. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CreditsTest {
    /**
     * A new driver is made for each test instance, and the method below stops it after every test.
     */
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void creditsAreShownAndExchangedForBeans() throws Exception {
        // Starts from the app's launch rather than from a ready sign-in, then logs in with the
        // fixed test account.
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.openMenu("75", "Credits");
        CreditActivity credit = driver.next(CreditActivity.class);
        // The balance of 120 comes from the server's data for this account.
        driver.waitFor("the balance", () -> driver.texts().contains("120"));

        driver.type(R.id.exchange_bean, "13");
        // The Exchange button is looked up by its text inside view_pager, because the tab pages
        // all sit in that pager.
        JobDriver.tapIn(credit.findViewById(R.id.view_pager), "Exchange");
        driver.waitFor("the refusal", () -> driver.texts().contains("Not enough credits"));

        driver.type(R.id.exchange_bean, "2");
        JobDriver.tapIn(credit.findViewById(R.id.view_pager), "Exchange");
        // The page shows the new bean total once the server accepts the two beans.
        driver.waitFor("the new beans", () -> driver.texts().contains("My beans: 2"));
        JobDriver.tapIn(credit.findViewById(R.id.credit_tab), "Gifts");
        // Lets the tab switch settle before the pager's children are read.
        driver.idle(1);
        // Index 2 holds only while the pager keeps the gifts page attached as its third child.
        ListView gifts = ((ViewGroup) credit.findViewById(R.id.view_pager)).getChildAt(2).findViewById(R.id.refresh_listview);
        driver.waitForRowIn(gifts, "Training football");
        assertTrue(JobDriver.rowTexts(gifts).contains("600 credits"));

        // The tab bar is made current again so that the beans menu opens from it rather than from
        // the credit page.
        driver.current = main;
        driver.openMenu("76", "Beans");
        MyBeanActivity beanPage = driver.next(MyBeanActivity.class);
        driver.waitFor("the bean record", () -> driver.texts().contains("[Credits]Exchanged from credits"));
        // The bean count equals the two beans exchanged above.
        assertEquals("2", ((TextView) beanPage.findViewById(R.id.bean_num)).getText().toString());
        // the date button reads what it picks, and opens the month picker
        assertEquals("Select month", ((TextView) beanPage.findViewById(R.id.btn_date)).getHint().toString());
        // The button is found by its hint, because it holds no text until a month is picked.
        driver.tapWordOrHint(beanPage.getWindow().getDecorView(), "Select month");
        assertTrue(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // A second exchange reloads the credits again (each reload must free the next one).
        driver.current = credit;
        JobDriver.tapIn(credit.findViewById(R.id.credit_tab), "Exchange");
        driver.type(R.id.exchange_bean, "2");
        JobDriver.tapIn(credit.findViewById(R.id.view_pager), "Exchange");
        // A total of 4 means the second exchange of 2 was added to the first 2, not shown in its
        // place.
        driver.waitFor("the beans of the second exchange", () -> driver.texts().contains("My beans: 4"));
    }
}

package cn.pelranor.zsyl.qmdd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.club.detail.ClubRankView;
import app.task.RealNameLoader;
import app.ui2.Md5Util;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.AppState;

import com.chinapay.mobilepayment.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.EventHandlers;
import stub.server.PersonalHandlers;

/** A club page's ranking module (sector 6): a like counts, a bean vote needs the right pay password, a cash vote's order goes to the pay screen and on to a way to pay, and counts once paid. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ClubRankVoteTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void theClubsRankingTakesLikesAndVotes() throws Exception {
        driver.signIn();
        // A pay password kept, and the real-name info reloaded as on its push.
        PersonalHandlers.PAY_PASSWORDS.put(AppState.userId, Md5Util.md5("123456"));
        new RealNameLoader().start();
        driver.waitFor("pay_set", () -> AppState.realNameInfo != null && AppState.realNameInfo.pay_set == 1);

        ClubDetailActivity club = openRiverside(driver);
        driver.waitFor("the club's modules", () -> club.detailPager != null && club.detailPager.viewsByType.get(6) != null);
        club.detailPager.onTabSelected(6);
        ClubRankView rank = club.detailPager.rankModule;
        AdapterView<?> list = rank.getRootView().findViewById(R.id.refresh_listview);
        driver.waitForRowIn(list, "Lin");
        assertEquals("2", count(list, R.id.tv_zans));

        // One like, the pop-up's only choice.
        JobDriver.tapIn(JobDriver.rowView(list, "Lin"), "Like");
        tapShown(popup(), "OK");
        driver.waitFor("the like", () -> "3".equals(count(list, R.id.tv_zans)));

        // A bean vote (the second choice) asks for the pay password: a wrong one is refused, the right one counts.
        for (String password : new String[] {"654321", "123456"}) {
            JobDriver.tapIn(JobDriver.rowView(list, "Lin"), "Vote");
            ListView choices = popup().findViewById(R.id.listview);
            driver.waitFor("the choices laid out", () -> choices.getWidth() > 0);
            JobDriver.tapIn(JobDriver.rowView(choices, "Vote with beans"), "Vote with beans");
            tapShown(popup(), "OK");
            ((EditText) rank.dialog.findViewById(R.id.edit_pass)).setText(password);
            tapShown(rank.dialog.getWindow().getDecorView(), "确定");
            String reply = password.equals("654321") ? "Wrong pay password" : "Voted";
            driver.waitFor(reply, () -> ShadowDialog.getLatestDialog().findViewById(R.id.toastTx) != null
                    && reply.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.toastTx)).getText()));
        }
        assertEquals("5", count(list, R.id.tv_votes));
        assertEquals(1, (int) EventHandlers.VOTES.get("100001"));

        // A cash vote (the first choice) is an order for the pay screen, which shows its amount (one vote at 1.00) and the ways to pay;
        // UnionPay hands it to the ChinaPay stand-in (unpaid, as CoursePaidOrderTest follows), so no vote counts yet. Paid, its vote counts on the row.
        JobDriver.tapIn(JobDriver.rowView(list, "Lin"), "Vote");
        tapShown(popup(), "OK");
        PayActivity payScreen = driver.next(PayActivity.class);
        driver.waitFor("the amount and the pay ways", () -> driver.texts().contains("Amount due: ¥1.00") && driver.texts().contains("UnionPay"));
        JobDriver.tapIn(payScreen.findViewById(R.id.payway_view), "UnionPay");
        driver.tap("Pay now");
        driver.next(MainActivity.class);
        driver.current = payScreen;
        assertEquals(1, (int) EventHandlers.VOTES.get("100001"));
        shadowOf(club).receiveResult(payScreen.getIntent(), Activity.RESULT_OK, new Intent().putExtra("order_num", payScreen.getIntent().getStringExtra("order_num")));
        assertEquals("6", count(list, R.id.tv_votes));
    }

    /** Riverside Football Club's page, reached as a user does: the Clubs menu (15) in the Mine tab, then the club's row. */
    public static ClubDetailActivity openRiverside(JobDriver driver) {
        driver.openMenu("15", "Clubs");
        ClubListActivity clubs = driver.next(ClubListActivity.class);
        driver.waitForRow(R.id.refresh_listview, "Riverside Football Club");
        driver.clickRow(clubs.findViewById(R.id.refresh_listview), "Riverside Football Club");
        return driver.next(ClubDetailActivity.class);
    }

    /** Taps the word in the pop-up or dialog once it is laid out, as a user does. */
    private void tapShown(android.view.View root, String word) {
        driver.waitFor(word, () -> StartDriver.find(root, word) != null);
        JobDriver.tapIn(root, word);
    }

    /** The pop-up of choices that the row's button opened. */
    private static android.view.View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String count(AdapterView<?> list, int id) {
        return ((TextView) JobDriver.rowView(list, "Lin").findViewById(id)).getText().toString();
    }
}

package cn.pelranor.zsyl.qmdd.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.EventHandlers;
import stub.server.PersonalHandlers;

/** A club page's ranking module (sector 6): a like counts, a bean vote needs the right pay password, a cash vote's count is set by its − and +, its order goes to the pay screen and on to a way to pay, and counts once paid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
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

        // A cash vote (the first choice): its − and + show in the pop-up on either side of its count; + twice reads 3, − once 2.
        // Its order for the pay screen shows its amount (two votes at 1.00) and the ways to pay;
        // UnionPay hands it to the ChinaPay stand-in (unpaid, as CoursePaidOrderTest follows), so no vote counts yet. Paid, its votes count on the row.
        JobDriver.tapIn(JobDriver.rowView(list, "Lin"), "Vote");
        ListView choices = popup().findViewById(R.id.listview);
        driver.waitFor("the choices laid out", () -> choices.getWidth() > 0);
        View cash = StartDriver.find(choices, "Vote with cash");
        while (cash.getParent() != choices) {
            cash = (View) cash.getParent();
        }
        Rect box = shown(choices), less = shown(cash.findViewById(R.id.iv_decrease)), num = shown(cash.findViewById(R.id.tv_num)), more = shown(cash.findViewById(R.id.iv_increase));
        assertTrue(box.contains(less) && box.contains(more) && less.right <= num.left && num.right <= more.left);
        JobDriver.tapIn(cash, "+");
        JobDriver.tapIn(cash, "+");
        assertEquals("3", ((TextView) cash.findViewById(R.id.tv_num)).getText().toString());
        JobDriver.tapIn(cash, "−");
        assertEquals("2", ((TextView) cash.findViewById(R.id.tv_num)).getText().toString());
        tapShown(popup(), "OK");
        PayActivity payScreen = driver.next(PayActivity.class);
        driver.waitFor("the amount and the pay ways", () -> driver.texts().contains("Amount due: ¥2.00") && driver.texts().contains("UnionPay"));
        JobDriver.tapIn(payScreen.findViewById(R.id.payway_view), "UnionPay");
        driver.tap("Pay now");
        driver.next(MainActivity.class);
        driver.current = payScreen;
        assertEquals(1, (int) EventHandlers.VOTES.get("100001"));
        shadowOf(club).receiveResult(payScreen.getIntent(), Activity.RESULT_OK, new Intent().putExtra("order_num", payScreen.getIntent().getStringExtra("order_num")));
        assertEquals("7", count(list, R.id.tv_votes));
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

    /** Where the view shows on the screen; it must show, with a size. */
    private static Rect shown(View v) {
        Rect r = new Rect();
        assertTrue(v.getGlobalVisibleRect(r) && !r.isEmpty());
        return r;
    }

    private static String count(AdapterView<?> list, int id) {
        return ((TextView) JobDriver.rowView(list, "Lin").findViewById(id)).getText().toString();
    }
}

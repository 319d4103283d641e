package cn.pelranor.zsyl.qmdd.personal;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import app.glory.task.ScoreListThread;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.personal.myglory.GloryLevelDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.myglory.GloryMineActivity;
import cn.pelranor.zsyl.qmdd.personal.myglory.GloryScoreSubstitutionActivity;
import cn.pelranor.zsyl.qmdd.personal.myglory.GloryScoreSubstitutionApplyActivity;
import cn.pelranor.zsyl.qmdd.personal.myglory.GloryScoreSubstitutionDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.util.MsgListView;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Glory (menu 54) shows a tab for each project the user holds glory in, with the first project's score and its details;
 * a level that the score opens is applied for and its fee paid; scores substituted for a qualification are applied for. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GloryTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void projectsAndScoreAreShown() throws Exception {
        driver.signIn();
        driver.openMenu("54", "Honours");
        GloryMineActivity glory = driver.next(GloryMineActivity.class);
        String score = glory.getString(R.string.glory_score, 35);
        driver.waitFor("the projects and score", () -> driver.texts().contains("Badminton") && driver.texts().contains("Running")
                && driver.texts().contains(score));
        // The score button turns to the score page, which loads the project's score details.
        driver.tap(score);
        android.widget.ListView details = glory.findViewById(R.id.score_list);
        driver.waitFor("the score details", () -> details.getAdapter().getCount() == 2);
        // A month picked (Select month, Any month unticked, OK) loads that month's details afresh: each shows once.
        JobDriver.tapHint(glory.getWindow().getDecorView(), glory.getString(R.string.year_month_filter));
        View anyMonth = StartDriver.find(driver.window("Any month"), "Any month");
        long t = SystemClock.uptimeMillis();
        anyMonth.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        anyMonth.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        driver.idle(1);
        JobDriver.tapIn(driver.window("OK"), "OK");
        driver.waitFor("the month's details", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(s -> s instanceof ScoreListThread));
        driver.idle(1);
        assertEquals(2, details.getAdapter().getCount());

        // A level that the score opens (Silver) shows its fee; applying for it makes its order, handed to payment.
        driver.clickRow(glory.findViewById(R.id.normal_gridview), "Silver");
        driver.next(GloryLevelDetailActivity.class);
        driver.waitFor("the level's fee", () -> driver.texts().contains("10.00"));
        driver.tap("Apply");
        Intent[] pay = new Intent[1];
        driver.waitFor("the payment", () -> (pay[0] = shadowOf(driver.current).getNextStartedActivity()) != null);
        assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
        JSONObject order = PersonalHandlers.ORDERS.get(PersonalHandlers.ORDERS.size() - 1);
        assertEquals(order.getString("order_num"), pay[0].getStringExtra("order_num"));
        assertEquals("10.00", order.getString("buy_amount"));

        // Scores substituted for a qualification (the rule menu's second row): an application is added, kept, shown, withdrawn.
        JobDriver.tapIn(glory.getWindow().getDecorView(), "More");
        ListView rules = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        driver.clickRow(rules, "Points exchange");
        GloryScoreSubstitutionActivity substitutions = driver.next(GloryScoreSubstitutionActivity.class);
        driver.waitFor("the empty list", () -> driver.texts().contains("No substitution applied for yet"));
        driver.tap("Add");
        GloryScoreSubstitutionApplyActivity apply = driver.next(GloryScoreSubstitutionApplyActivity.class);
        driver.waitFor("the form", () -> field(apply.editListLayout, "The qualification") != null);
        field(apply.editListLayout, "The project").setText("Badminton");
        field(apply.editListLayout, "The qualification").setText("Referee");
        driver.tap("Submit");
        driver.next(GloryScoreSubstitutionDetailActivity.class);
        driver.waitFor("the application", () -> driver.texts().contains("Under review") && driver.texts().contains("Referee"));
        JSONObject applied = PersonalHandlers.SUBSTITUTIONS.get(0);
        assertEquals("Badminton", applied.getString("project_name"));
        driver.tap("Withdraw");
        driver.waitFor("the withdrawal", () -> "Withdrawn".equals(applied.optString("state_name")));

        // Back on the list, each pull to refresh shows the application once.
        driver.current = substitutions;
        for (int i = 0; i < 2; i++) {
            ((MsgListView) substitutions.findViewById(R.id.refresh_listview)).startRefresh();
            driver.waitFor("the reload", () -> substitutions.dialog == null);
        }
        assertEquals(1, Collections.frequency(driver.rowTexts(R.id.refresh_listview), "Referee"));
    }

    /** The shown text field with that hint under v. */
    private static EditText field(View v, String hint) {
        if (v instanceof EditText && v.isShown() && hint.contentEquals(((EditText) v).getHint())) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

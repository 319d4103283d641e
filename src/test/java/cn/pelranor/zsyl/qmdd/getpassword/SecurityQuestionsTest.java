/*
 * Sets three security questions for user 100000 from account safety, then uses them to reset the
 * login password. The first question is swapped for one picked from the pop-up list. Each answer
 * is typed as "answer" plus an index and remembered in answers under its question text.
 * confirmWithPassword submits them behind a password dialog, first with a wrong password. The
 * Login password row leads to Forgot password and then GetPasswordByQuestion, where wrong answers
 * are refused and the remembered ones, looked up by each asked title, pass. returnTo then hands
 * the result to the choice screen, which must open GetPasswordReset.
 */
package cn.pelranor.zsyl.qmdd.getpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;


import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stub.server.AccountHandlers;
import stub.server.PersonalHandlers;
import stub.server.StandInServer;

/**
 * Security questions: set from account safety with the login password (a wrong one refused), then
 * answered on "forgot password" (wrong answers refused) to set a new password.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SecurityQuestionsTest {
    private final JobDriver driver = new JobDriver();
    /**
     * Maps question text to the answer typed for it: filled while the questions are set, read
     * while they are answered.
     */
    private final Map<String, String> answers = new HashMap<>();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void questionsAreSetAndThenResetThePassword() throws Exception {
        driver.start().toLogin();
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.openMenu("107", "Account security");
        AccountSafeActivity safe = driver.next(AccountSafeActivity.class);
        driver.waitFor("the security settings", () -> safe.securityLoaded);
        tapRow(safe, "Security questions");
        AccountSafeQuestionActivity set = driver.next(AccountSafeQuestionActivity.class);
        TextView firstQuestion = set.findViewById(R.id.question1);
        // The questions have loaded once the first question field holds text.
        driver.waitFor("the questions", () -> firstQuestion.length() > 0);
        // The first question's row lists the questions; the one tapped takes its place.
        driver.tap(firstQuestion.getText().toString());
        String athlete = "Who is your favourite athlete?";
        // The list lives in the screen's popupWindow rather than in the activity's views, so the
        // row is looked up there.
        JobDriver.tapIn(JobDriver.rowView(set.popupWindow.getContentView().findViewById(R.id.normal_listview), athlete), athlete);
        assertEquals(athlete, firstQuestion.getText().toString());
        int[][] rows = {{R.id.question1, R.id.answer1}, {R.id.question2, R.id.answer2}, {R.id.question3, R.id.answer3}};
        for (int[] row : rows) {
            String question = ((TextView) set.findViewById(row[0])).getText().toString();
            // Uses the size before the put: rows give "answer 0", "answer 1" and "answer 2" as
            // long as the three questions differ; a repeated question would share one entry.
            answers.put(question, "answer " + answers.size());
            driver.type(row[1], answers.get(question));
        }
        // The "not-" prefix makes this differ from the real password, so the server must refuse
        // it.
        confirmWithPassword("not-" + StartDriver.PASSWORD);
        driver.waitFor("the refusal", () -> driver.texts().contains("wrong password"));
        confirmWithPassword(StartDriver.PASSWORD);
        // QUESTIONS is keyed by user id and gains the entry only after the right password.
        driver.waitFor("the stored questions", () -> PersonalHandlers.QUESTIONS.containsKey(100000));

        // The driver goes back to the settings screen to reach the Login password row.
        driver.current = safe;
        tapRow(safe, "Login password");
        driver.next(AccountSafeAmendPasswordActivity.class);
        driver.tap("Forgot password");
        GetPasswordActivity choice = driver.next(GetPasswordActivity.class);
        // The way in reads as its layout labels it, and the header as the screen titles it.
        TextView label = LayoutInflater.from(choice).inflate(R.layout.login_get_password, null).findViewById(R.id.safeguard);
        assertTrue(driver.texts().contains(label.getText().toString()));
        assertEquals(choice.getString(R.string.get_password_type), ((TextView) choice.findViewById(R.id.title)).getText().toString());
        driver.tap(label.getText().toString());
        GetPasswordByQuestion byQuestion = driver.next(GetPasswordByQuestion.class);
        // The asked questions must be the set ones; their order is not assumed.
        driver.waitFor("the asked questions", () -> driver.texts().containsAll(answers.keySet()));
        int[][] asked = {{R.id.question1_title, R.id.question1}, {R.id.question2_title, R.id.question2}, {R.id.question3_title, R.id.question3}};
        for (int[] row : asked) {
            driver.type(row[1], "wrong");
        }
        driver.tap("OK");
        driver.waitFor("the refusal", () -> driver.texts().contains("wrong answers"));
        for (int[] row : asked) {
            // Each answer is looked up by the question in that row's title, so the rows may come
            // in any order.
            driver.type(row[1], answers.get(((TextView) byQuestion.findViewById(row[0])).getText().toString()));
        }
        driver.tap("OK");
        driver.waitFor("the check", byQuestion::isFinishing);

        returnTo(choice, byQuestion);
        driver.next(GetPasswordReset.class);
        driver.type(R.id.new_password, "answers9");
        driver.tap("OK");
        String newMd5 = StandInServer.md5("answers9");
        driver.waitFor("the new password", () -> AccountHandlers.USERS.get(100000).passwordMd5.equals(newMd5));
    }

    /** The submit button asks for the login password in a dialog before the questions are sent. */
    private void confirmWithPassword(String password) {
        // The submit OK opens the password dialog, which is then the latest dialog.
        driver.tap("OK");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_pass)).setText(password);
        JobDriver.tapIn(dialog.getWindow().getDecorView(), "OK");
        driver.idle(1);
    }

    /** Taps the account safety row with the title as a user does (JobDriver.tapBeside: the title takes no tap). */
    private void tapRow(AccountSafeActivity safe, String title) {
        driver.tapBeside(safe.findViewById(R.id.edit_list_view), title);
    }

    /**
     * Moves the driver to the caller, delivers the finished screen's code and data as Android does
     * on return, and idles so the caller can act on them.
     */
    private void returnTo(Activity caller, Activity finished) {
        driver.current = caller;
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        driver.idle(1);
    }
}

package cn.pelranor.zsyl.qmdd.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.task.RealNameLoader;
import app.ui2.LinkRouter;
import app.ui2.Md5Util;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.rank.bean.MyRankBean;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** A person's rankings (link type 34): a like is kept and counted, a cash vote is an order to pay, a bean vote needs the right pay password. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyRankVoteTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aPersonsRankTakesLikesAndVotes() throws Exception {
        driver.signIn();
        assertTrue(LinkRouter.launch(driver.current, 34, "", "", "", new JSONArray().put(new JSONObject().put("id", "100001")), 0));
        MyRankActivity mine = driver.next(MyRankActivity.class);
        driver.waitFor("the person's rankings", () -> mine.adapter.items.size() == 1 && "Lin".contentEquals(mine.titleView.getText()));
        View row = JobDriver.rowView(mine.listView, "Player ranking");
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_zans)).getText().toString());

        // One like, chosen in the pop-up.
        JobDriver.tapIn(row, "Like");
        driver.idle(1);
        JobDriver.tapIn(mine.popupWindow.getContentView(), "OK");
        driver.waitFor("the like", () -> "3".contentEquals(((TextView) JobDriver.rowView(mine.listView, "Player ranking").findViewById(R.id.tv_zans)).getText()));

        // A bean vote (the second choice) without a pay password asks the user to set one; nothing is sent.
        JobDriver.tapIn(JobDriver.rowView(mine.listView, "Player ranking"), "Vote");
        View choices = mine.popupWindow.getContentView();
        android.widget.ListView list = choices.findViewById(R.id.listview);
        driver.waitFor("the choices laid out", () -> list.getWidth() > 0);
        JobDriver.tapIn(JobDriver.rowView(list, "Vote with beans"), "Vote with beans");
        JobDriver.tapIn(choices, "OK");
        driver.idle(2);
        assertTrue(driver.texts().toString(), driver.texts().contains(mine.getString(R.string.password_pay_set_notice)));
        mine.dialog.dismiss();

        // Once a pay password is kept and the real-name info is reloaded (as on its push), a bean vote asks for it:
        // a wrong one is refused, the right one counts the vote.
        stub.server.PersonalHandlers.PAY_PASSWORDS.put(AppState.userId, Md5Util.md5("123456"));
        new RealNameLoader().start();
        driver.waitFor("pay_set", () -> AppState.realNameInfo.pay_set == 1);
        MyRankBean bean = (MyRankBean) mine.adapter.items.get(0);
        int votes = bean.votes;
        for (String password : new String[] {"654321", "123456"}) {
            JobDriver.tapIn(JobDriver.rowView(mine.listView, "Player ranking"), "Vote");
            android.widget.ListView choice = mine.popupWindow.getContentView().findViewById(R.id.listview);
            driver.waitFor("the choices laid out", () -> choice.getWidth() > 0);
            JobDriver.tapIn(JobDriver.rowView(choice, "Vote with beans"), "Vote with beans");
            JobDriver.tapIn(mine.popupWindow.getContentView(), "OK");
            ((EditText) mine.dialog.findViewById(R.id.edit_pass)).setText(password);
            driver.idle(1);
            JobDriver.tapIn(mine.dialog.getWindow().getDecorView(), "确定");
            String reply = password.equals("654321") ? "Wrong pay password" : "Voted";
            driver.waitFor(reply, () -> ShadowDialog.getLatestDialog().findViewById(R.id.toastTx) != null
                    && reply.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.toastTx)).getText()));
        }
        assertTrue(bean.votes > votes);
        assertEquals(bean.votes - votes, (int) stub.server.EventHandlers.VOTES.get(bean.rank_id));

        // A cash vote (the first choice) comes back as an order, paid on the pay screen.
        JobDriver.tapIn(JobDriver.rowView(mine.listView, "Player ranking"), "Vote");
        driver.idle(1);
        JobDriver.tapIn(mine.popupWindow.getContentView(), "OK");
        Intent[] pay = new Intent[1];
        driver.waitFor("the pay screen", () -> (pay[0] = org.robolectric.Shadows.shadowOf(mine).getNextStartedActivity()) != null);
        assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
        assertTrue(pay[0].getStringExtra("order_num").startsWith("V"));
        assertEquals(mine.getString(R.string.rmb_symbol, "1.00"), pay[0].getStringExtra("price"));
    }
}

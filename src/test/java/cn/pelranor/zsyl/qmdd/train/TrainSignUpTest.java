package cn.pelranor.zsyl.qmdd.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.EventHandlers;

/** Training sign-up with a fee: the form opened as the training's project list opens it, submitted, then the pay screen with its fee; then my training lists it and opens its record. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TrainSignUpTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aPaidTrainingSignUpGoesToPayment() throws Exception {
        driver.signIn();
        // All training in the Mine tab, the course's row, its sign-up tab's Weekend group (Check_join_train_data lets the user in).
        driver.tapMine("All training");
        TrainActivity list = driver.next(TrainActivity.class);
        driver.waitForRow(R.id.refresh_listview, "Beginner Swimming Course");
        driver.clickRow(list.listView, "Beginner Swimming Course");
        TrainDetailActivity swim = driver.next(TrainDetailActivity.class);
        driver.waitFor("the detail", () -> driver.texts().contains("Harbour Pool, Lane 3"));
        JobDriver.tapIn(swim.findViewById(R.id.tabPager), swim.getString(R.string.game_baoming));
        assertTrue(driver.waitForRowIn(swim.contentController.projectPanel.listView, "Weekend group").toString().contains("\n¥200.00")); // the item's show_fee
        JobDriver.tapIn(JobDriver.rowView(swim.contentController.projectPanel.listView, "Weekend group"), swim.getString(R.string.game_enter_without_conditions));
        driver.next(TrainRegistrationInformationActivity.class);
        driver.waitFor("the form", () -> driver.texts().contains("13800000000"));

        JobDriver.tapIn(driver.current.findViewById(R.id.edit_list_view), driver.current.getString(R.string.agree_btn));
        Intent started = driver.next(PayActivity.class).getIntent();
        JSONObject signUp = EventHandlers.SIGN_UPS.get(100000).get(0);
        assertEquals("8011", signUp.getString("train_data_id"));
        assertEquals(signUp.getString("enter_order_num"), started.getStringExtra("order_num"));
        assertEquals("200.00", started.getStringExtra("price")); // the item's train_money: the pay screen shows it after its own ¥ until its load
        // The pay screen reads the sign-up's order: its fee, and the ways to pay it.
        driver.waitFor("the fee and the pay ways", () -> driver.texts().contains("Amount due: ¥200.00") && driver.texts().contains("UnionPay"));

        // My training (menu 11, Training in the Mine tab's list) lists it to pay; its row opens the apply record.
        driver.tapMine("Training");
        MyTrainApplyActivity mine = driver.next(MyTrainApplyActivity.class);
        assertTrue(driver.waitForRowIn(mine.listView, "Beginner Swimming Course").contains("To pay"));
        driver.clickRow(mine.listView, "Beginner Swimming Course");
        MyTrainApplyDetailActivity record = driver.next(MyTrainApplyDetailActivity.class);
        String title = record.getString(R.string.train_show_title, "Beginner Swimming Course");
        driver.waitFor("the apply record", () -> driver.texts().contains(title) && driver.texts().contains("Demo"));
    }

}

package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;

/** Evaluating a finished order: its marks (full score unless changed) and a text, which the shop requires; then the evaluation shown. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MallEvaluateTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void evaluationNeedsATextThenIsKeptWithItsMarks() throws Exception {
        driver.signIn();
        // As the order list's evaluate button opens it for a finished order.
        MallApplyEvaluateActivity evaluate = driver.launch(MallApplyEvaluateActivity.class,
                new Intent().putExtra("order_num", "M1002").putExtra("order_id", "2"));
        driver.waitFor("the marks", () -> driver.texts().toString().contains("Quality"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Tennis balls") && driver.texts().toString().contains("Delivery"));
        driver.click(R.id.bottom_btn);
        driver.waitFor("the refusal", () -> driver.texts().contains("please write a few words"));
        assertFalse(evaluate.isFinishing());

        driver.type(R.id.order_evaluate_edit, "Bright and bouncy");
        driver.click(R.id.bottom_btn);
        driver.waitFor("the saved evaluation", evaluate::isFinishing);
        JSONObject saved = PersonalHandlers.ORDERS.get(1).getJSONObject("evaluated");
        assertEquals("Bright and bouncy", saved.getString("text"));
        assertEquals(5, saved.getJSONArray("marks").getJSONObject(0).getInt("mark_score"));

        // The order list's button for an evaluated order then shows the evaluation as it was kept.
        driver.launch(MallOrderEvaluateActivity.class, new Intent().putExtra("order_num", "M1002").putExtra("order_id", "2"));
        driver.waitFor("the kept evaluation", () -> driver.texts().contains("Bright and bouncy"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Quality") && driver.texts().contains("5 of 5"));
    }
}

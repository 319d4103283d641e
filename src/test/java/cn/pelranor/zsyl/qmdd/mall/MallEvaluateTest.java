package cn.pelranor.zsyl.qmdd.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.personal.order.OrderListActivity;
import cn.pelranor.zsyl.qmdd.util.MyImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;

/** Evaluating a finished order from the order list (menu 59): its marks (full score unless changed) and a text, which the shop requires; then the evaluation shown, rating the goods in the mall search, counted and listed on the goods' page and deleted there. */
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
        // The Mine tab's orders (menu 59): the finished mall order offers its evaluation.
        driver.openMenu("59", "");
        OrderListActivity list = driver.next(OrderListActivity.class);
        ListView orders = list.findViewById(R.id.refresh_listview);
        driver.waitForRowIn(orders, "Badminton racket");
        JobDriver.tapIn(evaluateButton(orders, list.getString(R.string.evaluate)), list.getString(R.string.evaluate));
        MallApplyEvaluateActivity evaluate = driver.next(MallApplyEvaluateActivity.class);
        driver.waitFor("the marks", () -> driver.texts().toString().contains("Quality"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Badminton racket") && driver.texts().toString().contains("Delivery"));
        // A mark's bar draws its five stars, not stars tiled across the screen.
        View stars = evaluate.findViewById(R.id.ratingBar);
        assertTrue(stars.getWidth() + " of " + evaluate.getWindow().getDecorView().getWidth(), stars.getWidth() < evaluate.getWindow().getDecorView().getWidth());
        driver.tap("Submit");
        driver.waitFor("the refusal", () -> driver.texts().contains("please write a few words"));
        assertFalse(evaluate.isFinishing());

        driver.type(R.id.order_evaluate_edit, "Bright and bouncy");
        // A picture too: the add cell, the album, one picked (the phone's storage is there).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "balls.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        driver.tap("Add picture");
        driver.clickRow(evaluate.dialog.findViewById(R.id.listview), "Choose from album");
        shadowOf(evaluate).receiveResult(shadowOf(evaluate).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pic", new ArrayList<>(List.of(picture.getPath()))));
        driver.tap("Anonymous");
        driver.tap("Submit");
        driver.waitFor("the saved evaluation", evaluate::isFinishing);
        JSONObject saved = PersonalHandlers.ORDERS.get(1).getJSONObject("evaluated");
        assertEquals("Bright and bouncy", saved.getString("text"));
        assertEquals(5, saved.getJSONArray("marks").getJSONObject(0).getInt("mark_score"));
        assertEquals(1, saved.getInt("anonymous"));

        // Back on the list, which reloads on the result: the same button now shows the evaluation as it was kept.
        shadowOf(list).receiveResult(new Intent(list, MallApplyEvaluateActivity.class), Activity.RESULT_OK, shadowOf(evaluate).getResultIntent());
        driver.current = list;
        driver.waitFor("the evaluated order", () -> JobDriver.rowTexts(orders).contains(list.getString(R.string.evaluate_show)));
        JobDriver.tapIn(evaluateButton(orders, list.getString(R.string.evaluate_show)), list.getString(R.string.evaluate_show));
        driver.next(MallOrderEvaluateActivity.class);
        driver.waitFor("the kept evaluation", () -> driver.texts().contains("Bright and bouncy"));
        assertTrue(driver.texts().toString(), driver.texts().contains("Quality") && driver.texts().contains("5 of 5"));
        // Its picture shows under them.
        GridView shown = driver.current.findViewById(R.id.evaluate_pic_grid);
        driver.waitFor("its picture", () -> shown.getChildCount() == 1 && shown.getChildAt(0).findViewById(R.id.iv_pic).getWidth() > 0);

        // A mall search (Home > Mall, its banner, then "racket" searched) rates the goods by it; their page, reached by taps
        // from the main screen, counts it and its Reviews tab lists it; so do its evaluations, where its writer may delete it.
        MallSearchActivity search = MallSearchLinkTest.tapBanner(driver);
        driver.type(R.id.search_edit, "racket");
        driver.tap("Search");
        List<String> rows = driver.waitForRowIn(search.listView, "Badminton racket");
        assertTrue(rows.toString(), rows.contains("12 sold · 100% positive"));
        MallProductDetailActivity detail = MallProductDetailTest.openGoods(driver, "Badminton racket");
        driver.tap("Reviews");
        View reviews = detail.findViewById(R.id.mall_product_evaluate_list), page = detail.findViewById(R.id.mall_product_detail);
        driver.waitFor("the review in view", () -> StartDriver.find(reviews, "Bright and bouncy") != null && page.getScrollY() > 0);
        assertTrue(driver.texts().toString(), driver.texts().containsAll(List.of("Reviews (1)", "Anonymous", "Quality")));
        driver.tap("All evaluations");
        // the evaluations' header carries back and title, not the goods page's controls
        assertNull(detail.findViewById(R.id.head_view).findViewById(R.id.sel_param));
        ListView evaluations = detail.findViewById(R.id.normal_listview);
        driver.waitForRowIn(evaluations, "Bright and bouncy");
        // Its picture shows in its row.
        View row = StartDriver.find(evaluations, "Bright and bouncy");
        while (row.getParent() != evaluations) {
            row = (View) row.getParent();
        }
        GridView pictures = row.findViewById(R.id.discuss_grid);
        driver.waitFor("its picture", () -> pictures.getChildAt(0) instanceof MyImageView && pictures.getChildAt(0).getWidth() > 0);
        JobDriver.tapIn(JobDriver.rowView(evaluations, "Bright and bouncy"), "More");
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        driver.waitFor("the pop-up's Delete", () -> StartDriver.find(menu, "Delete") != null);
        JobDriver.tapIn(menu, "Delete");
        driver.waitFor("the deleted evaluation", () -> !PersonalHandlers.ORDERS.get(1).has("evaluated"));
        // The list reloads from page 1 without it.
        driver.waitFor("the list without it", () -> !JobDriver.rowTexts(evaluations).contains("Bright and bouncy"));
    }

    /** The racket's row's shared pay/evaluate button, checked to show the label, to be tapped by it. */
    private static Button evaluateButton(ListView orders, String label) {
        Button button = JobDriver.rowView(orders, "Badminton racket").findViewById(R.id.pay_cost);
        assertEquals(label, button.getText().toString());
        return button;
    }
}

package cn.pelranor.zsyl.qmdd.personal.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.mall.OrderConfirmDetailActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MallHandlers;
import stub.server.PersonalHandlers;

/** Mine > More > VIP shelves (menu 40): the certified user (football at level 7, above 5) gets its shelves and their advert, and buys goods to sell on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VipShelvesTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void theCertifiedUserBuysVipGoodsToSellOn() throws Exception {
        driver.start().toLogin();
        driver.logIn(JobDriver.CERTIFIED, JobDriver.CERTIFIED_PASSWORD);
        driver.waitFor("the main screen", () -> shadowOf(driver.current).getNextStartedActivity() != null);
        MallHandlers.ADDRESSES.put(100002, new ArrayList<>(List.of(new JSONObject().put("id", "1").put("consignee", "Chen")
                .put("phone_mob", "13800000002").put("region_id", "110000").put("address", "Beijing 8 Lake Road").put("addr_level", "0"))));

        driver.tapMine("VIP shelves");
        VipDragonActivity shelves = driver.next(VipDragonActivity.class);
        driver.waitFor("the shelves", () -> driver.texts().contains("Football level 7") && driver.texts().contains("Balls and rackets")
                && shelves.adView.getVisibility() == View.VISIBLE);
        driver.tap("Balls and rackets");
        VipDragonSearchActivity search = driver.next(VipDragonSearchActivity.class);
        ListView list = search.findViewById(R.id.search_list);
        driver.waitForRowIn(list, "Training football");
        // Filter lays its rows and its Reset / OK in a white box beside the list, under the header.
        assertEquals("Filter", ((Button) search.findViewById(R.id.btn_seetype)).getText().toString());
        driver.tap("Filter");
        View box = StartDriver.find(search.filterPopup.getContentView(), "Category");
        while (!(box.getBackground() instanceof ColorDrawable)) {
            box = (View) box.getParent();
        }
        assertEquals(Color.WHITE, ((ColorDrawable) box.getBackground()).getColor());
        assertTrue(StartDriver.find(box, "Balls and rackets") != null && StartDriver.find(box, "Project") != null
                && StartDriver.find(box, "Reset") != null && StartDriver.find(box, "OK") != null);
        // A choice applied: the category opens its choices, Shirts and OK list the shirts' VIP goods; Reset and OK, every type's.
        JobDriver.tapIn(box, "Balls and rackets");
        driver.idle(1);
        JobDriver.tapIn(box, "Shirts");
        JobDriver.tapIn(box, "OK");
        driver.waitFor("the shirts", () -> JobDriver.rowTexts(list).contains("Running shirt") && !JobDriver.rowTexts(list).contains("Training football"));
        search.filterPopup.dismiss();
        driver.tap("Filter");
        JobDriver.tapIn(search.filterPopup.getContentView(), "Reset");
        JobDriver.tapIn(search.filterPopup.getContentView(), "OK");
        driver.waitForRowIn(list, "Badminton racket");
        search.filterPopup.dismiss();
        // One Back, beside the search field; each sort's choices stand under its word, and a tap on the word sorts.
        driver.assertHeaderRow(R.id.search_edit, R.id.search_ewm, R.id.btn_seetype);
        driver.tap("Sales");
        assertTrue(((CheckBox) search.findViewById(R.id.serve_sale_down)).isChecked());
        driver.waitForRowIn(list, "Training football");
        // The most popular first, then only the goods whose name holds the word searched.
        driver.tap("Popularity");
        driver.waitFor("the racket first", () -> JobDriver.rowTexts(list).indexOf("Badminton racket") < JobDriver.rowTexts(list).indexOf("Training football"));
        EditText word = search.findViewById(R.id.search_edit);
        // A word that no goods hold empties the list and says so.
        word.setText("skates");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.waitFor("no goods", () -> driver.texts().contains("No data") && JobDriver.rowTexts(list).isEmpty());
        word.setText("foot");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.waitFor("the football alone", () -> !JobDriver.rowTexts(list).contains("Badminton racket"));
        driver.waitForRowIn(list, "Training football");
        JobDriver.tapIn(JobDriver.rowView(list, "Training football"), "Training football");
        VipDragonMall goods = driver.next(VipDragonMall.class);
        driver.waitFor("the VIP goods", () -> driver.texts().contains("Buy to sell on"));
        // The chosen way to buy and spec read orange on white.
        for (String chosen : new String[] {"Buy to sell on", "Standard"}) {
            assertEquals(chosen, Color.WHITE, ((GradientDrawable) JobDriver.find(goods.getWindow().getDecorView(), chosen).getBackground()).getColor().getDefaultColor());
        }
        // The price, past its small ¥, reads at one size to its last mark; each count stands after its word, on one line.
        Spanned price = (Spanned) ((TextView) goods.findViewById(R.id.goods_type)).getText();
        assertTrue(price.toString(), Arrays.stream(price.getSpans(0, 1, AbsoluteSizeSpan.class)).mapToInt(AbsoluteSizeSpan::getSize).min().getAsInt()
                < price.getSpans(1, 2, AbsoluteSizeSpan.class)[0].getSize());
        for (int i = 1; i < price.length(); i++) {
            assertTrue(price + " at " + i, Character.isWhitespace(price.charAt(i))
                    || Arrays.stream(price.getSpans(i, i + 1, AbsoluteSizeSpan.class)).mapToInt(AbsoluteSizeSpan::getSize).distinct().count() == 1);
        }
        ViewGroup counts = (ViewGroup) goods.findViewById(R.id.tv_volume).getParent();
        List<String> read = new ArrayList<>();
        for (int i = 0; i < counts.getChildCount(); i++) {
            TextView v = (TextView) counts.getChildAt(i);
            assertTrue(v.isShown() && v.getWidth() > 0 && v.getTop() + v.getBaseline() == counts.getChildAt(0).getTop() + ((TextView) counts.getChildAt(0)).getBaseline());
            read.add(v.getText().toString());
        }
        assertEquals("Sales 36 Shelf stock 20 Stock 20", String.join(" ", read));
        // Scrolled to the page's foot, −, the count and + read as one row, left to right, each whole within the screen.
        ScrollView page = goods.findViewById(R.id.scroll);
        page.scrollTo(0, page.getChildAt(0).getHeight());
        driver.idle(1);
        Rect shown = new Rect(), previous = null;
        for (int id : new int[] {R.id.num_down, R.id.goods_buy_num, R.id.num_up}) {
            View v = goods.findViewById(id);
            assertTrue(v + " at " + shown, v.getGlobalVisibleRect(shown) && shown.width() == v.getWidth() && shown.height() == v.getHeight()
                    && (previous == null || shown.left >= previous.right && Math.abs(shown.centerY() - previous.centerY()) <= 1));
            previous = new Rect(shown);
        }
        // + and − step from the count the field shows, 1 at first.
        driver.tap("+");
        assertEquals("2", ((EditText) goods.findViewById(R.id.goods_buy_num)).getText().toString());
        driver.tap("+");
        driver.tap("−");
        assertEquals("2", ((EditText) goods.findViewById(R.id.goods_buy_num)).getText().toString());
        // + stops at the limit of 3 per person, and Buy now at the limit goes on to the order.
        driver.tap("+");
        driver.tap("+");
        assertEquals("3", ((EditText) goods.findViewById(R.id.goods_buy_num)).getText().toString());
        driver.tap("Buy now");
        OrderConfirmDetailActivity confirm = driver.next(OrderConfirmDetailActivity.class);
        driver.waitFor("the order", () -> driver.texts().contains("Training football") && driver.texts().contains("Chen"));
        driver.tap("Pay");
        driver.waitFor("the payment screen", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent pay = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        JSONObject order = PersonalHandlers.ORDERS.get(PersonalHandlers.ORDERS.size() - 1);
        assertEquals("100002 501 3 267.00", order.get("uid") + " " + order.get("product_id") + " " + order.get("count") + " " + order.get("buy_amount"));
    }

}

package cn.pelranor.zsyl.qmdd.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.MediaHandlers;
import stub.server.PersonalHandlers;

/** Part D's gifts: in the live room a gift is chosen from the panel, sent in the chat and paid in coins; a red packet goes to a signed player through an order. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveGiftTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void aGiftSentInTheRoomIsPaidInCoins() throws Exception {
        social.start().driver.toLogin();
        social.driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        // 60 coins bought (the payment stand-in answers unpaid, so the test marks the order paid).
        PersonalHandlers.ORDERS.add(new JSONObject().put("uid", 100000).put("id", "C1").put("order_num", "C1").put("order_type", 364)
                .put("coins", 60).put("buy_amount", "6.00").put("order_state", 2).put("pay_time", "2026-12-01 10:00:00"));
        LiveDetailActivity live = LiveChatTest.openLive(social.driver, "City Cup Final");
        social.linkUp();
        social.driver.waitFor("the chat tab", () -> live.imView != null && MediaHandlers.ROOMS.containsKey("701"));

        social.driver.tap("Gifts");
        View panel = live.findViewById(R.id.im_gift_view);
        social.driver.waitFor("the gift panel", () -> panel.getVisibility() == View.VISIBLE);
        social.driver.waitFor("the coin button", () -> social.driver.texts().contains("60 coins"));
        View screen = live.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        GridView gifts = panel.findViewById(R.id.gift_grid);
        JobDriver.tapIn(JobDriver.rowView(gifts, "Flower"), "Flower");
        social.driver.waitFor("the gift paid", () -> MediaHandlers.SPENT.getOrDefault(100000, 0) == 5);
        social.driver.waitFor("the balance", () -> live.detailInfo.mycoin.coin.equals("55"));

        // A red packet: the first amount on offer, to the programme's first signed player, is ordered for payment.
        social.driver.tap("Red packet");
        social.driver.waitFor("the red packets", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Sam Carter", ((TextView) menu.findViewById(R.id.sign_name)).getText().toString());
        // The menu stands in a white box at the foot of the screen, the player and the amounts in it.
        social.driver.idle(1);
        View box = menu.findViewById(R.id.sign_name);
        while (!(box.getBackground() instanceof ColorDrawable)) {
            box = (View) box.getParent();
        }
        assertEquals(Color.WHITE, ((ColorDrawable) box.getBackground()).getColor());
        assertTrue(StartDriver.find(box, "5 yuan") != null && box.getBottom() == menu.getHeight());
        GridView amounts = menu.findViewById(R.id.menu_grid);
        JobDriver.tapIn(JobDriver.rowView(amounts, "5 yuan"), "5 yuan");
        social.driver.waitFor("the payment", () -> shadowOf(live).peekNextStartedActivityForResult() != null);
        assertEquals(1042, shadowOf(live).getNextStartedActivityForResult().requestCode);
        JSONObject packet = PersonalHandlers.ORDERS.stream().filter(o -> o.optInt("order_type") == 1424).findFirst().get();
        assertEquals("9001 5", packet.getString("actor_id") + " " + packet.getString("buy_amount"));
    }
}

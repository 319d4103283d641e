package cn.pelranor.zsyl.qmdd.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.PersonalHandlers;

/** Part D's live detail tabs: the rank of paid red packets, most first, and the live's shop; then the user's own purchase records. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LiveRankShopTabsTest {
    private final JobDriver driver = new JobDriver();

    @Before
    public void signIn() throws Exception {
        driver.signIn();
    }

    @After
    public void stopServer() {
        driver.stop();
    }

    /** A red packet for the live as send_red_envelopes_add_order writes it, then paid (the pay stand-ins leave orders unpaid). */
    private void paidRedPacket(int uid, String amount) throws Exception {
        PersonalHandlers.ORDERS.add(new JSONObject().put("uid", uid).put("id", "R" + uid).put("order_num", "R" + uid).put("order_type", 1424)
                .put("product_id", "701").put("actor_id", "9001").put("buy_amount", amount).put("order_state", 2));
    }

    /** The shown views of the page with exactly that text. */
    private List<View> shown(View page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !v.isShown());
        return found;
    }

    /** The texts of the rows of every shown list on the page, as their adapters bind them. */
    private List<String> rows(View page) {
        List<String> texts = new ArrayList<>();
        if (page instanceof AdapterView && page.isShown() && ((AdapterView<?>) page).getAdapter() != null) {
            texts.addAll(JobDriver.rowTexts((AdapterView<?>) page));
        } else if (page instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
                texts.addAll(rows(((ViewGroup) page).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void theRankTabRanksPaidRedPacketsAndTheShopTabListsTheLivesGoods() throws Exception {
        paidRedPacket(100000, "5");
        paidRedPacket(100001, "20");
        // The home tab's Live sector, the live's row.
        LiveDetailActivity live = LiveChatTest.openLive(driver, "City Cup Final");
        View screen = live.getWindow().getDecorView();
        driver.waitFor("the tabs", () -> !shown(screen, "Ranks").isEmpty());
        driver.tap("Ranks");
        driver.waitFor("the rank tab", () -> live.rankView != null && live.rankView.getView().isShown());
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920); // a phone's screen: the default one leaves the tab's page no height under the player
        JobDriver.tapIn(screen, "Red packet ranking");
        driver.waitFor("the red packet rank", () -> rows(live.rankView.getView()).contains("Lin"));
        List<String> rank = rows(live.rankView.getView());
        String lin = live.getString(R.string.livedetail_rank_hb_show, "20", "1");
        String demo = live.getString(R.string.livedetail_rank_hb_show, "5", "1");
        assertTrue(rank.toString(), rank.indexOf("Lin") < rank.indexOf(lin) && rank.indexOf(lin) < rank.indexOf("Demo") && rank.indexOf("Demo") < rank.indexOf(demo));
        // A tap on a row of the red packet rank opens the live's red packet purchase records (1394).
        driver.clickRow(live.detailInfo.redenvelopse_rank.view.getRootView().findViewById(R.id.refresh_listview), "Lin");
        assertEquals(1394, driver.next(PuchaseRecordActivity.class).getIntent().getIntExtra("interact_type", 0));

        JobDriver.tapIn(screen, "Shop");
        driver.waitFor("the live's goods", () -> rows(live.mallView.getView()).contains("Training football"));
        assertTrue(rows(live.mallView.getView()).toString(), rows(live.mallView.getView()).contains("89.00"));

        // My live's purchase records (112) list the user's own red packet, to the player it went to.
        driver.tapMine("My live");
        driver.next(MyLiveActivity.class);
        driver.tap("Purchases");
        driver.next(PuchaseRecordActivity.class);
        List<String> records = driver.waitForRow(R.id.refresh_listview, "Sam Carter");
        assertTrue(records.toString(), records.contains("5") && !records.contains("20"));
    }
}

package cn.pelranor.zsyl.qmdd.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.connection.TimeBase;
import app.contacts.SocialDriver;

import app.api.InsuranceApi;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.common.bean.BaseTypeInforBean;
import cn.pelranor.zsyl.qmdd.personal.insurance.AddInsuranceActivity;
import cn.pelranor.zsyl.qmdd.personal.insurance.AddInsuranceSuccessActivity;
import cn.pelranor.zsyl.qmdd.personal.order.PayActivity;
import cn.pelranor.zsyl.qmdd.sj.GFNotifyMsg;
import cn.pelranor.zsyl.qmdd.util.AppState;
import cn.pelranor.zsyl.qmdd.xq.XqFs_remind;

import java.util.ArrayList;

import stub.server.EventHandlers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The games' one route: a notice asks for cover, the policy form's success screen lists the games the policy covers, a game opens its detail, its sign-up tab the entry form and the entry. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameRouteTest {
    private final JobDriver driver = new JobDriver();

    @After
    public void stopServer() {
        driver.stop();
    }

    @Test
    public void aCoveredGameOpensItsDetail() throws Exception {
        // From the start: Lin, a friend, enters a team in game 601 whose entry needs cover and invites the user; the
        // stand-in's type-332 notice (Notices, menu 135) opens the policy form filled in for the game, OK adds the
        // policy, and its success screen lists the games it covers.
        driver.start().toLogin();
        // Before, while the user was logged out, Lin, a friend, sent the user a policy: it waits at the stand-in and
        // comes with the log-in's sync.
        String apply = SocialDriver.as(driver, SocialDriver.LIN, "add_friend_apply", "gfid", StartDriver.ACCOUNT, "ask_msg", "hi").getString("apply_id");
        SocialDriver.as(driver, 100000, "reply_add_friend", "id", apply, "reply", "1");
        driver.server.endSessions(100000);
        SocialDriver.as(driver, SocialDriver.LIN, "add_insurance", "insured_name", "Lin", "policy_holder_name", "Lin Senior", "insurance_date_star", "2030-01-01");
        SocialDriver.as(driver, SocialDriver.LIN, "send_insurance_to_friend", "insurance_id", "1", "target_gfid", StartDriver.ACCOUNT);
        driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        TabBar main = driver.next(TabBar.class);
        driver.startServices();
        driver.waitFor("the MQTT link", () -> TimeBase.isDebug);
        driver.idle(10); // the client subscribes its topics once its link is up
        String team = SocialDriver.as(driver, SocialDriver.LIN, "apply_join_game", "game_id", "601", "game_data_id", "6012",
                "team_name", "Lin's team", "team_logo", "logo.png").getString("car_order_num");
        driver.current = main;
        driver.openMenu("135", "Notices");
        GFNotifyMsg notices = driver.next(GFNotifyMsg.class);
        SocialDriver.as(driver, SocialDriver.LIN, "Invite_friend_join_game", "team_id", team, "sign_member", StartDriver.ACCOUNT);
        driver.waitFor("the notices", () -> notices.adapter.items.size() == 2);
        ListView noticeList = notices.findViewById(R.id.normal_listview);
        assertTrue(JobDriver.rowTexts(noticeList).toString(), JobDriver.rowTexts(noticeList).contains("Lin sent you a policy"));
        // a policy notice offers no Accept: only friend requests and invitations do
        assertTrue(JobDriver.rowTexts(noticeList).toString(), !JobDriver.rowTexts(noticeList).contains("Accept"));
        JobDriver.tapIn(JobDriver.rowView(noticeList, "City Youth Football Cup needs cover for you"), "City Youth Football Cup needs cover for you");
        AddInsuranceActivity policy = driver.next(AddInsuranceActivity.class);
        Button ok = policy.findViewById(R.id.more);
        driver.waitFor("the form filled in for the game", () -> policy.getString(R.string.ok_btn).contentEquals(ok.getText())
                && driver.texts().containsAll(java.util.List.of("2030-05-01", "2030-05-03")));
        java.util.List<String> filled = driver.texts();
        assertEquals(String.valueOf(AppState.userId), filled.get(filled.indexOf("Submitted by") + 1)); // the user submits the cover asked for
        driver.tap(policy.getString(R.string.ok_btn));
        AddInsuranceSuccessActivity success = driver.next(AddInsuranceSuccessActivity.class);

        // The policy (the success screen's right button) goes to a friend: Send to a friend lists Lin, who is not on it;
        // sent, Lin gets it as a notice and may open it to link it.
        driver.tap("Add another");
        driver.next(AddInsuranceActivity.class);
        driver.waitFor("Send to a friend", () -> driver.shown(R.id.chat));
        driver.tap("Send to a friend");
        XqFs_remind pick = driver.next(XqFs_remind.class);
        ListView friends = pick.findViewById(R.id.listview);
        driver.waitFor("the friends not on the policy", () -> JobDriver.rowTexts(friends).contains("Lin"));
        JobDriver.tapIn(JobDriver.rowView(friends, "Lin"), "Lin");
        driver.idle(1);
        driver.tap("OK (1/5)");
        driver.waitFor("the policy sent", () -> pick.isFinishing());
        assertEquals(2, SocialDriver.as(driver, SocialDriver.LIN, "get_insurance_detail", "insurance_id", "2").getInt("show_type"));
        driver.current = success;
        GameDetailActivity game = openGame(driver, success);

        // The sign-up tab (a swipe loads it) lists the game's entries (get_game_project); the user's birth date is unknown to the
        // app, so the entry's age bound fails here and Check_join_game_data decides before the form opens.
        game.tabLayout.snapToScreen(1);
        android.widget.ListView entries = game.pager.gameTab.getRootView().findViewById(R.id.normal_listview);
        driver.waitForRowIn(entries, "Under-12 boys");
        View entryRow = JobDriver.rowView(entries, "Under-12 boys");
        JobDriver.tapIn(entryRow, ((TextView) entryRow.findViewById(R.id.btn_enter)).getText().toString()); // the entry's button, by the word it shows
        GameRegistrationInformationActivity form = driver.next(GameRegistrationInformationActivity.class);
        assertEquals("6011", form.getIntent().getStringExtra("game_data_id"));
        assertTrue(form.getIntent().getStringExtra("show_game").contains("City Youth Football Cup"));
        assertEquals("{\"real_name\":\"Demo\"}", form.getIntent().getStringExtra("real_info_json"));
        driver.waitFor("the form", () -> driver.texts().contains("13800000000"));

        // Agreed, the entry screen takes the personal entry: apply_join_game keeps it and its fee goes to the pay screen.
        JobDriver.tapIn(form.findViewById(R.id.edit_list_view), form.getString(R.string.agree_btn));
        GameProjectEnterActivity enter = driver.next(GameProjectEnterActivity.class);
        driver.tap(enter.getString(R.string.game_registration_commit));
        driver.waitFor("the entry", () -> EventHandlers.GAME_SIGN_UPS.containsKey(100000) && enter.isFinishing());
        Intent pay = org.robolectric.Shadows.shadowOf(enter).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(EventHandlers.GAME_SIGN_UPS.get(100000).get(0).getString("order_num"), pay.getStringExtra("order_num"));

        // Back on the game, the tab reloads: the entry shows as entered and opens its record (user_game_detail), still to pay.
        game.onActivityResult(1021, android.app.Activity.RESULT_OK, null);
        driver.current = game;
        String entered = game.getString(R.string.game_enter_alread);
        driver.waitFor("the entry entered", () -> entered.contentEquals(((TextView) JobDriver.rowView(entries, "Under-12 boys").findViewById(R.id.btn_enter)).getText()));
        JobDriver.tapIn(JobDriver.rowView(entries, "Under-12 boys"), entered);
        MyGameApplyDetailActivity record = driver.next(MyGameApplyDetailActivity.class);
        driver.waitFor("the record", () -> driver.texts().contains("City Youth Football Cup") && driver.texts().contains(record.getString(R.string.pay_btn)));

        // Its pay button fetches the entry's pay order (Get_game_order) and opens the pay screen with it, which reads its fee.
        driver.tap(record.getString(R.string.pay_btn));
        assertEquals(EventHandlers.GAME_SIGN_UPS.get(100000).get(0).getString("order_num"), driver.next(PayActivity.class).getIntent().getStringExtra("order_num"));
        driver.waitFor("the fee and the pay ways", () -> driver.texts().contains("Amount due: ¥50.00") && driver.texts().contains("UnionPay"));
        driver.current = record;

        // Cancelled from its record (Revoke_service_entered), the entry stops counting and the record offers to delete it; deleted, it is gone.
        TextView cancel = record.findViewById(R.id.cancel);
        driver.idle(21); // the screen takes one tap a second
        driver.tap(record.getString(R.string.cancel_btn));
        JobDriver.tapIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), record.getString(R.string.ok_btn));
        driver.waitFor("the entry cancelled", () -> record.getString(R.string.delete_btn).contentEquals(cancel.getText()));
        assertTrue(EventHandlers.GAME_SIGN_UPS.get(100000).get(0).getBoolean("cancelled"));
        driver.idle(21);
        driver.tap(record.getString(R.string.delete_btn));
        JobDriver.tapIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), record.getString(R.string.ok_btn));
        driver.waitFor("the entry deleted", () -> record.isFinishing() && EventHandlers.GAME_SIGN_UPS.get(100000).isEmpty());
    }

    /** Signed in, a policy added as the insurance form sends it; the success screen (as AddInsuranceActivity opens it) lists the
     * games its dates cover; the game's row opens the detail. */
    static GameDetailActivity openCoveredGame(JobDriver driver) throws Exception {
        driver.signIn();
        ArrayList<BaseTypeInforBean> rows = new ArrayList<>();
        for (String[] field : new String[][] {{"insured_name", "Ann Lee"}, {"insurance_date_star", "2030-04-01"}, {"insurance_date_end", "2030-06-30"}}) {
            BaseTypeInforBean row = new BaseTypeInforBean();
            row.setType_key(field[0]);
            row.setTitle(field[1]);
            rows.add(row);
        }
        Message[] added = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                added[0] = Message.obtain(msg);
            }
        };
        new Thread(() -> InsuranceApi.addInsurance(rows, handler, 2)).start();
        driver.waitFor("the policy added", () -> added[0] != null);
        Intent intent = new Intent(driver.current, AddInsuranceSuccessActivity.class);
        intent.putExtra("insurance_id", added[0].obj.toString());
        intent.putExtra("policy_code", added[0].getData().getString("policy_code"));
        intent.putExtra("game_list", added[0].getData().getString("game_list"));
        return openGame(driver, driver.launch(AddInsuranceSuccessActivity.class, intent));
    }

    /** The success screen lists the games the policy's dates cover; the game's row opens the detail. */
    private static GameDetailActivity openGame(JobDriver driver, AddInsuranceSuccessActivity covered) {
        driver.waitFor("the covered games", () -> covered.adapter.items.size() == 1);
        android.widget.ListView list = covered.findViewById(R.id.game_list);
        assertTrue(driver.texts().toString(), driver.texts().contains("¥0.00/person")); // its lowest entry fee
        // The title reads Add insurance once; its button adds another, and the policy number stands under its label.
        assertTrue(driver.texts().toString(), java.util.Collections.frequency(driver.texts(), "Add insurance") == 1
                && driver.texts().containsAll(java.util.List.of("Add another", "Policy no.:")));
        JobDriver.tapIn(JobDriver.rowView(list, "City Youth Football Cup"), "City Youth Football Cup");

        GameDetailActivity game = driver.next(GameDetailActivity.class);
        assertEquals("601", game.getIntent().getStringExtra("game_id"));
        driver.waitFor("the game's detail", () -> driver.texts().contains("Riverside Stadium") && driver.texts().contains("Mr Wong  555-0102"));
        // The header shows the game's area and its level, each in its own place.
        assertEquals("Guangdong", ((TextView) game.findViewById(R.id.game_area)).getText().toString());
        assertEquals("City level", ((TextView) game.findViewById(R.id.game_level)).getText().toString());
        return game;
    }

}

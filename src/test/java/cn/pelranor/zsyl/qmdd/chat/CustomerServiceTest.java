package cn.pelranor.zsyl.qmdd.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.api.JsonBeanUtil;
import app.contacts.SocialDriver;
import cn.pelranor.zsyl.qmdd.activity.JobDriver;
import cn.pelranor.zsyl.qmdd.activity.R;
import cn.pelranor.zsyl.qmdd.activity.StartDriver;
import cn.pelranor.zsyl.qmdd.activity.TabBar;
import cn.pelranor.zsyl.qmdd.chat.bean.ChatMsgEntity;
import cn.pelranor.zsyl.qmdd.friend.db.DatabaseHelper;
import cn.pelranor.zsyl.qmdd.mall.MallCollectClubActivity;
import cn.pelranor.zsyl.qmdd.mall.ShopDetailActivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stub.server.ClubHandlers;
import stub.server.SocialHandlers;

/**
 * Customer service: the chat with a club's service desk opens a consultation, a question goes into
 * it, and the desk's rating request at its end takes a score.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CustomerServiceTest {
    private final SocialDriver social = new SocialDriver();

    @After
    public void stopServer() {
        social.stop();
    }

    @Test
    public void questionGoesIntoTheConsultationAndItsEndTakesAScore() throws Exception {
        social.start().driver.toLogin();
        social.driver.logIn(StartDriver.ACCOUNT, StartDriver.PASSWORD);
        social.driver.next(TabBar.class);
        // The collected shop's page (Mine > My shops > Riverside Sports Shop): its Customer service opens the desk's chat.
        ClubHandlers.FOLLOWS.put(100000, new CopyOnWriteArraySet<>(List.of("11:S9001")));
        social.driver.tapMine("My shops");
        social.driver.next(MallCollectClubActivity.class);
        social.driver.tap("Riverside Sports Shop");
        social.driver.next(ShopDetailActivity.class);
        social.driver.tap("Customer service");
        ChatActivity chat = social.driver.next(ChatActivity.class);
        social.driver.waitFor("the consultation", () -> SocialHandlers.CONSULTATIONS.size() == 1);
        social.driver.idle(4);

        social.driver.type(R.id.et_sendmessage, "Is there training today?");
        social.driver.tap("Send");
        social.driver.waitFor("the question at the desk", () -> SocialHandlers.MESSAGES.size() == 1);
        SocialHandlers.Message m = SocialHandlers.MESSAGES.get(0);
        assertEquals(5, m.group);
        assertEquals(9001, m.to);
        // The stand-in takes a group-5 message only into the sender's open consultation with that desk.
        assertEquals("Is there training today?", new String(Base64.getDecoder().decode(m.content), StandardCharsets.UTF_8));
        social.driver.waitFor("the question on the screen", () -> ChatSendTest.messages(chat).contains("Is there training today?"));

        social.linkUp();
        String csId = SocialHandlers.CONSULTATIONS.keySet().iterator().next();

        // The desk ends the consultation: its rating request comes over MQTT and shows as a card.
        SocialHandlers.endConsultation(csId);
        ListView list = chat.findViewById(R.id.chatting_history_lv);
        social.driver.waitFor("the rating card", () -> card(list) >= 0);
        View row = JobDriver.rowView(list, chat.getString(R.string.customer_servie_evaluate));
        assertEquals(chat.getString(R.string.customer_servie_evaluate), ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
        ((RatingBar) row.findViewById(R.id.ratingBar)).setRating(3);
        JobDriver.tapIn(row, chat.getString(R.string.evaluate));

        social.driver.waitFor("the score at the desk", () -> SocialHandlers.CONSULTATIONS.get(csId).optInt("achievemen_mark") == 3);
        assertEquals(649, SocialHandlers.CONSULTATIONS.get(csId).getInt("is_solve"));
        // Once committed, the card thanks the user and offers no second commit.
        social.driver.waitFor("the committed card", () -> JsonBeanUtil.getInt(JsonBeanUtil.parseJsonObject(((ChatMsgEntity) list.getAdapter().getItem(card(list))).getText()), "commit") == 1);
        View done = list.getAdapter().getView(card(list), null, list);
        assertEquals(chat.getString(R.string.customer_servie_evaluate_already), ((TextView) done.findViewById(R.id.tv_chatcontent)).getText().toString());
        assertEquals(View.GONE, done.findViewById(R.id.commit).getVisibility());

        // A version-71 store (customer_service with the columns its upgrades appended) keeps each
        // desk's values when the helper moves them into new_customer_service.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(chat.getDatabasePath("cs71.db"), null);
        old.execSQL("create table gfchat (id INTEGER PRIMARY KEY,new_msg_id TEXT,customer_service_id TEXT)");
        old.execSQL("create table gfnotify (id,logingfid,gfid,weltetec,type,date,notify,s_g,msg_id,read,related_msg_id,to_cbc)");
        old.execSQL("create table customer_service (id INTEGER PRIMARY KEY,logingfid,club_id,club_name,project_id,problem_type,cs_id,customer_id,customer_weltetec,customer_gfnick,customer_gftx,update_time,chat_num,online,club_logo,num,evaluate,is_solve,aesKey,project_name)");
        old.execSQL("insert into customer_service values (1,7,501,'Club',3,1,'C88',900,9001,'Desk','tx','2020-01-01',0,0,'logo.png',2,'',0,'key1','Football')");
        old.execSQL("create table brow_list (id INTEGER PRIMARY KEY)");
        old.execSQL("create table userlogin (id INTEGER PRIMARY KEY)");
        old.execSQL("create table friend (id INTEGER PRIMARY KEY)");
        old.setVersion(71);
        old.close();
        DatabaseHelper cs71 = new DatabaseHelper(chat, "cs71.db", null);
        try (Cursor c = cs71.getWritableDatabase()
                .rawQuery("select cs_id,customer_id,club_logo,aesKey,project_name from new_customer_service", null)) {
            c.moveToFirst();
            assertEquals("C88 900 logo.png key1 Football", c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getString(4));
        }
        // The last step runs too, past the steps that add columns new_friend (built at 74) and
        // ai_data_list (built at 100) already hold.
        try (Cursor c = cs71.getReadableDatabase().rawQuery("select * from gfchat limit 0", null)) {
            assertTrue(c.getColumnIndex("translation") >= 0);
        }

        // A failing step (step 103's column already stands in this version-102 store) rolls the
        // upgrade back: the store keeps its version, so the next open runs every step again.
        SQLiteDatabase v102 = SQLiteDatabase.openOrCreateDatabase(chat.getDatabasePath("chat102.db"), null);
        v102.execSQL("create table gfchat (id INTEGER PRIMARY KEY,offline INTEGER)");
        v102.setVersion(102);
        v102.close();
        assertThrows(SQLiteException.class, () -> new DatabaseHelper(chat, "chat102.db", null).getWritableDatabase());
        v102 = SQLiteDatabase.openOrCreateDatabase(chat.getDatabasePath("chat102.db"), null);
        assertEquals(102, v102.getVersion());
        v102.close();
    }

    /** The list row of the rating card (type 1000), or -1. */
    private static int card(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ChatMsgEntity && ((ChatMsgEntity) list.getAdapter().getItem(i)).getMsgType() == 1000) {
                return i;
            }
        }
        return -1;
    }
}
